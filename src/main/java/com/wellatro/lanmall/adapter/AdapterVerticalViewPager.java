/*
 * Feeds a pager with four splash fragments, one new instance per page. Each fragment gets an
 * "index" argument that is its page number counted from 1.
 */
package com.wellatro.lanmall.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.wellatro.lanmall.fragment.SplashFragment;
import com.wellatro.lanmall.fragment.SplashFragment2;
import com.wellatro.lanmall.fragment.SplashFragment3;
import com.wellatro.lanmall.fragment.SplashFragment4;

public class AdapterVerticalViewPager extends FragmentPagerAdapter
{


		public AdapterVerticalViewPager(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			Fragment f = null;
			// Only positions 0 to 3 create a fragment, matching the count of 4 from getCount.
			if(position ==0){
				f = new SplashFragment();
			}else if(position == 1){
				f = new SplashFragment2();
			}else if(position == 2){
				f = new SplashFragment3();
			}else if(position == 3){
				f = new SplashFragment4();
			}
			Bundle args = new Bundle();  
			
			// Page 0 gets index 1 and page 3 gets index 4.
			args.putInt("index", position+1);
		    f.setArguments(args);

			return f;
		}

		@Override
		public int getCount() {
			return 4;
		}
	
	
}

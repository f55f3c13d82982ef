/*
 * Full-screen pager of photos: the launching intent supplies a "list" of image strings and a
 * starting "index", and each page is a PhotoViewFragment built from one list entry.
 */
package com.wellatro.lanmall.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.wellatro.lanmall.R;
import com.wellatro.lanmall.custom.HackyViewPager;
import com.wellatro.lanmall.fragment.PhotoViewFragment;

import java.util.ArrayList;

public class ActivityShowPhoto extends ActivityBase {
	private HackyViewPager vp;
	private Intent intent;
	private ArrayList<String> stringArrayListExtra;

	@Override
	public void initView() {
		setContentView(R.layout.activity_show_photo);
		intent = getIntent();
		stringArrayListExtra = intent.getStringArrayListExtra("list");
		vp = (HackyViewPager) findViewById(R.id.vp);
		MyAdapter myAdapter = new MyAdapter(getSupportFragmentManager());
		vp.setAdapter(myAdapter);
		// Opens at the requested page, or at the first page when no "index" extra is given.
		vp.setCurrentItem(getIntent().getIntExtra("index", 0));
	}

	class MyAdapter extends FragmentPagerAdapter {
		public MyAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int arg0) {
			PhotoViewFragment f = new PhotoViewFragment();
			Bundle args = new Bundle();
			// Each page gets its entry under "img"; getCount ties the page count to the list size,
			// so the "list" extra has to be present.
			args.putString("img", stringArrayListExtra.get(arg0));
			f.setArguments(args);
			return f;
		}

		@Override
		public int getCount() {
			return stringArrayListExtra.size();
		}

	}
}

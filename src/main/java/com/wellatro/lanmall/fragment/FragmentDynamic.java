/*
 * Hosts three list fragments in a NoScrollViewPager and drives them from the RadioGroup in the
 * activity's title bar. Checking a radio button moves the pager and rebinds the title bar's right
 * button so it opens AddDynamicActivity with the type for that tab ("pyq", "date" or "hk"), the
 * activity's address and its coordinates. Changing the pager page checks the radio child with the
 * same index, and that check runs onCheckedChanged again. The right button is first bound for
 * "pyq" in initView, before any radio change.
 */
package com.wellatro.lanmall.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.wellatro.lanmall.R;
import com.wellatro.lanmall.activity.AddDynamicActivity;
import com.wellatro.lanmall.activity.MainActivity;
import com.wellatro.lanmall.custom.NoScrollViewPager;
import com.wellatro.lanmall.util.JBundle;

import java.util.LinkedList;
import java.util.List;

/**
 * 动态
 */
	public class FragmentDynamic extends FragmentBase implements RadioGroup.OnCheckedChangeListener,ViewPager.OnPageChangeListener {
		
		@ViewInject(R.id.dynamic_vp)
		private NoScrollViewPager vp;
		private MainActivity act;
		public static List<String> mSelectedImage = new LinkedList<String>();
		@Override
		public void initView() {
			setContentView(R.layout.f_dynamic);
			ViewUtils.inject(this, contentView);
			act = (MainActivity) getActivity();
			act.TitleView().getRg().setOnCheckedChangeListener(this);
			// Pages are created and kept by the activity's fragment manager, not by a child
			// manager of this fragment.
			MyPagerAdapter adapter = new MyPagerAdapter(act.getSupportFragmentManager());
			vp.setAdapter(adapter);
			// Initial binding for the first tab; onCheckedChanged replaces this listener whenever
			// the checked button changes.
			act.TitleView().getImagebutton_title_right_layout().setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startActivity(
							AddDynamicActivity.class,
							new JBundle().putString("type", "pyq").putString(
									"site", act.getAddrStr()).putString("la", ""+act.getLatitude() )
							.putString("lo", ""+act.getLongitude() ).get());
				}
			});
		}
		
		/**
		 * Maps pager position 0, 1 and any other position to the three list fragments, and passes
		 * the position to each as "index".
		 */
		class MyPagerAdapter extends FragmentPagerAdapter{
			public MyPagerAdapter(FragmentManager fm) {
				super(fm);
			}

			@Override
			public Fragment getItem(int position) {
				Fragment f;
				if (0 == position) {
					f = new DynamicInsideFragment();
				}else if (1 == position) {
					f = new DynamicInsideFragment2();
				}else {
					f = new DynamicInsideFragment3();
				}
				Bundle args = new Bundle();  
				// Only DynamicInsideFragment uses this value, to decide whether to attach its
				// adapter.
				args.putInt("index", position);  
				f.setArguments(args);
				return f;
			}

			@Override
			public int getCount() {
				// Three pages, matching the three branches of getItem.
				return 3;
			}
			
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
			
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
			
		}

		@Override
		public void onPageSelected(int position) {
			// Looks up the radio child at the same index as the page, and checking it fires
			// onCheckedChanged.
			RadioButton rb = (RadioButton) TitleView().getRg().getChildAt(position);
			TitleView().getRg().getChildAt(position).getId();
			rb.setChecked(true);
		}

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// Tabs are chosen by comparing checkedId with radio child ids: child 0 selects page 0
			// ("pyq"), child 2 selects page 1 ("date"), and any other id selects page 2 ("hk").
			// For example, checking child 1 falls through to the last branch and shows page 2.
			if (act.TitleView().getRg().getChildAt(0).getId() == checkedId) {
				vp.setCurrentItem(0);
				// Page 0 sets the title bar with isCamera(true), and the other two pages use
				// isAddDate(true).
				act.TitleView().isCamera(true);
				// Setting a new listener replaces the earlier one, so the right button always
				// posts the type of the tab checked most recently.
				act.TitleView().getImagebutton_title_right_layout().setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						startActivity(AddDynamicActivity.class,
								new JBundle().putString("type", "pyq").putString("site", act.getAddrStr())
								.putString("la", ""+act.getLatitude() ).putString("lo", ""+act.getLongitude() ).get());
					}
				});
			}else if (act.TitleView().getRg().getChildAt(2).getId() == checkedId) {
				vp.setCurrentItem(1);
				act.TitleView().isAddDate(true);
				act.TitleView().getImagebutton_title_right_layout().setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						startActivity(AddDynamicActivity.class,
								new JBundle().putString("type", "date").putString("site", act.getAddrStr())
								.putString("la", ""+act.getLatitude()  ).putString("lo", ""+act.getLongitude() ).get());
					}
				});
			}else {
				vp.setCurrentItem(2);
				act.TitleView().isAddDate(true);
				act.TitleView().getImagebutton_title_right_layout().setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						startActivity(AddDynamicActivity.class,
								new JBundle().putString("type", "hk").putString("site", act.getAddrStr())
								.putString("la", ""+act.getLatitude() ).putString("lo", ""+act.getLongitude() ).get());
					}
				});
			}
		}


	}

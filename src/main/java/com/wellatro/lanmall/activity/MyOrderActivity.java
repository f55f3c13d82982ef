/*
 * Shows four order lists as swipeable pages kept in step with a row of radio buttons. Each page is
 * a MyOrderFragment given an "index" from 1 to 4. Swiping checks the matching button, checking a
 * button moves the pager, and the intent's "index" extra picks the starting page.
 */
package com.wellatro.lanmall.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.wellatro.lanmall.R;
import com.wellatro.lanmall.fragment.MyOrderFragment;

/**
 * 我的订单界面
 * 
 */
public class MyOrderActivity extends ActivityBase implements RadioGroup.OnCheckedChangeListener,
		ViewPager.OnPageChangeListener {

	@ViewInject(R.id.dynamic_rg)
	private RadioGroup rg;
	@ViewInject(R.id.dynamic_vp)
	private ViewPager vp;

	@ViewInject(R.id.dynamic_rb1)
	private RadioButton dynamic_rb1;
	@ViewInject(R.id.dynamic_rb2)
	private RadioButton dynamic_rb2;
	@ViewInject(R.id.dynamic_rb3)
	private RadioButton dynamic_rb3;
	@ViewInject(R.id.dynamic_rb4)
	private RadioButton dynamic_rb4;
	@ViewInject(R.id.my_order_back)
	private FrameLayout my_order_back;

	@Override
	public void initView() {
		setContentView(R.layout.activity_my_order);
		ViewUtils.inject(this);

		MyPagerAdapter adapter = new MyPagerAdapter(getSupportFragmentManager());
		vp.setAdapter(adapter);
		rg.setOnCheckedChangeListener(this);
		vp.setOnPageChangeListener(this);
		// A limit below 1 is raised to 1 by ViewPager, so neighbouring pages are still kept.
		vp.setOffscreenPageLimit(0);
		// Without an "index" extra the first page is shown.
		vp.setCurrentItem(getIntent().getIntExtra("index", 0));

		my_order_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	class MyPagerAdapter extends FragmentPagerAdapter {

		public MyPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			MyOrderFragment f = new MyOrderFragment();
			Bundle args = new Bundle();
			// Fragment arguments count from 1, so page 0 loads list 1 and page 3 loads list 4.
			args.putInt("index", position + 1);
			f.setArguments(args);
			return f;
		}

		@Override
		public int getCount() {
			return 4;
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
		// Any position above 2 checks the fourth button.
		if (position == 0) {
			dynamic_rb1.setChecked(true);
		} else if (position == 1) {
			dynamic_rb2.setChecked(true);
		} else if (position == 2) {
			dynamic_rb3.setChecked(true);
		} else {
			dynamic_rb4.setChecked(true);
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Children 0, 2 and 4 are compared, so the radio buttons must sit at even positions in the
		// group. Any other checked id moves to page 3.
		if (rg.getChildAt(0).getId() == checkedId) {
			vp.setCurrentItem(0);
		} else if (rg.getChildAt(2).getId() == checkedId) {
			vp.setCurrentItem(1);
		} else if (rg.getChildAt(4).getId() == checkedId) {
			vp.setCurrentItem(2);
		} else {
			vp.setCurrentItem(3);
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any returning result, whatever its request or result code, switches to the fourth page.
		vp.setCurrentItem(3);
	}
}

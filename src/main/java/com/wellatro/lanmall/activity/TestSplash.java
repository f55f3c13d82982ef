/*
 * Shows a four-page horizontal pager of splash layouts, each page holding an image and a video
 * view. onCreate inflates the pages once into a shared list and sets a pager adapter that adds and
 * removes those same View objects. It then installs a page listener and starts page one's video
 * directly, because onPageSelected is not called for the page shown first. Selecting page 0–3
 * calls the matching layoutNAnimStart. That method points the page's video at a raw resource,
 * hides the image, starts playback and restarts it on completion so it loops.
 */
package com.wellatro.lanmall.activity;

import android.app.Activity;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.VideoView;

import com.lidroid.xutils.util.LogUtils;
import com.pelsalia.custom.VerticalSlidingView;
import com.wellatro.lanmall.R;

import java.util.ArrayList;
import java.util.List;

public class TestSplash extends Activity implements OnClickListener {
	
	private ViewPager mViewPager;
	/**
	 * Holds the four inflated page roots in page order; adapter positions index straight into it,
	 * so its size is the page count.
	 */
	private List<View> mViews = new ArrayList<View>();
	private PagerAdapter mPagerAdapter;
	/**
	 * One video/image pair per page, set by initViewPage; every layoutNAnimStart reads them, so
	 * initViewPage must run before any of those.
	 */
	private VideoView videoView1,videoView2,videoView3,videoView4;
	private ImageView img1,img2,img3,img4;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		setContentView(R.layout.activity_main_test);
		// Order matters: initViewPage and initEvent both use mViewPager found by initView, and
		// layout1AnimStart needs videoView1 and img1 set by initViewPage.
		initView();
		initViewPage();
		initEvent();
		layout1AnimStart();
	}
	
	private void initEvent() {
		mViewPager.setOnPageChangeListener(new OnPageChangeListener() {
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}
			
			@Override
			public void onPageSelected(int arg0) {
				LogUtils.d("第几张=" + arg0);
				// Position 0 maps to layout1AnimStart, 1 to layout2, 2 to layout3 and 3 to
				// layout4; other positions do nothing. Coming back to a page sets its video URI
				// again and starts it anew.
				switch (arg0) {
				case 0:
					layout1AnimStart();
					break;
				case 1:
					layout2AnimStart();
					break;
				case 2:
					layout3AnimStart();
					break;
				case 3:
					layout4AnimStart();
					break;
				default:
					break;
				}
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}
		});
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		mViewPager = (ViewPager) findViewById(R.id.id_viewpage);
		
	}

	private void initViewPage() {
		LayoutInflater mLayoutInflater = LayoutInflater.from(this);
		// Inflated with no parent; the pager attaches each root later in instantiateItem.
		View layout1 = mLayoutInflater.inflate(R.layout.fragment_splash1, null);
		img1 = (ImageView) layout1.findViewById(R.id.img1);
		videoView1 = (VideoView) layout1.findViewById(R.id.vv1);
		
		View layout2 = mLayoutInflater.inflate(R.layout.fragment_splash2, null);
		img2 = (ImageView)layout2.findViewById(R.id.img2);
		videoView2 = (VideoView) layout2.findViewById(R.id.vv2);
		
		View layout3 = mLayoutInflater.inflate(R.layout.fragment_splash3, null);
		img3 = (ImageView)layout3.findViewById(R.id.img3);
		videoView3 = (VideoView) layout3.findViewById(R.id.vv3);
		View layout4 = mLayoutInflater.inflate(R.layout.fragment_splash4, null);
		videoView4 = (VideoView) layout4.findViewById(R.id.vv4);
		img4 = (ImageView) layout4.findViewById(R.id.img4);

		mViews.add(layout1);
		mViews.add(layout2);
		mViews.add(layout3);
		mViews.add(layout4);

		mPagerAdapter = new PagerAdapter() {

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView(mViews.get(position));
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				View view = mViews.get(position);
				container.addView(view);
				return view;
			}

			@Override
			public boolean isViewFromObject(View arg0, Object arg1) {
				// instantiateItem returns the page View itself as its key, so an identity check
				// matches page and key.
				return arg0 == arg1;
			}

			@Override
			public int getCount() {
				return mViews.size();
			}
		};
		mViewPager.setAdapter(mPagerAdapter);
	}
	
	@Override
	public void onClick(View v) {

	}

	class MyPageScrollListener implements VerticalSlidingView.OnPageScrollListener {

		@Override
		public void onPageChanged(int i) {
			
		}
	}

	private void layout1AnimStart() {
		// Builds an android.resource URI from the package name and the raw resource id; the
		// package text must equal the app's package for the clip to resolve.
		Uri uri = Uri.parse("android.resource://com.wellatro.lanmall/" + R.raw.a);
		videoView1.setVideoURI(uri);
		img1.setVisibility(View.GONE);
		videoView1.start();
		// Restarting on completion makes the clip loop; each visit to the page sets a new listener
		// in place of the last one.
		videoView1.setOnCompletionListener(new OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer arg0) {

				videoView1.start();
			}
		});
	}
	
	private void layout2AnimStart() {
		Uri uri = Uri.parse("android.resource://com.wellatro.lanmall/" + R.raw.b);
		videoView2.setVideoURI(uri);

		videoView2.start();
		img2.setVisibility(View.GONE);
		// Pages two and four also force the video view visible; pages one and three leave its
		// visibility as the layout sets it.
		videoView2.setVisibility(View.VISIBLE);
		videoView2.setOnCompletionListener(new OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer arg0) {
				videoView2.start(); // 循环播放
			}
		});
	}
	
	private void layout3AnimStart() {
		Uri uri = Uri.parse("android.resource://com.wellatro.lanmall/" + R.raw.c);
		videoView3.setVideoURI(uri);
		img3.setVisibility(View.GONE);
		videoView3.start();
		videoView3.setOnCompletionListener(new OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer arg0) {

				videoView3.start(); // 循环播放
			}
		});
	}
	
	private void layout4AnimStart() {
		Uri uri = Uri.parse("android.resource://com.wellatro.lanmall/" + R.raw.d);
		videoView4.setVideoURI(uri);
		videoView4.start();
		videoView4.setVisibility(View.VISIBLE);
		img4.setVisibility(View.GONE);
		videoView4.setOnCompletionListener(new OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer arg0) {

				videoView4.start(); // 循环播放
			}
		});
	}
}

/*
 * Shows a first-run tutorial of four pages inside HoSlidingView, each page holding a looping video
 * and a cover image that is hidden once the video starts. onCreate jumps straight to
 * SplashActivity when the stored isFirst value is "2". Otherwise it wires the listeners, inflates
 * and adds the pages, and starts the first two videos. Each time a page settles, its video and the
 * next page's video start, so the next one is already playing when swiped in. Dragging past the
 * last page stores "2" and opens SplashActivity, so later launches skip the tutorial.
 */
package com.pelsalia.custom;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.VideoView;

import com.lidroid.xutils.util.LogUtils;
import com.pelsalia.custom.HoSlidingView.OnEndPageListener;
import com.pelsalia.custom.HoSlidingView.OnPageScrollListener;
import com.pelsalia.custom.HoSlidingView.OnScrollListener;
import com.wellatro.lanmall.R;
import com.wellatro.lanmall.activity.SplashActivity;
import com.wellatro.lanmall.util.MyDataUtils;

import java.util.HashMap;
import java.util.Map;

public class TutorialActivity extends Activity {
	private VideoView videoView1, videoView2, videoView3, videoView4;
	private ImageView coverImage1, coverImage2, coverImage3, coverImage4;
	private HoSlidingView mSlideView;
	private View[] mViews = new View[4];
	private boolean isGo = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String isFirstStr = (String) MyDataUtils.getData(this, "isFirst",
				"isFirst", String.class);
		LogUtils.d("是否是isFirst=" + isFirstStr);
		// "2" is the value written in onEndPage below; any other stored value shows the tutorial.
		if (isFirstStr.equals("2")) {
			startActivity(new Intent(TutorialActivity.this, SplashActivity.class));
			finish();
			return;
		}
		setContentView(R.layout.activity_mojitutorial);
		mSlideView = (HoSlidingView) findViewById(R.id.mojitutourial_sliding_view);
		mSlideView
				.setOnPageScrollListener(new MyPageScrollListener());
		// onEndPage fires on every move event that pushes past the last page, so isGo lets only
		// the first call start SplashActivity, save the flag and finish.
		mSlideView.setEndPageListener(new OnEndPageListener(){

			@Override
			public void onEndPage() {
				if(isGo){
					startActivity(new Intent(TutorialActivity.this,
							SplashActivity.class));
					Map<String, Object> m = new HashMap<String, Object>();
					m.put("isFirst", "2");
					MyDataUtils.putData(getApplicationContext(), "isFirst", m);
					finish();
					isGo=false;
				}
				
			}});
		// HoSlidingView calls this listener on every move and release without checking for null,
		// so one must be set even though both methods are empty.
		mSlideView.setScrollListener(new OnScrollListener(){

			@Override
			public void onScrolling() {
			}

			@Override
			public void onEndScroll() {
			}
			
		});
		// initViews assigns the video and cover fields, so it has to run before any
		// layoutNAnimStart call.
		initViews();
		layout1AnimStart();
		layout2AnimStart();
	}

	private void layout1AnimStart() {
		// An android.resource URI of package name plus raw resource id, which VideoView can open.
		Uri uri = Uri.parse("android.resource://com.wellatro.lanmall/" + R.raw.a);
		videoView1.setVideoURI(uri);
		coverImage1.setVisibility(View.GONE);
		videoView1.start();
		// Restarting on completion makes the video loop.
		videoView1.setOnCompletionListener(new OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				videoView1.start();
			}
		});
	}

	private void layout2AnimStart() {
		Uri uri = Uri.parse("android.resource://com.wellatro.lanmall/" + R.raw.b);
		videoView2.setVideoURI(uri);
		videoView2.start();
		coverImage2.setVisibility(View.GONE);
		videoView2.setVisibility(View.VISIBLE);
		videoView2.setOnCompletionListener(new OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				videoView2.start();
			}
		});
	}

	private void layout3AnimStart() {
		Uri uri = Uri.parse("android.resource://com.wellatro.lanmall/" + R.raw.c);
		videoView3.setVideoURI(uri);
		coverImage3.setVisibility(View.GONE);
		videoView3.start();
		videoView3.setOnCompletionListener(new OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				videoView3.start();
			}
		});
	}

	private void layout4AnimStart() {
		Uri uri = Uri.parse("android.resource://com.wellatro.lanmall/" + R.raw.d);
		videoView4.setVideoURI(uri);
		videoView4.start();
		videoView4.setVisibility(View.VISIBLE);
		coverImage4.setVisibility(View.GONE);
		videoView4.setOnCompletionListener(new OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				videoView4.start();
			}
		});
	}

	private void initViews() {
		LayoutInflater inflater = LayoutInflater.from(this);
		// Inflated without a parent, so each page takes its size from the MATCH_PARENT params
		// given to addView below, and HoSlidingView then lays it out at its own full width.
		View layout1 = inflater.inflate(R.layout.fragment_splash1, null);
		mViews[0] = layout1;
		videoView1 = (VideoView) layout1.findViewById(R.id.vv1);
		coverImage1 = (ImageView) layout1.findViewById(R.id.img1);
		View layout2 = inflater.inflate(R.layout.fragment_splash2, null);
		mViews[1] = layout2;
		videoView2 = (VideoView) layout2.findViewById(R.id.vv2);
		coverImage2 = (ImageView) layout2.findViewById(R.id.img2);
		View layout3 = inflater.inflate(R.layout.fragment_splash3, null);
		mViews[2] = layout3;
		videoView3 = (VideoView) layout3.findViewById(R.id.vv3);
		coverImage3 = (ImageView) layout3.findViewById(R.id.img3);
		View layout4 = inflater.inflate(R.layout.fragment_splash4, null);
		mViews[3] = layout4;
		videoView4 = (VideoView) layout4.findViewById(R.id.vv4);
		coverImage4 = (ImageView) layout4.findViewById(R.id.img4);

		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		// The order of these calls sets the page order, and that order is the index
		// MyPageScrollListener switches on.
		mSlideView.addView(mViews[0], lp);
		mSlideView.addView(mViews[1], lp);
		mSlideView.addView(mViews[2], lp);
		mSlideView.addView(mViews[3], lp);
	}

	class MyPageScrollListener implements OnPageScrollListener {
		@Override
		public void onPageChanged(int position) {
			LogUtils.d("第几张=" + position);
			switch (position) {
			case 0:
				layout1AnimStart();
				layout2AnimStart();
				break;

			case 1:
				layout2AnimStart();
				layout3AnimStart();
				break;

			case 2:
				layout3AnimStart();
				layout4AnimStart();
				break;

			case 3:
				layout4AnimStart();
				break;
			default:
				break;
			}
		}
	}
}

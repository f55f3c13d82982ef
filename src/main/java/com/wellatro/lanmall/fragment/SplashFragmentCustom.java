/*
 * Builds one splash page with a VideoView that loops a bundled clip and an image overlay whose
 * drawable is chosen by the "index" argument. The media controller is created but hidden. When the
 * page becomes visible, setUserVisibleHint hides the overlay and starts the video. When the page
 * is hidden, it shows the overlay again. Calls that arrive before the views are injected are
 * skipped by the img null check.
 */
package com.wellatro.lanmall.fragment;

import android.media.MediaPlayer;
import android.net.Uri;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.VideoView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.wellatro.lanmall.R;

public class SplashFragmentCustom extends FragmentBase {
	@ViewInject(R.id.img)
	private ImageView img;
	@ViewInject(R.id.vv)
	private VideoView vv;
	private int index;
	private int screenWidth = 0,screenHeight=0;
	
	@Override
	public void initView() {
		setContentView(R.layout.fragment_splash2);
		Display display = getActivity().getWindowManager().getDefaultDisplay();
		screenHeight=display.getHeight();
		screenWidth = display.getWidth();
		ViewUtils.inject(this, contentView);
		// A missing key reads as 0, which falls to the last branch below and uses d1.
		index=getArguments().getInt("index");
		MediaController mediaController=new MediaController(getActivity());
		mediaController.setVisibility(View.GONE);
		vv.setMediaController(mediaController);
		Uri uri = null;
		uri = Uri.parse("android.resource://com.wellatro.lanmall/"+R.raw.a_y);
		vv.setVideoURI(uri);
		// Restarting when the clip completes makes it loop.
		vv.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			
			@Override
			public void onCompletion(MediaPlayer mp) {
				vv.start();
			}
		});
		// A pager may have made this page visible before its views existed: show it now.
		setUserVisibleHint(getUserVisibleHint());
	}
	
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// A null img means initView has not injected the views yet; the hint is still stored by
		// super and applied again at the end of initView.
		if(isVisibleToUser && img!=null){
			if(index==1){
				img.setBackgroundResource(R.drawable.a1);
			}else if(index==2){
				img.setBackgroundResource(R.drawable.b1);
			}else if(index==3){
				img.setBackgroundResource(R.drawable.c1);
			}else{
				img.setBackgroundResource(R.drawable.d1);
			}
			// The background is set and then hidden at once, so a visible page shows only the
			// video; the chosen drawable appears when the page is hidden.
			img.setVisibility(View.GONE);
			vv.start();
			LogUtils.d("可见");
		}else{
			if(img!=null){
				// A hidden page shows the overlay; the video is not paused here.
				img.setVisibility(View.VISIBLE);
			}
		}
	}
	
	private void setVideoScale(){
		LayoutParams params=vv.getLayoutParams();
	}
}

/*
 * Plays a bundled video through a MediaPlayer drawn on a SurfaceView. initView injects the views
 * and hides the image. It registers the surface callback and the prepared listener, then sets the
 * data source and prepares synchronously. The prepared listener sizes the surface, attaches the
 * holder and starts playback. The surface callbacks are empty, so that listener is the only place
 * the display is attached. onDestroyView releases the player.
 */
package com.wellatro.lanmall.fragment;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.Display;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.wellatro.lanmall.R;

import java.io.IOException;

public class SplashFragment5 extends FragmentBase implements SurfaceHolder.Callback{
	@ViewInject(R.id.vv)
	private SurfaceView surfaceView;
	@ViewInject(R.id.img)
	private ImageView img;
	private SurfaceHolder holder;
	private MediaPlayer player = null;
	private int index;
	private Display currDisplay;
	private int vWidth, vHeight;

	@Override
	public void initView() {		
		   setContentView(R.layout.fragment_splash5);
		   ViewUtils.inject(this, contentView);
		   img.setVisibility(View.GONE);
		   player = new MediaPlayer();

		   holder = surfaceView.getHolder();
		   holder.addCallback(this);
		   // Older Android versions need the push-buffers type for a surface that MediaPlayer
		   // draws into; newer versions set it on their own.
		   holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		   //当准备完成后执行这里的代码
		   player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

			@Override
			public void onPrepared(MediaPlayer mp) {
				int videoWidth = player.getVideoWidth();
				int videoHeight = player.getVideoHeight();
				// Fits the video inside the screen. A 1280x720 clip (about 1.78) on a 1080x1920
				// screen (0.5625) takes the first branch: width 1080 and height 1080/1.78, about
				// 607.
				float videoProportion = (float) videoWidth / videoHeight;
				int screenWidth = getActivity().getWindowManager()
						.getDefaultDisplay().getWidth();
				int screenHeight = getActivity().getWindowManager()
						.getDefaultDisplay().getHeight();
				float screenProportion = (float) screenWidth
						/ (float) screenHeight;

				android.view.ViewGroup.LayoutParams lp = surfaceView.getLayoutParams();
				if (videoProportion > screenProportion) {
					lp.width = screenWidth;
					lp.height = (int) ((float) screenWidth / videoProportion);
				} else {
					lp.width = (int) (videoProportion * (float) screenHeight);
					lp.height = screenHeight;
				}
				//比较宽高比和分辨率比获取较大的值，作为宽高比例

				WindowManager  wm=(WindowManager) getContext().getSystemService(getActivity().WINDOW_SERVICE);

				// 屏幕宽度

				int width = wm.getDefaultDisplay().getWidth();

				// 屏幕高度

				int height = wm.getDefaultDisplay().getHeight();

				// Compares the screen with a 640x960 base. For 1080x1920 this gives 1.6875 and
				// 2.0, so ratio is 2.0; the value is only logged.
				float wRatio=width/640.0f;

				float hRatio=height/960.0f;

				float ratio=Math.max(wRatio, hRatio);

				LogUtils.d("较大的比例="+ratio);
				// 视频尺寸固定为 1280x1920
				float  videoWidth1= 1280.0f;

				float  videoHeight1=1920.0f;

				// These fixed values replace the fitted size worked out above, so the surface is
				// always laid out at 1280x1920 pixels.
				lp.width=(int) videoWidth1;

				lp.height=(int) videoHeight1;

				LogUtils.d("宽="+lp.width+"高="+lp.height);

				surfaceView.setLayoutParams(lp);
				
				  // The isPlaying check keeps a repeated prepared callback from restarting
				  // playback, and the holder is attached just before start.
				  if (!player.isPlaying()) {
					   player.setDisplay(holder);
					   player.start();
				   }
			   }});

		try {
			/**
			 * 设置声音效果
			 */
			player.setAudioStreamType(AudioManager.STREAM_MUSIC);
			
			/**
			 * 设置要播放的文件
			 */
			player.setDataSource(getActivity(),Uri.parse("android.resource://com.wellatro.lanmall/"+R.raw.whatislennovo) );

			/**
			 * 准备播放
			 */
			player.prepare();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}	   	   
	}	
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Frees the player once the view is destroyed, since the surface it draws on is gone.
		player.release();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}
}

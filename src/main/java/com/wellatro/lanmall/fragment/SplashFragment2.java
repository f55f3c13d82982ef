/*
 * Second splash page: loops its own raw video with no sound, cropped around the center to fill the
 * screen. The video starts from the prepare callback. Load or prepare failures raise IOException,
 * which is caught and ignored, so the view simply stays empty.
 */
package com.wellatro.lanmall.fragment;

import android.annotation.SuppressLint;
import android.media.MediaPlayer;

import com.wellatro.lanmall.R;
import com.yqritc.scalablevideoview.ScalableType;
import com.yqritc.scalablevideoview.ScalableVideoView;

import java.io.IOException;

/**
 * 启动页面第二页
 *
 */
public class SplashFragment2 extends FragmentBase {
	private ScalableVideoView mVideoView;
	@SuppressLint("NewApi")
	@Override
	public void initView() {
		setContentView(R.layout.fragment_splash2_novv);
		mVideoView = (ScalableVideoView) contentView.findViewById(R.id.vv2);
        try {
            mVideoView.setRawData(R.raw.b);
            mVideoView.setVolume(0, 0);
            mVideoView.setLooping(true);
            mVideoView.setScalableType(ScalableType.CENTER_CROP);
            mVideoView.invalidate();
            // start is deferred to this listener, so it is only called on a prepared player.
            mVideoView.prepare(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mVideoView.start();
                }
            });
        } catch (IOException ignored) {
        }
	}
}

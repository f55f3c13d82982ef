/*
 * Small working replacement of android-scalablevideoview's ScalableVideoView
 * (com.yqritc.scalablevideoview), written from this app's callers (SplashFragment*): a TextureView
 * that plays a raw resource with android.media.MediaPlayer and, once the video size is known,
 * scales it to CENTER_CROP (fill the view, crop the edges) by a transform matrix.
 */
package com.yqritc.scalablevideoview;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;

import java.io.IOException;

public class ScalableVideoView extends TextureView implements TextureView.SurfaceTextureListener,
		MediaPlayer.OnVideoSizeChangedListener {
	private MediaPlayer mediaPlayer;
	/**
	 * Defaults to CENTER_CROP, and the constructor never reads a scalableType XML attribute,
	 * unlike the library, which reads that attribute and otherwise uses NONE.
	 */
	private ScalableType scalableType = ScalableType.CENTER_CROP;

	public ScalableVideoView(Context context) {
		this(context, null);
	}

	public ScalableVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setSurfaceTextureListener(this);
	}

	private MediaPlayer player() {
		if (mediaPlayer == null) {
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setOnVideoSizeChangedListener(this);
			if (getSurfaceTexture() != null) mediaPlayer.setSurface(new Surface(getSurfaceTexture()));
		} else {
			mediaPlayer.reset();
		}
		return mediaPlayer;
	}

	public void setRawData(int rawRes) throws IOException {
		AssetFileDescriptor afd = getResources().openRawResourceFd(rawRes);
		try {
			player().setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
		} finally {
			afd.close();
		}
	}

	public void setVolume(float left, float right) {
		mediaPlayer.setVolume(left, right);
	}

	public void setLooping(boolean looping) {
		mediaPlayer.setLooping(looping);
	}

	/**
	 * This stub only stores the type, unlike the library, which rescales at once; the new type
	 * applies at the next video size or surface change.
	 */
	public void setScalableType(ScalableType type) {
		scalableType = type;
	}

	public void prepare(MediaPlayer.OnPreparedListener listener) throws IOException {
		mediaPlayer.setOnPreparedListener(listener);
		mediaPlayer.prepare();
	}

	public void start() {
		mediaPlayer.start();
	}

	/** CENTER_CROP: scale the video up until it covers the view, centred. */
	private void scale(int videoWidth, int videoHeight) {
		int w = getWidth(), h = getHeight();
		if (scalableType != ScalableType.CENTER_CROP || videoWidth == 0 || videoHeight == 0 || w == 0 || h == 0) return;
		float sx = (float) videoWidth / w, sy = (float) videoHeight / h;
		float k = Math.max(1f / sx, 1f / sy);
		Matrix matrix = new Matrix();
		matrix.setScale(sx * k, sy * k, w / 2f, h / 2f);
		setTransform(matrix);
	}

	@Override
	public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
		scale(width, height);
	}

	@Override
	public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
		if (mediaPlayer != null) mediaPlayer.setSurface(new Surface(surface));
		if (mediaPlayer != null) scale(mediaPlayer.getVideoWidth(), mediaPlayer.getVideoHeight());
	}

	@Override
	public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
		if (mediaPlayer != null) scale(mediaPlayer.getVideoWidth(), mediaPlayer.getVideoHeight());
	}

	@Override
	public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
		return true;
	}

	@Override
	public void onSurfaceTextureUpdated(SurfaceTexture surface) {
	}
}

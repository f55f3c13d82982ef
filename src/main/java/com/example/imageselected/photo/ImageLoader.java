package com.example.imageselected.photo;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads local image files as thumbnails on a small thread pool, keeping them in a memory cache.
 * The ImageView's tag names the path it wants; a late bitmap for a recycled view is dropped.
 */
public class ImageLoader {
	/**
	 * Thumbnail edge used while the ImageView has no size yet.
	 */
	private static final int DEFAULT_SIZE = 240;
	private static ImageLoader instance;

	private final LruCache<String, Bitmap> cache;
	private final ExecutorService pool = Executors.newFixedThreadPool(3);
	private final Handler handler = new Handler(Looper.getMainLooper());

	private ImageLoader() {
		cache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				return value.getByteCount();
			}
		};
	}

	public static synchronized ImageLoader getInstance() {
		if (instance == null) {
			instance = new ImageLoader();
		}
		return instance;
	}

	public void loadImage(final String localPath, final ImageView iv) {
		iv.setTag(localPath);
		Bitmap bitmap = cache.get(localPath);
		if (bitmap != null) {
			iv.setImageBitmap(bitmap);
			return;
		}
		iv.setImageDrawable(null);
		final int width = size(iv.getWidth(), iv.getLayoutParams() == null ? 0 : iv.getLayoutParams().width);
		final int height = size(iv.getHeight(), iv.getLayoutParams() == null ? 0 : iv.getLayoutParams().height);
		pool.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bm = decode(localPath, width, height);
				if (bm == null) return;
				cache.put(localPath, bm);
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (localPath.equals(iv.getTag())) iv.setImageBitmap(bm);
					}
				});
			}
		});
	}

	/**
	 * The measured size, else the size the layout asks for, else DEFAULT_SIZE.
	 */
	private static int size(int measured, int requested) {
		if (measured > 0) return measured;
		if (requested > 0) return requested;
		return DEFAULT_SIZE;
	}

	/**
	 * Decodes the file subsampled by a power of two, as small as possible while still covering
	 * width x height. Null when the file cannot be decoded.
	 */
	private static Bitmap decode(String path, int width, int height) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		if (opts.outWidth <= 0 || opts.outHeight <= 0) return null;
		int sample = 1;
		while (opts.outWidth / (sample * 2) >= width && opts.outHeight / (sample * 2) >= height) {
			sample *= 2;
		}
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, opts);
	}
}

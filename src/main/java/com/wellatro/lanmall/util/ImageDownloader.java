package com.wellatro.lanmall.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ImageDownloader {

	/**
	 * Downloads url on a background thread into (SD card root, or the app's files folder when
	 * there is no SD card) + dirPath + "/" + the url's last segment, then, on the UI thread, shows
	 * the bitmap in iv and calls back. On failure the callback gets a null bitmap.
	 */
	public void imageMain_download(final String url, final ImageView iv, String dirPath,
			final Activity act, final OnImageDownload cb) {
		String root = Utils.hasSDCard() ? Utils.getExtPath() : Utils.getPackagePath(act);
		final File file = new File(root + dirPath + "/" + url.substring(url.lastIndexOf('/') + 1));
		new Thread(new Runnable() {
			@Override
			public void run() {
				Bitmap bitmap = null;
				try {
					file.getParentFile().mkdirs();
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setConnectTimeout(15000);
					conn.setReadTimeout(30000);
					if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
						InputStream in = conn.getInputStream();
						OutputStream out = new FileOutputStream(file);
						Utils.copy(in, out);
						out.close();
						in.close();
						bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
					}
					conn.disconnect();
				} catch (Exception e) {
					e.printStackTrace();
				}
				final Bitmap result = bitmap;
				act.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (result != null) {
							iv.setImageBitmap(result);
						}
						cb.onDownloadSucc(result, url, iv);
					}
				});
			}
		}).start();
	}
}

package com.wellatro.lanmall.util;

import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * Called on the UI thread when ImageDownloader is done; bitmap is null when the download failed.
 */
public interface OnImageDownload {
	void onDownloadSucc(Bitmap bitmap, String c_url, ImageView mimageView);
}

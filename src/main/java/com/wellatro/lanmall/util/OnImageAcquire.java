package com.wellatro.lanmall.util;

import android.graphics.Bitmap;

import java.io.File;

/**
 * Result of ImageAcquire: the picked or taken image as a file of the app and a scaled bitmap.
 */
public interface OnImageAcquire {
	void LoadOk(File file, Bitmap bitmap);

	void LoadFail(String err);
}

package com.wellatro.lanmall.util;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Takes a photo (request code 101) or picks one from the gallery (102) into a file of the app's
 * own folder. The activity forwards onActivityResult to ActivityResult, which reports the file and
 * a scaled-down bitmap to the listener.
 */
public class ImageAcquire {
	public static final int CAMERA = 101;
	public static final int MEDIA = 102;
	/** Longest side of the bitmap handed to LoadOk. */
	private static final int MAX_SIDE = 1024;

	private Activity activity;
	private OnImageAcquire listener;
	private File cameraFile;

	public ImageAcquire(Activity activity, OnImageAcquire listener) {
		this.activity = activity;
		this.listener = listener;
	}

	/**
	 * Before Android 7 the camera writes the photo straight into the file. Later versions forbid
	 * handing a file:// Uri to another app (and the manifest declares no FileProvider), so there the
	 * camera's returned picture is written to the file in ActivityResult.
	 */
	public void getPicByCamera(Activity act) {
		cameraFile = newFile();
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		if (Build.VERSION.SDK_INT < 24) {
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile));
		}
		act.startActivityForResult(intent, CAMERA);
	}

	public void getPicByMedia(Activity act) {
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		act.startActivityForResult(intent, MEDIA);
	}

	public void ActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode != CAMERA && requestCode != MEDIA) {
			return;
		}
		if (resultCode != Activity.RESULT_OK) {
			listener.LoadFail("已取消");
			return;
		}
		File file = null;
		try {
			if (requestCode == CAMERA) {
				file = cameraFile;
				if (file != null && file.length() == 0 && data != null
						&& data.getExtras() != null && data.getExtras().get("data") instanceof Bitmap) {
					OutputStream out = new FileOutputStream(file);
					((Bitmap) data.getExtras().get("data")).compress(Bitmap.CompressFormat.JPEG, 90, out);
					out.close();
				}
			} else if (data != null && data.getData() != null) {
				file = newFile();
				InputStream in = activity.getContentResolver().openInputStream(data.getData());
				OutputStream out = new FileOutputStream(file);
				Utils.copy(in, out);
				out.close();
				in.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			file = null;
		}
		Bitmap bitmap = file == null ? null : decode(file);
		if (bitmap == null) {
			listener.LoadFail("图片获取失败");
		} else {
			listener.LoadOk(file, bitmap);
		}
	}

	private File newFile() {
		File dir = activity.getExternalFilesDir(null);
		if (dir == null) {
			dir = activity.getFilesDir();
		}
		dir.mkdirs();
		return new File(dir, "img_" + System.currentTimeMillis() + ".jpg");
	}

	private static Bitmap decode(File file) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file.getAbsolutePath(), opts);
		opts.inSampleSize = 1;
		while (Math.max(opts.outWidth, opts.outHeight) / opts.inSampleSize > MAX_SIDE) {
			opts.inSampleSize *= 2;
		}
		opts.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(file.getAbsolutePath(), opts);
	}
}

package com.example.imageselected.photo;

import android.Manifest;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.wellatro.lanmall.R;
import com.wellatro.lanmall.activity.ActivityBase;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks the device's images into a caller's photo list, whose last item is the "end" add tile.
 * Subclasses name that list, how many photos the caller uploads and the caller's grid to refresh.
 */
public abstract class SelectPhotoActivity extends ActivityBase {

	@ViewInject(R.id.gird_photo_list)
	private GridView gird_photo_list;

	@ViewInject(R.id.selected_photo_btn)
	private Button selected_photo_btn;

	private List<String> photos = new ArrayList<String>();	//本机图片，新的在前
	private List<String> selected = new ArrayList<String>();	//已选图片，按点选顺序
	private int left;	//还能选几张

	/** The caller's list of local paths, "end" last. */
	protected abstract List<String> target();

	/** How many photos the caller uploads. */
	protected abstract int max();

	/** The caller's grid, whose adapter shows target(). */
	protected abstract GridView grid();

	@Override
	public void initView() {
		setContentView(R.layout.photo_select_view);
		ViewUtils.inject(this);
		TitleView().isBack(true).setTitle("选择图片");
		left = max() - target().size() + (target().contains("end") ? 1 : 0);
		gird_photo_list.setAdapter(new ImageAdapter(this, photos) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View v = super.getView(position, convertView, parent);
				((ImageView) v.findViewById(R.id.only_imageview_x)).setImageResource(selected.contains(getItem(position))
						? R.drawable.pictures_selected : R.drawable.picture_unselected);
				return v;
			}
		});
		gird_photo_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String path = photos.get(position);
				if (selected.contains(path)) {
					selected.remove(path);
				} else if (selected.size() < left) {
					selected.add(path);
				} else {
					showToast("最多还能选择" + left + "张图片");
					return;
				}
				selected_photo_btn.setText("确定(" + selected.size() + "/" + left + ")");
				((BaseAdapter) parent.getAdapter()).notifyDataSetChanged();
			}
		});
		loadPhotos();
		String permission = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? Manifest.permission.READ_MEDIA_IMAGES : Manifest.permission.READ_EXTERNAL_STORAGE;
		if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(this, new String[]{permission}, 1);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			loadPhotos();
		}
	}

	private void loadPhotos() {
		photos.clear();
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[]{MediaStore.Images.Media.DATA}, null, null, MediaStore.Images.Media.DATE_MODIFIED + " DESC");
		if (cursor != null) {
			while (cursor.moveToNext()) {
				photos.add(cursor.getString(0));
			}
			cursor.close();
		}
		((BaseAdapter) gird_photo_list.getAdapter()).notifyDataSetChanged();
	}

	/**
	 * Puts the picked paths before "end" in the caller's list and refreshes the caller's grid
	 * through whatever adapter it holds over that list.
	 */
	@OnClick(R.id.selected_photo_btn)
	public void sure(View v) {
		List<String> target = target();
		target.remove("end");
		target.addAll(selected);
		target.add("end");
		((BaseAdapter) grid().getAdapter()).notifyDataSetChanged();
		finish();
	}
}

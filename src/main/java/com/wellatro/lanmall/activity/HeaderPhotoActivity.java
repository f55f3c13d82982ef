/*
 * Edits the user's profile: avatar, a name and sex. On start, loaddata posts "user_info" and fills
 * the fields. The avatar comes either from that download or from the camera or gallery through
 * ImageAcquire, whose results reach LoadOk or LoadFail by way of onActivityResult. The title's
 * right button calls save, which sends the photo file, name and sex as a multipart "up_user_info"
 * request. On a 0 status it updates the stored user info and, where there are values, the chat
 * nickname and the avatar on FragmentMine. The fields sex, name, bitmap and pic are shared by
 * these paths, and a "type" value of 2 blocks name editing and photo picking.
 */
package com.wellatro.lanmall.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.easemob.chat.EMChatManager;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.wellatro.lanmall.DVolley;
import com.wellatro.lanmall.JApplication;
import com.wellatro.lanmall.R;
import com.wellatro.lanmall.fragment.FragmentMine;
import com.wellatro.lanmall.http.HttpCallback;
import com.wellatro.lanmall.request.UpdataUserInfoRequest;
import com.wellatro.lanmall.util.ImageAcquire;
import com.wellatro.lanmall.util.ImageDownloader;
import com.wellatro.lanmall.util.MyDataUtils;
import com.wellatro.lanmall.util.MyToast;
import com.wellatro.lanmall.util.OnImageAcquire;
import com.wellatro.lanmall.util.OnImageDownload;
import com.wellatro.lanmall.util.Utils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HeaderPhotoActivity extends ActivityBase implements
		OnImageAcquire {
	private ImageAcquire acquire;
	@ViewInject(R.id.header_photo_img)
	private ImageView img;
	@ViewInject(R.id.personal_information_name)
	private EditText personal_information_name;
	@ViewInject(R.id.personal_information_woman)
	private ImageView personal_information_woman;
	@ViewInject(R.id.personal_information_man)
	private ImageView personal_information_man;
	@ViewInject(R.id.header_photo_img_lin)
	private LinearLayout header_photo_img_lin;

	/**
	 * "2" matches the woman button and "1" the man button; loaddata replaces this default with the
	 * server's value.
	 */
	private String sex = "2";
	/**
	 * Only set from the field on save when type isn't 2, or to the nickname in loaddata when cs is
	 * "2"; otherwise it stays empty.
	 */
	private String name = "";
	private ProgressDialog dialog;
	/**
	 * The avatar pushed to FragmentMine after a save: either the downloaded image or the picked
	 * one.
	 */
	private Bitmap bitmap;
	private ImageDownloader download;
	/**
	 * The photo file handed to the save request. It stays null until the download callback or a
	 * pick sets it.
	 */
	protected File pic;

	@Override
	public void initView() {
		setContentView(R.layout.activity_header_photo);
		ViewUtils.inject(this);
		acquire = new ImageAcquire(this, this);
		TitleView().isBack(true).setTitle("完善资料").setRight(" 完成");
		if (getInt("type") == 2) {
			personal_information_name.setFocusable(false);
			personal_information_name.setFocusableInTouchMode(false);
		}
		loaddata();
		onclick();
	}

	private void loaddata() {
		if(download==null){
			download = new ImageDownloader();
		}
		Map<String, String> map = new HashMap<String, String>();
		map.put("uid", MyDataUtils.getData(getActivity(), "userinfo", "uid", String.class)+"");
		map.put("uuid", "");
		map.put("api","user_info");
		DVolley.post(getActivity(), map, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {
					JSONObject jsonObject = new JSONObject(response);
					JSONObject jsonObjectData = jsonObject.getJSONObject("data");
					sex = jsonObjectData.getString("sex");
					final String header = jsonObjectData.getString("header");
					personal_information_name.setText(jsonObjectData.getString("nickname"));
					// Only "1" swaps the icons to the man selection; any other value leaves the
					// layout's icons as they are.
					if(sex.equals("1")){
						personal_information_woman.setImageResource(R.drawable.icon_data_woman);
						personal_information_man.setImageResource(R.drawable.icon_data_man_s);
					}
					// When cs is "2", the field shows shop_name while name keeps the nickname.
					// With type 2 the field isn't read on save, so the nickname is what gets sent.
					if(jsonObjectData.getString("cs").equals("2")){
						String s_header = jsonObjectData.getString("s_header");
						if(!s_header.equals("")){
							JApplication.load(JApplication.PHOTO_PAHT+s_header, img);
						}
						name = jsonObjectData.getString("nickname");
						personal_information_name.setText(jsonObjectData.getString("shop_name"));
					}else{
						if(!header.equals("")){
							JApplication.load(JApplication.PHOTO_PAHT+header, img);
							//获取照片的对象
							download.imageMain_download(JApplication.PHOTO_PAHT+header, img, "/imageloader/Cache",getActivity(), new OnImageDownload() {
								@Override
								public void onDownloadSucc(Bitmap bitmap, String c_url, ImageView mimageView) {
									if(bitmap!=null&&pic!=null){
										// A photo picked while the download ran stays: shown again and
										// kept for save.
										img.setImageBitmap(HeaderPhotoActivity.this.bitmap);
									}else if(bitmap!=null){
										// Otherwise the downloaded image becomes the one to save,
										// so a save without a new pick still passes pic.
										HeaderPhotoActivity.this.bitmap = bitmap;
										String real_path;
										if (Utils.hasSDCard()) {
											real_path = Utils.getExtPath() + "/imageloader/Cache/";
										} else {
											real_path = Utils.getPackagePath(HeaderPhotoActivity.this) + "/imageloader/Cache/";
										}
										// The path uses the same "/imageloader/Cache" folder name
										// passed to imageMain_download, on the SD card when there
										// is one and under the package path otherwise. A header of
										// "a.jpg" gives ".../imageloader/Cache/a.jpg".
										pic = new File(real_path+header);
										LogUtils.d(real_path + header + "文件的name="+pic.getName());
									}
								}
							});
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			// Load failures show nothing, and the fields keep their defaults, with sex at "2".
			@Override
			public void onErrorResponse(VolleyError error) {
				
			}
		});
		
	}
	
	private void save(final String name) {
		dialog = new ProgressDialog(this);
		dialog.setMessage("正在保存");
		dialog.show();
		UpdataUserInfoRequest infoRequest = new UpdataUserInfoRequest("up_user_info",
				MyDataUtils.getData(getActivity(), "userinfo", "uid", String.class).toString(), pic, name, sex);
		
		request.doQuestByMultiPostMethod(JApplication.INTERFACE_URL, infoRequest, false, new HttpCallback() {
			@Override
			public void success(String result) {
				if (dialog != null&&dialog.isShowing()) {
					dialog.dismiss();
				}
				LogUtils.d("修改个人信息" + result);
				try {
					JSONObject jsonObject = new JSONObject(result);
					if (jsonObject.getString("s").equals("0")) {
						if(bitmap!=null){
							// Writes the avatar straight into the static image view on
							// FragmentMine, and only when a bitmap exists.
							FragmentMine.f_mine_img.setImageBitmap(bitmap);
						}
						MyToast.showToast(getActivity(),"修改成功");

						// Only some values go to the "userinfo" store: the photo path when pic is
						// set, the name when it is not empty, and sex always.
						Map<String,Object> m = new HashMap<String,Object>();
						if(pic!=null){
							m.put("img", pic.getAbsolutePath());
						}
						if (!name.equals("")) {
							m.put("name", name);
						}
						m.put("sex", sex);
						MyDataUtils.putData(getActivity(), "userinfo", m);
						if(!name.equals("")){
							// The chat account's nickname follows the new name, but an empty name
							// leaves it unchanged.
							EMChatManager.getInstance().updateCurrentUserNick(name);
						}
						finish();
					} else {
						MyToast.showToast(getActivity(),"修改失败");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void fail(String result) {
				if (dialog != null&&dialog.isShowing()) {
					dialog.dismiss();
				}
				// On failure the request's own result text is shown, and the screen stays open.
				MyToast.showToast(getActivity(), result);
			}
		});

	}

	private void onclick() {
		header_photo_img_lin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// With type 2 the avatar can't be changed, matching the locked name field.
				if (getInt("type") != 2) {
					toShowDialog();
				}
			}
		});
		TitleView().getImagebutton_title_right_layout().setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (getInt("type") != 2) {
							// Trimmed, so a name of only spaces counts as empty and is left out of
							// the stored info and the chat nickname.
							name = personal_information_name.getText()
									.toString().trim();
						}
						save(name);

					}
				});
		personal_information_woman.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sex = "2";
				personal_information_woman
						.setImageDrawable(getResources().getDrawable(
								R.drawable.icon_data_woman_s));
				personal_information_man.setImageDrawable(getResources()
						.getDrawable(R.drawable.icon_data_man));
			}
		});
		personal_information_man.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				sex = "1";
				personal_information_woman.setImageDrawable(getResources()
						.getDrawable(R.drawable.icon_data_woman));
				personal_information_man
						.setImageDrawable(getResources().getDrawable(
								R.drawable.icon_data_man_s));
			}
		});
	}

	private void toShowDialog() {

		final View view = getLayoutInflater().inflate(
				R.layout.dialog_content_view, null);
		final Dialog dialog = new Dialog(this, R.style.tramsparamentwindow);
		view.findViewById(R.id.take_photo).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						acquire.getPicByCamera(HeaderPhotoActivity.this);
						dialog.dismiss();
					}
				});
		view.findViewById(R.id.select_photo).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						acquire.getPicByMedia(HeaderPhotoActivity.this);
						dialog.dismiss();
					}
				});
		dialog.setContentView(view, new WindowManager.LayoutParams(
				WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT));

		view.findViewById(R.id.take_photo_cancel).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
		Window window = dialog.getWindow();
		window.setWindowAnimations(R.style.main_munu_animation);// 设置窗口弹出动画
		WindowManager.LayoutParams wl = window.getAttributes();
		wl.x = 0;
		// Offsets the window by the display height at full width, which pushes the sheet toward
		// the bottom of the screen.
		wl.y = getWindowManager().getDefaultDisplay().getHeight();
		// 设置窗口的宽度和高度
		wl.width = WindowManager.LayoutParams.MATCH_PARENT;
		wl.height = WindowManager.LayoutParams.WRAP_CONTENT;
		dialog.onWindowAttributesChanged(wl);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}

	@Override
	protected void onActivityResult(int arg0, int arg1, Intent arg2) {
		// Every activity result goes to acquire unfiltered; photo results come back through LoadOk
		// or LoadFail.
		acquire.ActivityResult(arg0, arg1, arg2);
	}

	@Override
	public void LoadOk(File file, Bitmap bitmap) {
		// A picked photo replaces pic and bitmap, so the next save uploads it, and a download that
		// finishes later keeps it on screen.
		pic = file;
		this.bitmap = bitmap;
		img.setImageBitmap(bitmap);
	}

	@Override
	public void LoadFail(String err) {
		MyToast.showToast(getActivity(), err);
	}
}

/*
 * Shows a merchant verification form, lets the user edit each field on a separate screen and pick
 * a document photo, then uploads everything in one request. Initial field values come from
 * getString, and "0" for the ID or bank number is shown as blank. Each row opens TopFlowerActivity
 * with a request code from 1 to 4, and onActivityResult maps that code back to the field it edits.
 * The fields name, realName, idNum, bankNum, wechatNum and pic are shared by the row handlers, the
 * submit check and save, so every request carries the latest values.
 */
package com.wellatro.lanmall.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.wellatro.lanmall.JApplication;
import com.wellatro.lanmall.R;
import com.wellatro.lanmall.http.HttpCallback;
import com.wellatro.lanmall.request.MerchantAttenRequest;
import com.wellatro.lanmall.util.ImageAcquire;
import com.wellatro.lanmall.util.JBundle;
import com.wellatro.lanmall.util.MyDataUtils;
import com.wellatro.lanmall.util.MyToast;
import com.wellatro.lanmall.util.OnImageAcquire;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商家认证的activity
 */
public class MerchantAttestationActivity extends ActivityBase implements OnImageAcquire {

	@ViewInject(R.id.merchant_photo)
	private ImageView merchant_photo;
	@ViewInject(R.id.store_name)
	private TextView store_name;
	@ViewInject(R.id.id_number)
	private TextView id_number;
	@ViewInject(R.id.bank_number)
	private TextView bank_number;
	@ViewInject(R.id.wechat_number)
	private TextView wechat_number;
	@ViewInject(R.id.store_name_lin)
	private LinearLayout store_name_lin;
	@ViewInject(R.id.id_number_lin)
	private LinearLayout id_number_lin;
	@ViewInject(R.id.bank_number_lin)
	private LinearLayout bank_number_lin;
	@ViewInject(R.id.wechat_number_lin)
	private LinearLayout wechat_number_lin;
	/**
	 * Rebuilt on every row click, so the edit screen always receives a snapshot of the current
	 * values.
	 */
	private MerchantAttenRequest infoRe;
	private String name = "";
	private String realName = "";
	private String idNum = "";
	private String bankNum = "";
	private String wechatNum = "";
	private ImageAcquire acquire;
	/**
	 * Set only in LoadOk; while it stays null, submitting is refused.
	 */
	private File pic; // 证件照
	/**
	 * Holds only the upload progress dialog; the dialog in toShowDialog is a separate local.
	 */
	private ProgressDialog dialog;

	@Override
	public void initView() {
		setContentView(R.layout.activity_merchant_attestation);
		ViewUtils.inject(this);
		acquire = new ImageAcquire(this, this);
		name = getString("shop_name");
		store_name.setText(name);
		idNum = getString("identity");
		// A stored "0" means no value yet, so the field starts empty and fails the length check
		// until edited.
		if(idNum.equals("0")){
			idNum = "";
		}
		id_number.setText(idNum);
		realName = getString("true_name");
		bankNum = getString("bankNum");
		if( bankNum.equals("0")){
			bankNum = "";
		}
		bank_number.setText(bankNum);
		wechatNum = getString("wechatNum");
		wechat_number.setText(wechatNum);

		getString("s_header");

		TitleView().isBack(true).setTitle("商家认证").setRight("提交认证")
				.getImagebutton_title_right_layout().setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Checks run in a fixed order and only the first failure is shown. For
						// example, a 14-character ID is rejected even when the bank number is also
						// short. The photo is checked last.
						if(name.equals("")){
							MyToast.showToast(getActivity(), "小店名称不能为空");
						}else if(idNum.equals("")||idNum.length()<15){
							MyToast.showToast(getActivity(), "身份证号不能少于15位数");
						}else if(bankNum.equals("")||bankNum.length()<10){
							MyToast.showToast(getActivity(), "银行卡号不能少于10位数");
						}else if(wechatNum.equals("")){
							MyToast.showToast(getActivity(), "微信号不能为空");
						}else {
							if(pic == null){
								MyToast.showToast(getActivity(),"证件照不能为空");
							}else {
								save();
							}
						}
					}
				});
		store_name_lin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The uid read from stored user info is turned into a String by appending "", so a
				// missing value becomes "null".
				infoRe = new MerchantAttenRequest("up_user_attestation", MyDataUtils.getData(getActivity(), "userinfo",
						"uid", String.class)
						+ "", pic, name, realName, idNum, bankNum, wechatNum);
				// Request code 1 is matched by the shop-name branch in onActivityResult; rows 2 to
				// 4 use codes 2 to 4 in the same way.
				startActivityForResult(
						TopFlowerActivity.class,
						new JBundle().putString("type", "小店资料").putSerializable("info", infoRe).get(),
						1);

			}
		});
		id_number_lin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				infoRe = new MerchantAttenRequest("up_user_attestation", MyDataUtils.getData(getActivity(), "userinfo",
						"uid", String.class)
						+ "", pic, name, realName, idNum, bankNum, wechatNum);
				startActivityForResult(
						TopFlowerActivity.class,
						new JBundle().putString("type", "身份证号").putSerializable("info", infoRe).get(), 2);
			}
		});
		bank_number_lin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				infoRe = new MerchantAttenRequest("up_user_attestation", MyDataUtils.getData(getActivity(), "userinfo",
						"uid", String.class)
						+ "", pic, name, realName, idNum, bankNum, wechatNum);
				startActivityForResult(
						TopFlowerActivity.class,
						new JBundle().putString("type", "银行卡号").putSerializable("info", infoRe).get(), 3);
			}
		});
		wechat_number_lin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				infoRe = new MerchantAttenRequest("up_user_attestation", MyDataUtils.getData(getActivity(), "userinfo",
						"uid", String.class)
						+ "", pic, name, realName, idNum, bankNum, wechatNum);
				startActivityForResult(
						TopFlowerActivity.class,
						new JBundle().putString("type", "微信号").putSerializable("info", infoRe).get(), 4);
			}
		});

		merchant_photo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				toShowDialog();

			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled edit or an empty returned string keeps the previous value.
		if (requestCode == 1 && resultCode == RESULT_OK) { // 小店资料
			String str = data.getStringExtra("name");
			if (!str.equals("")) {
				name = str;
				store_name.setText(name);
			}
		}
		if (requestCode == 2 && resultCode == RESULT_OK) { // 身份证号
			// The real name gates this branch: when it is empty, the returned ID number is ignored
			// too.
			String n = data.getStringExtra("realname");
			if (!n.equals("")) {
				realName = n;
				idNum = data.getStringExtra("idnumber");
				id_number.setText(idNum);
			}
		}
		if (requestCode == 3 && resultCode == RESULT_OK) { // 银行
			String b = data.getStringExtra("banknumber");
			if (!b.equals("")) {
				bankNum = b;
				bank_number.setText(bankNum);
			}
		}
		if (requestCode == 4 && resultCode == RESULT_OK) { // 微信
			String w = data.getStringExtra("wechatnumber");
			if (!w.equals("")) {
				wechatNum = w;
				wechat_number.setText(wechatNum);
			}
		}

		// 拍照或相册选图的返回
		if (requestCode == ImageAcquire.CAMERA || requestCode == ImageAcquire.MEDIA) {
			// Camera and gallery results go to ImageAcquire, which processes the picked image.
			acquire.ActivityResult(requestCode, resultCode, data);
		}

	}

	/**
	 * Builds a bottom sheet with take-photo, choose-photo and cancel actions. Each action
	 * dismisses the sheet, and tapping outside it also closes it.
	 */
	private void toShowDialog() {

		View dialogView = getLayoutInflater().inflate(R.layout.dialog_content_view, null);
		final Dialog dialog = new Dialog(this, R.style.tramsparamentwindow);

		dialogView.findViewById(R.id.take_photo).setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(android.view.View v) {
				acquire.getPicByCamera(MerchantAttestationActivity.this);
				dialog.dismiss();
			}
		});
		dialogView.findViewById(R.id.select_photo).setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(android.view.View v) {
				acquire.getPicByMedia(MerchantAttestationActivity.this);
				dialog.dismiss();
			}
		});

		dialog.setContentView(dialogView, new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.WRAP_CONTENT));

		dialogView.findViewById(R.id.take_photo_cancel).setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(android.view.View v) {
				dialog.dismiss();
			}
		});

		Window w = dialog.getWindow();
		w.setWindowAnimations(R.style.main_munu_animation);
		// 设置显示位置

		WindowManager.LayoutParams lp = w.getAttributes();
		lp.x = 0;
		// Shifts the window down by the full display height so the sheet sits at the bottom of the
		// screen.
		lp.y = getWindowManager().getDefaultDisplay().getHeight();
		lp.width = android.view.WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = android.view.WindowManager.LayoutParams.WRAP_CONTENT;
		// Applies the changed position and size to the already created window before it is shown.
		dialog.onWindowAttributesChanged(lp);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}

	@Override
	public void LoadOk(File file, Bitmap bitmap) {
		pic = file;
		merchant_photo.setImageBitmap(bitmap);
		LogUtils.d("zou");
	}

	@Override
	public void LoadFail(String err) {
	}

	private void save() {
		dialog = new ProgressDialog(this);
		dialog.setMessage("正在提交");
		dialog.show();
		// Built fresh from the fields so the upload matches what passed validation.
		MerchantAttenRequest infoRequest = new MerchantAttenRequest("up_user_attestation", MyDataUtils.getData(
				getActivity(), "userinfo", "uid", String.class)
				+ "", pic, name, realName, idNum, bankNum, wechatNum);

		request.doQuestByMultiPostMethod(JApplication.INTERFACE_URL, infoRequest, false, new HttpCallback() {

			@Override
			public void success(String result) {
				// The progress dialog is dismissed before the result is handled, on both the
				// success and fail paths.
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				LogUtils.d("商家认证 =" + result);
				try {
					JSONObject json = new JSONObject(result);
					// Only "s" equal to 0 counts as success and closes the screen. Any other
					// value, or a body that is not JSON or has no "s", shows the failure toast and
					// keeps the form open.
					int s = json.getInt("s");
					if(s == 0){
						MyToast.showToast(getActivity(), "提交成功");
						finish();
					}else{
						MyToast.showToast(getActivity(), "提交失败");
					}
				} catch (JSONException e) {
					e.printStackTrace();
					MyToast.showToast(getActivity(), "提交失败");
				}
			}

			@Override
			public void fail(String result) {
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				// The callback's message text is shown to the user as given.
				MyToast.showToast(getActivity(), result);
				
			}
		});
	}
}

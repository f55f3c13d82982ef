/*
 * Shows the store's name, phone and avatar, and uploads changes to them. Name, phone and avatar
 * path come from this activity's extras through getString. When the avatar is set, it is shown and
 * also cached to a file so that pic can point at it. Tapping the avatar row opens a bottom dialog
 * for camera or gallery, and ImageAcquire returns the picked image through LoadOk or LoadFail.
 * Tapping the phone row opens TopFlowerActivity with request code 1. Both a new phone and a new
 * image end in save, which posts the shared fields pic, phoneStr and is_p, so each upload sends
 * the latest of all three.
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
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.wellatro.lanmall.JApplication;
import com.wellatro.lanmall.R;
import com.wellatro.lanmall.http.HttpCallback;
import com.wellatro.lanmall.request.UpdataShopInfoRequest;
import com.wellatro.lanmall.util.ImageAcquire;
import com.wellatro.lanmall.util.ImageDownloader;
import com.wellatro.lanmall.util.JBundle;
import com.wellatro.lanmall.util.MyDataUtils;
import com.wellatro.lanmall.util.MyToast;
import com.wellatro.lanmall.util.OnImageAcquire;
import com.wellatro.lanmall.util.OnImageDownload;
import com.wellatro.lanmall.util.Utils;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 店铺资料
 *
 */
public class StoreInforActivity extends ActivityBase implements OnImageAcquire{
	@ViewInject(R.id.store_infor_img)
	private ImageView img;
	@ViewInject(R.id.store_infor_name)
	private TextView name;
	@ViewInject(R.id.store_infor_phone)
	private TextView phone;
	
	private ImageAcquire acquire;
	private ProgressDialog dialog;
	private String phoneStr="";
	private String nameStr="";
	/**
	 * Static, so the value outlives this activity instance. It starts as "1" until a phone result
	 * replaces it, and every save sends it.
	 */
	public static String is_p="1";
	/**
	 * Stays null until the avatar download succeeds or the user picks an image. save sends
	 * whatever it holds at that moment.
	 */
	private File pic;
	private String header="";
	private ImageDownloader download;
	
	@OnClick(R.id.store_infor_img_lin)
	public void lin(View v){
		toShowDialog();
	}
	
	@OnClick(R.id.store_infor_phone_lin)
	public void phone(View v){
		// Request code 1 is the one onActivityResult treats as a phone edit; the "type" label
		// tells the opened screen what is being edited.
		startActivityForResult(TopFlowerActivity.class, new JBundle().
				putString("type", "客服电话").get(), 1);
	}
	
	/**
	 * 店铺认证
	 * @param v
	 */
	@OnClick(R.id.store_infor_atte_lin)
	public void atte(View v){
		// List order is store name, then the idNum, bankNum and wechatNum extras, passed with type
		// 2.
		ArrayList<String> list=new ArrayList<String>();
		list.add(nameStr);
		list.add(getString("idNum"));
		list.add(getString("bankNum"));
		list.add(getString("wechatNum"));
		startActivity(PassAttestationActivity.class, new JBundle().
				putInt("type", 2).putStringArrayList("list", list).get());
	}

	@Override
	public void initView() {
		setContentView(R.layout.activity_store_infor);
		ViewUtils.inject(this);
		// This activity is both the context and the OnImageAcquire callback. It must exist before
		// onActivityResult forwards camera or gallery results to it.
		acquire=new ImageAcquire(this,this);
		TitleView().isBack(true).setTitle("店铺资料");
		phoneStr=getString("phone");
		nameStr=getString("name");
		name.setText(nameStr);
		phone.setText(phoneStr);
		header=getString("s_header");
		// An empty s_header skips both loads, leaving pic null.
		if (!header.equals("")) {
			if (download==null) {
				download=new ImageDownloader();
			}
			// load only displays the image; the downloader below writes a cached copy so pic can
			// reference a real file.
			JApplication.load(JApplication.PHOTO_PAHT+header, img);
			download.imageMain_download(JApplication.PHOTO_PAHT+header, img, 
					"/imageloader/Cache", getActivity(), new OnImageDownload() {
						@Override
						public void onDownloadSucc(Bitmap bitmap, String c_url,
								ImageView mimageView) {
							// On success pic becomes the cache folder plus header. With an SD card
							// and header "a.jpg", that is the external path +
							// "/imageloader/Cache/a.jpg"; otherwise the package path is used.
							if (bitmap!=null) {
								String real_path;
								if(Utils.hasSDCard()){
					    			real_path=Utils.getExtPath()+"/imageloader/Cache/";
					    		}else{
					    			real_path=Utils.getPackagePath(StoreInforActivity.this)+"/imageloader/Cache/";
					    		}
								pic=new File(real_path+header);
							}
						}
					});
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A phone edit updates phoneStr and is_p first, so that save uploads the new values, and
		// then refreshes the label.
		if (requestCode==1 && resultCode==RESULT_OK) {
			phoneStr=data.getStringExtra("phone");
			is_p=data.getStringExtra("is_p");
			save(is_p);
			phone.setText(phoneStr);
		}
		// Only the camera and gallery codes reach acquire, which then calls LoadOk or LoadFail.
		if (requestCode==ImageAcquire.CAMERA || requestCode==ImageAcquire.MEDIA) {
			acquire.ActivityResult(requestCode, resultCode, data);
		}
	}
	
	@Override
	public void LoadOk(File file, Bitmap bitmap) {
		// The picked file replaces any cached avatar and is uploaded right away with the current
		// phone and is_p.
		pic=file;
		img.setImageBitmap(bitmap);
		save(is_p);
	}

	@Override
	public void LoadFail(String err) {
		MyToast.showToast(getActivity(), err);
	}
	
	/**
	 * 店铺上传
	 */
	private void save(String is_p){
		// A new dialog is made on each call and stored in the field that the callbacks dismiss.
		dialog=new ProgressDialog(this);
		dialog.setMessage("正在提交");
		dialog.show();
		// Sends the "up_shop_info" action, the stored uid, the image file, the phone and is_p as a
		// multipart post to INTERFACE_URL.
		UpdataShopInfoRequest infoRequest=new UpdataShopInfoRequest("up_shop_info",
				""+MyDataUtils.getData(getActivity(), "userinfo", "uid", String.class), 
				pic, phoneStr, is_p);
		request.doQuestByMultiPostMethod(JApplication.INTERFACE_URL, 
				infoRequest, false, new HttpCallback() {
					
					@Override
					public void success(String result) {
						if (dialog!=null && dialog.isShowing()) {
							dialog.dismiss();
						}
						LogUtils.d("店铺资料 ="+result);
						try {
							JSONObject json=new JSONObject(result);
							// s equal to 0 means success. A JSON error is only printed, because
							// the dialog was already dismissed above.
							int s=json.getInt("s");
							if (s==0) {
								MyToast.showToast(getActivity(), "提交成功");
							}else{
								MyToast.showToast(getActivity(), "提交失败");
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					
					@Override
					public void fail(String result) {
						if (dialog!=null && dialog.isShowing()) {
							dialog.dismiss();
						}
						MyToast.showToast(getActivity(), result);
					}
		});
	}
	
	private void toShowDialog(){
		// The sheet has take-photo, select-photo and cancel buttons, and each of them closes the
		// dialog.
		View view=getLayoutInflater().inflate(R.layout.dialog_content_view, null);
		final Dialog dialog=new Dialog(this,R.style.tramsparamentwindow);
		view.findViewById(R.id.take_photo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	// The camera result comes back through onActivityResult with ImageAcquire.CAMERA.
            	acquire.getPicByCamera(StoreInforActivity.this);
            	dialog.dismiss();
            }
        });
        
		view.findViewById(R.id.select_photo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	acquire.getPicByMedia(StoreInforActivity.this);
            	dialog.dismiss();
            }
        });
        dialog.setContentView(view,new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT));
        view.findViewById(R.id.take_photo_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	dialog.dismiss();
            }
        });
		//获取dialog对象的窗口对象，并调用getAttributes（）方法获取窗口参数
        Window window=dialog.getWindow();
        window.setWindowAnimations(R.style.main_munu_animation);
        WindowManager.LayoutParams params=window.getAttributes();
        // 设置窗口位于屏幕底部
        params.x=0;
        // Setting y to the full display height pushes the window to the bottom edge.
        params.y=getWindowManager().getDefaultDisplay().getHeight();     
        // 设置窗口宽度为充满全屏
        params.width=WindowManager.LayoutParams.MATCH_PARENT;
        // 设置窗口高度为包裹内容
        params.height=WindowManager.LayoutParams.WRAP_CONTENT;
        // 将修改的参数应用到窗口上
        dialog.onWindowAttributesChanged(params);
        // 设置触摸对话框意外的地方取消对话框
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
	}
}

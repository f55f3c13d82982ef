/*
 * Screen for composing a post in one of three forms chosen by the "type" extra: "pyq" shows
 * friend-circle text with an image grid, "date" shows engagement text with an address, and
 * anything else shows the exchange form with title, content, address and an image grid. The title
 * bar's right button checks which form is visible and calls sendPyq, sendYh or sendHk. Both grids
 * share mSelectedImage, a list of picked paths that ends with the "end" marker standing for the
 * add-photo cell. The image senders post multipart requests through the base request object,
 * sendYh posts a form map through DVolley, and success finishes the activity.
 */
package com.wellatro.lanmall.activity;

import android.app.ProgressDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.example.imageselected.photo.ImageAdapterHk;
import com.example.imageselected.photo.ImageAdapterPyq;
import com.example.imageselected.photo.SelectPhotoActivityHk;
import com.example.imageselected.photo.SelectPhotoActivityPyq;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.wellatro.lanmall.DVolley;
import com.wellatro.lanmall.JApplication;
import com.wellatro.lanmall.R;
import com.wellatro.lanmall.custom.DragGridViewHk;
import com.wellatro.lanmall.custom.DragGridViewPyq;
import com.wellatro.lanmall.fragment.FragmentDynamic;
import com.wellatro.lanmall.http.HttpCallback;
import com.wellatro.lanmall.request.Hk;
import com.wellatro.lanmall.request.PYQ;
import com.wellatro.lanmall.util.MyDataUtils;
import com.wellatro.lanmall.util.MyToast;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AddDynamicActivity extends ActivityBase{

	@ViewInject(R.id.add_aynamic_hk)
	private LinearLayout add_aynamic_hk;
	
	@ViewInject(R.id.add_aynamic_pyq)
	private LinearLayout add_aynamic_pyq;
	
	@ViewInject(R.id.add_aynamic_yh)
	private LinearLayout add_aynamic_yh;

	@ViewInject(R.id.add_aynamic_hk_gv)
	public static DragGridViewHk add_aynamic_hk_gv;

	@ViewInject(R.id.add_aynamic_pyq_gv)
	public static DragGridViewPyq add_aynamic_pyq_gv;
	
	

	@ViewInject(R.id.add_aynamic_yh_et)
	private EditText  add_aynamic_yh_et;
	
	@ViewInject(R.id.add_aynamic_hk_content)
	private EditText  add_aynamic_hk_content;
	
	@ViewInject(R.id.add_aynamic_hk_title)
	private EditText  add_aynamic_hk_title;

	@ViewInject(R.id.add_aynamic_address_et)
	 private EditText  add_aynamic_address_et;
	
	@ViewInject(R.id.add_aynamic_pyq_et)
	 private EditText  add_aynamic_pyq_et;
	
	@ViewInject(R.id.add_aynamic_address_lin)
	private LinearLayout  add_aynamic_address_lin;

	/**
	 * Static, so it is reachable without an instance; holds the chosen image paths plus the
	 * trailing "end" marker.
	 */
	public static List<String> mSelectedImage;

	private ProgressDialog dialog;

	@Override
	public void initView() {
		setContentView(R.layout.activity_add_dynamic);
		// Empties FragmentDynamic's static selection list each time this screen opens.
		FragmentDynamic.mSelectedImage.clear();
		// Injection must run after setContentView so the annotated fields above find their views.
		ViewUtils.inject(getActivity());
		mSelectedImage = new LinkedList<String>();
		// Starts with only the marker, so the grids show just the add cell.
		mSelectedImage.add("end");
		TitleView().setRight("发送").setLeft("取消");
		String type = getString("type");
		// "site" here and the "lo"/"la" extras read later come from the launching intent; missing
		// keys read as null through the base getBundle.
		add_aynamic_address_et.setText(getString("site"));
		
		// Only one form is made visible; the send handler below picks the sender by testing which
		// one isShown.
		if(type.equals("pyq")){
			add_aynamic_pyq.setVisibility(View.VISIBLE);
		}
		else if(type.equals("date")){
			add_aynamic_yh.setVisibility(View.VISIBLE);
			add_aynamic_address_lin.setVisibility(View.VISIBLE);
		}else{
			add_aynamic_hk.setVisibility(View.VISIBLE);
			add_aynamic_address_lin.setVisibility(View.VISIBLE);
		}
		
		TitleView().getImagebutton_title_right_layout().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (add_aynamic_pyq.isShown()) {
					// A size above one means at least one real image besides the marker, so a post
					// needs an image or non-empty text (this text is not trimmed).
					if (mSelectedImage.size() > 1 || !add_aynamic_pyq_et.getText().toString().equals("")) {
						sendPyq();
						LogUtils.d(mSelectedImage.toString());
					} else {
						MyToast.showToast(getActivity(), "请添加内容或图片");

					}
				} else {
					if (add_aynamic_yh.isShown()) {
						if (add_aynamic_yh_et.getText().toString().trim().equals("")) {
							MyToast.showToast(getActivity(), "请添加内容");
						} else {
							sendYh();
						}

					} else {
						LogUtils.d(mSelectedImage.toString());
						// The exchange form needs both a trimmed title and trimmed content.
						if (add_aynamic_hk_content.getText().toString().trim().equals("") || add_aynamic_hk_title.getText().toString().trim().equals("")) {
							MyToast.showToast(getActivity(), "请添加标题和内容");
						} else {
							sendHk();
						}
					}
				}
			}
		});
		
		// 朋友圈适配器
		add_aynamic_pyq_gv.setAdapter(new ImageAdapterPyq(this, mSelectedImage));
		
		add_aynamic_pyq_gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Only the marker cell opens the picker; taps on chosen images do nothing.
				if (mSelectedImage.get(position).equals("end")) {
					startActivity(SelectPhotoActivityPyq.class);
				}
			}
		});
		
		// 换客适配器
		add_aynamic_hk_gv.setAdapter(new ImageAdapterHk(this, mSelectedImage));
		
		add_aynamic_hk_gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (mSelectedImage.get(position).equals("end")) {
					startActivity(SelectPhotoActivityHk.class);
				}
			}
		});
	}

	protected void sendHk() {
		// The dialog is dismissed in both the success and the fail callback.
		dialog = new ProgressDialog(this);
		dialog.setMessage("正在发送");
		dialog.show();
		
		// list refers to the same object as mSelectedImage, so removing the marker also removes it
		// from list before the loop.
		List<String> list = mSelectedImage;
		mSelectedImage.remove("end");
		File a = null;
		File b = null;
		File c = null;
		File d = null;
		File e = null;
		File f = null;

		// Maps positions 0 to 5 onto a to f; slots with no image stay null and paths past the
		// sixth are not sent. E.g. ["p1","p2","end"] gives a=p1, b=p2, c to f null.
		for (int i = 0; i < list.size(); i++) {
			if(i==0){
				a = new File(list.get(i));
			}else if(i==1){
				b = new File(list.get(i));
			}else if(i==2){
				c = new File(list.get(i));
			}else if(i==3){
				d = new File(list.get(i));
			}else if(i==4){
				e = new File(list.get(i));
			}else if(i==5){
				f = new File(list.get(i));
			}
		}
		// Puts the marker back at the tail so the grid keeps its add cell.
		mSelectedImage.add("end");


		// Sends the API name, the user id from stored userinfo, six image slots, trimmed title,
		// content and address, then longitude and latitude from the intent extras.
		Hk infoRequest = new Hk("issue_exchange_guest",
				"" + MyDataUtils.getData(getActivity(), "userinfo", "uid",
						String.class), a,b,c,d,e,f,this.add_aynamic_hk_title.getText().toString().trim(),
				this.add_aynamic_hk_content.getText().toString().trim(),this.add_aynamic_address_et.getText().toString().trim(),getString("lo"),getString("la"));

		request.doQuestByMultiPostMethodList(JApplication.INTERFACE_URL,
				infoRequest, false, new HttpCallback() {
					@Override
					public void success(String result) {
						if (dialog != null && dialog.isShowing()) {
							dialog.dismiss();
						}
						LogUtils.d("发送换客结果=" + result);
						
						try {
							JSONObject jso = new JSONObject(result);
							// Status "s" equal to "0" means success and closes the screen; a
							// response that is not JSON or lacks "s" only has its stack trace
							// printed, after the dialog has already closed.
							if(jso.getString("s").equals("0")){
								MyToast.showToast(getActivity(), "发送成功");
								finish();
							}else{
								MyToast.showToast(getActivity(), "发送失败");
							}
							
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void fail(String result) {
						if (dialog != null && dialog.isShowing()) {
							dialog.dismiss();
						}
						// Shows the failure text passed back by the request layer.
						MyToast.showToast(getActivity(), result);
					}
				});
	}

	

	protected void sendYh() {
		// Form fields for the engagement post; unlike the image senders, this path shows no
		// progress dialog.
		Map<String, String> map = new HashMap<String, String>();
		map.put("api", "issue_engagement");//接口
		map.put("content", add_aynamic_yh_et.getText().toString().trim());//内容
		map.put("site", add_aynamic_address_et.getText().toString().trim());//地址
		map.put("longitude", getString("lo"));//经度
		map.put("latitude", getString("la"));//纬度
		map.put("uid", ""+ MyDataUtils.getData(getActivity(), "userinfo", "uid",String.class));//用户id
		
		DVolley.post(this, map, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {
					JSONObject json=new JSONObject(response);
					// Here "s" is read as an int; on a non-zero status the server's "e" message is
					// shown.
					if(json.getInt("s")==0){
						MyToast.showToast(AddDynamicActivity.this, "发布成功");
						finish();
					} else {
						MyToast.showToast(AddDynamicActivity.this, json.getString("e"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				MyToast.showToast(AddDynamicActivity.this, "发布失败");
			}
		});
	}

	protected void sendPyq() {
		dialog = new ProgressDialog(this);
		dialog.setMessage("正在发送");
		dialog.show();
				
		
		List<String> list = mSelectedImage;
		// Same marker removal and six-slot mapping as sendHk.
		mSelectedImage.remove("end");
		File a = null;
		File b = null;
		File c = null;
		File d = null;
		File e = null;
		File f = null;

		for (int i = 0; i < list.size(); i++) {
			LogUtils.d("朋友圈图片="+list.get(i));
			if(i==0){
				a = new File(list.get(i));
			}else if(i==1){
				b = new File(list.get(i));
			}else if(i==2){
				c = new File(list.get(i));
			}else if(i==3){
				d = new File(list.get(i));
			}else if(i==4){
				e = new File(list.get(i));
			}else if(i==5){
				f = new File(list.get(i));
			}
		}
		mSelectedImage.add("end");

		// Sends the user id, six image slots and the untrimmed text.
		PYQ infoRequest = new PYQ("issue_friend_circle",
				MyDataUtils.getData(getActivity(), "userinfo", "uid",String.class).toString(), a,b,c,d,e,f,this.add_aynamic_pyq_et.getText().toString());

		request.doQuestByMultiPostMethodList(JApplication.INTERFACE_URL,
				infoRequest, false, new HttpCallback() {
					@Override
					public void success(String result) {
						if (dialog != null && dialog.isShowing()) {
							dialog.dismiss();
						}
						LogUtils.d("发送朋友圈结果=" + result);
						
						try {
							JSONObject jso = new JSONObject(result);
							// Same status handling as sendHk: "0" finishes, anything else shows a
							// generic failure.
							if(jso.getString("s").equals("0")){
								MyToast.showToast(getActivity(), "发送成功");
								finish();
							}else{
								MyToast.showToast(getActivity(), "发送失败");
							}
							
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void fail(String result) {
						if (dialog != null && dialog.isShowing()) {
							dialog.dismiss();
						}
						MyToast.showToast(getActivity(), result);
					}
				});
	}
}

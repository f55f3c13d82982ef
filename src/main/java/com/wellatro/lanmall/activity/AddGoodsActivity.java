/*
 * Shows a product form that either adds a new product or, when the intent's "type" extra is 1,
 * loads an existing product so it can be edited or deleted. Photo paths are kept in the static
 * list mSelectedImage, which ends with an "end" placeholder that the grid shows as its add-photo
 * cell. go and goUp take the placeholder out, map up to five paths onto the request's file slots,
 * then put it back. save and sure check the fields and open toShowDialog, whose confirm button
 * runs go, goUp or delGoods depending on the label. A server status "s" of 0 ends the screen with
 * RESULT_OK.
 */
package com.wellatro.lanmall.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.example.imageselected.photo.ImageAdapterGoods;
import com.example.imageselected.photo.SelectPhotoActivityGoods;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.wellatro.lanmall.DVolley;
import com.wellatro.lanmall.JApplication;
import com.wellatro.lanmall.R;
import com.wellatro.lanmall.custom.DragGridViewGoods;
import com.wellatro.lanmall.http.HttpCallback;
import com.wellatro.lanmall.request.AddProductRequest;
import com.wellatro.lanmall.request.EditProductRequest;
import com.wellatro.lanmall.result.Photo;
import com.wellatro.lanmall.result.ProDetails;
import com.wellatro.lanmall.result.ProDetailsResult;
import com.wellatro.lanmall.util.ImageDownloader;
import com.wellatro.lanmall.util.MyDataUtils;
import com.wellatro.lanmall.util.MyToast;
import com.wellatro.lanmall.util.OnImageDownload;
import com.wellatro.lanmall.util.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 添加商品
 * */
public class AddGoodsActivity extends ActivityBase {

	/**
	 * initView shows this row only in edit mode, where it takes the save button's place.
	 */
	@ViewInject(R.id.add_goods_tv_lin)
	private LinearLayout add_goods_tv_lin; 		//显示编辑跟删除按钮的线性布局
	@ViewInject(R.id.add_goods_save)
	private TextView save; 						//保存按钮
	@ViewInject(R.id.add_goods_name)
	private EditText name;						//商品名称
	@ViewInject(R.id.add_goods_price)
	private EditText price;						//商品价格
	@ViewInject(R.id.add_goods_postage)
	private EditText postage;					//邮费
	@ViewInject(R.id.add_goods_inventory)
	private EditText inventory;					//库存
	@ViewInject(R.id.add_goods_desc)
	private EditText desc;						//商品描述
	/**
	 * Static like mSelectedImage, so it holds the grid of the most recently injected instance.
	 */
	@ViewInject(R.id.add_aynamic_pyq_gv)
	public static DragGridViewGoods add_aynamic_pyq_gv;	//添加图片的网格
	/**
	 * Photo paths in grid order with "end" kept last, so the real photo count is size() - 1; save
	 * and sure treat size() <= 1 as no photos chosen.
	 */
	public static List<String> mSelectedImage;
	/**
	 * One progress dialog is shared by loading and uploading: each request replaces it, and its
	 * callbacks dismiss whatever this field holds when they run.
	 */
	private ProgressDialog dialog;
	@Override
	public void initView() {
		setContentView(R.layout.activity_add_goods);
		ViewUtils.inject(this);
		
		// A new list on every open, so photos from an earlier visit do not carry over into this
		// one.
		mSelectedImage = new LinkedList<String>();
		mSelectedImage.add("end");
		
		// The extra defaults to 0, which means add mode; the progress dialog shown here is closed
		// by loadData's callbacks.
		if(getIntent().getIntExtra("type", 0) == 1){	//type=1 编辑
			dialog = new ProgressDialog(AddGoodsActivity.this);
			dialog.setMessage("正在获取商品信息");
			dialog.show();
			TitleView().isBack(true).setTitle("编辑商品");
			add_goods_tv_lin.setVisibility(View.VISIBLE);
			save.setVisibility(View.GONE);
			
			loadData();		//获取商品详情
			
		}else{
			TitleView().isBack(true).setTitle("添加商品");
		}
		
		// Limits the price to two decimals: from "12.34", typing "5" gives "12.345", and 6 - 2 = 4
		// sets the flag, so afterTextChanged cuts the text back to "12.34" and moves the cursor to
		// the end.
		price.addTextChangedListener(new TextWatcher() {
			boolean deleteLastChar;
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (s.toString().contains(".")) {
					// The length minus the dot's index counts the dot plus the digits after it, so
					// a value of 4 or more means three or more decimals.
					if (s.length() - s.toString().lastIndexOf(".")  >= 4) {
						deleteLastChar = true;
					} else {
						deleteLastChar = false;
					}
				} 
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// setText runs this watcher again with the shortened text, whose count is now 3;
				// the flag drops to false there and the loop stops. The final character is
				// removed, wherever the cursor was.
				if (deleteLastChar) {
					price.setText(s.toString().substring(0, s.toString().length() - 1));
					price.setSelection(price.getText().length());
				}
			}
		});
		
		add_aynamic_pyq_gv.setAdapter(new ImageAdapterGoods(this, mSelectedImage));
		add_aynamic_pyq_gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Only the last cell, the "end" slot, opens the picker, and only while fewer than
				// five photos (six cells with "end") are on screen.
				if (position == mSelectedImage.size() -1 && parent.getChildCount() < 6) {
					startActivity(SelectPhotoActivityGoods.class);
				}
			}
		});
	}
	
	/**
	 * api names the server action. "end" is taken out first because mSelectPath is the same list,
	 * not a copy, and would otherwise become a File. Unused slots stay null, and paths after the
	 * fifth are not sent.
	 */
	private void go(String api){
		
		mSelectedImage.remove("end");	
		List<String> mSelectPath = mSelectedImage;
		
		File img0 = null;
		File img1 = null;
		File img2 = null;
		File img3 = null;
		File img4 = null;
		
		for(int i=0;i<mSelectPath.size();i++){
			if(i == 0) img0 = new File(mSelectPath.get(i));
			else if(i == 1) img1 = new File(mSelectPath.get(i));
			else if(i == 2) img2 = new File(mSelectPath.get(i));
			else if(i == 3) img3 = new File(mSelectPath.get(i));
			else if(i == 4) img4 = new File(mSelectPath.get(i));
		}
		// Putting the placeholder back right away keeps the add cell if the upload fails and the
		// user stays on the screen.
		mSelectedImage.add("end");
		
		dialog = new ProgressDialog(AddGoodsActivity.this);
		dialog.setMessage("正在添加");
		dialog.show();
		
		// A leading dot gets a zero in front, so ".5" is sent as "0.5".
		String priceStr = price.getText().toString().trim();
		if(priceStr.startsWith(".")){
			priceStr = "0" + priceStr;
		}
		AddProductRequest infoRequest = new AddProductRequest(api, "" + MyDataUtils.getData(getActivity(), "userinfo","uid", String.class), img0, img1, img2, img3, img4,
				name.getText().toString(), priceStr, inventory.getText().toString(), postage.getText().toString(), desc.getText().toString());
		// A body that is not JSON only prints the stack trace; the progress dialog is already
		// dismissed, and the screen stays open.
		request.doQuestByMultiPostMethodList(JApplication.INTERFACE_URL, infoRequest, false, new HttpCallback() {
			@Override
			public void success(String result) {
				if(dialog != null && dialog.isShowing()){
					dialog.dismiss();
				}
				LogUtils.d("添加商品结果=" + result);
				
				try {
					JSONObject obj = new JSONObject(result);
					if(obj.getString("s").equals("0")){
						MyToast.showToast(getActivity(), "添加成功");
						Intent intent = new Intent();
						setResult(RESULT_OK, intent);
						finish();
					}else{
						MyToast.showToast(getActivity(), "添加失败");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
			
			@Override
			public void fail(String result) {
				if(dialog != null && dialog.isShowing()){
					dialog.dismiss();
				}
				MyToast.showToast(getActivity(), result);
			}
		});
	}
	
	/**
	 * Does the same as go but sends "up_commodity" with the product id from the intent's "id"
	 * extra instead of the user id, and an empty string as the last argument.
	 */
	private void goUp(){
		mSelectedImage.remove("end");	//图片集合末尾有一个"end"占位项，上传前要将其去除
		
		List<String> mSelectPath = mSelectedImage;
		LogUtils.d("编辑图片=" + mSelectPath.toString());
		File img0 = null;
		File img1 = null;
		File img2 = null;
		File img3 = null;
		File img4 = null;
		
		for(int i=0;i<mSelectPath.size();i++){
			if(i == 0) img0 = new File(mSelectPath.get(i));
			else if(i == 1) img1 = new File(mSelectPath.get(i));
			else if(i == 2) img2 = new File(mSelectPath.get(i));
			else if(i == 3) img3 = new File(mSelectPath.get(i));
			else if(i == 4) img4 = new File(mSelectPath.get(i));
		}
		mSelectedImage.add("end");
		
		dialog = new ProgressDialog(AddGoodsActivity.this);
		dialog.setMessage("正在添加");
		dialog.show();
		
		String priceStr = price.getText().toString().trim();
		if(priceStr.startsWith(".")){
			priceStr = "0" + priceStr;
		}
		EditProductRequest infoRequest = new EditProductRequest("up_commodity",
				getString("id"), img0, img1, img2, img3, img4,
				name.getText().toString(), priceStr, inventory.getText().toString(),
				postage.getText().toString(), desc.getText().toString(),"");
		request.doQuestByMultiPostMethodList(JApplication.INTERFACE_URL, infoRequest, false, new HttpCallback() {
			@Override
			public void success(String result) {
				if(dialog != null && dialog.isShowing()){
					dialog.dismiss();
				}
				LogUtils.d("编辑商品结果=" + result);
				
				try {
					JSONObject obj = new JSONObject(result);
					if(obj.getString("s").equals("0")){
						MyToast.showToast(getActivity(), "编辑成功");
						Intent intent = new Intent();
						setResult(RESULT_OK, intent);
						finish();
					}else{
						MyToast.showToast(getActivity(), "编辑失败");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
			
			@Override
			public void fail(String result) {
				if(dialog != null && dialog.isShowing()){
					dialog.dismiss();
				}
				MyToast.showToast(getActivity(), result);
			}
		});
	}
	
	/**
	 * Checks name, price, inventory, description and photos in that order and stops at the first
	 * one that is missing; postage is not checked.
	 */
	@OnClick(R.id.add_goods_save)
	public void save(View v){
		if(name.getText().toString().equals("")){
			MyToast.showToast(getActivity(), "请填写商品名称");
		}else if(price.getText().toString().equals("")){
			MyToast.showToast(getActivity(), "请填写商品价格");
		}else if(inventory.getText().toString().equals("")){
			MyToast.showToast(getActivity(), "请填写商品库存");
		}else if(desc.getText().toString().equals("")){
			MyToast.showToast(getActivity(), "请填写您的宝贝描述");
		}else if(mSelectedImage.size() <= 1){
			MyToast.showToast(getActivity(), "请添加商品图片");
		}else{
			toShowDialog("添加");
		}
	}
	/**
	 * The label picks both the message and the action, and any label other than 添加 or 编辑 is
	 * treated as delete. dialog1 is separate from the progress dialog field.
	 */
	private void toShowDialog(final String type){
		View v = getLayoutInflater().inflate(R.layout.dialog_cancel, null);
		final Dialog dialog1 = new Dialog(this, R.style.tramsparamentwindow);
		
		TextView content = (TextView) v.findViewById(R.id.dialog_alert_content);
		
		if(type.equals("添加")){
			content.setText("您是否确定添加此商品？");
		}else if(type.equals("编辑")){
			content.setText("您是否确定编辑此商品？");
		}else{
			content.setText("您是否确定删除此商品？");
		}
		
		v.findViewById(R.id.dialog_out_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog1.dismiss();
			}
		});
		
		v.findViewById(R.id.dialog_out_sure).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closes the confirm dialog before the request starts, so the progress dialog is
				// not shown beneath it.
				dialog1.dismiss();
				if(type.equals("添加")){
					go("add_commodity");	//API 添加商品
				}else if(type.equals("编辑")){
					goUp();
				}else{
					delGoods();
				}
			}
		});
		
		dialog1.setContentView(v, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		dialog1.getWindow().setWindowAnimations(R.style.main_munu_animation);
		// Tapping outside the dialog closes it and runs no action.
		dialog1.setCanceledOnTouchOutside(true);
		dialog1.show();
	}
	
	@OnClick(R.id.add_goods_del)
	public void del(View v){
		toShowDialog("删除");
	}
	
	/**
	 * Runs the same checks as save in edit mode, then asks for confirmation with the 编辑 label.
	 */
	@OnClick(R.id.add_goods_sure)
	public void sure(View v){
		if(name.getText().toString().equals("")){
			MyToast.showToast(getActivity(), "请填写商品名称");
		}else if(price.getText().toString().equals("")){
			MyToast.showToast(getActivity(), "请填写商品价格");
		}else if(inventory.getText().toString().equals("")){
			MyToast.showToast(getActivity(), "请填写商品库存");
		}else if(desc.getText().toString().equals("")){
			MyToast.showToast(getActivity(), "请填写您的宝贝描述");
		}else if(mSelectedImage.size() <= 1){
			MyToast.showToast(getActivity(), "请添加商品图片");
		}else{
			toShowDialog("编辑");
		}
	}
	
	/**
	 * Created on the first successful detail load and reused after that.
	 */
	private ImageDownloader download;
	//获取商品详情
	private void loadData(){
		Map<String, String> map = new HashMap<String, String>();
		map.put("api", "commodity_detail");
		map.put("id", getString("id"));
		
		// Fills the form from the server copy. Once all images have downloaded, their paths are
		// added to the list just before "end".
		DVolley.post(getActivity(), map, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				ProDetailsResult result = request.formatResult(response, ProDetailsResult.class);
				if(result.getS() == 0){
					final ProDetails proDet = result.data;	//商品详情
					LogUtils.d("商品详情=" + proDet.toString());
					
					name.setText(proDet.name);
					price.setText(proDet.price);
					postage.setText(proDet.postage);
					desc.setText(proDet.describe);
					inventory.setText(proDet.inventory);
					
					final ArrayList<Photo> imgs = proDet.img;
					
					if(download == null){
						download = new ImageDownloader();
					}
					// With no server images the list keeps only "end", and the dialog can close
					// right away.
					if (imgs.size() <= 0) {
						dialog.dismiss();
					} else {
						// Each download fills its own slot, so the photos keep the server's order
						// whichever download ends first.
						final String[] paths = new String[imgs.size()];
						for (int i = 0; i < imgs.size(); i++) {
							// The loop variable is copied into a final local so that each callback
							// writes its own slot.
							final int index = i;
							download.imageMain_download(JApplication.PHOTO_PAHT + imgs.get(index).img, new ImageView(getActivity()), "/lanmall/photo",getActivity(),new OnImageDownload() {
								@Override
								public void onDownloadSucc(Bitmap bitmap, String c_url, ImageView mimageView) {
									LogUtils.d("图片路径=" + c_url);
									// The local path is where the download went: the photo folder
									// plus the server image name, not c_url.
									String imagePath = (Utils.hasSDCard() ? Utils.getExtPath() : Utils.getPackagePath(AddGoodsActivity.this)) + "/lanmall/photo/" + imgs.get(index).img;
									paths[index] = imagePath;
									// The grid is rebuilt and the dialog closed once every download
									// has called back (a failed one too), in whatever order they end.
									if (!Arrays.asList(paths).contains(null)) {
										// Moving "end" keeps the placeholder last after the paths.
										mSelectedImage.remove("end");
										// Without the earlier remove, "end" would sit in front of
										// the downloaded paths and the add cell would no longer be
										// the last one.
										mSelectedImage.addAll(Arrays.asList(paths));
										mSelectedImage.add("end");
										// A new adapter is set instead of refreshing the old one,
										// so the grid is rebuilt from the updated list.
										add_aynamic_pyq_gv.setAdapter(new ImageAdapterGoods(AddGoodsActivity.this, mSelectedImage));
										dialog.dismiss();
									}
								}
							});
						}
					}
					
				}else{
					// A non-zero status shows the server's own error text, result.e.
					dialog.dismiss();
					MyToast.showToast(getActivity(), result.e);
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				dialog.dismiss();
				MyToast.showToast(getActivity(), "获取失败");
			}
		});
	}
	
	/**
	 * Posts "del_commodity" for the "id" extra with no progress dialog. On status 0 the screen
	 * ends with RESULT_OK; a non-zero status and a network error both show the same failure toast.
	 */
	private void delGoods(){
		Map<String, String> map = new HashMap<String, String>();
		map.put("api","del_commodity");
		map.put("id", getString("id"));
		
		DVolley.post(getActivity(), map, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				try {
					JSONObject obj = new JSONObject(response);
					// Reads "s" as an int, while go and goUp compare it with the string "0".
					if(obj.getInt("s") == 0){
						MyToast.showToast(getActivity(), "删除成功");
						Intent intent = new Intent();
						setResult(RESULT_OK, intent);
						finish();
					}else{
						MyToast.showToast(getActivity(), "删除失败");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			
			@Override
			public void onErrorResponse(VolleyError error) {
				MyToast.showToast(getActivity(), "删除失败");
			}
		});
	}
}

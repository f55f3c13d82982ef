/*
 * Lets the user rate a finished order: two star bars score the seller's service and shipping, and
 * a list adapter holds a score and text for each product. A tap on the submit text runs canGo,
 * which turns the stars into whole numbers and builds one "id|score|content" entry per product; go
 * then posts them under "issue_evaluate". Only a 0 status there makes goSuc post the order number
 * under "indent_evaluate", and only a 0 status from that shows the success dialog, whose buttons
 * close the screen. One ProgressDialog field spans both requests and is dismissed on every path
 * that ends them.
 */
package com.wellatro.lanmall.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.wellatro.lanmall.DVolley;
import com.wellatro.lanmall.JApplication;
import com.wellatro.lanmall.R;
import com.wellatro.lanmall.adapter.AdapterEvaluateProduct;
import com.wellatro.lanmall.result.OrderProduct;
import com.wellatro.lanmall.result.Product;
import com.wellatro.lanmall.util.MyDataUtils;
import com.wellatro.lanmall.util.MyToast;
import com.wellatro.lanmall.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class EvaluateActivity extends ActivityBase{
	
	@ViewInject(R.id.evaluate_img)
	private ImageView img;
	@ViewInject(R.id.evaluate_name)
	private TextView name;
	@ViewInject(R.id.evaluate_name2)
	private TextView name2;
	@ViewInject(R.id.evaluate_attitude)
	private RatingBar attitude;
	@ViewInject(R.id.evaluate_shipments)
	private RatingBar shipments;
	@ViewInject(R.id.evaluate_lv)
	private ListView evaluate_lv;
	@ViewInject(R.id.evaluate_tv)
	private TextView tv;
	
	private StringBuffer content;
	
	private OrderProduct orderProduct;
	private AdapterEvaluateProduct adapterEvaluateProduct;
	/**
	 * Filled by canGo and read by go, so canGo must run first; the click handler calls them in
	 * that order.
	 */
	private ArrayList<String> evaluate_arr;
	private int ship,att;
	private ProgressDialog dialog;
	
	@Override
	public void initView() {
		setContentView(R.layout.activity_evaluate);
		ViewUtils.inject(this);
		
		TitleView().isBack(true).setTitle("评价宝贝");
		
		orderProduct = (OrderProduct) getSerializable("orderProduct");
		
		adapterEvaluateProduct = new AdapterEvaluateProduct(getActivity(), Utils.getDate(orderProduct.dateline));
		adapterEvaluateProduct.setObjs(orderProduct.product);
		evaluate_lv.setAdapter(adapterEvaluateProduct);
		Utils.setListViewHeightBasedOnChildren(evaluate_lv);
		
		JApplication.load(JApplication.PHOTO_PAHT + orderProduct.s_header, img);
		
		tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(canGo()){
					go();
				}else{
					MyToast.showToast(getActivity(), "请选择完星级");
				}
			}
		});
	}

	protected void go() {
		dialog = new ProgressDialog(this);
		dialog.setMessage("正在评价");
		dialog.show();
		// IdentityHashMap 允许多个同名的 evaluate_arr[] 参数
		Map<String, String> map = new IdentityHashMap<String, String>();
		for(int i=0;i<evaluate_arr.size();i++){
			// Each key is a new String object, so the identity map keeps every entry. The literal
			// alone is one interned instance, and each put would replace the one before.
			map.put(new String("evaluate_arr[]"), evaluate_arr.get(i));
		}
		map.put("mid", orderProduct.mid);
		map.put("serve_score", att+"");
		map.put("speed_score", ship+"");
		map.put("api", "issue_evaluate");
		map.put("uid", MyDataUtils.getData(getActivity(), "userinfo", "uid", String.class)+"");
		DVolley.post(this, map, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {
					JSONObject jsonObject = new JSONObject(response);
					if(jsonObject.getInt("s")==0){
						goSuc();
					}else{
						// A non-zero status only closes the progress dialog. No message is shown,
						// and the user can tap again.
						dialog.dismiss();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					dialog.dismiss();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				dialog.dismiss();
			}
		});
	}
	
	protected void goSuc() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("api", "indent_evaluate");
		map.put("order_sn", orderProduct.order_sn);
		DVolley.post(this, map, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				// Dismissed before parsing, so the progress dialog goes away whatever the status.
				// A non-zero status leaves the screen open with no message.
				dialog.dismiss();
				try {
					JSONObject jsonObject = new JSONObject(response);
					if (jsonObject.getInt("s") == 0) {
						toShowDialogSendSure();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				dialog.dismiss();
			}
		});
	}
	
	
	//弹出评价成功的对话框
		public void toShowDialogSendSure() {
			final View view = getLayoutInflater().inflate(
					R.layout.dialog_cancel, null);
			
			// This local Dialog shadows the ProgressDialog field; the button handlers below
			// dismiss this one.
			final Dialog dialog = new Dialog(this, R.style.tramsparamentwindow);
			TextView content = (TextView) view
					.findViewById(R.id.dialog_alert_content);
			TextView cancel = (TextView) view.findViewById(R.id.dialog_out_cancel);
			view.findViewById(R.id.dialog_out_view).setVisibility(View.GONE);
			content.setText("评价成功");
			cancel.setText("返回");
			view.findViewById(R.id.dialog_out_cancel).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
							EvaluateActivity.this.finish();
						}
					});
			view.findViewById(R.id.dialog_out_sure).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
							EvaluateActivity.this.finish();
						}
					});
			dialog.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			Window window = dialog.getWindow();
			window.setWindowAnimations(R.style.main_munu_animation);
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
		}
	

	protected boolean canGo() {
		// Ratings are doubled and cut to int: 3.5 stars gives 7, and 0 stars gives 0, which fails
		// the check below.
		att = (int) (attitude.getRating() * 2);
		ship = (int) (shipments.getRating() * 2);
		// A fresh list on every call, so a failed check or a second tap never leaves stale or
		// doubled entries.
		evaluate_arr = new ArrayList<String>();
		if(att==0||ship==0){
			return false;
		}
		// Loops over the order's product count but reads the scores from the adapter, which was
		// given that same product list in initView. Any product still at score 0 stops the submit.
		for(int i=0;i<orderProduct.product.size();i++){
			content = new StringBuffer();
			Product item = adapterEvaluateProduct.getItem(i);
			if(item.score==0){
				return false;
			}
			// A product with id 15, score 4 and text "好" becomes "15|4|好".
			content.append(item.id+"|");
			content.append(item.score+"|");
			content.append(item.content);
			evaluate_arr.add(content.toString());
		}
		return true;
	}
}

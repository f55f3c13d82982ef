/*
 * Lets the user ask to withdraw an amount up to a balance handed in by the caller, and shows that
 * balance and the caller's bank card number through Utils.midStar. A text watcher keeps the amount
 * to two decimals and turns a leading dot into "0.". The button then checks the amount against the
 * balance, and applyBalance posts it with the stored user id under the "apply_cash" api. A "0"
 * status toasts, sets RESULT_OK and closes the screen; any other status toasts the server's "e"
 * text.
 */
package com.wellatro.lanmall.activity;

import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.wellatro.lanmall.DVolley;
import com.wellatro.lanmall.R;
import com.wellatro.lanmall.util.MyDataUtils;
import com.wellatro.lanmall.util.MyToast;
import com.wellatro.lanmall.util.Utils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ApplyWithdrawActivity extends ActivityBase {
	
	@ViewInject(R.id.top_flower_err_alert_lin)
	private LinearLayout top_flower_err_alert_lin;
	@ViewInject(R.id.top_flower_top_tv)
	private TextView top_flower_top_tv;
	@ViewInject(R.id.top_flower_withdraw_et)
	private EditText et;
	@ViewInject(R.id.top_flower_can_withdraw)
	private TextView top_flower_can_withdraw;
	
	@OnClick(R.id.top_flower_apply_withdraw_tv)
	public void cl(View v) {
		// An empty amount only asks for one, and an amount above the balance passed in by the
		// caller only shows the error row. Nothing is sent until the amount is within the balance.
		if(et.getText().toString().equals("")){
			MyToast.showToast(getActivity(), "请输入提现金额");
		}else if(Double.parseDouble(et.getText().toString())>Double.parseDouble(getString("balance"))){
			top_flower_err_alert_lin.setVisibility(View.VISIBLE);
		}else{
			top_flower_err_alert_lin.setVisibility(View.GONE);
			applyBalance();
		}
	}
	
	@Override
	public void initView() {
		setContentView(R.layout.activity_apply_withdraw);
		ViewUtils.inject(this);
		
		TitleView().isBack(true).setTitle("申请提现");
		
		top_flower_can_withdraw.setText(getString("balance"));
		top_flower_top_tv.setText("认证银行卡号：" +  Utils.midStar(getString("bankNum")));
		
		et.addTextChangedListener(new TextWatcher() {
			// Set in onTextChanged and read in afterTextChanged. It only changes while the text
			// holds a dot, so text without one keeps the last value.
			boolean deleteLastChar;
			boolean startD;
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (s.toString().contains(".")) {
					// Counts the digits after the last dot. For "12.345" the length is 6 and the
					// dot is at 2, so 6-1-2=3 sets the flag and the third decimal goes; "12.34"
					// gives 2 and stays.
					if (s.length() - 1 - s.toString().lastIndexOf(".") >= 3) {
						deleteLastChar = true;
					} else {
						deleteLastChar = false;
					}
				}
				if (s.toString().startsWith(".")) {
					startD = true;
				} else {
					startD = false;
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				if (deleteLastChar) {
					// Drops the final character. setText runs this watcher again, and the shorter
					// text now has at most two decimals, so the flag clears and the recursion
					// stops.
					et.setText(s.toString().substring(0, s.toString().length() - 1));
					// setText puts the cursor at the start, so this moves it back to the end and
					// typing continues there.
					et.setSelection(et.getText().length());
				}
				if (startD) {
					// A leading dot is replaced by "0.", so "." becomes "0." and the amount still
					// parses as a number. The cursor goes back to the end, after the dot.
					et.setText("0.");
					et.setSelection(et.getText().length());
				}
			}
		});
	}
	
	protected void applyBalance() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("api","apply_cash");
		// The uid is concatenated with an empty string to give a String value; a null would be
		// sent as "null".
		map.put("mid", MyDataUtils.getData(getActivity(), "userinfo", "uid", String.class)+"");
		map.put("money", et.getText().toString());
		
		DVolley.post(getActivity(), map, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				LogUtils.d("提现结果="+response);
				try {
					JSONObject jsonObject = new JSONObject(response);
					if(jsonObject.getString("s").equals("0")){
						MyToast.showToast(getActivity(), "提现成功");
						Intent intent = new Intent();
						setResult(RESULT_OK, intent);
						finish();
					}else{
						String eStr = jsonObject.getString("e");
						MyToast.showToast(getActivity(),eStr);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				MyToast.showToast(getActivity(), "添加失败");
			}
		});
	}
	
}

/*
 * One screen that shows a single form, chosen by the string in type, and sends its result one of
 * three ways. Login and register post to the server, store the returned uid and open MainActivity.
 * Adding a coupon posts and returns RESULT_OK. The income form opens ApplyWithdrawActivity for
 * request code 1, and onActivityResult reloads the figures afterwards. Every other form returns
 * its edited values to the caller as Intent extras. initView and sure branch on the same strings,
 * so a form shown by one is handled by the matching branch of the other.
 */
package com.wellatro.lanmall.activity;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.wellatro.lanmall.DVolley;
import com.wellatro.lanmall.R;
import com.wellatro.lanmall.request.MerchantAttenRequest;
import com.wellatro.lanmall.util.JBundle;
import com.wellatro.lanmall.util.MyDataUtils;
import com.wellatro.lanmall.util.MyToast;
import com.wellatro.lanmall.util.Utils;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 多用途的表单页，由extra "type"决定：登录、注册、小店资料、身份证号、银行卡号、微信号、客服电话、添加优惠卷、我的收入
 */
public class TopFlowerActivity extends ActivityBase {

	@ViewInject(R.id.top_flower_lin_re_lo)
	private LinearLayout lin_re_lo;
	@ViewInject(R.id.top_flower_phone)
	private EditText phone;
	@ViewInject(R.id.top_flower_pwd)
	private EditText pwd;
	@ViewInject(R.id.top_flower_coupon)
	private LinearLayout coupon;
	@ViewInject(R.id.top_flower_price)
	private EditText price;
	@ViewInject(R.id.top_flower_full)
	private EditText full;
	@ViewInject(R.id.top_flower_limit)
	private EditText limit;
	@ViewInject(R.id.top_flower_begin)
	private TextView begin;
	@ViewInject(R.id.top_flower_end)
	private TextView end;
	@ViewInject(R.id.top_flower_my_income_lin)
	private LinearLayout my_income_lin;
	@ViewInject(R.id.top_flower_my_income_price)
	private TextView my_income_price;
	@ViewInject(R.id.top_flower_my_income_tv)
	private TextView my_income_tv;
	@ViewInject(R.id.top_flower_store_name_lin)
	private LinearLayout store_name_lin;
	@ViewInject(R.id.top_flower_store_name)
	private EditText store_name;
	@ViewInject(R.id.top_flower_id_number_lin)
	private LinearLayout id_number_lin;
	@ViewInject(R.id.top_flower_real_name)
	private EditText real_name;
	@ViewInject(R.id.top_flower_id_number)
	private EditText id_number;
	@ViewInject(R.id.top_flower_bank_number_lin)
	private LinearLayout bank_number_lin;
	@ViewInject(R.id.top_flower_bank_number)
	private EditText bank_number;
	@ViewInject(R.id.top_flower_wechat_number_lin)
	private LinearLayout wechat_number_lin;
	@ViewInject(R.id.top_flower_wechat_number)
	private EditText wechat_number;
	@ViewInject(R.id.top_flower_service_phone_lin)
	private LinearLayout service_phone_lin;
	@ViewInject(R.id.top_flower_service_phone)
	private EditText service_phone;
	/**
	 * Checked means a service phone is offered: sure then requires a number and returns is_p "1",
	 * otherwise "2".
	 */
	@ViewInject(R.id.linearlayout_setting_message_btn)
	private CheckBox show_phone;
	@ViewInject(R.id.top_flower_already_balance_lin)
	private LinearLayout already_balance_lin;
	@ViewInject(R.id.top_flower_already_balance)
	private TextView already_balance;
	@ViewInject(R.id.top_flower_btn)
	private TextView btn;

	/**
	 * Compared by exact string in initView and sure. A value that matches no branch shows no
	 * section, and sure then finishes with RESULT_OK and an empty Intent.
	 */
	private String type;
	/**
	 * Used only by the income form. balance is passed on to ApplyWithdrawActivity and cashMoney to
	 * AlreadyWithdrawActivity, and both are replaced after a successful withdrawal.
	 */
	private String balance, cashMoney;

	@Override
	public void initView() {
		setContentView(R.layout.activity_top_flower);
		ViewUtils.inject(this);
		type = getString("type");
		TitleView().isBack(true).setTitle(type);
		// Login and register share the phone and password section; they differ only in the button
		// label and the api name sent.
		if (type.equals("登录") || type.equals("注册")) {
			lin_re_lo.setVisibility(View.VISIBLE);
			btn.setText(type);
		} else if (type.equals("添加优惠卷")) {
			coupon.setVisibility(View.VISIBLE);
			btn.setText("添加");
		} else if (type.equals("我的收入")) {
			my_income_lin.setVisibility(View.VISIBLE);
			already_balance_lin.setVisibility(View.VISIBLE);
			// Kept in fields because sure and already pass them on and onActivityResult overwrites
			// them.
			balance = getString("balance");
			cashMoney = getString("cash_money");
			my_income_price.setText(balance);
			already_balance.setText(cashMoney);
			my_income_tv.setText("银行卡号：" + Utils.midStar(getString("bankNum")));
			btn.setText("申请提现");
		} else if (type.equals("客服电话")) {
			service_phone_lin.setVisibility(View.VISIBLE);
			// Reads the current setting from StoreInforActivity's static is_p; anything but "2",
			// null included, leaves the box checked.
			show_phone.setChecked(!"2".equals(StoreInforActivity.is_p));
		} else {
			// The four forms below take their starting values from the merchant record passed as
			// "info".
			MerchantAttenRequest info = (MerchantAttenRequest) getSerializable("info");
			if (type.equals("小店资料")) {
				store_name_lin.setVisibility(View.VISIBLE);
				store_name.setText(info.getShop_name());
			} else if (type.equals("身份证号")) {
				id_number_lin.setVisibility(View.VISIBLE);
				real_name.setText(info.getTrue_name());
				id_number.setText(info.getIdentity());
			} else if (type.equals("银行卡号")) {
				bank_number_lin.setVisibility(View.VISIBLE);
				bank_number.setText(info.getBank_num());
			} else if (type.equals("微信号")) {
				wechat_number_lin.setVisibility(View.VISIBLE);
				wechat_number.setText(info.getWeixin_num());
			}
		}
	}

	@OnClick({ R.id.top_flower_begin, R.id.top_flower_end })
	public void date(View v) {
		// Both date fields share this handler; the clicked view receives the chosen date, and the
		// picker opens on today.
		final TextView tv = (TextView) v;
		Calendar c = Calendar.getInstance();
		new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int month, int day) {
				// DatePicker months start at 0, hence month + 1, and %02d pads, so the first month
				// and day 7 come out as -01-07. Locale.US keeps the digits ASCII on any device
				// locale, which matters because this text is sent as begin_date or end_date.
				tv.setText(String.format(Locale.US, "%04d-%02d-%02d", year, month + 1, day));
			}
		}, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show();
	}

	@OnClick(R.id.top_flower_already_balance_lin)
	public void already(View v) {
		startActivity(AlreadyWithdrawActivity.class, new JBundle().putString("cash_money", cashMoney).get());
	}

	@OnClick(R.id.top_flower_btn)
	public void sure(View v) {
		// Filled only by the forms that return values; the branches that act on their own return
		// before setResult.
		Intent intent = new Intent();
		if (type.equals("登录") || type.equals("注册")) {
			login();
			return;
		} else if (type.equals("添加优惠卷")) {
			addDiscount();
			return;
		} else if (type.equals("我的收入")) {
			// Request code 1 is what onActivityResult checks before refreshing the balance.
			startActivityForResult(ApplyWithdrawActivity.class, new JBundle().putString("balance", balance)
					.putString("bankNum", getString("bankNum")).get(), 1);
			return;
		} else if (type.equals("客服电话")) {
			// A number is required only while the box is checked; when it is unchecked, an empty
			// number is returned as it stands.
			if (show_phone.isChecked() && text(service_phone).equals("")) {
				MyToast.showToast(getActivity(), "请输入客服电话");
				return;
			}
			intent.putExtra("phone", text(service_phone));
			intent.putExtra("is_p", show_phone.isChecked() ? "1" : "2");
		} else if (type.equals("小店资料")) {
			intent.putExtra("name", text(store_name));
		} else if (type.equals("身份证号")) {
			intent.putExtra("realname", text(real_name));
			intent.putExtra("idnumber", text(id_number));
		} else if (type.equals("银行卡号")) {
			intent.putExtra("banknumber", text(bank_number));
		} else if (type.equals("微信号")) {
			intent.putExtra("wechatnumber", text(wechat_number));
		}
		setResult(RESULT_OK, intent);
		finish();
	}

	/**
	 * Trimmed text of any TextView; used for every value except the password.
	 */
	private String text(TextView tv) {
		return tv.getText().toString().trim();
	}

	/**
	 * 登录或注册；成功后保存uid，登录聊天服务器，进入主页
	 */
	private void login() {
		// The trimmed text must be exactly 11 digits; 10 or 12 digits, or any non-digit, fails.
		if (!text(phone).matches("\\d{11}")) {
			MyToast.showToast(getActivity(), "请输入11位手机号");
			return;
		}
		// The password is checked and sent untrimmed, so spaces count as characters and a password
		// made only of spaces passes.
		if (pwd.getText().toString().equals("")) {
			MyToast.showToast(getActivity(), "请输入密码");
			return;
		}
		Map<String, String> map = new HashMap<String, String>();
		map.put("api", type.equals("登录") ? "login" : "register");
		map.put("phone", text(phone));
		map.put("pwd", pwd.getText().toString());
		DVolley.post(getActivity(), map, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {
					JSONObject json = new JSONObject(response);
					// Any nonzero s is a failure whose message is in e; nothing is stored in that
					// case.
					if (json.getInt("s") != 0) {
						MyToast.showToast(getActivity(), json.getString("e"));
						return;
					}
					String uid = json.getJSONObject("data").getString("uid");
					Map<String, Object> m = new HashMap<String, Object>();
					m.put("uid", uid);
					// addDiscount and onActivityResult later read this stored uid back, as mid and
					// uid.
					MyDataUtils.putData(getActivity(), "userinfo", m);
					SplashActivity.loginChat(getActivity(), uid);
					startActivity(MainActivity.class);
					// finish takes the form off the back stack, so pressing back in MainActivity
					// does not return here.
					finish();
				} catch (JSONException e) {
					// A malformed reply is only logged; the user sees no message.
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				MyToast.showToast(getActivity(), "网络连接失败");
			}
		});
	}

	private void addDiscount() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("api", "add_discount");
		// + "" turns the stored value into a String; a null result becomes the text "null".
		map.put("mid", MyDataUtils.getData(getActivity(), "userinfo", "uid", String.class) + "");
		// No checks are made here: empty amounts or dates are sent as empty strings.
		map.put("money", text(price));
		map.put("full", text(full));
		map.put("limit", text(limit));
		map.put("begin_date", text(begin));
		map.put("end_date", text(end));
		DVolley.post(getActivity(), map, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {
					JSONObject json = new JSONObject(response);
					if (json.getInt("s") == 0) {
						MyToast.showToast(getActivity(), "添加成功");
						setResult(RESULT_OK);
						finish();
					} else {
						MyToast.showToast(getActivity(), json.getString("e"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// Every Volley failure, timeouts included, shows this one message.
				MyToast.showToast(getActivity(), "添加失败");
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 提现成功后重新读取余额和已提现金额
		if (requestCode == 1 && resultCode == RESULT_OK) {
			// Fetches the user's record again with the stored uid. On a malformed reply or a
			// network error, the old figures stay on screen.
			Map<String, String> map = new HashMap<String, String>();
			map.put("api", "user_info");
			map.put("uid", MyDataUtils.getData(getActivity(), "userinfo", "uid", String.class) + "");
			map.put("uuid", "");
			DVolley.post(getActivity(), map, new Response.Listener<String>() {
				@Override
				public void onResponse(String response) {
					try {
						JSONObject data = new JSONObject(response).getJSONObject("data");
						// Both fields are replaced so that a later withdrawal, or a look at past
						// withdrawals, uses the new values.
						balance = data.getString("balance");
						cashMoney = data.getString("cash_money");
						my_income_price.setText(balance);
						already_balance.setText(cashMoney);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
				}
			});
		}
	}
}

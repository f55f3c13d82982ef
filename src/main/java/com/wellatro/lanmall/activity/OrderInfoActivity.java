/*
 * Shows a single order and, based on the "type" string the activity was opened with, turns the
 * screen into a payment, receipt, review, price-confirmation, shipping, read-only or delete view.
 * initView reads the serialized OrderProduct, fills the shared fields, then branches on type to
 * set the title, the visible panels and the click handlers of the title's right button and the
 * bottom tv button. Every server action builds a map whose "api" key names the operation, posts it
 * through DVolley and treats JSON "s" equal to 0 as success, showing "e" on most failures. Payment
 * goes through Alipay, which calls back payOk or payFail, and payOk then reports the payment to
 * the server.
 */
package com.wellatro.lanmall.activity;

import android.app.Dialog;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.wellatro.lanmall.DVolley;
import com.wellatro.lanmall.JApplication;
import com.wellatro.lanmall.R;
import com.wellatro.lanmall.adapter.AdapterOrderLv;
import com.wellatro.lanmall.result.OrderProduct;
import com.wellatro.lanmall.util.MyToast;
import com.wellatro.lanmall.util.Utils;
import com.wellatro.lanmall.zhifubao.Alipay;
import com.wellatro.lanmall.zhifubao.OnPayResult;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderInfoActivity extends ActivityBase implements OnPayResult {

	@ViewInject(R.id.order_info_lv)
	private ListView lv;
	@ViewInject(R.id.order_info_tv)
	private TextView tv;
	@ViewInject(R.id.order_info_address_name)
	private TextView address_name;
	@ViewInject(R.id.order_info_address_address)
	private TextView address;
	@ViewInject(R.id.order_info_img)
	private ImageView img;
	@ViewInject(R.id.order_info_name)
	private TextView name;
	@ViewInject(R.id.order_info_num)
	private TextView num;
	@ViewInject(R.id.order_info_price)
	private TextView price;
	@ViewInject(R.id.order_info_postage)
	private TextView postage;
	@ViewInject(R.id.order_info_privilege)
	private TextView privilege;
	@ViewInject(R.id.order_info_express_num)
	private TextView express_num;
	@ViewInject(R.id.order_info_express_name)
	private TextView express_name;
	@ViewInject(R.id.order_info_sure_send)
	private TextView order_info_sure_send;
	@ViewInject(R.id.order_info_reality_pay_et)
	private EditText order_info_reality_pay_et;
	@ViewInject(R.id.order_info_reality_pay_tv)
	private TextView order_info_reality_pay_tv;
	@ViewInject(R.id.order_info_bottom_lin)
	private LinearLayout order_info_bottom_lin;
	@ViewInject(R.id.order_info_reality_pay_lin)
	private LinearLayout order_info_reality_pay_lin;
	@ViewInject(R.id.order_info_express_lin)
	private LinearLayout order_info_express_lin;
	@ViewInject(R.id.order_info_express_name_et)
	private EditText order_info_express_name_et;
	@ViewInject(R.id.order_info_express_num_et)
	private EditText order_info_express_num_et;

	/**
	 * Set once in initView from the "orderProduct" extra and read by every handler and request
	 * below, so the caller must always supply it.
	 */
	private OrderProduct orderProduct;
	/**
	 * Built with this activity as its OnPayResult, so pay results arrive in payOk and payFail.
	 */
	private Alipay alipay;
	/**
	 * Only assigned in the "待付款订单" branch; the "确认订单" click handler, which only that branch
	 * enables, compares the edited price against it.
	 */
	private String beforePrice;

	@Override
	public void initView() {
		setContentView(R.layout.activity_order_info);
		ViewUtils.inject(this);
		alipay = new Alipay(getActivity(), this);
		// Nothing below checks for null, so a missing extra fails at the first field access.
		orderProduct = (OrderProduct) getSerializable("orderProduct");
		AdapterOrderLv adapter = new AdapterOrderLv(this,
				Utils.getDate(orderProduct.dateline));
		adapter.setObjs(orderProduct.product);
		lv.setAdapter(adapter);
		Utils.setListViewHeightBasedOnChildren(lv);

		// The type doubles as the bottom button's label; branches may replace or hide it before
		// tvStr is captured further down.
		String type = getString("type");
		tv.setText(type);
		// 立即付款,待收货，待评价订单
		if (type.equals("")) {// 未定义
			tv.setVisibility(View.INVISIBLE);
			TitleView().isBack(true).setTitle("待发货订单");
		} else if (type.equals("立即付款")) {
			TitleView().isBack(true).setTitle("待付款订单").setRight("取消订单");
			TitleView().getImagebutton_title_right_layout()
					.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							toShowDialog();
						}
					});
		} else if (type.equals("确认收货")) {
			TitleView().isBack(true).setTitle("待收货订单");
			// The courier row is only revealed when a courier name is present; with an empty name
			// it keeps the layout's visibility.
			if (!orderProduct.expressage.equals("")) {
				order_info_express_lin.setVisibility(View.VISIBLE);
				express_name.setText(orderProduct.expressage);
				express_num.setText(orderProduct.expressage_num);
			}

		} else if (type.equals("立即评价")) {
			TitleView().isBack(true).setTitle("待评价订单");
			// An is_e of "1" hides the review button, so the review screen cannot be reopened from
			// here.
			if (orderProduct.is_e.equals("1")) {
				tv.setVisibility(View.GONE);
			}
			if (!orderProduct.expressage.equals("")) {
				order_info_express_lin.setVisibility(View.VISIBLE);
				express_name.setText(orderProduct.expressage);
				express_num.setText(orderProduct.expressage_num);
			}

		} else if (type.equals("待付款订单")) {
			TitleView().isBack(true).setTitle("待付款订单").setRight("关闭订单");
			order_info_reality_pay_lin.setVisibility(View.VISIBLE);
			order_info_reality_pay_et.setVisibility(View.VISIBLE);
			// Remembered so the confirm handler can tell whether the seller actually changed the
			// amount.
			beforePrice = orderProduct.total_price;
			order_info_reality_pay_et.setText(orderProduct.total_price);
			order_info_reality_pay_et.addTextChangedListener(new TextWatcher() {
				// Shared between the two callbacks: onTextChanged decides and afterTextChanged
				// acts, because the text may only be rewritten once the change has finished.
				boolean deleteLastChar;

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
					if (s.toString().contains(".")) {
						// Counts the characters from the last dot to the end; "12.345" gives 6 - 2
						// = 4, which is flagged, while "12.34" gives 3 and passes, so at most two
						// decimals are kept.
						if ((s.length() - s.toString().lastIndexOf(".")) >= 4) {
							deleteLastChar = true;
						} else {
							deleteLastChar = false;
						}
					}
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {

				}

				@Override
				public void afterTextChanged(Editable s) {
					// 最多保留两位小数
					if (deleteLastChar) {
						// This setText fires the watcher again, but the shortened text no longer
						// meets the four-character test, so the recursion stops after one pass.
						order_info_reality_pay_et.setText(s.toString()
								.substring(0, s.toString().length() - 1));
						// setText moves the cursor back to the start, so it is pushed to the end
						// for further typing.
						order_info_reality_pay_et.setSelection(order_info_reality_pay_et
								.getText().length());
					}
				}
			});

			order_info_reality_pay_tv.setVisibility(View.GONE);
			// Relabelling before tvStr is captured is what routes the bottom button to the
			// price-confirmation case.
			tv.setText("确认订单");
			TitleView().getImagebutton_title_right_layout()
					.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							toShowDialog();
						}
					});

			// 待发货订单,已发货订单,已完成订单,已关闭订单
		} else if (type.equals("待发货订单")) {
			TitleView().isBack(true).setTitle("待发货订单");
			order_info_reality_pay_lin.setVisibility(View.VISIBLE);
			order_info_reality_pay_tv.setText(orderProduct.total_price);

			// The seller screen swaps the bottom bar for a send button and editable courier fields
			// in place of the read-only labels.
			order_info_bottom_lin.setVisibility(View.GONE);
			tv.setVisibility(View.GONE);
			order_info_sure_send.setVisibility(View.VISIBLE);
			order_info_express_lin.setVisibility(View.VISIBLE);
			order_info_express_name_et.setVisibility(View.VISIBLE);
			order_info_express_num_et.setVisibility(View.VISIBLE);
			express_name.setVisibility(View.GONE);
			express_num.setVisibility(View.GONE);
			// The labels filled here stay hidden in this branch; only the editable fields above
			// are visible.
			if (!orderProduct.expressage.equals("")) {
				order_info_express_lin.setVisibility(View.VISIBLE);
				express_name.setText(orderProduct.expressage);
				express_num.setText(orderProduct.expressage_num);
			}
			order_info_sure_send.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Both courier name and number must be non-blank after trimming before
					// shipping is posted.
					if (order_info_express_name_et.getText().toString().trim()
							.equals("")) {
						MyToast.showToast(getActivity(), "请填写快递公司");
					} else if (order_info_express_num_et.getText().toString()
							.trim().equals("")) {
						MyToast.showToast(getActivity(), "请填写快递单号");
					} else {
						sendGoods(orderProduct.order_sn);
					}
				}
			});

		} else if (type.equals("已发货订单")) {
			TitleView().isBack(true).setTitle("已发货订单");
			order_info_reality_pay_lin.setVisibility(View.VISIBLE);
			order_info_reality_pay_tv.setText(orderProduct.total_price);
			if (!orderProduct.expressage.equals("")) {
				order_info_express_lin.setVisibility(View.VISIBLE);
				express_name.setText(orderProduct.expressage);
				express_num.setText(orderProduct.expressage_num);
			}
			order_info_bottom_lin.setVisibility(View.GONE);

		} else if (type.equals("已完成订单")) {
			TitleView().isBack(true).setTitle("已完成订单");
			order_info_reality_pay_lin.setVisibility(View.VISIBLE);
			order_info_reality_pay_tv.setText(orderProduct.total_price);
			if (!orderProduct.expressage.equals("")) {
				order_info_express_lin.setVisibility(View.VISIBLE);
				express_name.setText(orderProduct.expressage);
				express_num.setText(orderProduct.expressage_num);
			}
			order_info_bottom_lin.setVisibility(View.GONE);
		} else if (type.equals("已关闭订单")) {
			TitleView().isBack(true).setTitle("已关闭订单").setRight("删除订单");
			TitleView().getImagebutton_title_right_layout()
					.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							toShowDialogDel();
						}
					});

			order_info_reality_pay_lin.setVisibility(View.VISIBLE);
			order_info_reality_pay_tv.setText(orderProduct.total_price);
			if (!orderProduct.expressage.equals("")) {
				order_info_express_lin.setVisibility(View.VISIBLE);
				express_name.setText(orderProduct.expressage);
				express_num.setText(orderProduct.expressage_num);
			}
			order_info_bottom_lin.setVisibility(View.GONE);
		}

		if (orderProduct.s_phone.equals("0")) {

		}
		// Name and phone share one line separated by a space; the area and street address are
		// joined with no separator.
		address_name.setText(orderProduct.s_name + " "
				+ orderProduct.s_phone);
		address.setText(orderProduct.s_area + orderProduct.s_address);

		name.setText(orderProduct.shop_name);
		JApplication.load(
				JApplication.PHOTO_PAHT + orderProduct.s_header, img);
		num.setText(orderProduct.order_sn);
		price.setText(orderProduct.total_price);
		// Postage is read from the first product only, so the order must hold at least one
		// product; an empty value is shown as "包邮".
		String post = orderProduct.product.get(0).postage;
		if (post.equals("")) {
			post = "包邮";
		}
		postage.setText(post);
		// The discount text is built only when a threshold exists, e.g. full "100" and minus "10"
		// gives "满100减10".
		if (!orderProduct.full.equals("")) {
			privilege.setText("满" + orderProduct.full + "减"
					+ orderProduct.minus);
		}

		// Captured once, after every branch has run, so the handler routes on the label as it was
		// at setup time.
		final String tvStr = tv.getText().toString();
		tv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (tvStr.equals("立即付款")) {
					LogUtils.d("支付信息=" + orderProduct.total_price + "sn="
							+ orderProduct.order_sn);
					// The first product's name is passed as both subject and body, with the order
					// total and order number; the outcome comes back through payOk or payFail.
					alipay.pay(orderProduct.product.get(0).name,
							orderProduct.product.get(0).name,
							orderProduct.total_price, orderProduct.order_sn);
				} else if (tvStr.equals("确认收货")) {
					sureGoods(orderProduct.order_sn);
				} else if (tvStr.equals("立即评价")) {
					Intent intent = new Intent(OrderInfoActivity.this,
							EvaluateActivity.class);
					intent.putExtra("orderProduct", orderProduct);
					startActivity(intent);
				} else if (tvStr.equals("确认订单")) {
					try {
						// Compares as numbers, so "12.50" against "12.5" counts as unchanged and
						// just closes the screen without a request.
						if (Double.parseDouble(order_info_reality_pay_et.getText()
								.toString()) == Double.parseDouble(beforePrice)) {
							finish();
						} else {
							toShowDialogChange();
						}
					} catch (NumberFormatException e) {
						// Reached on empty input or a lone ".", which parseDouble rejects; ".5"
						// parses and continues.
						MyToast.showToast(getActivity(), "请输入正确的价格");
					}
				}
			}
		});
	}

	/**
	 * Posts the edited total under "affirm_indent" for this order number; success shows a toast
	 * and closes the screen, a nonzero status shows the server's "e", while parse and network
	 * errors are silently ignored.
	 */
	protected void toChangePrice(final String price) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("api", "affirm_indent");
		map.put("order_sn", orderProduct.order_sn);
		map.put("total_price", price);
		DVolley.post(this, map, new Listener<String>() {
			public void onResponse(String response) {
				try {
					final JSONObject jsonObject = new JSONObject(response);
					if (jsonObject.getInt("s") == 0) {
						MyToast.showToast(OrderInfoActivity.this,"确认订单成功");
						finish();
					} else {
						MyToast.showToast(OrderInfoActivity.this,jsonObject.getString("e"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new com.android.volley.Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {

			}
		});
	}

	// 取消订单
	public void toShowDialog() {
		// All confirm dialogs reuse the dialog_cancel layout: the cancel view only dismisses,
		// while the sure view starts the request and passes the dialog on so it is closed when the
		// reply arrives.
		final View view = getLayoutInflater().inflate(R.layout.dialog_cancel,
				null);
		final Dialog dialog = new Dialog(this, R.style.tramsparamentwindow);
		TextView content = (TextView) view
				.findViewById(R.id.dialog_alert_content);
		content.setText("您是否取消待付款订单");
		view.findViewById(R.id.dialog_out_cancel).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
		view.findViewById(R.id.dialog_out_sure).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						cancelOrder(dialog);
					}
				});
		dialog.setContentView(view, new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT));
		Window w = dialog.getWindow();
		w.setWindowAnimations(R.style.main_munu_animation);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}

	// 删除订单
	public void toShowDialogDel() {
		final View view = getLayoutInflater().inflate(R.layout.dialog_cancel,
				null);
		final Dialog dialog = new Dialog(this, R.style.tramsparamentwindow);
		TextView content = (TextView) view
				.findViewById(R.id.dialog_alert_content);
		// Same layout as toShowDialog, but the sure view triggers delOrder.
		content.setText("您是否取确定删除订单");
		view.findViewById(R.id.dialog_out_cancel).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
		view.findViewById(R.id.dialog_out_sure).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						delOrder(dialog);
					}
				});
		dialog.setContentView(view, new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT));
		Window w = dialog.getWindow();
		w.setWindowAnimations(R.style.main_munu_animation);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}

	// 改变订单
	public void toShowDialogChange() {
		final View view = getLayoutInflater().inflate(R.layout.dialog_cancel,
				null);
		final Dialog dialog = new Dialog(this, R.style.tramsparamentwindow);
		TextView content = (TextView) view
				.findViewById(R.id.dialog_alert_content);
		// Same dialog pattern; the sure view sends the edited price.
		content.setText("您是否确认修改订单价格");
		view.findViewById(R.id.dialog_out_cancel).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
		view.findViewById(R.id.dialog_out_sure).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						String p = order_info_reality_pay_et.getText()
								.toString().trim();
						// A leading dot gets a zero prefix, so ".5" is sent as "0.5".
						toChangePrice(p.startsWith(".") ? "0" + p : p);
					}
				});
		dialog.setContentView(view, new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT));
		Window w = dialog.getWindow();
		w.setWindowAnimations(R.style.main_munu_animation);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}

	/**
	 * Posts "cancel_indent" by order number; the dialog is closed as soon as any reply or network
	 * error arrives.
	 */
	protected void cancelOrder(final Dialog dialog) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("api", "cancel_indent");
		map.put("order_sn", orderProduct.order_sn);
		DVolley.post(this, map, new Listener<String>() {
			public void onResponse(String response) {
				try {
					// Dismissed before parsing so the dialog closes even when the reply is not
					// valid JSON.
					dialog.dismiss();
					final JSONObject jsonObject = new JSONObject(response);
					if (jsonObject.getInt("s") == 0) {
						MyToast.showToast(OrderInfoActivity.this,"取消成功");
						finish();
					} else {
						MyToast.showToast(OrderInfoActivity.this,jsonObject.getString("e"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new com.android.volley.Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				dialog.dismiss();
				MyToast.showToast(OrderInfoActivity.this,"请检查网络连接或稍后再试");
			}
		});
	}

	/**
	 * Deletion identifies the order by its id rather than its order number.
	 */
	protected void delOrder(final Dialog dialog) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("api", "del_indent");
		map.put("id", orderProduct.id);
		DVolley.post(this, map, new Listener<String>() {
			public void onResponse(String response) {
				// Every branch of a received reply dismisses the dialog, including a parse
				// failure; with the empty error listener a network failure leaves it open.
				try {
					final JSONObject jsonObject = new JSONObject(response);
					if (jsonObject.getInt("s") == 0) {
						MyToast.showToast(OrderInfoActivity.this,"删除成功");
						dialog.dismiss();
						finish();
					} else {
						dialog.dismiss();
						MyToast.showToast(OrderInfoActivity.this,jsonObject.getString("e"));
					}
				} catch (JSONException e) {
					dialog.dismiss();
					MyToast.showToast(OrderInfoActivity.this,"删除失败");
					LogUtils.d("删除失败原因=" + e.toString());
					e.printStackTrace();
				}
			}
		}, new com.android.volley.Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {

			}
		});
	}

	/**
	 * Posts "confirm" for the given order number; only a zero status produces feedback, through
	 * the success dialog, which then closes the screen.
	 */
	protected void sureGoods(String sn) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("api", "confirm");
		map.put("order_sn", sn);// order_sn：订单号
		DVolley.post(this, map, new Listener<String>() {
			public void onResponse(String response) {
				try {
					final JSONObject jsonObject = new JSONObject(response);
					if (jsonObject.getInt("s") == 0) {
						toShowDialogSendSure("确认收货成功");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new com.android.volley.Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {

			}
		});
	}

	/**
	 * Posts "shipments" with the trimmed courier name and number, the same values checked by the
	 * send button.
	 */
	protected void sendGoods(String sn) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("api", "shipments");
		map.put("order_sn", sn);// order_sn：订单号,expressage：快递公司，expressage_num:快递单号
		map.put("expressage", order_info_express_name_et.getText().toString()
				.trim());
		map.put("expressage_num", order_info_express_num_et.getText()
				.toString().trim());
		LogUtils.d("expressage=" + order_info_express_name_et.getText()
				.toString().trim());
		LogUtils.d("expressage_num=" + order_info_express_num_et.getText()
				.toString().trim());
		DVolley.post(this, map, new Listener<String>() {
			public void onResponse(String response) {
				try {
					final JSONObject jsonObject = new JSONObject(response);
					if (jsonObject.getInt("s") == 0) {
						// Only a zero status shows the dialog; other replies and network errors
						// leave the screen as is.
						toShowDialogSendSure("发货成功");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new com.android.volley.Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {

			}
		});
	}

	/**
	 * Reuses the confirm layout as a result notice: the divider view is hidden and the cancel view
	 * relabelled "返回", and either button closes the activity.
	 */
	public void toShowDialogSendSure(final String str) {
		final View view = getLayoutInflater().inflate(R.layout.dialog_cancel,
				null);
		final Dialog dialog = new Dialog(this, R.style.tramsparamentwindow);
		TextView content = (TextView) view
				.findViewById(R.id.dialog_alert_content);
		TextView cancel = (TextView) view.findViewById(R.id.dialog_out_cancel);
		view.findViewById(R.id.dialog_out_view).setVisibility(View.GONE);
		content.setText(str);
		cancel.setText("返回");
		// The back view closes the screen without setting a result.
		view.findViewById(R.id.dialog_out_cancel).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						finish();
					}
				});
		view.findViewById(R.id.dialog_out_sure).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
						// Matching on the message text means only a successful receipt reports
						// RESULT_OK to the caller; after shipping the screen closes with the
						// default result.
						if (str.equals("确认收货成功")) {
							Intent intent = new Intent();
							setResult(RESULT_OK);
						}
						finish();
					}
				});
		dialog.setContentView(view, new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT));
		Window w = dialog.getWindow();
		w.setWindowAnimations(R.style.main_munu_animation);
		// Outside touches are ignored so the user must pick a button, and both buttons finish the
		// activity.
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	@Override
	public void payOk() {
		payment();
	}

	private void payment() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("api", "payment");
		// The single "arr[]" entry packs order number, mid and price separated by "|", e.g.
		// "SN1|7|20.00".
		map.put("arr[]", orderProduct.order_sn + "|" + orderProduct.mid + "|"
				+ orderProduct.price);
		DVolley.post(this, map, new Listener<String>() {
			public void onResponse(String response) {
				try {
					final JSONObject jsonObject = new JSONObject(response);
					if (jsonObject.getInt("s") == 0) {
						MyToast.showToast(OrderInfoActivity.this,"付款成功");
						finish();
					} else {
						MyToast.showToast(OrderInfoActivity.this,jsonObject.getString("e"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new com.android.volley.Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				MyToast.showToast(OrderInfoActivity.this,"请检查网络连接或稍后再试");
			}
		});
	}

	@Override
	public void payFail(String code, String msg) {
		LogUtils.d("pay失败code=" + code + "msg=" + msg);
		MyToast.showToast(getActivity(),"支付失败");
	}
}

/*
 * Confirms and pays for one product passed in as the serializable "pro". initView fills the views,
 * computes sum from price plus postage, restores any cached contact, and calls loadDataM, which
 * picks a coupon and writes the total into the two total views. The tv button works in two stages.
 * While it reads "确认下单", it places the order through useCoupon then downOrder, or downOrder alone.
 * Once an order succeeds it reads "立即支付", and a tap starts payment with the first part of
 * payOrder. After the payment helper reports success, payOk posts the "payment" call and finishes
 * on success. The dialog field is reused by each of these steps, and canCoupon and payOrder carry
 * results from one step to the next.
 */
package com.wellatro.lanmall.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.wellatro.lanmall.DVolley;
import com.wellatro.lanmall.JApplication;
import com.wellatro.lanmall.R;
import com.wellatro.lanmall.result.Coupon;
import com.wellatro.lanmall.result.CouponResult;
import com.wellatro.lanmall.result.ProDetails;
import com.wellatro.lanmall.util.MyDataUtils;
import com.wellatro.lanmall.util.MyToast;
import com.wellatro.lanmall.util.Utils;
import com.wellatro.lanmall.zhifubao.Alipay;
import com.wellatro.lanmall.zhifubao.OnPayResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SureOrderActivity extends ActivityBase implements OnPayResult{
	@ViewInject(R.id.sure_order_img)
	private ImageView sure_order_img;			//头像
	@ViewInject(R.id.sure_order_title)
	private TextView sure_order_title; 			//店铺名称
	@ViewInject(R.id.sure_order_privilege)
	private TextView sure_order_privilege; 	//优惠券
	@ViewInject(R.id.sure_order_add_contact_info_lin)
	private LinearLayout sure_order_add_contact_info_lin;//添加联系人
	@ViewInject(R.id.sure_order_contact_info_lin)
	private LinearLayout sure_order_contact_info_lin;//联系人信息
	@ViewInject(R.id.sure_order_contact_name)
	private TextView sure_order_contact_name; //联系人
	@ViewInject(R.id.sure_order_contact_phone)
	private TextView sure_order_contact_phone;//电话
	@ViewInject(R.id.sure_order_contact_street)
	private TextView sure_order_contact_street;//街道
	@ViewInject(R.id.sure_order_contact_address)
	private TextView sure_order_contact_address;//地址
	
	
	@ViewInject(R.id.sure_order_good_img)
	private ImageView sure_order_good_img;	//商品图片
	@ViewInject(R.id.sure_order_good_name)
	private TextView sure_order_good_name;		//商品名称
	@ViewInject(R.id.sure_order_good_date)
	private TextView sure_order_good_date;		//商品上架时间
	@ViewInject(R.id.sure_order_good_price)
	private TextView sure_order_good_price; 	//商品单价
	@ViewInject(R.id.sure_order_good_count)
	private TextView sure_order_good_count; 	//商品数量
	@ViewInject(R.id.sure_order_price_sum)
	private TextView sure_order_price_sum;	//商品合计
	@ViewInject(R.id.sure_order_sum_price_buttom)
	private TextView sure_order_sum_price_buttom;//合计
	@ViewInject(R.id.sure_order_tv)
	private TextView tv; 						//确认下单
	@ViewInject(R.id.sure_order_sv)
	private ScrollView sv;
	@ViewInject(R.id.sure_order_postage)
	private TextView sure_order_postage;//运费

	private ProgressDialog dialog;
	private ProDetails proDetails;//商品详情
	private Coupon canCoupon=null;
	
	private String goodPrice;//商品价格
	/**
	 * Defaults to "0", so sum is the plain price when the product has no postage.
	 */
	private String postage="0";//运费
	private String sum;			//总价
	/**
	 * First entry of order_info from submit_indent. It is split on "|" for the pay call but sent
	 * whole to the payment API.
	 */
	private String payOrder;
	private Alipay alipay;
	
	private String orderSn;
	
	@Override
	public void initView() {
		setContentView(R.layout.activity_sure_order);
		ViewUtils.inject(getActivity());
		dialog=new ProgressDialog(getActivity());
		dialog.setMessage("正在加载");
		// Stays visible until loadDataM gets a response.
		dialog.show();
		alipay=new Alipay(getActivity(),this);
		TitleView().setTitle("确认订单").isBack(true);
		sure_order_add_contact_info_lin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivityForResult(AddAddressActivity.class, 1);
			}
		});
		sure_order_contact_info_lin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The address can change only before the order is placed; once the button reads
				// "立即支付", taps here do nothing.
				if (tv.getText().toString().equals("确认下单")) {
					startActivityForResult(AddAddressActivity.class, 1);
				}
			}
		});
		//获取商品详情
		proDetails=(ProDetails) getSerializable("pro");
		//获取商品价格，加上运费获得总价
		goodPrice=proDetails.price;
		if (!proDetails.postage.equals("")) {
			postage=proDetails.postage;
			sure_order_postage.setText(postage);
		}
		sum=Utils.add(goodPrice, postage);
		//加载图片
		if (!proDetails.s_header.equals("")) {
			JApplication.load(JApplication.PHOTO_PAHT+proDetails.s_header, sure_order_img);
		}
		// Only the first product image is shown.
		if (proDetails.img.size()>0) {
			JApplication.load(JApplication.PHOTO_PAHT+proDetails.img.get(0).img, sure_order_good_img);
		}
		sure_order_title.setText(proDetails.shop_name);
		sure_order_good_name.setText(proDetails.name);
		sure_order_good_date.setText(Utils.getDate(proDetails.dateline));
		sure_order_good_price.setText(proDetails.price);
		
		tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An empty contact name blocks both stages.
				if (sure_order_contact_name.getText().toString().equals("")) {
					MyToast.showToast(getActivity(), "请填写收件人信息");
				}else{
					String title=tv.getText().toString();
					if (title.equals("确认下单")) {
						dialog=new ProgressDialog(getActivity());
						dialog.setMessage("正在下单");
						dialog.show();
						// The bottom total is written only by loadDataM's success path, so an
						// empty value means coupons have not loaded yet.
						if (sure_order_sum_price_buttom.getText().toString().equals("")) {
							dialog.dismiss();
							MyToast.showToast(getActivity(), "正在加载数据");
						}else{
							// The title changes before the order request is answered and is not
							// reset if it fails.
							TitleView().setTitle("立即支付");
							//判断有没有优惠券，如果有，请求优惠券接口
							if (canCoupon!=null) {
								useCoupon();
							}else{
								downOrder();
							}
						}
					}else if(title.equals("立即支付")){
						// The order number is the text before the first "|", and the amount is the
						// displayed total after discount.
						String[] order_sn_arr = payOrder.split("\\|");
						LogUtils.d("立即下单sn="+order_sn_arr[0]);
						alipay.pay(proDetails.name, proDetails.name,
								sure_order_sum_price_buttom.getText().toString(), order_sn_arr[0]);
					}
				}
			}
		});
		
		//获取缓存的联系人
		String contactname=(String) MyDataUtils.getData(this, "contactinfo", "contactname", String.class);
		if (!contactname.equals("")) {
			sure_order_add_contact_info_lin.setVisibility(View.GONE);
			sure_order_contact_info_lin.setVisibility(View.VISIBLE);
			sure_order_contact_name.setText(contactname);
			sure_order_contact_phone.setText((String)MyDataUtils.getData(this, "contactinfo", "contactphone", String.class));
			sure_order_contact_address.setText((String)MyDataUtils.getData(this, "contactinfo", "contactaddress", String.class));
			sure_order_contact_street.setText((String)MyDataUtils.getData(this, "contactinfo", "contactstreet", String.class));
			// Replaces the listener set earlier, so with a cached contact the row opens the
			// address screen whatever the button text is.
			sure_order_contact_info_lin.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startActivityForResult(AddAddressActivity.class, 1);
				}
			});
		}
		//加载优惠券
		loadDataM();
	}
	
	/**
	 * 使用优惠券
	 */
	protected void useCoupon() {
		Map<String, String> map=new HashMap<>();
		map.put("uid", MyDataUtils.getData(this, "userinfo", "uid", String.class).toString());
		map.put("api", "use_discount");
		map.put("id", canCoupon.id);
		DVolley.post(getActivity(), map, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				// Dismissed before downOrder runs, so the order request proceeds without the
				// progress dialog showing.
				dialog.dismiss();
				JSONObject json;
				try {
					json = new JSONObject(response);
					int s=json.getInt("s");
					if (s==0) {
						downOrder();
					}else{
						MyToast.showToast(getActivity(), "优惠券使用失败");
					}
				} catch (JSONException e) {
					e.printStackTrace();
					MyToast.showToast(getActivity(), "优惠券使用失败");
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				MyToast.showToast(getActivity(), "优惠券使用失败");
				dialog.dismiss();
			}
		});
	}

	/**
	 * 下单
	 */
	protected void downOrder() {
		//关注店铺
		atten(proDetails.mid);
		Map<String, String> map=new HashMap<>();
		map.put("uid", MyDataUtils.getData(SureOrderActivity.this, "userinfo", "uid", String.class).toString());
		map.put("api", "submit_indent");
		map.put("s_name", sure_order_contact_name.getText().toString());
		map.put("s_phone", sure_order_contact_phone.getText().toString());
		map.put("s_area", sure_order_contact_address.getText().toString());
		map.put("s_address", sure_order_contact_street.getText().toString());
		if (canCoupon!=null) {
			// Format is mid|total|coupon did, with 0 when there is no coupon. For example, mid
			// "12", total "99" and did "5" give "12|99|5".
			map.put("mid_price[]", proDetails.mid+"|"+sure_order_price_sum.getText().toString()+"|"+canCoupon.did);
		}else{
			map.put("mid_price[]", proDetails.mid+"|"+sure_order_price_sum.getText().toString()+"|"+"0");
		}
		// Format is product id|quantity|(mid), with the quantity fixed at 1.
		map.put("commodity_arr[]", proDetails.id+"|"+1+"|"+"("+proDetails.mid+")");
		DVolley.post(getActivity(), map, new Response.Listener<String>() {
			
			@Override
			public void onResponse(String response) {
				dialog.dismiss();
				JSONObject json;
				try {
					json = new JSONObject(response);
					int s=json.getInt("s");
					if(s==0){
						MyToast.showToast(getActivity(), "下单成功");
						// Storing payOrder and switching the button text turns the next tap into
						// payment.
						JSONArray info=json.getJSONArray("order_info");
						payOrder=(String) info.get(0);
						LogUtils.d("payOrder="+payOrder);
						tv.setText("立即支付");
					}else{
						MyToast.showToast(getActivity(), "下单失败");
					}
				} catch (JSONException e) {
					// On a parse error the button keeps its old text, so another tap tries to
					// order again.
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

	//关注店铺
	private void atten(String bid){
		// bid is the store's mid and gid is the user's uid.
		Map<String, String> map=new HashMap<>();
		map.put("api", "attention");
		map.put("bid", bid);
		map.put("gid", MyDataUtils.getData(SureOrderActivity.this, "userinfo", "uid", String.class).toString());
		DVolley.post(getActivity(), map, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
			}}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The chosen address is shown and also saved under "contactinfo", so the next initView
		// restores it.
		if (requestCode==1 && resultCode==RESULT_OK) {
			sure_order_add_contact_info_lin.setVisibility(View.GONE);
			sure_order_contact_info_lin.setVisibility(View.VISIBLE);
			sure_order_contact_name.setText(data.getStringExtra("name"));
			sure_order_contact_phone.setText(data.getStringExtra("phone"));
			sure_order_contact_address.setText(data.getStringExtra("address"));
			sure_order_contact_street.setText(data.getStringExtra("street"));
			
			//缓存联系人
			Map<String, Object> m=new HashMap<>();
			m.put("contactname", data.getStringExtra("name"));
			m.put("contactphone", data.getStringExtra("phone"));
			m.put("contactaddress", data.getStringExtra("address"));
			m.put("contactstreet", data.getStringExtra("street"));
			MyDataUtils.putData(getApplicationContext(), "contactinfo", m);
		}
	}
	
	private void loadDataM() {
		Map<String, String> map=new HashMap<>();
		map.put("uid", MyDataUtils.getData(this, "userinfo", "uid", String.class).toString());
		map.put("api", "user_discount");
		DVolley.post(getActivity(), map, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				CouponResult couponResult = request.formatResult(response, CouponResult.class);
				if (couponResult.getS()==0) {
					ArrayList<Coupon> couponList = couponResult.data;
					//优惠卷数据
					ArrayList<Coupon> arrayList=new ArrayList<>();
					if (couponList!=null) {
						LogUtils.d("自己的优惠卷="+couponList.toString());
						// Keeps coupons whose is_y is not "2", whose end date is not past, whose
						// mid matches this store, and whose full threshold is at most sum. With
						// sum 109, coupons with full 50 and 100 both pass and one with full 150
						// does not.
						for (Coupon coupon:couponList){
							//优惠卷未使用、未过期、属于当前店铺，且满减条件不超过总价
							if ((!coupon.is_y.equals("2")) && (Utils.dateToMillisond(coupon.end_date)>=Utils.getMillisond())
									&& coupon.mid.equals(proDetails.mid)
									&& Double.parseDouble(coupon.full)<=Double.parseDouble(sum)) {
								arrayList.add(coupon);
							}
						}
						// Picks the coupon with the highest threshold, and with >= a later tie
						// wins. In the example above, the coupon with full 100 is chosen.
						if (arrayList.size()>0) {
							double max=0;
							for (Coupon coupon:arrayList){
								if (Double.parseDouble(coupon.full)>=max) {
									max=Double.parseDouble(coupon.full);
									canCoupon=coupon;
								}
							}
						}
						// When data is null neither branch runs, so the dialog stays up and the
						// totals stay empty.
						if (canCoupon!=null) {
							dialog.dismiss();
							sure_order_privilege.setText("满"+canCoupon.full+"减"+canCoupon.money+"元");//优惠券
							// The shown total is sum minus the coupon's money.
							String sumPrice=Utils.subtract(sum, canCoupon.money);
							sure_order_price_sum.setText(sumPrice);
							sure_order_sum_price_buttom.setText(sumPrice);
						}else{
							dialog.dismiss();
							sure_order_price_sum.setText(sum);
							sure_order_sum_price_buttom.setText(sum);
						}
					}
				}else{
					dialog.dismiss();
					MyToast.showToast(getActivity(), couponResult.e);
				}
			}}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				dialog.dismiss();
				MyToast.showToast(getActivity(), "请检查网络连接或稍后再试");
			}
		});
	}

	@Override
	public void payOk() {
		// Reports the completed payment to the server.
		payment();
	}
	//付款
	private void payment(){
		Map<String, String> map=new HashMap<>();
		map.put("api", "payment");
		map.put("arr[]", payOrder);
		DVolley.post(this, map, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {
					JSONObject obj=new JSONObject(response);
					int s=obj.getInt("s");
					if (s==0) {
						MyToast.showToast(SureOrderActivity.this, "付款成功");
						// The screen closes only when s is 0; otherwise the server's e message is
						// shown.
						finish();
					}else{
						MyToast.showToast(SureOrderActivity.this, obj.getString("e"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				MyToast.showToast(SureOrderActivity.this, "请检查网络连接或稍后再试");
			}
		});
	}

	@Override
	public void payFail(String code, String msg) {
		// The button still reads "立即支付", so the user can tap it to try payment again.
		LogUtils.d("pay失败code="+code+"msg="+msg);
		MyToast.showToast(getActivity(), "支付失败");
	}
}

/*
 * Shows one merchant's shop page: a profile header, a follow toggle, a coupon summary row and a
 * two-column pull-to-refresh grid of that merchant's products. initView reads the launch extras
 * into p, wires the views, then calls userinfo and starts the first grid load through the
 * pull-down refresh path. Every request goes through DVolley.post with an "api" key, and each
 * response updates views, and sometimes p.shop_name, which later click handlers read. Grid paging
 * state lives in adapterProduct: the refresh callbacks move its page before loadData reads it.
 */
package com.wellatro.lanmall.activity;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.wellatro.lanmall.DVolley;
import com.wellatro.lanmall.JApplication;
import com.wellatro.lanmall.R;
import com.wellatro.lanmall.adapter.AdapterProduct;
import com.wellatro.lanmall.pulltorefresh.PullToRefreshBase;
import com.wellatro.lanmall.pulltorefresh.PullToRefreshGridView;
import com.wellatro.lanmall.result.Coupon;
import com.wellatro.lanmall.result.CouponResult;
import com.wellatro.lanmall.result.ProDetails;
import com.wellatro.lanmall.result.ProductResult;
import com.wellatro.lanmall.util.JBundle;
import com.wellatro.lanmall.util.MyDataUtils;
import com.wellatro.lanmall.util.MyToast;
import com.wellatro.lanmall.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listens to its own pull-to-refresh grid, so both pull directions end up in loadData.
 */
public class ShopDetailsActivity extends ActivityBase implements
		PullToRefreshBase.OnRefreshListener<GridView>  {
	@ViewInject(R.id.pulltorefresh_product)
	private PullToRefreshGridView pullToRefreshGridView;
	@ViewInject(R.id.attention_shop)
	private TextView attention_shop;
	@ViewInject(R.id.shop_details_dynamic)
	private TextView dyn;
	@ViewInject(R.id.shop_details_contact)
	private TextView contact;
	@ViewInject(R.id.shop_details_privilege_tv)
	private TextView shop_details_privilege_tv;
	@ViewInject(R.id.shop_details_privilege_lin)
	private LinearLayout shop_details_privilege_lin;
	/**
	 * Not injected; it is taken from pullToRefreshGridView once that field has been injected.
	 */
	private GridView gridView;
	@ViewInject(R.id.shop_details_name)
	private TextView name;
	@ViewInject(R.id.shop_details_img)
	private ImageView img;
	@ViewInject(R.id.shop_details_call)
	private ImageView call;
	/**
	 * Filled by the user_info response and read only when the call icon is tapped, so it stays
	 * null until that response arrives.
	 */
	private String callNum;
	@ViewInject(R.id.shop_details_star)
	private RatingBar starRating;
	private AdapterProduct adapterProduct;
	/**
	 * 1 means the launcher passed only a merchant id; any other value expects a serialized
	 * ProDetails and a prebuilt coupon string.
	 */
	private int type;
	/**
	 * Holds the merchant id and shop name that every request and click handler here reads.
	 */
	private ProDetails p;
	@Override
	public void initView() {
		setContentView(R.layout.activity_shop_details);
		ViewUtils.inject(getActivity());
		type = getIntent().getIntExtra("type", 0);
		if (type==1)
		{
			p=new ProDetails();
			// Only mid is known in this branch; the title and shop name are filled in later by
			// userinfo.
			p.mid=getString("mid");
		}else {
			p= (ProDetails) getSerializable("pro");
			// The caller supplies the coupon text ready-made here, and the row is made visible
			// only when that text is non-empty.
			if (!getString("stringBuilder").equals(""))
			{
				shop_details_privilege_lin.setVisibility(View.VISIBLE);
			}
			shop_details_privilege_tv.setText(getString("stringBuilder"));
			// Sets the title from the passed shop name at once; userinfo overwrites it with the
			// server value.
			TitleView().setTitle(p.shop_name)
			.isBack(true).isShopCar(true);
		}
		TitleView().getImagebutton_title_right_layout()
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						startActivity(ShopCar2Activity.class);
					}
				});
		// Must run after p is assigned, because the request reads p.mid.
		userinfo();
		 pullToRefreshGridView.setPullLoadEnabled(true);
	        pullToRefreshGridView.setOnRefreshListener(this);
	        pullToRefreshGridView.setPullRefreshEnabled(true);
	        gridView = pullToRefreshGridView.getRefreshableView();
	        gridView.setBackgroundResource(android.R.color.transparent);
	        gridView.setCacheColorHint(android.R.color.transparent);
	        // 5 dp of padding on the left and right, none on the top and bottom.
	        gridView.setPadding(Utils.dip2px(getActivity(), 5), 0,Utils.dip2px(getActivity(), 5), 0);
	        adapterProduct = new AdapterProduct(this);
	        gridView.setSelector(android.R.color.transparent);
	        gridView.setVerticalFadingEdgeEnabled(false);
	        gridView.setVerticalScrollBarEnabled(false);
	        gridView.setAdapter(adapterProduct);
	        gridView.setNumColumns(2);
	        gridView.setHorizontalSpacing(20);
	        adapterProduct.setItemWidth(getScreenWidth());
	        // Starts the first page load; the adapter has to be attached before this, since
	        // loadData reads paging values from it.
	        pullToRefreshGridView.doPullRefreshing(true, 0);
	        attention_shop.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					toShowPhoneDialog();
				}
			});
	        dyn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					startActivity(ShopDynamicActivity.class,new JBundle().putString("userId", p.mid).get());
				}
			});
	        contact.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// In the type 1 case shop_name is null until the user_info response has set
					// it.
					startActivity(ChatActivity.class, new JBundle().putString("userId", p.mid).putString("name", p.shop_name).get());
				}
			});
	        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Opens the product that the adapter holds at the tapped position.
					startActivity(ProductDetailsActivity.class,new JBundle().putString("id", adapterProduct.getItem(position).id).get());	
				}
			});
	}
	/** 关注/取消关注店铺的dialog */
	public void toShowPhoneDialog() {
		View view = getLayoutInflater().inflate(R.layout.dialog_cat, null);
		final Dialog dialog = new Dialog(this, R.style.tramsparamentwindow);
		TextView text=(TextView) view.findViewById(R.id.dialog_cat_title);
		text.setText("关注小店，您可以接受\n到小店的最新动态哦~");
		TextView tvbtv = (TextView) view.findViewById(R.id.dialog_cat_tv);
		// Otherwise the button keeps the text from its layout.
		if (attention_shop.getText().toString().equals("取消关注")) {
			tvbtv.setText("取消关注");
		}
		tvbtv.setVisibility(View.VISIBLE);
		tvbtv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (attention_shop.getText().toString().equals("关注店铺")) {
					attentionShop("attention");
				}else {
					attentionShop("cancel_attention");

				}
				dialog.dismiss();

			}
		});
		dialog.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		Window dialogWindow = dialog.getWindow();
		dialogWindow.getAttributes();
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}
	/**
	 * Posts a follow or unfollow request with bid set to the merchant id and gid set to the stored
	 * user uid; api is read inside the listener, so it must stay effectively final.
	 */
	protected void attentionShop(String api) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("api", api);
		map.put("bid", p.mid);
		map.put("gid", MyDataUtils.getData(getActivity(),"userinfo","uid", String.class).toString());
		//请求数据
		DVolley.post(getActivity(), map, new Response.Listener<String>() {
			@Override
			public void onResponse(String s) {
				try {
					JSONObject jsonObject = new JSONObject(s);
					// "s" equal to "0" marks success; any other value shows the server message
					// from "e".
					if (jsonObject.getString("s").equals("0"))
					{
						// The label flips only after the server accepts the change, so a failed
						// request leaves the toggle as it was.
						if (api.equals("attention")) {
							attention_shop.setText("取消关注");
							MyToast.showToast(getActivity(), "关注成功");
						}else {
							attention_shop.setText("关注店铺");
							MyToast.showToast(getActivity(), "操作成功");
						}
					}else {
						MyToast.showToast(getActivity(),jsonObject.getString("e"));
					}
					
				} catch (JSONException e) {
					// A malformed response is only logged, and the label stays unchanged.
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			// Network errors are ignored, with no message and no label change.
			@Override
			public void onErrorResponse(VolleyError volleyError) {
			}
		});
	}
	private void loadData() {
		Map<String, String> map = new HashMap<String, String>();
		// Page index and size come from the adapter, so pullDown or pullUp must run before this
		// call.
		map.put("pageIndex", adapterProduct.getPageIndex());
		map.put("displayNumber", adapterProduct.getDisplayNumber());
		map.put("api", "merchant_commodity_list");
		map.put("keyword", "");
		map.put("mid", p.mid);
		DVolley.post(getActivity(), map, new Response.Listener<String>() {
			@Override
			public void onResponse(String arg0) {
				ProductResult products =  getActivity().request.formatResult(arg0,ProductResult.class);
				// A non-zero status leaves the rows unchanged and undoes a page advance, as a
				// network error does.
				if (products.getS()==0) {
					LogUtils.d("商家商品列表="+arg0);
					adapterProduct.setObjs(products.data);
					adapterProduct.setTotal(products.total);
				}else {
					adapterProduct.pullUpFail();
				}
				// Both indicators are completed because this method does not record which pull
				// direction started it.
				pullToRefreshGridView.onPullUpRefreshComplete();
				pullToRefreshGridView.onPullDownRefreshComplete();
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError arg0) {
				adapterProduct.pullUpFail();
				pullToRefreshGridView.onPullUpRefreshComplete();
				pullToRefreshGridView.onPullDownRefreshComplete();
			}
		});
	}
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
		// Lets the adapter reset its paging before the request is sent.
		adapterProduct.pullDown();
		loadData();
	}
	@Override
	public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
		// pullUp returning false means no further page: a toast is shown and the indicator is
		// stopped without any request.
		if(adapterProduct.pullUp()){
			loadData();
		}else{
			showToast("已经是最后一页了");
			pullToRefreshGridView.onPullUpRefreshComplete();
		}
	}
	/**
	 * Loads the merchant profile: uid is the merchant and uuid is the current user, so the
	 * response can report whether this user already follows the shop.
	 */
	private void userinfo() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("uid", p.mid);
		map.put("uuid", MyDataUtils.getData(getActivity(),"userinfo","uid", String.class).toString());
		map.put("api", "user_info");
		DVolley.post(getActivity(), map, new Response.Listener<String>() {
					@Override
					public void onResponse(String s) {
						LogUtils.d("商家详情="+s);
						try {
							JSONObject jsonObject = new JSONObject(s);
							JSONObject data = jsonObject.getJSONObject("data");
							String nickname = data.getString("nickname");
							String is_p=data.getString("is_p");
							callNum=data.getString("phone_num");
							String s_phone=data.getString("s_phone");
							// An is_p of "2" hides the call icon. An is_p of "1" with a non-empty
							// s_phone dials s_phone instead of phone_num; for example, with
							// phone_num "111" and s_phone "222", the call uses "222".
							if (is_p.equals("2"))
							{
								call.setVisibility(View.GONE);
							}
							if (is_p.equals("1")&&!s_phone.equals("")) {
								callNum=s_phone;
							}
							call.setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("tel:"+callNum));  
									startActivity(intent); 
								}
							});
								// The score is halved for the rating bar, so a total_score of "8"
								// shows 4 stars.
								float startNum=Float.parseFloat(data.getString("total_score"));
								starRating.setRating(startNum/2);
							name.setText(nickname);
							final String shopName=data.getString("shop_name");
							p.shop_name=shopName;
							// Sets the title from the server's shop name, replacing any title set
							// in initView.
							TitleView().setTitle(shopName)
							.isBack(true).isShopCar(true);
							// Only a value of "1" changes the label; otherwise the layout text
							// stays.
							if(data.getString("is_attention").equals("1")){
								attention_shop.setText("取消关注");
							}
							// The header image is loaded only when s_header is non-empty, with the
							// path joined onto JApplication.PHOTO_PAHT.
							if (!data.getString("s_header").equals("")) {
								JApplication.load(JApplication.PHOTO_PAHT+data.getString("s_header"), img);
							}
							shop_details_privilege_lin.setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									startActivity(OnlyListViewActivity.class, new JBundle().putString("type","小店优惠卷").putString("mid", p.mid).putString("shop_name", shopName).get());
								}
							});
							// When type is 0 the coupon text already came from the caller, so only
							// type 1 fetches coupons here.
							if (type==0)
							{
							}else {
								Map<String, String> map = new HashMap<String, String>();
								map.put("mid", data.getString("uid"));
								map.put("api", "merchant_discount_list");
								// Requests only the first 10 coupons, so any beyond those are not
								// summarised.
								map.put("pageIndex", "1");
								map.put("displayNumber", "10");
								DVolley.post(getActivity(), map, new Response.Listener<String>() {
									@Override
									public void onResponse(String arg0) {
										CouponResult result = request.formatResult(arg0,
														CouponResult.class);
										if (result.getS() == 0) {
											// Each coupon appends its full and money values
											// between the two fixed characters, followed by a
											// comma, so two coupons (100/10 and 200/30) give the
											// prefix plus "满100减10,满200减30," with a trailing
											// comma.
											StringBuilder stringBuilder=new StringBuilder("");
											ArrayList<Coupon> list = result.data;
											// An empty list leaves the row's visibility and text
											// as they were.
											if (list.size()!=0) {

												shop_details_privilege_lin.setVisibility(View.VISIBLE);
												stringBuilder.append("小店优惠卷：");
												for (Coupon coupon : list) {
													stringBuilder.append("满"+coupon.full+"减"+coupon.money+",");
													
												}
												shop_details_privilege_tv.setText(stringBuilder);
											}
										} 
									}
								}, new Response.ErrorListener() {
									@Override
									public void onErrorResponse(VolleyError arg0) {
									}
								});
							}
						} catch (JSONException e) {
							// A JSON failure partway through keeps whatever views were already
							// updated, and the coupon request is not sent.
							e.printStackTrace();
						}
					}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
			}
		});
	}
}

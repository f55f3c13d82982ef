/*
 * Shows one user's or shop's profile header, with a follow button and a pull-to-refresh list of
 * that user's posts, keyed by the "userId" extra. initView injects the views and first posts
 * user_info. That reply fills the header, decides which buttons appear, builds the adapter and
 * starts a pull-down refresh. Pull-down and pull-up then go through loadData, which posts
 * my_friend_circle with paging values kept by the adapter. The label text in tv is shared state:
 * the click handler reads it to pick an action, and attentionShop and the user_info reply rewrite
 * it.
 */
package com.wellatro.lanmall.activity;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.wellatro.lanmall.DVolley;
import com.wellatro.lanmall.JApplication;
import com.wellatro.lanmall.R;
import com.wellatro.lanmall.adapter.AdapterHeDynamic;
import com.wellatro.lanmall.pulltorefresh.PullToRefreshBase;
import com.wellatro.lanmall.pulltorefresh.PullToRefreshListView;
import com.wellatro.lanmall.result.ProDetailsListResult;
import com.wellatro.lanmall.util.JBundle;
import com.wellatro.lanmall.util.MyDataUtils;
import com.wellatro.lanmall.util.MyToast;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ShopDynamicActivity extends ActivityBase implements
		PullToRefreshBase.OnRefreshListener<ListView> {

	@ViewInject(R.id.pulltorefresh_product)
	private PullToRefreshListView pullToRefreshListView;
	/**
	 * Inner list of the pull-to-refresh view; it gets the adapter only once user_info answers.
	 */
	private ListView listview;
	/**
	 * Stays null until the user_info reply creates it, so refresh handlers that touch it depend on
	 * that reply having arrived.
	 */
	private AdapterHeDynamic adapterHeDynamic;
	
	@ViewInject(R.id.shop_dynamic_back_shop)
	private TextView tv;//关注按钮
	@ViewInject(R.id.shop_dynamic_img)
	private ImageView img;//头像
	@ViewInject(R.id.shop_dynamic_name)
	private TextView name;//名字
	@ViewInject(R.id.shop_dynamic_sex)
	private ImageView sex;//性别图片
	@ViewInject(R.id.shop_dynamic_back_layout)//返回按钮
	private FrameLayout back;
	@ViewInject(R.id.shop_details_call) //电话
	private ImageView call;
	/**
	 * Set in the user_info reply and read only when the call button is tapped, so the number
	 * dialed comes from the latest reply.
	 */
	private String callNum;
	@ViewInject(R.id.shop_dynamic_chat)
	private TextView chat;
	/**
	 * Display name and avatar path chosen in the user_info reply and handed to the adapter's
	 * constructor.
	 */
	private String nameStr="",header="";
	
	@Override
	public void initView() {
		setContentView(R.layout.activity_shop_dynamic);
		ViewUtils.inject(getActivity());
		// This only sends the request, so the list setup below runs before any reply, and the
		// adapter is attached later inside that reply.
		loaddata();
		pullToRefreshListView.setPullLoadEnabled(true);
		pullToRefreshListView.setOnRefreshListener(this);
		pullToRefreshListView.setPullRefreshEnabled(true);
		listview = pullToRefreshListView.getRefreshableView();
		listview.setBackgroundResource(android.R.color.transparent);
		listview.setCacheColorHint(android.R.color.transparent);
		listview.setSelector(android.R.color.transparent);
		listview.setVerticalFadingEdgeEnabled(false);
		listview.setVerticalScrollBarEnabled(false);
		listview.setDividerHeight(1);

	
		tv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The label picks the action: "关注TA" follows and "取消关注" unfollows. Any other label
				// either opens the shop details (type 3) or closes this screen.
				if(tv.getText().toString().equals("关注TA"))
				attentionShop("attention");
				else if(tv.getText().toString().equals("取消关注")){
					attentionShop("cancel_attention");
				}else{
				    // For type 3 the shop details page opens with type 1 and this user's id as
				    // "mid"; otherwise the screen just closes.
				    if(getInt("type")	==3)
				    	startActivity(ShopDetailsActivity.class,new JBundle().putInt("type", 1).putString("mid", getString("userId")).get());
				    else
					finish();
				}
					
			}
		});

		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
                finish();
			}
		});

	}

	/**
	 * Posts a follow or unfollow ("attention" or "cancel_attention") between the viewed user as
	 * "bid" and the stored signed-in uid as "gid".
	 */
	protected void attentionShop(final String api) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("api", api);
		map.put("bid", getString("userId"));
		map.put("gid", MyDataUtils
				.getData(getActivity(), "userinfo", "uid", String.class)
				.toString());
		DVolley.post(getActivity(), map, new Response.Listener<String>() {

			@Override
			public void onResponse(String arg0) {
				try {
					JSONObject json = new JSONObject(arg0);
					// "s" equal to "0" means success, and only then is the label flipped so the
					// next tap does the opposite. On failure the server's "e" text is shown and
					// the label stays as it was.
					if (json.getString("s").equals("0")) {
						if (api.equals("attention")) {
							tv.setText("取消关注");
							MyToast.showToast(getActivity(), "关注成功");
						} else {
							tv.setText("关注TA");
							MyToast.showToast(getActivity(), "取消成功");
						}

					} else
						MyToast.showToast(getActivity(), json.getString("e"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError arg0) {

			}
		});

	}

	/**
	 * Fetches one page of posts, reading the page index and page size from the adapter, which
	 * pullDown or pullUp move before this runs.
	 */
	private void loadData() {

		Map<String, String> map = new HashMap<String, String>();
		map.put("pageIndex", adapterHeDynamic.getPageIndex());
		map.put("displayNumber", adapterHeDynamic.getDisplayNumber());
		map.put("api", "my_friend_circle");
		map.put("uid", getString("userId"));

		DVolley.post(getActivity(), map, new Response.Listener<String>() {

			@Override
			public void onResponse(String arg0) {
				ProDetailsListResult json = request.formatResult(arg0,
						ProDetailsListResult.class);
				// On success the page and the total go into the adapter; any other status calls
				// pullUpFail on it.
				if (json.getS() == 0) {
						adapterHeDynamic.setObjs(json.data);
						adapterHeDynamic.setTotal(json.total);
				} else {
						adapterHeDynamic.pullUpFail();
				}
				// Both indicators are closed on every outcome, because the same request serves
				// both pull-down and pull-up.
				pullToRefreshListView.onPullUpRefreshComplete();
				pullToRefreshListView.onPullDownRefreshComplete();

			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError arg0) {
				adapterHeDynamic.pullUpFail();
				pullToRefreshListView.onPullUpRefreshComplete();
				pullToRefreshListView.onPullDownRefreshComplete();
			}
		});

	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// The list exists only once user_info has answered.
		if (adapterHeDynamic == null) { pullToRefreshListView.onPullDownRefreshComplete(); return; }
		adapterHeDynamic.pullDown();
		loadData();

	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

		// pullUp reports whether another page may be loaded. When it refuses, a "last page" toast
		// shows and only the pull-up indicator is closed.
		if (adapterHeDynamic.pullUp())
			loadData();
		else {
			showToast("已经是最后一页了");
			pullToRefreshListView.onPullUpRefreshComplete();
		}

	}

	/**
	 * Loads the viewed user's profile, sending the signed-in uid as "uuid". It is separate from
	 * loadData despite the similar name.
	 */
	private void loaddata() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("uid", getString("userId"));
		map.put("uuid",
				""
						+ MyDataUtils.getData(getActivity(), "userinfo", "uid",
								String.class));
		map.put("api", "user_info");
		DVolley.post(getActivity(), map, new Response.Listener<String>() {

			@Override
			public void onResponse(String arg0) {
				LogUtils.d("他的详情=" + arg0);
				try {
					JSONObject json = new JSONObject(arg0);
					final JSONObject jsonObject = json.getJSONObject("data");
					final String sexStr = jsonObject.getString("sex");
					// Only when the intent's "type" is 1 does the label become follow or unfollow,
					// based on "is_attention", and the chat button appear.
					if (getIntent().getIntExtra("type", 0) == 1) {
						if (jsonObject.getString("is_attention").equals("1")) {
							tv.setText("取消关注");
						} else {
							tv.setText("关注TA");
						}
						
						chat.setVisibility(View.VISIBLE);
					
						chat.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								// 进入聊天页面
								try {
									// Chat opens with this user's id and the nickname taken from
									// the captured jsonObject at tap time.
									startActivity(ChatActivity.class,
											new JBundle()
													.putString(
															"userId",
															getString("userId"))
													.putString(
															"name",
															jsonObject
																	.getString("nickname"))
													.get());
								} catch (JSONException e1) {
									e1.printStackTrace();
								}
							}
						});
						
					}
					
                      // The call button is offered only while the label still reads "TA的店铺". The
                      // type-1 branch above has already replaced that label, so follow mode never
                      // shows a call button.
                      if(tv.getText().toString().equals("TA的店铺")){
                    	  String is_p  = jsonObject.getString("is_p");
                    	  callNum  = jsonObject.getString("phone_num");
                    	  String s_phone = jsonObject.getString("s_phone");
                    	  // is_p "2" hides the call button, and is_p "1" with a non-empty s_phone
                    	  // dials s_phone instead of phone_num. For example, is_p "1", phone_num A
                    	  // and s_phone B dials B, while is_p "0" dials A.
                    	  if(is_p.equals("2"))
                    		   call.setVisibility(View.GONE);
                    	              else call.setVisibility(View.VISIBLE);
                    	  if(is_p.equals("1")&&!s_phone.equals(""))
                    		  callNum = s_phone;
                    	  
                    	  call.setOnClickListener(new View.OnClickListener() {
  						
  							@Override
  							public void onClick(View arg0) {
  								 Intent intent = new Intent(
  					                        Intent.ACTION_VIEW, Uri.parse("tel:"
  					                                + callNum));
  					                startActivity(intent);
  							}
  						});
                      }else{
                    	  
                    	  call.setVisibility(View.GONE);
                      }
					// Any sex value other than "1" shows the woman icon.
					if (sexStr.equals("1"))
						sex.setImageResource(R.drawable.icon_man);
					else
						sex.setImageResource(R.drawable.icon_woman);
                    // cs "2" shows the shop name and shop avatar; any other value uses the
                    // nickname and the personal avatar. An empty path leaves the image view
                    // unchanged.
                    if(jsonObject.getString("cs").equals("2")){
                        nameStr = jsonObject.getString("shop_name");
                        header =jsonObject.getString("s_header");
                        if(!header.equals(""))			JApplication.load(JApplication.PHOTO_PAHT + header,
    						img);
                    }else{
                        nameStr = jsonObject.getString("nickname");
                        header =jsonObject.getString("header");
                        if(!header.equals(""))			JApplication.load(JApplication.PHOTO_PAHT + header,
    						img);
                    }
                    name.setText(nameStr+"的动态");
					// The adapter is made only here, once the name and avatar are known. The
					// programmatic pull-down that follows leads to onPullDownToRefresh and the
					// first page.
					adapterHeDynamic = new AdapterHeDynamic(getActivity(),nameStr,header);
				    listview.setAdapter(adapterHeDynamic);
				    pullToRefreshListView.doPullRefreshing(true, 0);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError arg0) {
				MyToast.showToast(getActivity(), "请检查网络连接或稍后再试");
			}
		});

	}
}

/*
 * Shows one tab of the user's order list, where the "index" argument is sent as the "state" of a
 * "my_indent" request. A pull-down refresh, each onResume and the page becoming visible all call
 * loadData. Its response replaces the adapter's rows and toggles the empty placeholder. Both the
 * success and the error path end the pull indicator. Tapping a row opens OrderInfoActivity with
 * that order and an action label picked by the same index. initView must run first, because
 * loadData and the click listener use the views, adapter and activity it sets up.
 */
package com.wellatro.lanmall.fragment;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.wellatro.lanmall.DVolley;
import com.wellatro.lanmall.R;
import com.wellatro.lanmall.activity.MyOrderActivity;
import com.wellatro.lanmall.activity.OrderInfoActivity;
import com.wellatro.lanmall.adapter.AdapterOrder;
import com.wellatro.lanmall.pulltorefresh.PullToRefreshBase;
import com.wellatro.lanmall.pulltorefresh.PullToRefreshListView;
import com.wellatro.lanmall.result.OrderProduct;
import com.wellatro.lanmall.result.OrderProductResult;
import com.wellatro.lanmall.util.JBundle;
import com.wellatro.lanmall.util.MyDataUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MyOrderFragment extends FragmentBase implements PullToRefreshBase.OnRefreshListener<ListView> {
	@ViewInject(R.id.refresh)
	private PullToRefreshListView pullToRefreshListView;
	@ViewInject(R.id.zanwu)
	private FrameLayout zanwu;//暂无数据
	private ListView listview;
	private AdapterOrder adapterOrder;
	/**
	 * Overwritten from the arguments in initView; values 1 to 4 pick both the requested order
	 * state and the action label passed on a tap.
	 */
	private int index = 1;
	/**
	 * Parses responses through its request object, so this fragment only works when hosted by
	 * MyOrderActivity; the cast in initView throws otherwise.
	 */
	private MyOrderActivity act;
	
	@Override
	public void initView() {
		setContentView(R.layout.only_listview);
		ViewUtils.inject(this, contentView);
		act=(MyOrderActivity)getActivity();
		Bundle bundle=getArguments();
		// A missing "index" key yields 0, which matches no branch in the click listener, so taps
		// then open nothing.
		index=bundle.getInt("index");
		LogUtils.d("init------------"+index);
		// Only pull-down is live; onPullUpToRefresh is left empty.
		pullToRefreshListView.setPullLoadEnabled(false);//禁止上拉
		pullToRefreshListView.setOnRefreshListener(this);
		pullToRefreshListView.setPullRefreshEnabled(true);//是否允许下拉
		listview=pullToRefreshListView.getRefreshableView();//拿到listview
		listview.setDivider(new ColorDrawable(getResources().getColor(R.color.bg_gray)));//灰色分割线
		listview.setBackgroundResource(android.R.color.transparent);
		listview.setCacheColorHint(android.R.color.transparent);
		listview.setSelector(android.R.color.transparent);
		adapterOrder=new AdapterOrder(act);
		listview.setVerticalFadingEdgeEnabled(false);
		listview.setVerticalScrollBarEnabled(false);
		listview.setAdapter(adapterOrder);
		listview.setDividerHeight(20);
		// Puts the list into its refreshing state as soon as the page is built; onResume repeats
		// the same call.
		pullToRefreshListView.doPullRefreshing(true, 0);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The label depends on the tab: 1 means pay now, 2 sends an empty label, 3 means
				// confirm receipt and 4 means review now.
				if(index==1){
					startActivity(OrderInfoActivity.class, new JBundle().putSerializable("orderProduct", adapterOrder.getItem(position)).putString("type", "立即付款").get());
				}else if(index==2){
					startActivity(OrderInfoActivity.class, new JBundle().putSerializable("orderProduct", adapterOrder.getItem(position)).putString("type", "").get());
				}else if(index==3){
					startActivity(OrderInfoActivity.class, new JBundle().putSerializable("orderProduct", adapterOrder.getItem(position)).putString("type", "确认收货").get());
				}else if(index==4){
					startActivity(OrderInfoActivity.class, new JBundle().putSerializable("orderProduct", adapterOrder.getItem(position)).putString("type", "立即评价").get());
				}
			}
		});
	}
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// A pager can call this before the fragment is attached; without the activity check,
		// loadData would run with a null context.
		if(isVisibleToUser && getActivity() != null){
			LogUtils.d("可见"+index);
			loadData();
		}
	}
	
	private void  loadData(){
		Map<String,String> map=new HashMap<String,String>();
		// The tab number goes as text, so index 3 sends state "3".
		map.put("state", index+"");
		map.put("api", "my_indent");
		// Appending "" turns a null stored uid into the text "null" rather than throwing.
		map.put("uid", MyDataUtils.getData(getActivity(), "userinfo", "uid", String.class)+"");
		DVolley.post(getActivity(), map, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				LogUtils.d(""+response.toString());
				OrderProductResult result=act.request.formatResult(response, OrderProductResult.class);
				// Only status 0 updates the list. Any other status leaves the list and the empty
				// view unchanged but still completes the pull indicator.
				if(result.getS()==0){
					// The adapter gets the list even when it is empty, while the placeholder shows
					// only for zero rows.
					ArrayList<OrderProduct> list=result.data;
					if(list.size()<=0){
						zanwu.setVisibility(View.VISIBLE);
					}else{
						zanwu.setVisibility(View.GONE);
					}
					adapterOrder.setObjs(list);
				}
				// Reached for every parsed status, so the indicator never stays spinning after a
				// reply.
				pullToRefreshListView.onPullDownRefreshComplete();
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// On a network error the adapter is told the load failed; the rows and the
				// placeholder are left as they were.
				adapterOrder.pullUpFail();
				pullToRefreshListView.onPullDownRefreshComplete();
			}
		});
	};

	//下拉刷新
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// The adapter is told a pull-down began before the new request is sent.
		adapterOrder.pullDown();
		loadData();
	}

  //已经没用
	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
	
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Coming back from OrderInfoActivity, or any other resume, shows the refreshing state
		// again.
		pullToRefreshListView.doPullRefreshing(true, 0);
		LogUtils.d("res------------"+index);
	}
}

/*
 * Lists the merchant's withdrawal records in a pull-to-refresh list, with a header that shows the
 * total taken from the "cash_money" intent extra. Each pull first moves AdapterExtract's paging
 * state (pullDown or pullUp). applyRcord then posts "merchant_cash_list" with the adapter's page
 * index and page size, and hands the returned rows and total back to the adapter. The adapter owns
 * the paging state, so every request depends on it having been updated first.
 */
package com.wellatro.lanmall.activity;

import android.graphics.drawable.ColorDrawable;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.wellatro.lanmall.DVolley;
import com.wellatro.lanmall.R;
import com.wellatro.lanmall.adapter.AdapterExtract;
import com.wellatro.lanmall.pulltorefresh.PullToRefreshBase;
import com.wellatro.lanmall.pulltorefresh.PullToRefreshListView;
import com.wellatro.lanmall.result.Product;
import com.wellatro.lanmall.result.ProductResult;
import com.wellatro.lanmall.util.MyDataUtils;
import com.wellatro.lanmall.util.MyToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 已提现金额
 * */
public class AlreadyWithdrawActivity extends ActivityBase implements PullToRefreshBase.OnRefreshListener<ListView> {

	private ListView listView;
	private AdapterExtract adapterExtract;
	private PullToRefreshListView pullToRefreshListView;
	@ViewInject(R.id.top_flower_top_tv)
	private TextView top_flower_top_tv;	//顶部显示已提现金额的文本
	
	@Override
	public void initView() {
		setContentView(R.layout.activity_already_withdraw);
		ViewUtils.inject(this);
		
		TitleView().isBack(true).setTitle("已提现金额");
		top_flower_top_tv.setText("亲，您已提现金额为 " + getString("cash_money"));
		pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.pulltorefresh_product);
		
		pullToRefreshListView.setOnRefreshListener(this);
		// Both directions are enabled: pulling down reloads from the start and pulling up asks for
		// the next page.
		pullToRefreshListView.setPullLoadEnabled(true);
		pullToRefreshListView.setPullRefreshEnabled(true);
		
		listView = pullToRefreshListView.getRefreshableView();
		listView.setDivider(new ColorDrawable(getResources().getColor(R.color.bg_gray)));
		listView.setBackgroundResource(android.R.color.transparent);
		listView.setCacheColorHint(android.R.color.transparent);
		listView.setSelector(android.R.color.transparent);
		listView.setVerticalFadingEdgeEnabled(false);
		listView.setVerticalScrollBarEnabled(false);
		
		
		adapterExtract = new AdapterExtract(this);
		listView.setAdapter(adapterExtract);
		listView.setDividerHeight(1);
		// Starts a pull-down refresh as soon as the screen opens, so the first page is fetched
		// without any gesture.
		pullToRefreshListView.doPullRefreshing(true, 0);
		
	}

	/**
	 * The merchant id is the uid saved under "userinfo". The page values are read at call time, so
	 * pullDown or pullUp must already have run.
	 */
	protected void applyRcord(){
		Map<String, String> map = new HashMap<String, String>();
		map.put("api","merchant_cash_list");
		map.put("mid", MyDataUtils.getData(getActivity(), "userinfo", "uid", String.class) + "");	//商户ID
		map.put("pageIndex", adapterExtract.getPageIndex());	//页码
		map.put("displayNumber", adapterExtract.getDisplayNumber());// 每页显示多少条
		
		DVolley.post(getActivity(), map, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				
				ProductResult result = request.formatResult(response, ProductResult.class);
				
				// Only s == 0 with non-null data updates the adapter. Any other status undoes a
				// pull-up's page step, as a failure does; both stop the indicators.
				if(result.getS() == 0){
					ArrayList<Product> products = result.data;
					if(products != null){
						adapterExtract.setObjs(products);
						adapterExtract.setTotal(result.total);
						pullToRefreshListView.onPullUpRefreshComplete();
						pullToRefreshListView.onPullDownRefreshComplete();
					}
				}else{
					MyToast.showToast(getActivity(), result.e);
					adapterExtract.pullUpFail();
					pullToRefreshListView.onPullUpRefreshComplete();
					pullToRefreshListView.onPullDownRefreshComplete();
				}
				
			}
			
		}, new Response.ErrorListener() {
			
			@Override
			public void onErrorResponse(VolleyError error) {
				MyToast.showToast(getActivity(), "获取失败");
				adapterExtract.pullUpFail();
				pullToRefreshListView.onPullUpRefreshComplete();
				pullToRefreshListView.onPullDownRefreshComplete();
			}
		});
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// pullDown resets paging before the request. The indicator is stopped right after the
		// request is sent, not when the response comes back, and the response callbacks stop it
		// again.
		adapterExtract.pullDown();
		applyRcord();
		pullToRefreshListView.onPullDownRefreshComplete();
		
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// pullUp returns false when there is no further page; then no request is sent and only the
		// indicator is stopped.
		if (adapterExtract.pullUp()) {
			applyRcord();
		} else {
			showToast("已经是最后一页了");
			pullToRefreshListView.onPullUpRefreshComplete();

		}
	}
}

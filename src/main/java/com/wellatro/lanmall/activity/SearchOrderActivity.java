/*
 * Searches orders by keyword for the uid stored under userinfo and shows the matches in a
 * one-column pull-to-refresh grid. The search button and a pull-down both call loadData. It posts
 * the uid and the trimmed keyword to the search_indent_m api through DVolley, and its reply
 * replaces the adapter's list. Tapping a row opens OrderInfoActivity with the order and a label
 * picked from its state code. initView must run before any search, because the callbacks use the
 * adapter and the pull-to-refresh view that it creates.
 */
package com.wellatro.lanmall.activity;

import android.app.ProgressDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.wellatro.lanmall.DVolley;
import com.wellatro.lanmall.R;
import com.wellatro.lanmall.adapter.AdapterOrderManager;
import com.wellatro.lanmall.pulltorefresh.PullToRefreshBase;
import com.wellatro.lanmall.pulltorefresh.PullToRefreshGridView;
import com.wellatro.lanmall.result.OrderProduct;
import com.wellatro.lanmall.result.OrderProductResult;
import com.wellatro.lanmall.util.JBundle;
import com.wellatro.lanmall.util.MyDataUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SearchOrderActivity extends ActivityBase implements
		PullToRefreshBase.OnRefreshListener<GridView> {
	@ViewInject(R.id.search_order_et)
	private EditText et;

	private AdapterOrderManager adapterOrder;
	private PullToRefreshGridView pullToRefreshGridView;
	private GridView gridView;
	private ProgressDialog dialog;

	@OnClick(R.id.search_order_search)
	public void se(View v) {
		// Each press builds a fresh dialog and overwrites the field. The callbacks in loadData
		// dismiss whichever dialog the field holds when the reply comes back.
		dialog = new ProgressDialog(this);
		dialog.setMessage("正在搜索");
		dialog.show();
		loadData();
	}

	@OnClick(R.id.search_order_back)
	public void ba(View v) {
		finish();
	}

	@Override
	public void initView() {
		setContentView(R.layout.activity_search_order);
		ViewUtils.inject(this);

		pullToRefreshGridView = (PullToRefreshGridView) findViewById(R.id.pulltorefresh_product);
		// With pull-up loading off, only a pull-down re-runs the search, through
		// onPullDownToRefresh.
		pullToRefreshGridView.setPullLoadEnabled(false);
		pullToRefreshGridView.setOnRefreshListener(this);
		pullToRefreshGridView.setPullRefreshEnabled(true);
		gridView = pullToRefreshGridView.getRefreshableView();

		gridView.setBackgroundResource(android.R.color.transparent);
		gridView.setCacheColorHint(android.R.color.transparent);
		adapterOrder = new AdapterOrderManager(this);
		gridView.setSelector(android.R.color.transparent);
		gridView.setVerticalFadingEdgeEnabled(false);
		gridView.setVerticalScrollBarEnabled(false);
		gridView.setHorizontalSpacing(0);
		gridView.setAdapter(adapterOrder);
		// A single column makes the grid lay out like a list of orders.
		gridView.setNumColumns(1);

		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				OrderProduct orderProduct = adapterOrder.getItem(position);
				// State codes 1 to 5 each map to an order-type label passed as "type". For
				// example, state "3" opens the details with the shipped label. A row with any
				// other code does nothing when tapped.
				if (orderProduct.state.equals("1")) {
					startActivity(
							OrderInfoActivity.class,
							new JBundle().putSerializable("orderProduct",
									orderProduct).putString("type", "待付款订单").get());
				} else if (orderProduct.state.equals("2")) {
					startActivity(
							OrderInfoActivity.class,
							new JBundle().putSerializable("orderProduct",
									orderProduct).putString("type", "待发货订单").get());
				} else if (orderProduct.state.equals("3")) {
					startActivity(
							OrderInfoActivity.class,
							new JBundle().putSerializable("orderProduct",
									orderProduct).putString("type", "已发货订单").get());
				} else if (orderProduct.state.equals("4")) {
					startActivity(
							OrderInfoActivity.class,
							new JBundle().putSerializable("orderProduct",
									orderProduct).putString("type", "已完成订单").get());
				} else if (orderProduct.state.equals("5")) {
					startActivity(
							OrderInfoActivity.class,
							new JBundle().putSerializable("orderProduct",
									orderProduct).putString("type", "已关闭订单").get());
				}

			}
		});
	}

	private void loadData() {
		Map<String, String> request = new HashMap<String, String>();
		// toString is called on the stored value, so a uid must already be saved under userinfo
		// before a search runs.
		String uid = MyDataUtils
				.getData(this, "userinfo", "uid", String.class).toString();
		request.put("mid", uid);
		request.put("api", "search_indent_m");
		// Surrounding spaces are dropped, so a box holding only spaces sends an empty keyword.
		request.put("keyword", et.getText().toString().trim());
		DVolley.post(getActivity(), request, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				// the dialog only exists once a search was started
				if (dialog != null) {
					dialog.dismiss();
				}
				LogUtils.d(response.toString());
				OrderProductResult result = SearchOrderActivity.this.request
						.formatResult(response, OrderProductResult.class);
				// Only s == 0 replaces the list; for any other s, the old list stays. Either way the
				// pull-down indicator is closed.
				if (result.getS() == 0) {
					ArrayList<OrderProduct> da = result.data;
					adapterOrder.setObjs(da);
				}
				pullToRefreshGridView.onPullDownRefreshComplete();
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				if (dialog != null) {
					dialog.dismiss();
				}
				// On failure the list stays as it was. Both indicators are closed, so neither
				// spinner keeps running.
				adapterOrder.pullUpFail();
				pullToRefreshGridView.onPullUpRefreshComplete();
				pullToRefreshGridView.onPullDownRefreshComplete();
			}
		});
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
		// The adapter is told about the pull-down first. The reply then replaces its contents
		// through setObjs.
		adapterOrder.pullDown();
		loadData();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
		// When pullUp returns false, the toast says this is the last page. No request is sent, and
		// the indicator is closed at once.
		if (adapterOrder.pullUp()) {
			loadData();
		} else {
			showToast("已经是最后一页了");
			pullToRefreshGridView.onPullUpRefreshComplete();
		}
	}
}

/*
 * Shows a pull-to-refresh list backed by an AdapterData and fills it from the
 * my_attention_engagement API. Requests carry the adapter's page index and page size plus the
 * coordinates held in static fields on MainActivity. Pulling down calls pullDown and reloads;
 * pulling up reloads only when pullUp returns true and otherwise shows a last-page toast. A reply
 * with status 0 passes data and total to the adapter, and any other outcome calls pullUpFail. A
 * refresh is started both at the end of initView and in each onResume.
 */
package com.wellatro.lanmall.fragment;

import android.widget.ListView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.wellatro.lanmall.DVolley;
import com.wellatro.lanmall.R;
import com.wellatro.lanmall.activity.MainActivity;
import com.wellatro.lanmall.adapter.AdapterData;
import com.wellatro.lanmall.pulltorefresh.PullToRefreshBase;
import com.wellatro.lanmall.pulltorefresh.PullToRefreshListView;
import com.wellatro.lanmall.result.ProDetailsListResult;

import java.util.HashMap;
import java.util.Map;

/**
 * 动态-约会
 */
	public class DynamicInsideFragment2 extends FragmentBase implements PullToRefreshBase.OnRefreshListener<ListView> {
		
		@ViewInject(R.id.refresh)
		private PullToRefreshListView pullToRefreshListView;
		private ListView listview;
		private MainActivity act;
		private AdapterData adapterData;
		
		@Override
		public void initView() {
			// The layout must be set before ViewUtils.inject so the @ViewInject list view can be
			// found in contentView.
			setContentView(R.layout.only_listview);
			ViewUtils.inject(this, contentView);
			act = (MainActivity) getActivity();
			getArguments().getInt("index");
			pullToRefreshListView.setPullLoadEnabled(true);
			pullToRefreshListView.setOnRefreshListener(this);
			pullToRefreshListView.setPullRefreshEnabled(true);
			listview = pullToRefreshListView.getRefreshableView();
			listview.setBackgroundResource(android.R.color.transparent);
			listview.setCacheColorHint(android.R.color.transparent);
			listview.setSelector(android.R.color.transparent);
			
			// Built before the first refresh below, since loadData reads this adapter's page index
			// and page size.
			adapterData = new AdapterData(act);
			
			listview.setVerticalFadingEdgeEnabled(false);
			listview.setVerticalScrollBarEnabled(false);
			listview.setAdapter(adapterData);
			listview.setDividerHeight(1);
			// Starts the first load as soon as the view is built, by running a pull-down refresh
			// with no delay.
			pullToRefreshListView.doPullRefreshing(true, 0);
		}
		
		 private void loadData() {
			 Map<String, String> map = new HashMap<String, String>();
		        // Page values come from the adapter, so the pullDown or pullUp call just before
		        // loadData picks the page requested.
		        map.put("pageIndex", adapterData.getPageIndex());//开始页
		        map.put("displayNumber", adapterData.getDisplayNumber());//显示多少条
		        map.put("api", "my_attention_engagement");
		         // Longitude and latitude are read from static fields on MainActivity at request
		         // time and sent as text.
		         map.put("longitude", ""+MainActivity.longitude);
		         map.put("latitude", ""+MainActivity.latitude);
		        DVolley.post(getActivity(), map, new Response.Listener<String>() {
		            @Override
		            public void onResponse(String res) {
		                // The response text is parsed through the activity's request helper into a
		                // ProDetailsListResult.
		                ProDetailsListResult result = act.request.formatResult(res, ProDetailsListResult.class);
		                // The adapter updates only when getS() returns 0; otherwise its paging is undone.
		                // Both indicators close either way.
		                if (result.getS() == 0) {
		                   adapterData.setObjs(result.data);
		                   adapterData.setTotal(result.total);
		                } else {
		                	adapterData.pullUpFail();
		                }
		                /**刷新完成调用此方法**/
		                pullToRefreshListView.onPullUpRefreshComplete();
		                pullToRefreshListView.onPullDownRefreshComplete();
		            }
		        }, new Response.ErrorListener() {
		            @Override
		            public void onErrorResponse(VolleyError error) {
		            	// A network error undoes the adapter's paging the same way a non-zero
		            	// status does and stops both indicators.
		            	adapterData.pullUpFail();
						pullToRefreshListView.onPullUpRefreshComplete();
						pullToRefreshListView.onPullDownRefreshComplete();
		            }
		        });
		    }

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				 // Resets the adapter's paging before loadData reads it, so the first page is
				 // fetched again.
				 adapterData.pullDown();
			     loadData();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// With no further page, no request is sent, so only the pull-up indicator is
				// closed here to stop it spinning.
				if (adapterData.pullUp()) {
					loadData();
				}else {
					showToast("已经是最后一页了");
					pullToRefreshListView.onPullUpRefreshComplete();
				}
			}
			 @Override
		        public void onResume() {
		            super.onResume();
					// Each return to the foreground reloads from the first page through
					// onPullDownToRefresh.
					pullToRefreshListView.doPullRefreshing(true, 0);
		        }
		}

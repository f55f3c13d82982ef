/*
 * Shows a pull-to-refresh list backed by an AdapterFriend and fills it from the
 * my_attention_friend_circle API. Pulling down calls pullDown on the adapter and reloads. Pulling
 * up reloads only if the adapter's pullUp returns true, and otherwise shows a last-page toast.
 * loadData builds each request from the adapter's current page index and page size plus the stored
 * uid. On a reply it hands the parsed data and total to the adapter, or calls pullUpFail. Every
 * onResume starts a pull-down refresh, so the list reloads whenever the fragment comes back to the
 * foreground.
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
import com.wellatro.lanmall.adapter.AdapterFriend;
import com.wellatro.lanmall.pulltorefresh.PullToRefreshBase;
import com.wellatro.lanmall.pulltorefresh.PullToRefreshListView;
import com.wellatro.lanmall.result.ProDetailsListResult;
import com.wellatro.lanmall.util.MyDataUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 动态-朋友圈
 */
	public class DynamicInsideFragment extends FragmentBase implements PullToRefreshBase.OnRefreshListener<ListView> {
		
		@ViewInject(R.id.refresh)
		private PullToRefreshListView pullToRefreshListView;
		private ListView listview;
		private MainActivity act;
		private AdapterFriend adapterFriend;
		
		@Override
		public void initView() {
			// The layout must be set before ViewUtils.inject, which binds the @ViewInject field
			// from contentView.
			setContentView(R.layout.only_listview);
			ViewUtils.inject(this, contentView);
			act = (MainActivity) getActivity();
			// FragmentDynamic puts the pager position into "index" and creates this class at
			// position 0, so the adapter is attached there.
			int index = getArguments().getInt("index");
			pullToRefreshListView.setPullLoadEnabled(true);
			pullToRefreshListView.setOnRefreshListener(this);
			pullToRefreshListView.setPullRefreshEnabled(true);
			listview = pullToRefreshListView.getRefreshableView();
			listview.setBackgroundResource(android.R.color.transparent);
			listview.setCacheColorHint(android.R.color.transparent);
			listview.setSelector(android.R.color.transparent);
			
			// Created before any load, because loadData and both pull handlers read and change
			// this adapter's paging state.
			adapterFriend = new AdapterFriend(act);
			
			listview.setVerticalFadingEdgeEnabled(false);
			listview.setVerticalScrollBarEnabled(false);
			if (index == 0) {
				listview.setAdapter(adapterFriend);
			}
			listview.setDividerHeight(1);
		}
		
		 private void loadData() {
		        // Page index and page size come from the adapter, so a prior pullDown or pullUp
		        // call decides which page is requested.
		        Map<String, String> map = new HashMap<String, String>();
		        map.put("pageIndex", adapterFriend.getPageIndex());//开始页
		        map.put("displayNumber", adapterFriend.getDisplayNumber());//显示多少条
		        map.put("api", "my_attention_friend_circle");
		        // String concatenation turns the stored uid into text, and a missing value becomes
		        // the text "null".
		        map.put("uid",""+MyDataUtils.getData(getActivity(), "userinfo", "uid", String.class));
		        DVolley.post(getActivity(), map, new Response.Listener<String>() {
		            @Override
		            public void onResponse(String res) {
		                // The raw response text is parsed into a ProDetailsListResult through the
		                // activity's request helper.
		                ProDetailsListResult result = act.request.formatResult(res, ProDetailsListResult.class);
		                // The list updates only when getS() returns 0; otherwise the paging is undone.
		                // Both indicators close either way.
		                if (result.getS() == 0) {
		                	adapterFriend.setObjs(result.data);
		                	adapterFriend.setTotal(result.total);
		                } else {
		                	adapterFriend.pullUpFail();
		                }
		                /**刷新完成调用此方法**/
		                pullToRefreshListView.onPullUpRefreshComplete();
		                pullToRefreshListView.onPullDownRefreshComplete();
		            }
		        }, new Response.ErrorListener() {
		            @Override
		            public void onErrorResponse(VolleyError error) {
		            	// A network error is handled like a non-zero status: the adapter's paging
		            	// is undone and both indicators stop.
		            	adapterFriend.pullUpFail();
						pullToRefreshListView.onPullUpRefreshComplete();
						pullToRefreshListView.onPullDownRefreshComplete();
		            }
		        });
		    }

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Paging is reset on the adapter before loadData reads the page index, so a
				// pull-down asks for the first page again.
				adapterFriend.pullDown();
				loadData();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// When pullUp returns false, no request is sent, so the pull-up indicator has to
				// be completed here or it would keep spinning.
				if (adapterFriend.pullUp()) {
					loadData();
				}else {
					showToast("已经是最后一页了");
					pullToRefreshListView.onPullUpRefreshComplete();
				}
			}
			 @Override
		        public void onResume() {
		            super.onResume();
					// Starts a pull-down refresh with no delay, which runs onPullDownToRefresh and
					// so loadData.
					pullToRefreshListView.doPullRefreshing(true, 0);
		        }
		}

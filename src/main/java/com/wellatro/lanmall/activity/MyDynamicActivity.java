/*
 * Shows the user's header, name and sex badge above a paged, pull-to-refresh list of their posts
 * from the "my_friend_circle" API. The adapter owns the paging state: pull-down calls pullDown and
 * pull-up calls pullUp before loadData reads the page index and page size from it. An automatic
 * refresh starts when the screen opens, so the first page loads without user action.
 */
package com.wellatro.lanmall.activity;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.wellatro.lanmall.DVolley;
import com.wellatro.lanmall.JApplication;
import com.wellatro.lanmall.R;
import com.wellatro.lanmall.adapter.AdapterMyDynamic;
import com.wellatro.lanmall.pulltorefresh.PullToRefreshBase;
import com.wellatro.lanmall.pulltorefresh.PullToRefreshListView;
import com.wellatro.lanmall.result.ProDetailsListResult;
import com.wellatro.lanmall.util.MyDataUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 个人动态
 */
public class MyDynamicActivity extends ActivityBase implements PullToRefreshBase.OnRefreshListener<ListView> {

	@ViewInject(R.id.my_dyna_back)
	private FrameLayout back;
	@ViewInject(R.id.my_dyna_img)
	private ImageView img;
	@ViewInject(R.id.my_dyna_name)
	private TextView name;

	@ViewInject(R.id.pulltorefresh_product)
	private PullToRefreshListView pullToRefreshListView;

	private ListView listview;

	private AdapterMyDynamic adapterFriend;
	@ViewInject(R.id.my_dyna_sex)
	private ImageView sex;

	@Override
	public void initView() {
		setContentView(R.layout.activity_my_dynamic);
		ViewUtils.inject(this);

		pullToRefreshListView.setPullLoadEnabled(true);
		pullToRefreshListView.setOnRefreshListener(this);
		pullToRefreshListView.setPullRefreshEnabled(true);
		listview = pullToRefreshListView.getRefreshableView();
		// Transparent background, cache hint and selector keep the list from flashing a default
		// colour while scrolling or on tap.
		listview.setBackgroundResource(android.R.color.transparent);
		listview.setCacheColorHint(android.R.color.transparent);
		listview.setSelector(android.R.color.transparent);
		listview.setVerticalFadingEdgeEnabled(false);
		listview.setVerticalScrollBarEnabled(false);
		listview.setDividerHeight(1);

		String imgStr = getString("header");
		String nameStr = getString("name");
		// An empty header name skips image loading; otherwise the name is appended to the photo
		// base path.
		if (!imgStr.equals("")) {
			JApplication.load(JApplication.PHOTO_PAHT + imgStr, img);
		}
		name.setText(nameStr);
		
		adapterFriend = new AdapterMyDynamic(this, imgStr, nameStr);
		listview.setAdapter(adapterFriend);
		// Starts an initial refresh right away, with zero delay.
		pullToRefreshListView.doPullRefreshing(true, 0L);
		
		String se = getString("sex");
		// An empty sex value hides nothing and shows nothing. "1" swaps in the male icon; any
		// other non-empty value shows the image set in the layout.
		if(!se.equals("")){
			if(se.equals("1")){
				sex.setImageResource(R.drawable.icon_man);
			}
			sex.setVisibility(View.VISIBLE);
		}
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * Sends one page request using the adapter's current page index and page size. Both refresh
	 * indicators are closed on every outcome, because the same method serves pull-down and
	 * pull-up.
	 */
	private void loadData() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("pageIndex", adapterFriend.getPageIndex());
		map.put("displayNumber", adapterFriend.getDisplayNumber());
		map.put("api", "my_friend_circle");
		map.put("uid", MyDataUtils.getData(getActivity(), "userinfo", "uid", String.class) + "");
		DVolley.post(getActivity(), map, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				ProDetailsListResult formatResult = request.formatResult(response, ProDetailsListResult.class);
				// Only status 0 updates the adapter's items and total. Any other status, like a
				// network error, calls pullUpFail.
				if (formatResult.getS() == 0) {
					adapterFriend.setObjs(formatResult.data);
					adapterFriend.setTotal(formatResult.total);

				} else {
					adapterFriend.pullUpFail();
				}
				pullToRefreshListView.onPullUpRefreshComplete();
				pullToRefreshListView.onPullDownRefreshComplete();
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				adapterFriend.pullUpFail();
				pullToRefreshListView.onPullUpRefreshComplete();
				pullToRefreshListView.onPullDownRefreshComplete();
			}
		});
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		adapterFriend.pullDown();
		loadData();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// pullUp returns false when there is no further page. In that case no request is sent, and
		// the pull-up indicator is closed here because loadData will not run.
		if (adapterFriend.pullUp()) {
			loadData();
		} else {
			showToast("已经是最后一页了");
			pullToRefreshListView.onPullUpRefreshComplete();
		}
	}
}

/*
 * Lists a merchant's orders in one state, chosen by the index argument (1 to 5), in a list that
 * refreshes only by pulling down. initView reads index and starts a load. setUserVisibleHint,
 * onResume and a pull-down also call loadData, which posts the state with the stored uid and fills
 * both the adapter and the empty view. While its tab is visible, the fragment writes the order
 * count into the OrderManagerActivity header. Tapping an order opens OrderInfoActivity with that
 * order and a label for its state.
 */
package com.wellatro.lanmall.fragment;

import android.graphics.drawable.ColorDrawable;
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
import com.wellatro.lanmall.activity.OrderInfoActivity;
import com.wellatro.lanmall.activity.OrderManagerActivity;
import com.wellatro.lanmall.adapter.AdapterOrderManager;
import com.wellatro.lanmall.pulltorefresh.PullToRefreshBase;
import com.wellatro.lanmall.pulltorefresh.PullToRefreshListView;
import com.wellatro.lanmall.result.OrderProduct;
import com.wellatro.lanmall.result.OrderProductResult;
import com.wellatro.lanmall.util.JBundle;
import com.wellatro.lanmall.util.MyDataUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

//管理订单列表
public class MyManagerOrderFragment extends FragmentBase implements PullToRefreshBase.OnRefreshListener<ListView> {

    @ViewInject(R.id.refresh)
    private PullToRefreshListView pullToRefreshListView;
    private ListView listview;
    private AdapterOrderManager adapterOrder;
    private OrderManagerActivity act;
    /**
     * Order state this tab shows, sent as state; initView replaces it with the argument, so
     * getArguments must not be null.
     */
    private int index=1;
    boolean needLoad;

    String count="";
    @ViewInject(R.id.zanwu)
	private FrameLayout zanwu;

    @Override
    public void initView() {
        setContentView(R.layout.only_listview);
        ViewUtils.inject(this, contentView);
        act=(OrderManagerActivity)getActivity();
        // getInt gives 0 when the key is absent; such a tab loads state 0, and tapping its rows
        // opens nothing because no branch below matches.
        index=getArguments().getInt("index");
        LogUtils.d("init------------"+index);
        // Set a listener to be invoked when the list should be refreshed.
        pullToRefreshListView.setPullLoadEnabled(false);
        pullToRefreshListView.setOnRefreshListener(this);
        // Only pull-down refresh is on; loading more on pull-up is switched off just above, and
        // onPullUpToRefresh is left empty.
        pullToRefreshListView.setPullRefreshEnabled(true);
        listview = pullToRefreshListView.getRefreshableView();
        // 添加分隔线
        listview.setDivider(new ColorDrawable(getResources().getColor(R.color.bg_gray)));
        listview.setBackgroundResource(android.R.color.transparent);
        listview.setCacheColorHint(android.R.color.transparent);
        listview.setSelector(android.R.color.transparent);
        adapterOrder = new AdapterOrderManager(act);
        listview.setVerticalFadingEdgeEnabled(false);
        listview.setVerticalScrollBarEnabled(false);
        listview.setAdapter(adapterOrder);
        listview.setDividerHeight(20);
        // First load for this tab; onResume starts another refresh as well.
        pullToRefreshListView.doPullRefreshing(true, 0);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    	// Each state index maps to the type label passed on: 1 pending payment, 2
                    	// awaiting shipment, 3 shipped, 4 completed, 5 closed. For example, index
                    	// 3 sends the shipped label.
                    	if(index==1){
                    		startActivity(OrderInfoActivity.class, new JBundle()
                            .putSerializable("orderProduct", adapterOrder.getItem(position))
                            .putString("type", "待付款订单")
                            .get());	
                    	}else if(index==2){
                    		startActivity(OrderInfoActivity.class, new JBundle()
                            .putSerializable("orderProduct", adapterOrder.getItem(position))
                            .putString("type", "待发货订单")
                            .get());
                    	}else if(index==3){
                    		startActivity(OrderInfoActivity.class, new JBundle()
                            .putSerializable("orderProduct", adapterOrder.getItem(position))
                            .putString("type", "已发货订单")
                            .get());
                    	}else if(index==4){
                    		startActivity(OrderInfoActivity.class, new JBundle()
                            .putSerializable("orderProduct", adapterOrder.getItem(position))
                            .putString("type", "已完成订单")
                            .get());
                    	}else if(index==5){
                    		startActivity(OrderInfoActivity.class, new JBundle()
                            .putSerializable("orderProduct", adapterOrder.getItem(position))
                            .putString("type", "已关闭订单")
                            .get());
                    	}
                        
                    }
                });
    }

    /**
     * Loads when the tab becomes visible once attached (initView's first load covers a tab not yet
     * attached).
     */
    @Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser && getActivity() != null) {
			LogUtils.d("可见"+index);
			loadData();
			needLoad=false;
		}
	}
    
    private void loadData() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("state", index+"");
        map.put("api", "merchant_indent");
        // mid is the merchant id, read from stored userinfo under uid.
        map.put("mid", "" + MyDataUtils.getData(getActivity(), "userinfo", "uid", String.class));
        map.put("state", index+"");//订单状态
        DVolley.post(getActivity(), map, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
            	LogUtils.d(response.toString());
                OrderProductResult result = act.request.formatResult(response, OrderProductResult.class);
                // A non-zero s leaves the list and the empty view as they were and only ends the
                // refresh.
                if (result.getS() == 0) {
                    ArrayList<OrderProduct> list =result.data;
                    LogUtils.d("订单="+index);
                    // Only the tab shown writes the header count, after any load, so a tab in
                    // the background does not overwrite it.
                    if(getUserVisibleHint()){
                    	act.getOrder_top_count().setText(list.size()+"");
                    }
                    // An empty result shows the placeholder over the list, and any order hides it.
                    if(list.size()<=0){
                    	zanwu.setVisibility(View.VISIBLE);
                    }else{
                    	zanwu.setVisibility(View.GONE);
                    }
                    adapterOrder.setObjs(list);
                }
                pullToRefreshListView.onPullDownRefreshComplete();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
				// On a network error the list is kept and the pull-down indicator is closed, so
				// the spinner stops.
				adapterOrder.pullUpFail();
                pullToRefreshListView.onPullDownRefreshComplete();
            }
        });
    }
    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // The request carries no page values, so each refresh fetches the whole list for this
        // state.
        adapterOrder.pullDown();
  		loadData();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

    }
    @Override
    public void onResume() {
    	super.onResume();
    	// Reloads every time the fragment resumes, for example on return from OrderInfoActivity,
    	// so a changed order state is shown.
    	pullToRefreshListView.doPullRefreshing(true, 0);
    }
    

}

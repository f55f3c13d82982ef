/*
 * Searches the goods of the merchant whose uid is stored under userinfo and lists them one per row
 * in a pull-to-refresh grid, reusing the product search layout. Paging follows the same pattern as
 * the product search: the search button and a pull-down reset the adapter, and a pull-up advances
 * only while the adapter allows. loadData posts the merchant id, keyword and page fields. Results
 * fill AdapterGoodsManager, while a refused status or a network error rolls back the page step. No
 * tap handler is set on the rows here.
 */
package com.wellatro.lanmall.activity;

import android.app.ProgressDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.wellatro.lanmall.DVolley;
import com.wellatro.lanmall.R;
import com.wellatro.lanmall.adapter.AdapterGoodsManager;
import com.wellatro.lanmall.pulltorefresh.PullToRefreshBase;
import com.wellatro.lanmall.pulltorefresh.PullToRefreshGridView;
import com.wellatro.lanmall.result.Product;
import com.wellatro.lanmall.result.ProductResult;
import com.wellatro.lanmall.util.MyDataUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 商家商品搜索界面
 */
public class SearchManagerActivity extends ActivityBase implements PullToRefreshBase.OnRefreshListener<GridView> {
    @ViewInject(R.id.search_no_result)
    private TextView search_no_result;
    @ViewInject(R.id.search_et)//搜索框框
    private EditText search_et;
    @ViewInject(R.id.search_back)
    private FrameLayout search_back;
    @ViewInject(R.id.search_search)
    private TextView search_search;
    private PullToRefreshGridView pullToRefreshGridView;
    private GridView gridView;
    private AdapterGoodsManager adapterGoodsManager;
    /**
     * Null until the first search tap; pull loads dismiss the last dialog created, if any.
     */
    private ProgressDialog dialog;//加载的文字加载圈圈

    @Override
    public void initView() {
        // Shares the product search layout, so the view ids injected below are the same as in that
        // screen.
        setContentView(R.layout.activity_search);
        ViewUtils.inject(this);
        pullToRefreshGridView = (PullToRefreshGridView) findViewById(R.id.pulltorefresh_product);
        pullToRefreshGridView.setPullLoadEnabled(true);
        pullToRefreshGridView.setOnRefreshListener(this);
        pullToRefreshGridView.setPullRefreshEnabled(true);
        gridView = pullToRefreshGridView.getRefreshableView();
        gridView.setBackgroundResource(android.R.color.transparent);
        gridView.setCacheColorHint(android.R.color.transparent);
        adapterGoodsManager = new AdapterGoodsManager(getActivity());//适配器
        gridView.setSelector(android.R.color.transparent);
        gridView.setVerticalFadingEdgeEnabled(false);//设定垂直边框弱化值为0，防止滑动时出现边框
        gridView.setVerticalScrollBarEnabled(false);//是否显示滚动条，为false
        gridView.setHorizontalSpacing(10);//设定GridView的横向间隔
        gridView.setAdapter(adapterGoodsManager);
        gridView.setNumColumns(1);//GridView的列数
        search_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog = new ProgressDialog(SearchManagerActivity.this);
                dialog.setMessage("正在搜索");//设置进度条显示的文字
                dialog.show();//加载进度条图标
                // Resets paging before loading so a new keyword starts from the first page;
                // loadData reads the page fields from the adapter.
                adapterGoodsManager.pullDown();
                loadData();
            }
        });
        search_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

    }

    private void loadData() {
        Map<String, String> map = new HashMap<>();//新建一个map集合 集合的类型为<String,String>

        // The merchant id is read from stored data each time, so results follow whichever uid is
        // stored when the request is sent.
        map.put("mid", MyDataUtils.getData(this, "userinfo", "uid", String.class).toString());
        map.put("api", "merchant_commodity_list");//调用后台方法
        // The keyword is read at send time, so pulls after editing the box use the new text.
        map.put("keyword", search_et.getText().toString());//获取搜索框框中输入的数据
        map.put("pageIndex", adapterGoodsManager.getPageIndex());
        map.put("displayNumber", adapterGoodsManager.getDisplayNumber());

        DVolley.post(getActivity(), map, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The response is parsed before the dialog is dismissed, unlike the product
                // search, which dismisses first.
                ProductResult result = request.formatResult(response, ProductResult.class);
                if (dialog != null) {
                    dialog.dismiss();//取消进度条
                }
                if (result.getS() == 0) {
                    ArrayList<Product> da = result.data;
                    LogUtils.d("商品管理参数" + da);
                    // When status is 0 but data is null, nothing here runs: the adapter keeps its
                    // items and neither pull indicator is completed.
                    if (da != null) {
                        // Unlike the product search, there is no toast for an empty page; an empty
                        // list is handed to the adapter as is.
                        adapterGoodsManager.setObjs(da);
                        adapterGoodsManager.setTotal(result.total);
                        pullToRefreshGridView.onPullUpRefreshComplete();
                        pullToRefreshGridView.onPullDownRefreshComplete();
                    }
                } else {
                    // A refusal undoes a pull-up's page step and stops both indicators, as a failure does.
                    adapterGoodsManager.pullUpFail();
                    pullToRefreshGridView.onPullUpRefreshComplete();
                    pullToRefreshGridView.onPullDownRefreshComplete();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (dialog != null) {
                    dialog.dismiss();//取消进度条
                }
                adapterGoodsManager.pullUpFail();
                pullToRefreshGridView.onPullUpRefreshComplete();
                pullToRefreshGridView.onPullDownRefreshComplete();
            }
        });
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<GridView> pullToRefreshBase) {
        adapterGoodsManager.pullDown();
        loadData();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<GridView> pullToRefreshBase) {
        // When pullUp returns false, no request is sent and only the pull-up indicator is closed.
        if (adapterGoodsManager.pullUp()) {
            loadData();
        } else {
            showToast("已经是最后一页了");
            pullToRefreshGridView.onPullUpRefreshComplete();
        }
    }
}

/*
 * Searches products by keyword and lists the results in a two-column pull-to-refresh grid. The
 * search button and a pull-down both reset the adapter's paging and call loadData, while a pull-up
 * first asks the adapter to advance a page and loads only if it can. loadData posts the adapter's
 * page fields and the current keyword. It then either fills the adapter or rolls the page step
 * back, and in both cases completes both pull indicators. Tapping a result opens
 * ProductDetailsActivity for that product's id.
 */
package com.wellatro.lanmall.activity;

import android.app.ProgressDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.wellatro.lanmall.DVolley;
import com.wellatro.lanmall.R;
import com.wellatro.lanmall.adapter.AdapterProduct;
import com.wellatro.lanmall.pulltorefresh.PullToRefreshBase;
import com.wellatro.lanmall.pulltorefresh.PullToRefreshGridView;
import com.wellatro.lanmall.result.Product;
import com.wellatro.lanmall.result.ProductResult;
import com.wellatro.lanmall.util.JBundle;
import com.wellatro.lanmall.util.MyToast;
import com.wellatro.lanmall.util.Utils;

import java.util.HashMap;
import java.util.Map;

/**
 * 商品搜索界面
 */
public class SearchActivity extends ActivityBase implements PullToRefreshBase.OnRefreshListener<GridView> {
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
    private AdapterProduct adapterProduct;
    /**
     * Null until the first search tap. Each tap replaces it with a new dialog; pull loads never
     * create one but still dismiss whatever is held here.
     */
    private ProgressDialog dialog;//加载的文字加载圈圈

    @Override
    public void initView() {
        setContentView(R.layout.activity_search);
        ViewUtils.inject(this);

        pullToRefreshGridView = (PullToRefreshGridView) findViewById(R.id.pulltorefresh_product);
        pullToRefreshGridView.setPullLoadEnabled(true);
        pullToRefreshGridView.setOnRefreshListener(this);
        pullToRefreshGridView.setPullRefreshEnabled(true);
        // The adapter, spacing and click listener go on this inner grid, not on the
        // pull-to-refresh wrapper.
        gridView = pullToRefreshGridView.getRefreshableView();
        gridView.setBackgroundResource(android.R.color.transparent);
        gridView.setCacheColorHint(android.R.color.transparent);
        gridView.setPadding(Utils.dip2px(getActivity(), 5), 0,
                Utils.dip2px(getActivity(), 5), 0);
        adapterProduct = new AdapterProduct(this);//适配器
        gridView.setSelector(android.R.color.transparent);
        gridView.setVerticalFadingEdgeEnabled(false);//设定垂直边框弱化值为0，防止滑动时出现边框
        gridView.setVerticalScrollBarEnabled(false);//是否显示滚动条，为false
        gridView.setHorizontalSpacing(0);//设定GridView的横向间隔
        gridView.setAdapter(adapterProduct);
        gridView.setNumColumns(2);//GridView的列数
        gridView.setHorizontalSpacing(20);//横间隔
        adapterProduct.setItemWidth(getScreenWidth());//设置每个Item的宽

        search_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog = new ProgressDialog(SearchActivity.this);
                dialog.setMessage("正在搜索");//设置进度条显示的文字
                dialog.show();//加载进度条图标
                // Paging must be reset before loadData, since loadData reads the page index from
                // the adapter; a new keyword therefore starts at the first page.
                adapterProduct.pullDown();
                loadData();
            }
        });
        search_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {//给每个条目添加点击事件
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The position comes straight from the inner grid and indexes the adapter's items.
                Product product = adapterProduct.getItem(i);//获取当前条目所在位置的对象
                startActivity(ProductDetailsActivity.class, new JBundle().putString("id", product.id)
                        .get());//跳转的时候传入当前条目的产品ID
            }
        });
    }

    private void loadData() {
        Map<String, String> map = new HashMap<>();//新建一个map集合 集合的类型为<String,String>

        // Both paging values are read from the adapter at send time, so whatever pullDown or
        // pullUp just set is what the server receives.
        map.put("pageIndex", adapterProduct.getPageIndex());
        map.put("displayNumber", adapterProduct.getDisplayNumber());
        map.put("api", "search_commodity");//调用后台方法
        // The keyword is read when the request is built, so a pull after editing the box searches
        // the new text without pressing search.
        map.put("keyword", search_et.getText().toString());//获取搜索框框中输入的数据
        DVolley.post(getActivity(), map, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (dialog != null) {
                    dialog.dismiss();//取消进度条
                }
                ProductResult result = request.formatResult(response, ProductResult.class);
                // The adapter is updated only when the status is 0; any other status undoes a page
                // advance, as a network error does. Both pull indicators complete either way.
                if (result.getS() == 0) {
                    // An empty page still reaches setObjs after the toast, so the adapter is
                    // updated with the empty result.
                    if (result.data.size() <= 0) {
                        MyToast.showToast(getActivity(), "无数据");
                    }
                    adapterProduct.setObjs(result.data);
                    adapterProduct.setTotal(result.total);

                } else {
                    adapterProduct.pullUpFail();
                }
                pullToRefreshGridView.onPullUpRefreshComplete();
                pullToRefreshGridView.onPullDownRefreshComplete();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (dialog != null) {
                    dialog.dismiss();//取消进度条
                }
                adapterProduct.pullUpFail();
                pullToRefreshGridView.onPullUpRefreshComplete();
                pullToRefreshGridView.onPullDownRefreshComplete();
            }
        });
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<GridView> pullToRefreshBase) {
        adapterProduct.pullDown();
        loadData();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<GridView> pullToRefreshBase) {
        // When pullUp reports no further page, no request is made and only the pull-up indicator
        // is closed here.
        if (adapterProduct.pullUp()) {
            loadData();
        } else {
            showToast("已经是最后一页了");
            pullToRefreshGridView.onPullUpRefreshComplete();
        }
    }
}

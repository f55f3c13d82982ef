/*
 * Shows one of several user and merchant lists in a single pull-to-refresh ListView, with the kind
 * of list chosen by the "type" value read when the screen starts. initView picks the adapter,
 * divider height, pull modes and title extras for that type, may send a first request, and then
 * starts a pull-down refresh. The pull callbacks move the chosen adapter's paging state with
 * pullDown or pullUp and then call the matching loadData method. That method posts to DVolley
 * using the adapter's page values and writes the parsed rows and total back into the same adapter.
 * Each loader closes both refresh indicators when it gets a non-null data list or a network error,
 * and a successful return from the add-goods or add-coupon screen starts another refresh.
 */
package com.wellatro.lanmall.activity;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lidroid.xutils.util.LogUtils;
import com.wellatro.lanmall.DVolley;
import com.wellatro.lanmall.R;
import com.wellatro.lanmall.adapter.AdapterAttentionStore;
import com.wellatro.lanmall.adapter.AdapterClientManager;
import com.wellatro.lanmall.adapter.AdapterCoupon;
import com.wellatro.lanmall.adapter.AdapterDataMy;
import com.wellatro.lanmall.adapter.AdapterGoodsManager;
import com.wellatro.lanmall.adapter.AdapterHkMy;
import com.wellatro.lanmall.adapter.AdapterManagerCoupon;
import com.wellatro.lanmall.adapter.AdapterProductEva;
import com.wellatro.lanmall.pulltorefresh.PullToRefreshBase;
import com.wellatro.lanmall.pulltorefresh.PullToRefreshListView;
import com.wellatro.lanmall.result.Coupon;
import com.wellatro.lanmall.result.CouponResult;
import com.wellatro.lanmall.result.EvaluateProduct;
import com.wellatro.lanmall.result.EvaluateProductResult;
import com.wellatro.lanmall.result.ProDetails;
import com.wellatro.lanmall.result.ProDetailsListResult;
import com.wellatro.lanmall.result.Product;
import com.wellatro.lanmall.result.ProductResult;
import com.wellatro.lanmall.util.JBundle;
import com.wellatro.lanmall.util.MyDataUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The activity is its own refresh listener, so one pair of callbacks serves every list type by
 * testing the same type strings as initView; a type string that none of the branches matches
 * leaves the list with no adapter at all.
 */
public class OnlyListViewActivity extends ActivityBase implements PullToRefreshBase.OnRefreshListener<ListView> {

    private PullToRefreshListView pullToRefreshListView;
    /**
     * The inner ListView of pullToRefreshListView. The adapter and the divider styling are set on
     * this view, while the refresh indicators are driven through the wrapper.
     */
    private ListView listView;
    /**
     * Only the adapter that matches type is created in initView and the rest stay null; every
     * later use sits behind the same type test, and adapterCoupon is shared by the two coupon list
     * types.
     */
    private AdapterProductEva adapterProductEva;//全部评价适配器
    private AdapterCoupon adapterCoupon;//店铺优惠卷适配器
    private AdapterManagerCoupon adapterManagerCoupon;//优惠管理适配器
    private AdapterGoodsManager adapterGoodsManager;//商品管理适配器
    private AdapterClientManager adapterClientManager;//客户管理适配器
    private AdapterHkMy adapterHkMy;//换客管理适配器
    private AdapterDataMy adapterDataMy;//约会管理适配器
    private AdapterAttentionStore adapterAttentionStore;//关注店铺适配器
    /**
     * Read from the "type" value in initView and also shown as the title text. It must not be
     * null, because every branch calls equals on it.
     */
    private String type;
    /**
     * Bottom bar that is made visible and clickable only for goods management, where a tap opens
     * AddGoodsActivity.
     */
    private LinearLayout buttom_layout;
    /**
     * Empty-state frame. Only loadDataG changes its visibility, showing it when the returned
     * product list has no rows.
     */
    private FrameLayout zanwu;

    @Override
    public void initView() {
        setContentView(R.layout.activity_only_listview);

        zanwu = (FrameLayout) findViewById(R.id.zanwu);
        buttom_layout = (LinearLayout) findViewById(R.id.buttom_layout);
        type = getString("type");
        pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.pulltorefresh_product);
        pullToRefreshListView.setOnRefreshListener(this);
        // Both pull modes start enabled. The evaluation, my-coupon, followed-store and
        // client-management branches turn both off again below.
        pullToRefreshListView.setPullLoadEnabled(true);
        pullToRefreshListView.setPullRefreshEnabled(true);
        listView = pullToRefreshListView.getRefreshableView();
        listView.setDivider(new ColorDrawable(getResources().getColor(R.color.bg_gray)));
        listView.setBackgroundResource(android.R.color.transparent);
        listView.setCacheColorHint(android.R.color.transparent);
        listView.setSelector(android.R.color.transparent);
        listView.setVerticalFadingEdgeEnabled(false);
        listView.setVerticalScrollBarEnabled(false);
        // Default divider height of one pixel. The coupon branches set it to 0 and goods
        // management sets it to 10.
        listView.setDividerHeight(1);
        TitleView().setTitle(type).isBack(true);
        // This branch sends no request. Its rows are filled in onPullDownToRefresh, which copies
        // ProductDetailsActivity.evaluateProList into the adapter.
        if (type.equals("全部评价")) {
            pullToRefreshListView.setPullLoadEnabled(false);
            pullToRefreshListView.setPullRefreshEnabled(false);
            adapterProductEva = new AdapterProductEva(getActivity());
            listView.setAdapter(adapterProductEva);
        } else if (type.equals("小店优惠卷")) {
            listView.setDividerHeight(0);
            // The adapter gets the "shop_name" value and the "小店" mode. loadDataC sends the "mid"
            // value passed to this screen, so the list shows the coupons of that shop rather than
            // the logged-in user's own.
            adapterCoupon = new AdapterCoupon(getActivity(), getString("shop_name"), "小店");
            listView.setAdapter(adapterCoupon);
            loadDataC();
        } else if (type.equals("我的优惠卷")) {
            pullToRefreshListView.setPullLoadEnabled(false);
            pullToRefreshListView.setPullRefreshEnabled(false);
            listView.setDividerHeight(0);
            adapterCoupon = new AdapterCoupon(getActivity(), getString("shop_name"), "我的");//我的其实就是适配优惠卷的样子，只是处理的类型不同
            listView.setAdapter(adapterCoupon);
            loadDataM();
        } else if (type.equals("我关注的店铺")) {
            pullToRefreshListView.setPullLoadEnabled(false);
            pullToRefreshListView.setPullRefreshEnabled(false);
            listView.setDividerHeight(1);
            adapterAttentionStore = new AdapterAttentionStore(this);
            listView.setAdapter(adapterAttentionStore);
            // loadDataA sends no page parameters, and onPullDownToRefresh has no branch for this
            // type, so this single request is what fills the list.
            loadDataA();
        } else if (type.equals("商品管理")) {
            buttom_layout.setVisibility(View.VISIBLE);
            listView.setDividerHeight(10);
            adapterGoodsManager = new AdapterGoodsManager(this);
            listView.setAdapter(adapterGoodsManager);
            loadDataG();
            ImageButton imageButton = new ImageButton(getActivity());
            imageButton.setBackgroundResource(R.drawable.icon_search_w);
            TitleView().isManagerSea(true);
            TitleView().getImagebutton_title_right_layout().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startActivity(SearchManagerActivity.class);
                }
            });

            buttom_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {//跳转到添加商品界面

                    // Request code 1 makes onActivityResult start a refresh when AddGoodsActivity
                    // returns RESULT_OK.
                    startActivityForResult(AddGoodsActivity.class, 1);

                }
            });

        } else if (type.equals("优惠卷管理")) {
            listView.setDividerHeight(0);
            adapterManagerCoupon = new AdapterManagerCoupon(getActivity());
            listView.setAdapter(adapterManagerCoupon);
            TitleView().isAddDate(true).getImagebutton_title_right_layout().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // A successful return (request code 2) reloads the coupon list in onActivityResult.
                    startActivityForResult(TopFlowerActivity.class, new JBundle().putString("type", "添加优惠卷").get(), 2);

                }
            });
            loadDataCm();
        } else if (type.equals("客户管理")) {
            pullToRefreshListView.setPullLoadEnabled(false);
            pullToRefreshListView.setPullRefreshEnabled(false);
            listView.setDividerHeight(1);
            adapterClientManager = new AdapterClientManager(this);
            listView.setAdapter(adapterClientManager);
            // Pull gestures are turned off for this list, yet onPullDownToRefresh still has a
            // branch that calls pullDown and loadDataCl for it.
            loadDataCl();
        } else if (type.equals("我发布的换客")) {
            listView.setDividerHeight(1);
            // The "name" and "header" values go only to the adapter. The request in loadDataHk
            // sends the stored uid with the adapter's page number and page size.
            adapterHkMy = new AdapterHkMy(this, getString("name"), getString("header"));
            listView.setAdapter(adapterHkMy);
            loadDataHk();
        } else if (type.equals("我发布的约会")) {
            listView.setDividerHeight(1);
            adapterDataMy = new AdapterDataMy(this, getString("name"), getString("header"), getString("sex"));
            listView.setAdapter(adapterDataMy);
            loadDataDa();
        }
        // Starts the pull-down refresh when the screen opens. onActivityResult calls the same
        // thing for request codes 1 and 2.
        pullToRefreshListView.doPullRefreshing(true, 0);
    }

    /**
     * Public accessor for the divider view under the title bar, fetched from TitleView on each
     * call.
     */
    public View getView() {
        return TitleView().getView_divider();
    }


    /**
     * 我的关注
     */

    private void loadDataA() {
        Map<String, String> params = new HashMap<>();
        // Appending "" turns whatever getData returns into a String, so a null would be sent as
        // the text "null".
        params.put("uid", MyDataUtils.getData(getActivity(), "userinfo", "uid", String.class) + "");
        params.put("api", "my_attention");
        params.put("cs", "2");
        DVolley.post(getActivity(), params, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                ProDetailsListResult result = request.formatResult(s, ProDetailsListResult.class);
                // Volley delivers this callback on the main thread, so the adapter and views can
                // be updated directly. A non-zero status leaves the adapter and both refresh
                // indicators as they were; an empty list empties the adapter.
                if (result.getS() == 0) {
                    ArrayList<ProDetails> attentions = result.data;
                    if (attentions != null) {
                        adapterAttentionStore.setObjs(attentions);
                        pullToRefreshListView.onPullUpRefreshComplete();
                        pullToRefreshListView.onPullDownRefreshComplete();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                adapterAttentionStore.pullUpFail();
                pullToRefreshListView.onPullUpRefreshComplete();
                pullToRefreshListView.onPullDownRefreshComplete();
            }
        });
    }

    /**
     * 我发布的换客
     */
    private void loadDataHk() {
        Map<String, String> params = new HashMap<>();
        params.put("uid", MyDataUtils.getData(getActivity(), "userinfo", "uid", String.class) + "");
        params.put("api", "my_exchange_guest");
        // The page number and page size are read from the adapter at call time. pullDown or pullUp
        // must therefore run before this method for the intended page to be requested.
        params.put("pageIndex", adapterHkMy.getPageIndex());
        params.put("displayNumber", adapterHkMy.getDisplayNumber());
        DVolley.post(getActivity(), params, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                ProDetailsListResult result = request.formatResult(s, ProDetailsListResult.class);
                if (result.getS() == 0) {
                    ArrayList<ProDetails> attentions = result.data;
                    // A status of 0 with a null data list is handled like a failure status:
                    // nothing is written to the adapter and neither indicator is closed here.
                    if (attentions != null) {
                        adapterHkMy.setObjs(attentions);
                        adapterHkMy.setTotal(result.total);
                        pullToRefreshListView.onPullUpRefreshComplete();
                        pullToRefreshListView.onPullDownRefreshComplete();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // pullUpFail is called on any network error, including errors on the first load
                // and on a pull-down. Both indicators are then closed so the spinner stops.
                adapterHkMy.pullUpFail();
                pullToRefreshListView.onPullUpRefreshComplete();
                pullToRefreshListView.onPullDownRefreshComplete();
            }
        });
    }

    /**
     * 我发布的约会
     */
    private void loadDataDa() {
        Map<String, String> params = new HashMap<>();
        params.put("uid", MyDataUtils.getData(getActivity(), "userinfo", "uid", String.class) + "");
        // Same request shape as loadDataHk, with another api value and adapterDataMy supplying the
        // paging values and receiving the results.
        params.put("api", "my_engagement");
        params.put("pageIndex", adapterDataMy.getPageIndex());
        params.put("displayNumber", adapterDataMy.getDisplayNumber());
        DVolley.post(getActivity(), params, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                ProDetailsListResult result = request.formatResult(s, ProDetailsListResult.class);
                if (result.getS() == 0) {
                    ArrayList<ProDetails> attentions = result.data;
                    if (attentions != null) {
                        adapterDataMy.setObjs(attentions);
                        adapterDataMy.setTotal(result.total);
                        pullToRefreshListView.onPullUpRefreshComplete();
                        pullToRefreshListView.onPullDownRefreshComplete();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                adapterDataMy.pullUpFail();
                pullToRefreshListView.onPullUpRefreshComplete();
                pullToRefreshListView.onPullDownRefreshComplete();
            }
        });
    }

    /**
     * 客户管理
     */
    private void loadDataCl() {
        Map<String, String> params = new HashMap<>();
        // The logged-in user's uid is sent under the key "mid". The reply is parsed as
        // EvaluateProductResult and its rows go straight to the client adapter.
        params.put("mid", MyDataUtils.getData(getActivity(), "userinfo", "uid", String.class) + "");
        params.put("api", "merchant_client");
        DVolley.post(getActivity(), params, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                EvaluateProductResult result = request.formatResult(s, EvaluateProductResult.class);
                if (result.getS() == 0) {
                    ArrayList<EvaluateProduct> clientManagers = result.data;
                    if (clientManagers != null) {
                        adapterClientManager.setObjs(clientManagers);
                        pullToRefreshListView.onPullUpRefreshComplete();
                        pullToRefreshListView.onPullDownRefreshComplete();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                adapterClientManager.pullUpFail();
                pullToRefreshListView.onPullUpRefreshComplete();
                pullToRefreshListView.onPullDownRefreshComplete();
            }
        });
    }

    /**
     * 小店优惠卷
     */
    private void loadDataC() {
        Map<String, String> params = new HashMap<>();
        // The merchant id comes from the value passed to this screen, not from the stored user, so
        // this lists the coupons of whichever shop was passed in.
        params.put("mid", getString("mid"));
        params.put("api", "merchant_discount_list");
        params.put("pageIndex", adapterCoupon.getPageIndex());
        params.put("displayNumber", adapterCoupon.getDisplayNumber());
        DVolley.post(getActivity(), params, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                CouponResult couponResult = request.formatResult(s, CouponResult.class);
                if (couponResult.getS() == 0) {
                    ArrayList<Coupon> coupons = couponResult.data;
                    if (coupons != null) {
                        adapterCoupon.setObjs(coupons);
                        adapterCoupon.setTotal(couponResult.total);
                        pullToRefreshListView.onPullUpRefreshComplete();
                        pullToRefreshListView.onPullDownRefreshComplete();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                adapterCoupon.pullUpFail();
                pullToRefreshListView.onPullUpRefreshComplete();
                pullToRefreshListView.onPullDownRefreshComplete();
            }
        });
    }

    /**
     * 优惠卷管理
     */
    private void loadDataCm() {
        Map<String, String> params = new HashMap<>();
        // Same api as loadDataC, but the merchant id is the logged-in user's uid, so this lists
        // the current user's own coupons in the management adapter.
        params.put("mid", MyDataUtils.getData(getActivity(), "userinfo", "uid", String.class) + "");
        params.put("api", "merchant_discount_list");
        params.put("pageIndex", adapterManagerCoupon.getPageIndex());
        params.put("displayNumber", adapterManagerCoupon.getDisplayNumber());
        DVolley.post(getActivity(), params, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                CouponResult couponResult = request.formatResult(s, CouponResult.class);
                if (couponResult.getS() == 0) {
                    ArrayList<Coupon> coupons = couponResult.data;
                    if (coupons != null) {
                        adapterManagerCoupon.setObjs(coupons);
                        adapterManagerCoupon.setTotal(couponResult.total);
                        pullToRefreshListView.onPullUpRefreshComplete();
                        pullToRefreshListView.onPullDownRefreshComplete();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                adapterManagerCoupon.pullUpFail();
                pullToRefreshListView.onPullUpRefreshComplete();
                pullToRefreshListView.onPullDownRefreshComplete();
            }
        });
    }

    /**
     * 我的优惠卷
     */
    private void loadDataM() {
        Map<String, String> params = new HashMap<>();
        // The stored uid is converted with toString(), and no page parameters are sent for this
        // list.
        params.put("uid", MyDataUtils.getData(this, "userinfo", "uid", String.class).toString());
        params.put("api", "user_discount");
        DVolley.post(getActivity(), params, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                CouponResult couponResult = request.formatResult(s, CouponResult.class);
                if (couponResult.getS() == 0) {
                    ArrayList<Coupon> coupons = couponResult.data;
                    if (coupons != null) {
                        adapterCoupon.setObjs(coupons);
                        adapterCoupon.setTotal(couponResult.total);
                        pullToRefreshListView.onPullUpRefreshComplete();
                        pullToRefreshListView.onPullDownRefreshComplete();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                adapterCoupon.pullUpFail();
                pullToRefreshListView.onPullUpRefreshComplete();
                pullToRefreshListView.onPullDownRefreshComplete();
            }
        });
    }

    /**
     * 商品管理
     */
    private void loadDataG() {
        Map<String, String> params = new HashMap<>();
        // The logged-in user's uid is sent as the merchant id together with the adapter's paging
        // values.
        params.put("mid", MyDataUtils.getData(this, "userinfo", "uid", String.class).toString());
        params.put("api", "merchant_commodity_list");
        params.put("keyword", "");
        params.put("pageIndex", adapterGoodsManager.getPageIndex());
        params.put("displayNumber", adapterGoodsManager.getDisplayNumber());
        DVolley.post(getActivity(), params, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                ProductResult result = request.formatResult(s, ProductResult.class);
                if (result.getS() == 0) {
                    ArrayList<Product> productLists = result.data;
                    LogUtils.d("商品管理参数" + productLists);
                    if (productLists != null) {

                        // Example: a reply with zero products shows zanwu and one with three
                        // products hides it. The adapter is updated in both cases.
                        if (productLists.size() <= 0) {
                            zanwu.setVisibility(View.VISIBLE);
                        } else {
                            zanwu.setVisibility(View.GONE);
                        }

                        adapterGoodsManager.setObjs(productLists);
                        adapterGoodsManager.setTotal(result.total);
                        pullToRefreshListView.onPullUpRefreshComplete();
                        pullToRefreshListView.onPullDownRefreshComplete();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                adapterGoodsManager.pullUpFail();
                pullToRefreshListView.onPullUpRefreshComplete();
                pullToRefreshListView.onPullDownRefreshComplete();
            }
        });
    }

    /**
     * For each paged type this resets the adapter with pullDown and then calls its loader, so the
     * first page is requested again. For 全部评价 it only copies the list held in
     * ProductDetailsActivity. Types with no branch, such as 我的优惠卷 and 我关注的店铺, only close the
     * indicator.
     */
    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        if (type.equals("全部评价")) {
            adapterProductEva.setObjs(ProductDetailsActivity.evaluateProList);
        } else if (type.equals("小店优惠卷")) {
            adapterCoupon.pullDown();
            loadDataC();
        } else if (type.equals("商品管理")) {
            adapterGoodsManager.pullDown();
            loadDataG();
        } else if (type.equals("优惠卷管理")) {
            adapterManagerCoupon.pullDown();
            loadDataCm();
        } else if (type.equals("客户管理")) {
            adapterClientManager.pullDown();
            loadDataCl();
        } else if (type.equals("我发布的换客")) {
            adapterHkMy.pullDown();
            loadDataHk();
        } else if (type.equals("我发布的约会")) {
            adapterDataMy.pullDown();
            loadDataDa();
        }
        // The pull-down indicator is closed as soon as the request is sent, without waiting for
        // the response. The loader's own completion calls run again when the reply or error
        // arrives.
        pullToRefreshListView.onPullDownRefreshComplete();
    }

    /**
     * pullUp reports whether the adapter can move to another page. When it returns true, the
     * loader requests that page using the adapter's updated page index. When it returns false, no
     * request is made, a toast says this is already the last page, and the pull-up indicator is
     * closed at once. Types with no branch here leave the pull-up indicator as it is.
     */
    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        if (type.equals("小店优惠卷")) {
            if (adapterCoupon.pullUp()) {
                loadDataC();
            } else {
                showToast("已经是最后一页了");
                pullToRefreshListView.onPullUpRefreshComplete();
            }
        } else if (type.equals("商品管理")) {
            if (adapterGoodsManager.pullUp()) {
                loadDataG();
            } else {
                showToast("已经是最后一页了");
                pullToRefreshListView.onPullUpRefreshComplete();
            }
        } else if (type.equals("优惠卷管理")) {
            if (adapterManagerCoupon.pullUp()) {
                loadDataCm();
            } else {
                showToast("已经是最后一页了");
                pullToRefreshListView.onPullUpRefreshComplete();
            }
        } else if (type.equals("我发布的换客")) {
            if (adapterHkMy.pullUp()) {
                loadDataHk();
            } else {
                showToast("已经是最后一页了");
                pullToRefreshListView.onPullUpRefreshComplete();
            }

        } else if (type.equals("我发布的约会")) {
            if (adapterDataMy.pullUp()) {
                loadDataDa();
            } else {
                showToast("已经是最后一页了");
                pullToRefreshListView.onPullUpRefreshComplete();
            }
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtils.d("sssss");
        // A successful return from AddGoodsActivity (request code 1) or from adding a coupon
        // (request code 2) reloads. Other request codes are ignored.
        if ((requestCode == 1 || requestCode == 2) && resultCode == RESULT_OK) {

            pullToRefreshListView.doPullRefreshing(true, 0);

        }
    }
}

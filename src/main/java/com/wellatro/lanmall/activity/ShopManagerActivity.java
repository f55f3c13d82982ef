/*
 * Shop management menu: ViewUtils.inject in initView binds each @OnClick method to one entry, and
 * each entry opens another screen. Coupons, customers and goods share OnlyListViewActivity, which
 * is told apart by the "type" string. Income and shop info forward strings from this activity's
 * own extras.
 */
package com.wellatro.lanmall.activity;

import android.view.View;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.wellatro.lanmall.R;
import com.wellatro.lanmall.util.JBundle;

/**
 * 店铺管理
 *
 */
public class ShopManagerActivity extends ActivityBase {

    @OnClick(R.id.shop_manager_order_manager)
    public void ma(View v) {
        startActivity(OrderManagerActivity.class);
    }

    @OnClick(R.id.shop_manager_coupon)
    public void co(View v) {
        startActivity(OnlyListViewActivity.class,
                new JBundle().putString("type", "优惠卷管理").get());

    }

    @OnClick(R.id.shop_manager_client_manager)
    public void cl(View v) {
        startActivity(OnlyListViewActivity.class,
                new JBundle().putString("type", "客户管理").get());
    }

    @OnClick(R.id.shop_manager_my_income)
    public void my(View v) {
        // Forwards the bank number, cash amount and balance unchanged from the extras this screen
        // was started with.
        startActivity(TopFlowerActivity.class,
                new JBundle().putString("type", "我的收入")
                        .putString("bankNum", getString("bankNum"))
                        .putString("cash_money", getString("cash_money"))
                        .putString("balance", getString("balance")).get());
    }

    @OnClick(R.id.shop_manager_info)
    public void in(View v) {


        // Passes this screen's profile extras on, so the info page gets them without any lookup
        // here.
        startActivity(StoreInforActivity.class,
                new JBundle().putString("name", getString("name"))
                        .putString("phone", getString("phone"))
                        .putString("idNum", getString("idNum"))
                        .putString("bankNum", getString("bankNum"))
                        .putString("wechatNum", getString("wechatNum"))
                        .putString("s_header", getString("s_header"))
                        .get());
    }

    @OnClick(R.id.shop_manager_goods_manager)
    public void go(View v) {
        startActivity(OnlyListViewActivity.class,
                new JBundle().putString("type", "商品管理").get());

    }

    @Override
    public void initView() {
        setContentView(R.layout.activity_shop_manager);
        // Must follow setContentView, so the annotated views exist when the click handlers are
        // bound.
        ViewUtils.inject(this);
        TitleView().isBack(true).setTitle("店铺管理");
    }
}

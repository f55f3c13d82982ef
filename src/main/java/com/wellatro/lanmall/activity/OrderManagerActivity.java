/*
 * Hosts a merchant's order list as five swipeable pages. Each page is a MyManagerOrderFragment
 * that receives its page as an "index" argument from 1 to 5. A radio group and the ViewPager stay
 * in step both ways: selecting a page checks its button, and checking a button moves the pager and
 * writes that status name into the header text. A read-only search box only opens
 * SearchOrderActivity, and the back frame closes the screen.
 */
package com.wellatro.lanmall.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.wellatro.lanmall.R;
import com.wellatro.lanmall.fragment.MyManagerOrderFragment;

/**
 * @desc:商家中心订单管理
 */
public class OrderManagerActivity extends ActivityBase implements RadioGroup.OnCheckedChangeListener, ViewPager.OnPageChangeListener {
    @ViewInject(R.id.dynamic_rg)
    private RadioGroup rg;
    @ViewInject(R.id.dynamic_vp)
    private ViewPager vp;
    @ViewInject(R.id.order_manager_search_et)
    private EditText order_manager_search_et;
    @ViewInject(R.id.order_top_type)
    private TextView order_top_type;
    @ViewInject(R.id.order_top_count)
    private TextView order_top_count;
    @ViewInject(R.id.dynamic_rb1)
    private RadioButton dynamic_rb1;
    @ViewInject(R.id.dynamic_rb2)
    private RadioButton dynamic_rb2;
    @ViewInject(R.id.dynamic_rb3)
    private RadioButton dynamic_rb3;
    @ViewInject(R.id.dynamic_rb4)
    private RadioButton dynamic_rb4;
    @ViewInject(R.id.dynamic_rb5)
    private RadioButton dynamic_rb5;
    @ViewInject(R.id.my_order_back)
    private FrameLayout my_order_back;

    /**
     * Gives outside code the header label that onCheckedChanged fills with the status name.
     */
    public TextView getOrder_top_type() {
        return order_top_type;
    }

    public void setOrder_top_type(TextView order_top_type) {
        this.order_top_type = order_top_type;
    }

    /**
     * The count label is never written in this class; other code reaches it only through this
     * getter.
     */
    public TextView getOrder_top_count() {
        return order_top_count;
    }

    public void setOrder_top_count(TextView order_top_count) {
        this.order_top_count = order_top_count;
    }


    @Override
    public void initView() {
        setContentView(R.layout.activity_order_manager);
        // Injection has to come after setContentView, because the annotated fields are looked up
        // in the inflated layout; until then they are null.
        ViewUtils.inject(this);
        order_manager_search_et.setInputType(InputType.TYPE_NULL);//不可输入，只作为点击入口
        order_manager_search_et.setOnClickListener(new View.OnClickListener() {//search 搜索框，点击一个事件跳转
            @Override
            public void onClick(View view) {
                startActivity(SearchOrderActivity.class);
            }
        });
        MyPagerAdapter adapter = new MyPagerAdapter(getSupportFragmentManager());//viewpager的适配器
        vp.setAdapter(adapter);//viewpager的适配器
        rg.setOnCheckedChangeListener(this);//点击的监听事件
        vp.setOnPageChangeListener(this);//条目滑动时的监听事件

        vp.setOffscreenPageLimit(0);//当前页左右预加载的页数

        my_order_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }


    /**
     * Supplies the five pages; FragmentPagerAdapter calls getItem only for a position whose
     * fragment it has not made yet.
     */
    class MyPagerAdapter extends FragmentPagerAdapter {
        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            MyManagerOrderFragment fragment = new MyManagerOrderFragment();
            Bundle bundle = new Bundle();
            // Positions are 0-based but the fragment gets them 1-based: the third page, position
            // 2, receives index 3.
            bundle.putInt("index", position + 1);
            fragment.setArguments(bundle);
            return fragment;
        }

        @Override
        public int getCount() {
            // Must match the five radio buttons and the five branches in the listeners below.
            return 5;
        }
    }

    @Override
    public void onPageScrolled(int i, float v, int i2) {

    }

    @Override
    public void onPageSelected(int i) {//条目滑动时的监听事件
        // Position 4 and anything above it check the fifth button. Checking a button fires
        // onCheckedChanged, which sets the same page again and updates the header, so swipes
        // change the title too.
        if (i == 0) {
            dynamic_rb1.setChecked(true);
        } else if (i == 1) {
            dynamic_rb2.setChecked(true);
        } else if (i == 2) {
            dynamic_rb3.setChecked(true);
        } else if (i == 3) {
            dynamic_rb4.setChecked(true);
        } else {
            dynamic_rb5.setChecked(true);
        }

    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int i) {

        // Buttons are matched by their child positions 0, 2, 4 and 6 in the group, so this depends
        // on the layout's child order. Any other checked id, including the fifth button's, lands
        // in the last branch and shows page 4.
        if (rg.getChildAt(0).getId() == i) {
            vp.setCurrentItem(0);    // 也可以带入第二个参数, false 无动画
            order_top_type.setText("待付款");
        } else if (rg.getChildAt(2).getId() == i) {
            vp.setCurrentItem(1);
            order_top_type.setText("待发货");
        } else if (rg.getChildAt(4).getId() == i) {
            vp.setCurrentItem(2);
            order_top_type.setText("已发货");
        } else if (rg.getChildAt(6).getId() == i) {
            vp.setCurrentItem(3);
            order_top_type.setText("已完成");
        } else {
            vp.setCurrentItem(4);
            order_top_type.setText("已关闭");
        }
    }
}

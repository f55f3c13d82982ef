package com.wellatro.lanmall.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.easemob.chat.EMChatManager;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.wellatro.lanmall.DVolley;
import com.wellatro.lanmall.JApplication;
import com.wellatro.lanmall.R;
import com.wellatro.lanmall.activity.HeaderPhotoActivity;
import com.wellatro.lanmall.activity.MerchantAttestationActivity;
import com.wellatro.lanmall.activity.MessageActivity;
import com.wellatro.lanmall.activity.MyDynamicActivity;
import com.wellatro.lanmall.activity.MyOrderActivity;
import com.wellatro.lanmall.activity.OnlyListViewActivity;
import com.wellatro.lanmall.activity.PassAttestationActivity;
import com.wellatro.lanmall.activity.SettingActivity;
import com.wellatro.lanmall.activity.ShopManagerActivity;
import com.wellatro.lanmall.util.JBundle;
import com.wellatro.lanmall.util.MyDataUtils;
import com.wellatro.lanmall.util.MyToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This fragment is the user's "mine" page. It loads user_info and routes to order, coupon, post
 * and shop screens based on the shop status it returns.
 */
public class FragmentMine extends FragmentBase {

    @ViewInject(R.id.f_mine_idea)
    private FrameLayout f_mine_idea;
    /**
     * These two fields are static, so they hold the views of whichever instance injected last.
     */
    @ViewInject(R.id.idea_alert)
    public static ImageView idea_alert;
    @ViewInject(R.id.f_mine_img)
    public static ImageView f_mine_img;

    @ViewInject(R.id.f_mine_my_store)
    public TextView f_mine_my_store;
    @ViewInject(R.id.f_mine_my_dyna)
    public TextView f_mine_my_dyna;
    @ViewInject(R.id.mine_my_order)
    public TextView mine_my_order;

    @ViewInject(R.id.linearlayout_hk)
    public LinearLayout linearlayout_hk;
    @ViewInject(R.id.linearlayout_date)
    public LinearLayout linearlayout_date;
    @ViewInject(R.id.mine_my_attention_store)
    public LinearLayout mine_my_attention_store;
    @ViewInject(R.id.mine_my_coupon)
    public LinearLayout mine_my_coupon;

    @ViewInject(R.id.order_0)
    public LinearLayout order_0;
    @ViewInject(R.id.order_1)
    public LinearLayout order_1;
    @ViewInject(R.id.order_2)
    public LinearLayout order_2;
    @ViewInject(R.id.order_3)
    public LinearLayout order_3;

    private String sex = "", nickname, shop_name = "", header = "", sta = "", cs = "", s_header = "", phone, identity = "", idNum = "",
            bankNum = "", wechatNum = "", true_name = "", cash_money, balance;

    @OnClick(R.id.f_mine_setting)
    public void se(View view) {
        startActivity(SettingActivity.class);
    }

    @Override
    public void initView() {
        setContentView(R.layout.f_mine);
        // This must follow setContentView(), because it fills the annotated fields from
        // contentView and onlick() dereferences them.
        ViewUtils.inject(this, contentView);
        LogUtils.d("mine的initview");
        int msgCount = EMChatManager.getInstance().getUnreadMsgsCount();
        // isShown() is only true when the view and all its ancestors are visible and attached. So
        // a badge that is VISIBLE but not yet on screen is left as it is here.
        if (msgCount > 0) idea_alert.setVisibility(View.VISIBLE);
        else if (idea_alert.isShown()) idea_alert.setVisibility(View.GONE);
        // The request is asynchronous. The listeners below read the fields at click time, so they
        // see whatever has loaded by then.
        loaddata();
        onlick();
    }

    private void onlick() {
        f_mine_idea.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startActivityForResult(MessageActivity.class, 1);
            }
        });
        f_mine_img.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // cs stays "" until loaded. "1" opens the photo screen with no type and any other
                // value passes type 2. The same flag picks header or s_header as the avatar in
                // loaddata().
                if (cs.equals("")) MyToast.showToast(getActivity(), "正在加载数据...");
                else if (cs.equals("1"))
                    startActivity(HeaderPhotoActivity.class);
                else
                    startActivity(HeaderPhotoActivity.class, new JBundle().putInt("type", 2).get());
            }
        });
        f_mine_my_dyna.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // nickname has no initial value, so a click before the first response passes a
                // null name. A non-empty shop name swaps in the shop name and shop header.
                String name = nickname, hea = header;
                if (!shop_name.equals("")) {
                    name = shop_name;
                    hea = s_header;
                }
                startActivity(MyDynamicActivity.class, new JBundle().putString("sex", sex).putString("name", name).putString("header", hea).get());
            }
        });
        order_0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                startActivity(MyOrderActivity.class);
            }
        });
        order_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                startActivity(MyOrderActivity.class, new JBundle().putInt("index", 1).get());
            }
        });
        order_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                startActivity(MyOrderActivity.class, new JBundle().putInt("index", 2).get());
            }
        });
        order_3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                startActivity(MyOrderActivity.class, new JBundle().putInt("index", 3).get());

            }
        });
        mine_my_order.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                startActivity(MyOrderActivity.class);
            }
        });
        mine_my_coupon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                startActivity(OnlyListViewActivity.class, new JBundle().putString("type", "我的优惠卷").putString("shop_name", shop_name).get());
            }
        });
        linearlayout_hk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                String name = nickname, hea = header;
                if (!shop_name.equals("")) {
                    name = shop_name;
                    hea = s_header;
                }
                startActivity(OnlyListViewActivity.class, new JBundle().putString("type", "我发布的换客").putString("name", name).putString("header", hea).get());
            }
        });
        linearlayout_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                String name = nickname, hea = header;
                if (!shop_name.equals("")) {
                    name = shop_name;
                    hea = s_header;
                }
                startActivity(OnlyListViewActivity.class, new JBundle().putString("type", "我发布的约会").putString("sex", sex).putString("name", name).putString("header",hea).get());
            }
        });
        mine_my_attention_store.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                startActivity(OnlyListViewActivity.class, new JBundle().putString("type", "我关注的店铺").get());
            }
        });
        f_mine_my_store.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // This branches on the label text. The strings here must match the ones loaddata()
                // sets, or a click does nothing.
                if (f_mine_my_store.getText().toString().equals("店铺管理"))
                    startActivityForResult(ShopManagerActivity.class, new JBundle().putString("name", shop_name).putString("phone", phone).
                            putString("idNum", idNum).putString("bankNum", bankNum).
                            putString("wechatNum", wechatNum).
                            putString("s_header", s_header).putString("cash_money", cash_money).putString("balance", balance).get(), 1);
                else if (f_mine_my_store.getText().toString().equals("审核中")) {
                    // The list is positional: shop name, ID number, bank number, WeChat number.
                    // Type 1 is sent for 审核中 and type 3 for 未通过.
                    ArrayList<String> list = new ArrayList<>();
                    list.add(shop_name);
                    list.add(idNum);
                    list.add(bankNum);
                    list.add(wechatNum);
                    startActivity(PassAttestationActivity.class, new JBundle().putInt("type", 1).putStringArrayList("list", list).get());
                } else if (f_mine_my_store.getText().toString().equals("未通过")) {
                    ArrayList<String> list = new ArrayList<>();
                    list.add(shop_name);
                    list.add(idNum);
                    list.add(bankNum);
                    list.add(wechatNum);
                    startActivity(PassAttestationActivity.class, new JBundle().putInt("type", 3).putStringArrayList("list", list).get());
                } else if (f_mine_my_store.getText().toString().equals("我要开店")) {
                    // sta stays "" until a response sets it, so "" means the user data has not
                    // arrived yet.
                    if (sta.equals(""))
                        MyToast.showToast(getActivity(), "正在获取信息");
                    else toShowDialog();
                }
            }
        });
    }

    private void loaddata() {
        Map<String, String> map = new HashMap<>();
        // String concatenation turns a null uid into the text "null".
        map.put("uid", "" + MyDataUtils.getData(getActivity(), "userinfo", "uid", String.class));
        map.put("uuid", "");
        map.put("api", "user_info");
        DVolley.post(getActivity(), map, new Response.Listener<String>() {

            @Override
            public void onResponse(String responses) {
                try {
                    // Any missing key throws JSONException and stops parsing there. Fields
                    // assigned before that key keep their new values and the rest keep their old
                    // ones.
                    JSONObject json = new JSONObject(responses).getJSONObject("data");
                    sex = json.getString("sex");
                    nickname = json.getString("nickname");
                    header = json.getString("header");
                    shop_name = json.getString("shop_name");
                    // Others see this user in chat by the name the app shows for it elsewhere.
                    EMChatManager.getInstance().updateCurrentUserNick(shop_name.equals("") ? nickname : shop_name);
                    sta = json.getString("sta");
                    cs = json.getString("cs");
                    s_header = json.getString("s_header");
                    // When sta is "0" the detail fields are not read. They keep their earlier
                    // values: "" for most, and null for phone, cash_money and balance until a
                    // later response sets them.
                    if (!sta.equals("0")) {
                        idNum = json.getString("identity");
                        bankNum = json.getString("bank_num");
                        wechatNum = json.getString("weixin_num");
                        true_name = json.getString("true_name");
                        // identity and idNum both come from the "identity" key.
                        identity = json.getString("identity");
                        phone = json.getString("phone_num");
                        String s_phone = json.getString("s_phone");
                        if (!s_phone.equals("")) phone = s_phone;
                        cash_money = json.getString("cash_money");
                        balance = json.getString("balance");
                        if (sta.equals("1")) {
                            // With sta "1" the label only switches to 审核中 when shop name, true
                            // name, bank number and WeChat number are all present. A bank number
                            // of "0" counts as missing, and otherwise the label keeps its current
                            // text.
                            if (!(shop_name.equals("") || true_name.equals("") || bankNum.equals("0") || wechatNum.equals("")))
                                f_mine_my_store.setText("审核中");
                        } else if (sta.equals("2"))
                            f_mine_my_store.setText("店铺管理");
                        else
                            f_mine_my_store.setText("未通过");
                    }
                    // s_phone is checked again outside the sta block, so it overrides phone even
                    // when sta is "0".
                    if (!json.getString("s_phone").equals(""))
                        phone = json.getString("s_phone");
                    if (cs.equals("1")) {
                        // The image URL is a fixed prefix plus the file name from the response,
                        // and nothing is loaded for an empty name.
                        if (!header.equals("")) JApplication.load(JApplication.PHOTO_PAHT + header, f_mine_img);
                    } else {
                        if (!s_header.equals("")) JApplication.load(JApplication.PHOTO_PAHT + s_header, f_mine_img);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            // Errors are ignored, so fields keep their previous values and the loading toasts keep
            // showing until a request succeeds.
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
    }

    /**
     * This asks whether to start shop attestation. Confirming passes the currently loaded shop and
     * identity fields.
     */
    public void toShowDialog() {
        View v = getActivity().getLayoutInflater().inflate(R.layout.dialog_cancel, null);
        final Dialog dialog = new Dialog(getActivity(), R.style.tramsparamentwindow);
        ((TextView) v.findViewById(R.id.dialog_alert_content)).setText("您还没有认证小店，是否认证？");
        v.findViewById(R.id.dialog_out_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
            }
        });
        v.findViewById(R.id.dialog_out_sure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                LogUtils.d("put店铺名称=" + shop_name);
                startActivityForResult(MerchantAttestationActivity.class, new JBundle().putString("shop_name", shop_name).putString("identity", identity).
                        putString("true_name", true_name).putString("bankNum", bankNum).putString("wechatNum", wechatNum).putString("s_header", s_header).get(), 1);
                dialog.dismiss();
            }
        });
        dialog.setContentView(v, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        dialog.getWindow().setWindowAnimations(R.style.main_munu_animation);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // This reloads on every result, whatever the request or result code.
        loaddata();
        // Request code 1 is shared by the message, shop-manager and attestation screens, so
        // returning from any of them refreshes the unread badge.
        if (requestCode == 1) {
            int msgCount = EMChatManager.getInstance().getUnreadMsgsCount();
            LogUtils.d("code=1未读消息=" + msgCount);
            if (msgCount > 0) idea_alert.setVisibility(View.VISIBLE);
            else idea_alert.setVisibility(View.GONE);
        }
    }
}

/*
 * Shows a merchant's verification status and submitted details, all read from the launching
 * intent. A "type" of 1 shows the under-review text and 3 shows the rejection text with the
 * re-apply row; in both cases the two images are hidden. Any other value leaves the layout's
 * defaults. The re-apply row opens MerchantAttestationActivity with blank fields and closes this
 * screen.
 */
package com.wellatro.lanmall.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.wellatro.lanmall.R;
import com.wellatro.lanmall.util.JBundle;
import com.wellatro.lanmall.util.Utils;

import java.util.ArrayList;

/**
 * @desc:通过认证
 */
public class PassAttestationActivity extends ActivityBase {
    @ViewInject(R.id.pass_atte_img)
    private ImageView pass_atte_img;
    @ViewInject(R.id.pass_atte_img2)
    private ImageView pass_atte_img2;
    @ViewInject(R.id.pass_atte_tv)
    private TextView pass_atte_tv;
    @ViewInject(R.id.pass_name)
    private TextView pass_name;
    @ViewInject(R.id.pass_idnum)
    private TextView pass_idnum;
    @ViewInject(R.id.pass_bank)
    private TextView pass_bank;
    @ViewInject(R.id.pass_we)
    private TextView pass_we;
    @ViewInject(R.id.again_atte)
    private LinearLayout again_atte;

    @Override
    public void initView() {
        setContentView(R.layout.activity_pass_attestation);
        ViewUtils.inject(this);
        TitleView().isBack(true).setTitle("商家认证");
        int type = getInt("type");
        if (type==1){
            pass_atte_tv.setText("“您提交的认证资料正在审核中，\n2-3个工作日返回结果”");
            pass_atte_img.setVisibility(View.GONE);
            pass_atte_img2.setVisibility(View.GONE);
        }else if (type==3){
            pass_atte_tv.setText("“您提交的认证资料没有通过审核，\n请你重新提交 认证”");
            pass_atte_img.setVisibility(View.GONE);
            pass_atte_img2.setVisibility(View.GONE);
            again_atte.setVisibility(View.VISIBLE);
        }
        // The list must hold at least four entries in this order: shop name, ID number, bank card,
        // WeChat. A null or shorter list throws here.
        ArrayList<String> list = getStringArrayList("list");
        pass_name.setText(list.get(0));//真实姓名
        // The ID and bank numbers pass through Utils.midStar before display, while the name and
        // WeChat entries are shown as given.
        pass_idnum.setText(Utils.midStar(list.get(1)));//身份证号
        pass_bank.setText(Utils.midStar(list.get(2)));//银行卡号
        pass_we.setText(list.get(3));//微信号

        again_atte.setOnClickListener(new View.OnClickListener() {//重新认证
            @Override
            public void onClick(View view) {
                // Every key is sent as an empty string, so the form opens blank rather than
                // prefilled with the values shown on this screen.
                startActivity(MerchantAttestationActivity.class, new JBundle().putString("shop_name", "")//店铺名称
                        .putString("identity", "")//身份证号
                        .putString("true_name", "")//真实姓名
                        .putString("bankNum", "")//银行卡号
                        .putString("wechatNum", "")//微信号
                        .putString("s_header", "")//店铺头像
                        .get());
                // Finishing removes this screen from the back stack, so leaving the form does not
                // return to the old status.
                finish();
            }
        });
    }
}

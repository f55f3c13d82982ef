/*
 * Binds an existing title bar layout to a chainable helper. Each constructor looks up the bar's
 * views by id, either in the activity or in a supplied content view, and wires the left button and
 * its container to finish the activity. The remaining methods change visibility, text and
 * backgrounds on those views and return the same instance, so calls chain, for example setTitle
 * then isBack then isShopCar. Several right-side methods share one ImageButton and each replaces
 * its background, so the last one called decides the icon. Getters and setters expose or swap the
 * stored views, and later calls act on whatever view is stored at that moment.
 */
package com.wellatro.lanmall.custom;

import android.app.Activity;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.wellatro.lanmall.R;

public class TitleView {
    private Activity activity;
    /**
     * Filled by the constructors through findViewById; any of these stays null if the layout lacks
     * its id, and the methods that touch it would then throw.
     */
    private TextView textView_mid, textView_right,
            textView_left;
    private ImageButton imageButton_left, imageButton_right;
    private LinearLayout linearLayout_bg, imagebutton_title_right_layout;
    private FrameLayout back_layout;
    /**
     * Public as well as exposed through a getter and setter, so callers may replace it directly;
     * this class only assigns it during construction.
     */
    public ImageView idea_alert;
    private AutoCompleteTextView autotextview_title;
    private View view_divider;//标题下的下划线
    private RadioGroup rg;

    public ImageView getIdea_alert() {
        return idea_alert;
    }

    public void setIdea_alert(ImageView idea_alert) {
        this.idea_alert = idea_alert;
    }

    public FrameLayout getBack_layout() {
        return back_layout;
    }

    public LinearLayout getImagebutton_title_right_layout() {
        return imagebutton_title_right_layout;
    }

    public void setImagebutton_title_right_layout(LinearLayout imagebutton_title_right_layout) {
        this.imagebutton_title_right_layout = imagebutton_title_right_layout;
    }

    public AutoCompleteTextView getAutotextview_title() {
        return autotextview_title;
    }

    public void setAutotextview_title(AutoCompleteTextView autotextview_title) {
        this.autotextview_title = autotextview_title;
    }

    /**
     * Looks up every view in the activity's current content, so a layout containing the title bar
     * must already be set. imageButton_left and back_layout must both be found, because listeners
     * are attached to them here and a missing id throws NullPointerException.
     */
    public TitleView(final Activity activity, View.OnClickListener onClickListener) {
        this.activity = activity;
        this.view_divider = activity.findViewById(R.id.view_title_divider);
        this.autotextview_title = (AutoCompleteTextView) activity.findViewById(R.id.autotextview_title);
        this.textView_mid = (TextView) activity.findViewById(R.id.textview_title_mid);
        this.textView_right = (TextView) activity.findViewById(R.id.textview_title_right);
        this.textView_left = (TextView) activity.findViewById(R.id.textview_title_left);
        this.linearLayout_bg = (LinearLayout) activity.findViewById(R.id.linearlayout_title_bg);
        this.imageButton_left = (ImageButton) activity.findViewById(R.id.imagebutton_title_left);
        this.back_layout = (FrameLayout) activity.findViewById(R.id.imagebutton_title_left_layout);
        this.imagebutton_title_right_layout = (LinearLayout) activity.findViewById(R.id.imagebutton_title_right_layout);
        this.imageButton_right = (ImageButton) activity.findViewById(R.id.imagebutton_title_right);
        this.idea_alert = (ImageView) activity.findViewById(R.id.idea_alert);
        rg = (RadioGroup) activity.findViewById(R.id.dynamic_rg);

        // 初始化返回按钮的click事件
        imageButton_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });
        back_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });
    }

    /**
     * Same wiring as the activity constructor, but ids are searched only inside contentView; the
     * passed activity is still the one the back controls finish.
     */
    public TitleView(final Activity activity, View contentView, View.OnClickListener onClickListener) {
        this.activity = activity;
        this.view_divider = contentView.findViewById(R.id.view_title_divider);
        this.autotextview_title = (AutoCompleteTextView) contentView.findViewById(R.id.autotextview_title);
        this.textView_mid = (TextView) contentView.findViewById(R.id.textview_title_mid);
        this.textView_right = (TextView) contentView.findViewById(R.id.textview_title_right);
        this.textView_left = (TextView) contentView.findViewById(R.id.textview_title_left);
        this.linearLayout_bg = (LinearLayout) contentView.findViewById(R.id.linearlayout_title_bg);
        this.imageButton_left = (ImageButton) contentView.findViewById(R.id.imagebutton_title_left);
        this.back_layout = (FrameLayout) contentView.findViewById(R.id.imagebutton_title_left_layout);
        this.imagebutton_title_right_layout = (LinearLayout) contentView.findViewById(R.id.imagebutton_title_right_layout);
        this.imageButton_right = (ImageButton) contentView.findViewById(R.id.imagebutton_title_right);
        this.idea_alert = (ImageView) contentView.findViewById(R.id.idea_alert);
        rg = (RadioGroup) contentView.findViewById(R.id.dynamic_rg);

        // 初始化返回按钮的click事件
        imageButton_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });
        back_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });
    }

    public View getView_divider() {
        return view_divider;
    }

    public void setView_divider(View view_divider) {
        this.view_divider = view_divider;
    }

    public LinearLayout getLinearLayout_bg() {
        return linearLayout_bg;
    }

    public RadioGroup getRg() {
        return rg;
    }

    public void setRg(RadioGroup rg) {
        this.rg = rg;
    }

    public void setLinearLayout_bg(LinearLayout linearLayout_bg) {
        this.linearLayout_bg = linearLayout_bg;
    }

    public TextView getTextView_mid() {
        return textView_mid;
    }

    public void setTextView_mid(TextView textView_mid) {
        this.textView_mid = textView_mid;
    }

    public TextView getTextView_right() {
        return textView_right;
    }

    public void setTextView_right(TextView textView_right) {
        this.textView_right = textView_right;
    }

    public ImageButton getImageButton_left() {
        return imageButton_left;
    }

    public void setImageButton_left(ImageButton imageButton_left) {
        this.imageButton_left = imageButton_left;
    }

    public ImageButton getImageButton_right() {
        return imageButton_right;
    }

    public void setImageButton_right(ImageButton imageButton_right) {
        this.imageButton_right = imageButton_right;
    }

    /**
     * 显示整个标题栏
     *
     * @return
     */
    public TitleView show() {
        // Shows the bar by making its background container visible; visibility set earlier on the
        // child views is left as it was.
        linearLayout_bg.setVisibility(View.VISIBLE);
        return this;
    }

    public TitleView hide() {
        // Uses GONE rather than INVISIBLE, so the bar also gives up its layout space.
        linearLayout_bg.setVisibility(View.GONE);
        return this;
    }

    public TitleView setTitle(String msg) {
        textView_mid.setText(msg);
        return this;
    }

    /**
     * Setting left text also reveals the back container, even if isBack(false) hid it earlier, so
     * call order decides the result.
     */
    public TitleView setLeft(String msg) {
        textView_left.setText(msg);
        back_layout.setVisibility(View.VISIBLE);
        return this;
    }

    /**
     * An empty string collapses the right text with GONE and any other value shows it; null is not
     * equal to "" and so is shown. The right container is made visible in both cases.
     */
    public TitleView setRight(String msg) {
        textView_right.setVisibility("".equals(msg) ? View.GONE
                : View.VISIBLE);
        textView_right.setText(msg);
        imagebutton_title_right_layout.setVisibility(View.VISIBLE);
        return this;
    }

    /**
     * Also sets the back-arrow drawable as the background, so it replaces any other background on
     * imageButton_left; isBackWhite and isMenu only toggle visibility and keep the current
     * drawable.
     */
    public TitleView isBack(boolean isVisibility) {
        imageButton_left.setVisibility(getVisibility(isVisibility));
        imageButton_left.setBackgroundResource(R.drawable.icon_arrow_back);
        back_layout.setVisibility(getVisibility(isVisibility));
        return this;
    }

    /**
     * Passing false hides only the button, with INVISIBLE; the right container is still made
     * visible, so the button's space stays reserved.
     */
    public TitleView isCamera(boolean isVisibility) {
        imageButton_right.setVisibility(getVisibility(isVisibility));
        imageButton_right.setBackgroundResource(R.drawable.home_top_camera);
        imagebutton_title_right_layout.setVisibility(View.VISIBLE);
        return this;
    }

    public TitleView isAddDate(boolean isVisibility) {
        imageButton_right.setVisibility(getVisibility(isVisibility));
        imageButton_right.setBackgroundResource(R.drawable.home_top_add);
        imagebutton_title_right_layout.setVisibility(View.VISIBLE);
        return this;
    }

    /**
     * false keeps the radio group's space, because getVisibility yields INVISIBLE rather than
     * GONE.
     */
    public TitleView isDynamicTab(boolean isVisibility) {
        rg.setVisibility(getVisibility(isVisibility));
        return this;
    }

    public TitleView isBackWhite(boolean isVisibility) {
        imageButton_left.setVisibility(getVisibility(isVisibility));
        return this;
    }

    public TitleView isMenu(boolean isVisibility) {
        imageButton_left.setVisibility(getVisibility(isVisibility));
        return this;
    }

    /**
     * Unlike isCamera and the similar methods, this leaves the background and the right container
     * untouched, so the button shows whatever icon was set last.
     */
    public TitleView isSetting(boolean isVisibility) {
        imageButton_right.setVisibility(getVisibility(isVisibility));
        return this;
    }

    public TitleView isShopCar(boolean isVisibility) {
        imageButton_right.setVisibility(getVisibility(isVisibility));
        imageButton_right.setBackgroundResource(R.drawable.icon_shop_car);
        imagebutton_title_right_layout.setVisibility(View.VISIBLE);
        return this;
    }

    /**
     * 是否显视“取消”按钮
     *
     * @param isVisibility
     * @return
     */
    public TitleView isCancel(boolean isVisibility) {
        // Only visibility changes here; the icon is whatever background imageButton_right last
        // received.
        imageButton_right.setVisibility(getVisibility(isVisibility));
        return this;
    }

    public TitleView isIdea(boolean isVisibility) {
        imageButton_right.setVisibility(getVisibility(isVisibility));
        imageButton_right.setBackgroundResource(R.drawable.home_top_idea);
        imagebutton_title_right_layout.setVisibility(View.VISIBLE);
        return this;
    }

    public TitleView isManagerSea(boolean isVisibility) {
        imageButton_right.setVisibility(getVisibility(isVisibility));
        imageButton_right.setBackgroundResource(R.drawable.icon_search_w);
        imagebutton_title_right_layout.setVisibility(View.VISIBLE);
        return this;
    }

    /**
     * 是否显视搜索样式
     *
     * @param isVisibility
     * @return
     */
    public TitleView isSearch(boolean isVisibility) {
        // false hides the search field with INVISIBLE, keeping its place in the layout.
        autotextview_title.setVisibility(getVisibility(isVisibility));
        return this;
    }

    public TitleView isCancelWhite(boolean isVisibility) {
        imageButton_right.setVisibility(getVisibility(isVisibility));
        return this;
    }

    public TitleView isDivider(boolean isVisibility) {
        // The only boolean toggle here that uses GONE for false, so a hidden divider takes no
        // space, unlike the INVISIBLE result from getVisibility.
        view_divider.setVisibility(isVisibility ? View.VISIBLE : View.GONE);
        return this;
    }

    public TitleView isBGClear(boolean isVisibility) {
        return this;
    }

    public TitleView setBG(int id) {
        // Replaces the background of the whole bar container, the same view that show and hide act
        // on; id must name a drawable or color resource.
        linearLayout_bg.setBackgroundResource(id);
        return this;
    }

    private int getVisibility(boolean isVisibility) {
        // Maps false to INVISIBLE rather than GONE, so views hidden through the is-methods keep
        // their layout space and neighbouring views do not shift.
        return isVisibility ? View.VISIBLE : View.INVISIBLE;
    }
}

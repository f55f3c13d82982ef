/*
 * Base for the app's activities: onCreate fetches the shared HTTP request object, turns on xutils
 * debug and info logging, then calls initView, which subclasses override to set their layout and
 * wire views. It also lazily caches the title bar, display metrics and intent extras, and offers
 * shortcuts for starting activities with a Bundle. Back key presses and title back buttons go
 * through keyBack, which either finishes at once or, after setFinish(true), asks for a second
 * press within two seconds.
 */
package com.wellatro.lanmall.activity;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.lidroid.xutils.util.LogUtils;
import com.wellatro.lanmall.JApplication;
import com.wellatro.lanmall.custom.TitleView;
import com.wellatro.lanmall.http.HttpRequest;
import com.wellatro.lanmall.util.MyToast;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class ActivityBase extends FragmentActivity implements View.OnClickListener {
    /**
     * Taken from JApplication in onCreate, so it is already set when initView runs and subclasses
     * can use it there.
     */
    public HttpRequest request;
    private TitleView titleView;

    private static final int time2Finish = 2000;
    /**
     * True means the next keyBack finishes the activity; false means it first shows the
     * press-again toast. Starts true, so double-press exit is off until setFinish(true) is called.
     */
    private boolean isFinish = true;

    private String TAG = "";

    private DisplayMetrics displayMetrics;
    private int screenWidth = 0;
    private int screenHeight = 0;

    private Dialog dialogLoading;
    private Bundle bundle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        request = JApplication.getHttpRequestInstance();
        LogUtils.customTagPrefix = "lanmall";
        LogUtils.allowI = true;
        LogUtils.allowD = true;

        // Runs after request is set and logging is configured; subclasses create their views here
        // rather than in onCreate.
        initView();
    }

    public void initView() {
    }

    public void onClick(View v) {
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    public String getTAG() {
        // An empty string marks the tag as not yet computed; the result is cached in TAG.
        if ("".equals(TAG)) {
            String string = toString();
            // Cuts the simple class name out of the default toString form, e.g.
            // "com.wellatro.lanmall.activity.ActivityAboutUs@1a2b" gives "ActivityAboutUs".
            TAG = string.substring(string.lastIndexOf(".") + 1,
                    string.indexOf("@"));
        }
        return TAG;
    }

    private ViewGroup getRootView() {
        return (ViewGroup) ((ViewGroup) getActivity().findViewById(
                android.R.id.content)).getChildAt(0);
    }

    public TitleView TitleView() {
        // Created once and reused, so repeated TitleView() calls in a subclass configure the same
        // title bar.
        if (titleView == null) {
            titleView = new TitleView(getActivity(), this);
        }
        return titleView;
    }

    public void dismissLoadingDialog() {
        // Does nothing when no loading dialog has been created.
        if (dialogLoading != null)
            dialogLoading.dismiss();
    }

    public void showToast(String msg) {
        MyToast.showToast(getActivity(), msg);
    }

    public ActivityBase getActivity() {
        return this;
    }

    public DisplayMetrics getDisplayMetrics() {
        if (displayMetrics == null) {
            displayMetrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay()
                    .getMetrics(displayMetrics);
        }
        return displayMetrics;
    }

    public int getScreenWidth() {
        // Zero doubles as "not read yet", so a reported width of zero would be read again on every
        // call.
        if (screenWidth == 0) {
            DisplayMetrics displayMetrics = getDisplayMetrics();
            screenWidth = displayMetrics.widthPixels;
        }
        return screenWidth;
    }

    public int getScreenHeight() {
        if (screenHeight == 0) {
            DisplayMetrics displayMetrics = getDisplayMetrics();
            screenHeight = displayMetrics.heightPixels;
        }
        return screenHeight;
    }

    public void startActivity(Class<?> cls) {
        // Passes an empty Bundle so the two-argument form always has extras to attach.
        startActivity(cls, new Bundle());
    }

    public void startCall(String number) {
        // The argument is parsed as a URI exactly as given, with no scheme added, and ACTION_DIAL
        // opens the dialer rather than placing the call.
        Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.parse(number));
        startActivity(callIntent);
    }

    public void startActivity(Class<?> cls, Bundle bundle) {
        Intent intent = new Intent(getActivity(), cls);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    public void startActivityForResult(Class<?> cls, int requestCode) {
        startActivityForResult(cls, new Bundle(), requestCode);
    }

    public void startActivityForResult(Class<?> cls, Bundle bundle,
                                       int requestCode) {
        Intent intent = new Intent(getActivity(), cls);
        intent.putExtras(bundle);
        startActivityForResult(intent, requestCode);
    }

    public Bundle getBundle() {
        // Extras are read once and cached; when the intent carries none an empty Bundle is used,
        // so the getters below return Bundle defaults (false, 0, null) instead of failing.
        if (bundle == null) {
            bundle = getIntent().getExtras();
            if (bundle == null)
                bundle = new Bundle();
        }
        return bundle;
    }

    //防止重复调用getExtras();
    public boolean getBoolean(String key) {
        return getBundle().getBoolean(key);
    }

    public boolean[] getBooleanArray(String key) {
        return getBundle().getBooleanArray(key);
    }

    public double getDouble(String key) {
        return getBundle().getDouble(key);
    }

    public double[] getDoubleArray(String key) {
        return getBundle().getDoubleArray(key);
    }

    public float getFloat(String key) {
        return getBundle().getFloat(key);
    }

    public float[] getFloatArray(String key) {
        return getBundle().getFloatArray(key);
    }

    public int getInt(String key) {
        return getBundle().getInt(key);
    }

    public int[] getIntArray(String key) {
        return getBundle().getIntArray(key);
    }

    public ArrayList<Integer> getIntegerArrayList(String key) {
        return getBundle().getIntegerArrayList(key);
    }

    public long getLong(String key) {
        return getBundle().getLong(key);
    }

    public long[] getLongArray(String key) {
        return getBundle().getLongArray(key);
    }

    public Serializable getSerializable(String key) {
        return getBundle().getSerializable(key);
    }

    public String getString(String key) {
        return getBundle().getString(key);
    }

    public String[] getStringArray(String key) {
        return getBundle().getStringArray(key);
    }

    public ArrayList<String> getStringArrayList(String key) {
        return getBundle().getStringArrayList(key);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isSuper;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:// 返回键
                // Returning true consumes the back key so the system does not also finish the
                // activity; keyBack decides.
                isSuper = true;
                keyBack();
                break;
            default:
                isSuper = super.onKeyDown(keyCode, event);
                break;
        }
        return isSuper;
    }

    public void setFinish(boolean isFinish) {
        // Stores the inverse: setFinish(true) turns on press-twice-to-exit, setFinish(false) makes
        // back finish at once.
        this.isFinish = !isFinish;
    }

    public void keyBack() {
        // First press sets the flag so a second press finishes, shows the toast, and schedules the
        // flag to reset after 2000 ms. E.g. presses at 0 ms and 1500 ms exit; presses at 0 ms and
        // 2500 ms only show the toast twice.
        if (!isFinish) {
            isFinish = true;
            showToast("再次点击退出");
            new Timer().schedule(new TimerTask() {
                public void run() {
                    // Runs on the Timer's own background thread, not the UI thread.
                    isFinish = false;
                }
            }, time2Finish);
        } else {
            finish();
        }
    }

}

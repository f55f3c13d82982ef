/*
 * Settings screen that shows the installed version name, checks for updates through
 * UmengUpdateAgent, clears the stored uid on exit, and opens several other screens. Each row is
 * wired by an xUtils @OnClick handler, which works only after initView has injected the views. The
 * exit handler clears the uid, starts SplashActivity and then calls JApplication's AppExit.
 */
package com.wellatro.lanmall.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;
import com.wellatro.lanmall.JApplication;
import com.wellatro.lanmall.R;
import com.wellatro.lanmall.util.MyDataUtils;
import com.wellatro.lanmall.util.MyToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SettingActivity extends ActivityBase {

	/**
	 * This is the application context, set in initView. The toasts and the update dialog inside
	 * the update callback use it.
	 */
	private Context mContext;
	@ViewInject(R.id.setting_versions)
	private TextView setting_versions;

	@OnClick(R.id.setting_versions_lin)
	public void ve(View v) {
		MyToast.showToast(mContext, "正在检查更新");
		// Auto popup is turned off so that the listener alone decides what to show. Status 0 opens
		// the dialog by hand, statuses 1 to 3 show toasts, and any other status shows nothing.
		UmengUpdateAgent.setUpdateAutoPopup(false);
		UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
			@Override
			public void onUpdateReturned(int updateStatus,
					UpdateResponse updateInfo) {
				switch (updateStatus) {
				case 0: // has update
					UmengUpdateAgent.showUpdateDialog(mContext, updateInfo);
					break;
				case 1: // has no update
					MyToast.showToast(mContext, "没有更新");
					break;
				case 2: // none wifi
					MyToast.showToast(mContext, "没有wifi连接， 只在wifi下更新");
					break;
				case 3: // time out
					MyToast.showToast(mContext, "超时");
					break;
				}
			}
		});
		// The listener is registered before this call so that the result of this check reaches it.
		UmengUpdateAgent.update(this);
	}

	@OnClick(R.id.exit)
	public void ex(View v) {
		Map<String, Object> request = new HashMap<String, Object>();
		request.put("uid",
				MyDataUtils.getData(getActivity(), "userinfo", "uid",
						String.class) + "");
		List<String> key = new ArrayList<String>();
		key.add("uid");
		// Only the uid key is removed from userinfo; other stored values under that name stay.
		MyDataUtils.clearData(getApplicationContext(), "userinfo",
				key);
		// clearData has already run, so the splash screen starts with no uid stored.
		startActivity(SplashActivity.class);
		JApplication.getInstance().AppExit();
	}

	@OnClick(R.id.setting_contact_lin)
	public void con(View v) {
		startActivity(ActivityContact.class);
	}

	@OnClick(R.id.setting_idea_lin)
	public void id(View v) {
		startActivity(IdeaActivity.class);
	}

	@OnClick(R.id.setting_good_lin)
	public void go(View v) {
		try {
			// If no app handles a market: link, startActivity throws ActivityNotFoundException.
			// The catch below turns that into a toast.
			Uri uri = Uri
					.parse("market://details?id=com.wellatro.lanmall");
			Intent mIntent = new Intent(Intent.ACTION_VIEW, uri);
			// NEW_TASK lets the store open in its own task.
			mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(mIntent);
		} catch (Exception e) {
			e.printStackTrace();
			MyToast.showToast(getActivity(), "没有发现有关评论的应用管理软件");
		}
	}

	@OnClick(R.id.setting_about_lin)
	public void ab(View v) {
		startActivity(ActivityAboutUs.class);
	}

	@Override
	public void initView() {
		setContentView(R.layout.activity_setting);
		mContext = getApplicationContext();
		ViewUtils.inject(this);
		// Registers this activity with JApplication, the same object whose AppExit the exit
		// handler calls.
		JApplication.getInstance().addActivity(this);
		TitleView().isBack(true).setTitle("设置");
		getVersion();
	}

	public void getVersion() {
		try {
			PackageManager manager = this.getPackageManager();
			// Flags 0 asks for no extra package data. If the lookup throws, the catch leaves the
			// version label as the layout set it.
			PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
			String version = info.versionName;
			int versionCode = info.versionCode;
			setting_versions.setText("当前版本 " + version);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}

/*
 * Shows the about page as a web page inside a WebView under a title bar whose left button goes
 * back through the shared keyBack handling.
 */
package com.wellatro.lanmall.activity;

import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import com.wellatro.lanmall.JApplication;
import com.wellatro.lanmall.R;

/**
 * 关于我们
 */
public class ActivityAboutUs extends ActivityBase {

	private WebView wv;

	@Override
	public void initView() {
		setContentView(R.layout.activity_about_us);

		TitleView().isBack(true).isDivider(true).show();
		wv = (WebView) findViewById(R.id.inspect_details_wv);
		((TextView) findViewById(R.id.textview_title_mid)).setText("关于我们");
		((ImageButton) findViewById(R.id.imagebutton_title_left))
				.setOnClickListener(this);

		loadData();

	}

	/**
	 * Settings are applied before the page loads: JavaScript on, local file access off, zoom
	 * controls on; the page lives under the server root held in JApplication.SERVER.
	 */
	private void loadData() {
		WebSettings ws = wv.getSettings();
		ws.setJavaScriptEnabled(true);
		ws.setAllowFileAccess(false);
		ws.setBuiltInZoomControls(true);
		wv.loadUrl(JApplication.SERVER + "/lazy_cat/about.html");
		wv.setWebViewClient(new webViewClient());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imagebutton_title_left:
			keyBack();
			break;
		}
	}

	private class webViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Loading the URL here and returning true keeps followed links inside this WebView
			// instead of handing them to another app.
			view.loadUrl(url);
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
		}
	}

}

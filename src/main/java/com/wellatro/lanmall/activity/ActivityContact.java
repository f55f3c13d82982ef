/*
 * Shows the contact page in a WebView under a title bar; tapped phone links open the dialer and
 * other links are not loaded.
 */
package com.wellatro.lanmall.activity;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import com.wellatro.lanmall.JApplication;
import com.wellatro.lanmall.R;

/**
 * 联系我们
 */
public class ActivityContact extends ActivityBase {
	private WebView wv;

	@Override
	public void initView() {
		setContentView(R.layout.activity_contact);

		TitleView()
				.isBack(true)
				.isDivider(true)
				.show();
		wv = (WebView) findViewById(R.id.inspect_details_wv);
		((TextView) findViewById(R.id.textview_title_mid)).setText("联系我们");
		((ImageButton) findViewById(R.id.imagebutton_title_left))
				.setOnClickListener(this);

		loadData();

	}

	private void loadData() {

		WebSettings ws = wv.getSettings();
		ws.setJavaScriptEnabled(true);
		// Same setup as the about page: JavaScript on, file access off, zoom on, page under
		// JApplication.SERVER.
		ws.setAllowFileAccess(false);
		ws.setBuiltInZoomControls(true);
		wv.loadUrl(JApplication.SERVER + "/lazy_cat/contact.html");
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
			 // Returning true cancels every navigation; only URLs starting with "tel" do anything,
			 // by handing the URL to the dialer through ACTION_DIAL.
			 if(url.startsWith("tel")){
				 Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
				 startActivity(callIntent);
			 }	 
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// Closes the base class's loading dialog once the page finishes; that call does
			// nothing if no dialog exists.
			dismissLoadingDialog();	
		}
	}

}

/*
 * Sends the user's feedback text to the server's "feedback" API together with the stored uid. The
 * screen closes only when the server answers with status 0; otherwise it stays open for another
 * try.
 */
package com.wellatro.lanmall.activity;

import android.view.View;
import android.widget.EditText;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.wellatro.lanmall.DVolley;
import com.wellatro.lanmall.R;
import com.wellatro.lanmall.util.MyDataUtils;
import com.wellatro.lanmall.util.MyToast;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 意见反馈
 */
public class IdeaActivity extends ActivityBase {

	@ViewInject(R.id.idea_et)
	private EditText idea_et;

	@OnClick(R.id.idea_tv)
	public void submit(View v) {
		// Trimming means whitespace-only feedback is refused before any request is made.
		String content = idea_et.getText().toString().trim();
		if (content.equals("")) {
			MyToast.showToast(getActivity(), "请输入反馈内容");
			return;
		}
		Map<String, String> map = new HashMap<String, String>();
		map.put("api", "feedback");
		map.put("uid", MyDataUtils.getData(getActivity(), "userinfo", "uid", String.class) + "");
		map.put("content", content);
		DVolley.post(getActivity(), map, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {
					JSONObject json = new JSONObject(response);
					// Status "s" 0 means success; any other value shows the server's message from
					// "e".
					if (json.getInt("s") == 0) {
						MyToast.showToast(getActivity(), "提交成功，感谢您的反馈");
						finish();
					} else {
						MyToast.showToast(getActivity(), json.getString("e"));
					}
				} catch (JSONException e) {
					// A reply that is not JSON, or that lacks "s" (or "e" on failure), is only
					// logged, and the user sees no message.
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// Network or HTTP failures keep the screen and the typed text so the user can
				// resend.
				MyToast.showToast(getActivity(), "提交失败");
			}
		});
	}

	@Override
	public void initView() {
		setContentView(R.layout.activity_idea);
		ViewUtils.inject(this);
		TitleView().isBack(true).setTitle("意见反馈");
	}
}

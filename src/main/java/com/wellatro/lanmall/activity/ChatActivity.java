package com.wellatro.lanmall.activity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.wellatro.lanmall.R;
import com.wellatro.lanmall.util.Utils;

import java.util.List;

/**
 * The conversation with the user in extra "userId" (the chat username, i.e. uid), titled with
 * extra "name". Messages are listed oldest first, mine on the right; opening marks them read.
 */
public class ChatActivity extends ActivityBase {

	@ViewInject(R.id.list)
	private ListView list;
	@ViewInject(R.id.et_sendmessage)
	private EditText et_sendmessage;

	private EMConversation conversation;
	private List<EMMessage> messages;
	private ChatAdapter adapter = new ChatAdapter();

	@OnClick(R.id.btn_send)
	public void send(View v) {
		String content = et_sendmessage.getText().toString();
		if (content.trim().equals("")) {
			showToast("不能发送空消息");
			return;
		}
		EMMessage message = EMMessage.createTxtSendMessage(content, getString("userId"));
		// Both names travel with the message, so the other side's message list can name the sender
		// (by the name the mine tab gave the chat service) and mine can name the receiver.
		message.setAttribute("nick", EMChatManager.getInstance().getCurrentUserNick());
		message.setAttribute("toNick", getString("name"));
		EMChatManager.getInstance().sendMessage(message);
		et_sendmessage.setText("");
		refresh();
	}

	@Override
	public void initView() {
		setContentView(R.layout.activity_chat);
		ViewUtils.inject(this);

		TitleView().isBack(true).setTitle(getString("name"));

		conversation = EMChatManager.getInstance().getConversation(getString("userId"));
		conversation.markAllMessagesAsRead();
		list.setAdapter(adapter);
		refresh();
	}

	private void refresh() {
		messages = conversation.getAllMessages();
		adapter.notifyDataSetChanged();
		list.setSelection(messages.size() - 1);
	}

	private class ChatAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return messages == null ? 0 : messages.size();
		}

		@Override
		public Object getItem(int position) {
			return messages.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		/** 0: received (left), 1: sent by me (right). */
		@Override
		public int getItemViewType(int position) {
			return conversation.getUserName().equals(messages.get(position).getFrom()) ? 0 : 1;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null)
				convertView = getLayoutInflater().inflate(getItemViewType(position) == 0
						? R.layout.row_received_message : R.layout.row_sent_message, parent, false);
			EMMessage message = messages.get(position);
			((TextView) convertView.findViewById(R.id.timestamp)).setText(Utils.getDate(message.getMsgTime() / 1000 + ""));
			((TextView) convertView.findViewById(R.id.tv_chatcontent)).setText(message.getText());
			return convertView;
		}
	}
}

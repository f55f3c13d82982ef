package com.wellatro.lanmall.activity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.wellatro.lanmall.R;
import com.wellatro.lanmall.util.JBundle;
import com.wellatro.lanmall.util.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * The current user's conversations, newest first: the other user's name, the last message, its
 * time and the unread count. A row opens ChatActivity; the list reloads in onResume, so counts
 * drop after reading. FragmentMine re-reads the total unread count on return (request code 1).
 */
public class MessageActivity extends ActivityBase {

	@ViewInject(R.id.list)
	private ListView list;
	@ViewInject(R.id.zanwu)
	private TextView zanwu;

	private List<EMConversation> conversations = new ArrayList<EMConversation>();
	private ConversationAdapter adapter = new ConversationAdapter();

	@Override
	public void initView() {
		setContentView(R.layout.activity_message);
		ViewUtils.inject(this);

		TitleView().isBack(true).setTitle("消息");

		list.setEmptyView(zanwu);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				EMConversation conversation = conversations.get(position);
				startActivity(ChatActivity.class, new JBundle().putString("userId", conversation.getUserName())
						.putString("name", getName(conversation)).get());
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		conversations = new ArrayList<EMConversation>(EMChatManager.getInstance().getAllConversations().values());
		adapter.notifyDataSetChanged();
	}

	/**
	 * The other user's name as the newest message that carries it has it (the sender's is "nick",
	 * the receiver's "toNick", set by ChatActivity); the uid when none carries it.
	 */
	private String getName(EMConversation conversation) {
		List<EMMessage> all = conversation.getAllMessages();
		for (int i = all.size() - 1; i >= 0; i--) {
			boolean fromOther = conversation.getUserName().equals(all.get(i).getFrom());
			String name = all.get(i).getStringAttribute(fromOther ? "nick" : "toNick", "");
			if (!name.equals("")) return name;
		}
		return conversation.getUserName();
	}

	private class ConversationAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return conversations.size();
		}

		@Override
		public Object getItem(int position) {
			return conversations.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null)
				convertView = getLayoutInflater().inflate(R.layout.row_chat_history, parent, false);
			EMConversation conversation = conversations.get(position);
			EMMessage last = conversation.getLastMessage();
			((TextView) convertView.findViewById(R.id.name)).setText(getName(conversation));
			((TextView) convertView.findViewById(R.id.message)).setText(last.getText());
			((TextView) convertView.findViewById(R.id.time)).setText(Utils.getDate(last.getMsgTime() / 1000 + ""));
			TextView unread = (TextView) convertView.findViewById(R.id.unread_msg_number);
			int count = conversation.getUnreadMsgCount();
			unread.setText(count + "");
			unread.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
			return convertView;
		}
	}
}

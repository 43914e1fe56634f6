/*
 * Lays out a chat conversation, inflating a right-aligned row for direction 0 and a left-aligned
 * row otherwise. Direction 0 rows show friendUser's avatar and name; others show the logged-in
 * user from the application. A timestamp appears when a message is the first one or follows the
 * previous one by more than two minutes. Each message's status chooses between a sending
 * indicator, no marker and an error marker. The message view carries its ChatMessage as a tag for
 * the shared long-click listener.
 */
package org.jalnetia.akhome.teacher.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import org.jalnetia.akhome.teacher.activity.R;
import org.jalnetia.akhome.teacher.application.AnkangHomeApplication;
import org.jalnetia.akhome.teacher.bean.ChatMessage;
import org.jalnetia.akhome.teacher.bean.User;
import org.jalnetia.akhome.teacher.utils.AnkangUtils;
import org.jalnetia.akhome.teacher.utils.AsyncImageLoader;
import org.jalnetia.akhome.teacher.view.RoundedImageView;

public class ChatMessageAdapter extends BaseAdapter {

	private Context context;
	private List<ChatMessage> messages;
	private User friendUser;
	private AsyncImageLoader loader;
	private View.OnLongClickListener longClickListener;
	/**
	 * Reassigned to the message view of each row that getView builds; msgTextWatcher reads it.
	 */
	TextView msg;
	TextWatcher msgTextWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			msg.getLineCount();
		}
	};

	public ChatMessageAdapter(Context context, List<ChatMessage> messages,
			User friendUser, View.OnLongClickListener longClickListener) {
		this.context = context;
		this.messages = messages;
		this.friendUser = friendUser;
		this.longClickListener = longClickListener;
		this.loader = new AsyncImageLoader(context);
	}

	@Override
	public int getCount() {
		return messages.size();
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
	public View getView(int position, View convertView, ViewGroup parent) {
		ChatMessage message = messages.get(position);

		if (message.getDirection() == 0) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.xml_chat_message_rigth, null);
		} else {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.xml_chat_message_left, null);
		}
		TextView time = (TextView) convertView.findViewById(R.id.time);
		RoundedImageView head = (RoundedImageView) convertView
				.findViewById(R.id.head);
		TextView name = (TextView) convertView.findViewById(R.id.name);
		// Stored in the field as well as used locally, so the field ends up holding the last row
		// built.
		msg = (TextView) convertView.findViewById(R.id.msg);

		View dialog = convertView.findViewById(R.id.dialog);
		View msg_error = convertView.findViewById(R.id.msg_error);

		User user = null;
		if (message.getDirection() == 0) {
			user = this.friendUser;
		} else {
			user = AnkangHomeApplication.getInst().getLoginUser();
		}

		// The avatar loads only for a non-empty image URL; otherwise the layout's image stays.
		if (user != null && user.getImg() != null && !"".equals(user.getImg())) {
			loader.loadImage(user.getImg(), head);
		}
		if (user != null) {
			name.setText(user.getName() + "说:");
		}

		// getDate is in seconds; 1000L keeps the millisecond product in long arithmetic.
		time.setText(AnkangUtils.getdayhourfromnow(message.getDate() * 1000L));
		
		// Records the message view's height before and after the text is set, and reapplies the
		// layout params when the two match.
		ViewGroup.LayoutParams laParams = msg.getLayoutParams();
		int beforeheight = laParams.height;
		msg.setLayoutParams(laParams);
		
		msg.setText(message.getContent());
		msg.getLineCount();

		laParams = msg.getLayoutParams();
		int afterheight = laParams.height;

		if (beforeheight == afterheight) {
			msg.setLayoutParams(laParams);
		}

		// The time label shows for the first message or after a gap of more than 120 seconds. For
		// example, dates 100 then 250 differ by 150, so it shows; otherwise it keeps the layout's
		// visibility.
		if (position - 1 < 0
				|| message.getDate() - messages.get(position - 1).getDate() > 2 * 60) {
			time.setVisibility(View.VISIBLE);
		}
		// -1 shows the sending indicator, 0 hides both markers, and any other value shows the
		// error marker.
		if (message.getStatus() == -1) {
			dialog.setVisibility(View.VISIBLE);
			msg_error.setVisibility(View.GONE);
		} else if (message.getStatus() == 0) {
			dialog.setVisibility(View.GONE);
			msg_error.setVisibility(View.GONE);
		} else {
			dialog.setVisibility(View.GONE);
			msg_error.setVisibility(View.VISIBLE);
		}

		// The tag lets the single shared long-click listener find the message behind whichever row
		// was pressed.
		msg.setTag(message);
		msg.setOnLongClickListener(longClickListener);

		return convertView;
	}

}

/*
 * Shows one conversation row per ChatMessage, inflating a fresh item view on each getView call
 * instead of reusing convertView. Each row gets the avatar, an unread badge, the contact name, a
 * total count, the last content and a relative time computed by AnkangUtils from the message date.
 */
package org.jalnetia.akhome.teacher.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import org.jalnetia.akhome.teacher.activity.R;
import org.jalnetia.akhome.teacher.bean.ChatMessage;
import org.jalnetia.akhome.teacher.service.ChatMessageService;
import org.jalnetia.akhome.teacher.utils.AnkangUtils;
import org.jalnetia.akhome.teacher.utils.AsyncImageLoader;
import org.jalnetia.akhome.teacher.view.RoundedImageView;

public class MessageAdapter extends BaseAdapter {

	private List<ChatMessage> messages;
	private Context context;
	private AsyncImageLoader loader;
	private ChatMessageService messageService;

	public MessageAdapter(Context context, List<ChatMessage> messages) {
		this.context = context;
		this.messages = messages;
		loader = new AsyncImageLoader(context);
		messageService = new ChatMessageService(context);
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
		ChatMessage chatMessage = messages.get(position);
		View view = LayoutInflater.from(context).inflate(R.layout.xml_message_item, null);

		RoundedImageView head = (RoundedImageView) view.findViewById(R.id.head);
		TextView num = (TextView) view.findViewById(R.id.num);
		TextView total = (TextView) view.findViewById(R.id.total);
		TextView name = (TextView) view.findViewById(R.id.name);
		TextView msg = (TextView) view.findViewById(R.id.msg);
		TextView time = (TextView) view.findViewById(R.id.msg_time);
		
		// The avatar comes from the friend user's image when it is not empty, otherwise from the
		// message's own user image; when neither is present, the layout's default image stays.
		if (chatMessage.getFriendUser() != null
				&& chatMessage.getFriendUser().getImg() != null
				&& !"".equals(chatMessage.getFriendUser().getImg())) {
			loader.loadImage(chatMessage.getFriendUser().getImg(), head);
		} else {
			if (chatMessage.getUserImg() != null
					&& !chatMessage.getUserImg().equals("")) {
				loader.loadImage(chatMessage.getUserImg(), head);
			}
		}
		
		// The badge is shown only for a positive count. A zero count leaves the badge as the
		// layout defines it, and since views are never reused, no badge from another row carries
		// over.
		if(chatMessage.getCount()>0){
			num.setText(""+chatMessage.getCount());
			num.setVisibility(View.VISIBLE);
		}

		if(chatMessage.getFriendUser() != null){
			name.setText(chatMessage.getFriendUser().getName());
		}else{
			name.setText(chatMessage.getFriendUserName());
		}
		
		total.setText("共" + chatMessage.getTotal() + "条消息");
		msg.setText(chatMessage.getContent());
		// The date is in seconds, and multiplying by 1000L makes the product a long; for example,
		// 1700000000 seconds becomes 1700000000000 ms, which is past the int limit of 2147483647.
		time.setText(AnkangUtils.getdayhourfromnow(chatMessage.getDate()*1000L));
		return view;
	}

}

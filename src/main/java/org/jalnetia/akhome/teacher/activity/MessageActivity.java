/*
 * Lists chat conversations for the logged-in user, with up to two pinned rows on top: the latest
 * notice and the latest baby photo item. On create, a background thread fetches both from the
 * server; the base handler then calls httpHandlerResultData, which wraps the first entry of each
 * in a ChatMessage and calls loadData. loadData rebuilds the list from locally stored grouped
 * messages plus the pinned rows, and runs again on refresh, on resume and when the chat-message
 * broadcast arrives while the screen is resumed. Row clicks tell pinned rows apart from chats by
 * object identity.
 */
package org.jalnetia.akhome.teacher.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.jalnetia.akhome.teacher.adapter.MessageAdapter;
import org.jalnetia.akhome.teacher.application.AnkangHomeApplication;
import org.jalnetia.akhome.teacher.bean.ChatMessage;
import org.jalnetia.akhome.teacher.bean.OneMessage;
import org.jalnetia.akhome.teacher.service.ChatMessageService;
import org.jalnetia.akhome.teacher.service.HttpDataService;
import org.jalnetia.akhome.teacher.utils.AnkangUtils;
import org.jalnetia.akhome.teacher.utils.GsonHandler;
import org.jalnetia.akhome.teacher.view.DialogShow;
import org.jalnetia.akhome.teacher.view.xlist.XListView;
import org.json.JSONObject;

public class MessageActivity extends MyActivity implements XListView.IXListViewListener,AdapterView.OnItemClickListener{

	private ChatMessageService messageService;
	private XListView messageListView;
	private List<ChatMessage> messages = new ArrayList<ChatMessage>();
	/**
	 * Pinned rows built from server data; each stays null when its section is missing, has a
	 * non-zero state or holds an empty array.
	 */
	private ChatMessage oneNotice;
	private ChatMessage oneBaby;
	private LinearLayout contactbtn;
	private TextView title;
	private View topLeft;
	
	private MyBroadcastReceiver receiver;
	
	// 负责滑动标签
	private int del_width;
	private int screenWidth;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message);
		// Display.getWidth gives the width in pixels, and dip2px turns 90 dp into pixels for this
		// device.
		screenWidth = this.getWindowManager().getDefaultDisplay().getWidth();// 获取屏幕的宽度
		del_width = AnkangUtils.dip2px(this, 90);// 获取del_menu的宽度
		messageService = new ChatMessageService(this);
		topLeft = findViewById(R.id.topbar_left_it);
		title = (TextView) findViewById(R.id.title);
		contactbtn = (LinearLayout)findViewById(R.id.submenu2);
		messageListView = (XListView) findViewById(R.id.message_list);
		messageListView.setXListViewListener(this);
		// Pull-up loading is switched off here, which is why onLoadMore does nothing.
		messageListView.setPullLoadEnable(false);
		messageListView.setOnItemClickListener(this);
		title.setText("消息");
		title.setVisibility(View.VISIBLE);
		
		// The back arrow starts MainActivity as a new screen instead of finishing this one.
		topLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(MessageActivity.this, MainActivity.class);
				startActivity(intent);
			}

		});
		
		contactbtn.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(MessageActivity.this, ContactActivity.class);
				startActivity(intent);
				// Passing 0, 0 turns off the transition animation for the switch to contacts.
				overridePendingTransition(0, 0);
			}
		});
		
		loadOneData();
	}
	
	private void loadOneData() {
		DialogShow.showRoundProcessDialog(this, "正在加载…");
		new Thread(new LoadDataRunnable()).start();
	}
	
	class LoadDataRunnable implements Runnable {

		@Override
		public void run() {
			// One call returns both the notice and the baby-photo result under separate keys,
			// which httpHandlerResultData reads one after the other.
			result = HttpDataService.getOneNoticeBaby();
			Message msg = httpHandler.obtainMessage();
			msg.sendToTarget();
		}

	}

	@Override
	public void httpHandlerResultData(Message msg) {
		OneMessage om;
		// Each section is handled on its own: a missing key, a non-zero state or empty data leaves
		// that pinned row as it was, while the other section can still be built.
		JSONObject jsonObject_getOneNotice = result.get("getOneNotice");
		if (jsonObject_getOneNotice != null) {
			int state = jsonObject_getOneNotice.optInt("state");
			if (state == 0) {
				String data = jsonObject_getOneNotice.optString("data");
				if (data != null && data.length() > 0) {
					List<OneMessage> tmplist = GsonHandler.getGson().fromJson(data,
							new TypeToken<List<OneMessage>>() {
							}.getType());
					// Only the first element of the returned array is used; an empty array gives none.
					om = tmplist.isEmpty() ? null : tmplist.get(0);
					if (om != null) {
						oneNotice = new ChatMessage();
						oneNotice.setContent(om.getContent());
						// An empty createtime gives date 0; otherwise it must parse as an int, and
						// a parse failure throws into the base handler's catch, which skips the
						// rest of this method, loadData included.
						if(om.getCreatetime().equals(""))
							oneNotice.setDate(0L);
						else oneNotice.setDate(Integer.parseInt(om
								.getCreatetime()));
						oneNotice.setFriendUserName(om.getFrom_name());
						oneNotice.setUserImg(om.getFrom_img());
					}
				}
			}
		}
		JSONObject jsonObject_getPic = result.get("getOneBabyPic");
		if (jsonObject_getPic != null){
			int state = jsonObject_getPic.optInt("state");
			if(state == 0){
				String data = jsonObject_getPic.optString("data");
				if (data != null && data.length() > 0) {
					List<OneMessage> tmplist = GsonHandler.getGson().fromJson(data,
							new TypeToken<List<OneMessage>>() {
							}.getType());
					om = tmplist.isEmpty() ? null : tmplist.get(0);
					if (om != null) {
						oneBaby = new ChatMessage();
						oneBaby.setContent(om.getContent());
						if(om.getCreatetime().equals(""))
							oneBaby.setDate(0L);
						else oneBaby.setDate(Integer.parseInt(om
								.getCreatetime()));
						oneBaby.setFriendUserName(om.getFrom_name());
						oneBaby.setUserImg(om.getFrom_img());
					}
				}
			}
		}
		// The base handler has already closed the dialog before calling here; loadData then shows
		// the list whether or not either pinned row was built.
		DialogShow.closeDialog();
		loadData();
	}

	@Override
	public void onResume(){
		super.onResume();
		// Reloads only once both pinned rows exist, since the first display comes from
		// httpHandlerResultData; if either server section left its row null, returning to the
		// screen does not reload the list.
		if(oneNotice != null && oneBaby != null)
			loadData();
		// Registered here and unregistered in onPause, so broadcasts refresh the list only while
		// the screen is resumed, and each resume creates a fresh receiver.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("org.jalnetia.akhome.teacher.openfire.OpenFireClient.receive_message");
		receiver = new MyBroadcastReceiver();
		registerReceiver(receiver,intentFilter);
	}
	
	@Override
	public void onPause(){
		super.onPause();
		unregisterReceiver(receiver);
	}
	
	private void loadData() {
		// The pinned rows go in front of the stored conversations. Example: with both pinned rows
		// and three chats, the order is notice, baby, then the three chats.
		messages = messageService.findGroupAll(AnkangHomeApplication.getInst().getLoginUser().getUid());
		if(oneNotice != null)
			messages.add(0,oneNotice);
		// With the notice present, the baby entry lands second; without it, first.
		if(oneBaby != null)
			messages.add(oneNotice != null ? 1 : 0,oneBaby);
		onLoad();
		// A new adapter is set on every reload, so the list always shows the current messages
		// list.
		MessageAdapter messageAdapter = new MessageAdapter(this, messages);
		messageListView.setAdapter(messageAdapter);
	}

	@Override
	public void onRefresh() {
		loadData();
	}

	@Override
	public void onLoadMore() {

	}

	@Override
	protected void onLoad() {
		messageListView.stopRefresh();
		messageListView.stopLoadMore();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Click positions run one ahead of the list index. The pinned notice row opens notices and
		// the pinned baby row the baby screen; any other row is a chat.
		ChatMessage message = messages.get(position - 1);
		// Identity comparison works because the pinned rows are the same objects that loadData
		// inserted into messages.
		if (message == oneNotice) {
			Intent intent = new Intent();
			intent.setClass(MessageActivity.this, NoticeActivity.class);
			startActivity(intent);
		} else if (message == oneBaby) {
			Intent intent = new Intent();
			intent.setClass(MessageActivity.this, BabyDynamicActivity.class);
			startActivity(intent);
		} else {
			Intent intent = new Intent();
			intent.setClass(MessageActivity.this, ChatActivity.class);
			intent.putExtra("user", message.getFriendUser());
			startActivity(intent);
			// Hides the unread badge on the clicked row and zeroes the count on its in-memory
			// message.
			view.findViewById(R.id.num).setVisibility(View.GONE);
			message.setCount(0);
		}
	}
	
	//接收广播，通知UI刷新最后一条消息
	private class MyBroadcastReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			// Any received message reloads the whole list from local storage, not just the one
			// conversation.
			if(intent.getAction().equals("org.jalnetia.akhome.teacher.openfire.OpenFireClient.receive_message")){
				loadData();
			}
		}
		
	}
}

/*
 * Shows a one-to-one chat with the user passed in the intent, paging stored messages from
 * ChatMessageService and sending new ones over a Smack Chat. Loading, sending and resending run on
 * worker threads that report back through handler, so messages, messageAdapter and the list view
 * are changed on the main thread. In handler, what 0 delivers a page of history and what 1 only
 * asks for a redraw. A broadcast receiver appends incoming messages or triggers a reload, and a
 * long-press popup offers copy, plus resend for failed messages.
 */
package org.jalnetia.akhome.teacher.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.jalnetia.akhome.teacher.R;
import org.jalnetia.akhome.teacher.adapter.ChatMessageAdapter;
import org.jalnetia.akhome.teacher.application.AnkangHomeApplication;
import org.jalnetia.akhome.teacher.bean.ChatMessage;
import org.jalnetia.akhome.teacher.bean.User;
import org.jalnetia.akhome.teacher.openfire.OpenFireClient;
import org.jalnetia.akhome.teacher.service.ChatMessageService;
import org.jalnetia.akhome.teacher.utils.AnkangUtils;
import org.jalnetia.akhome.teacher.view.DialogShow;
import org.jalnetia.akhome.teacher.view.xlist.XListView;
import org.jivesoftware.smack.Chat;

/**
 *
 * 聊天对话页面
 *
 */
@SuppressLint("HandlerLeak")
public class ChatActivity extends MyActivity implements XListView.IXListViewListener, View.OnLongClickListener  {
	// 聊天用户信息
	private User user;
	// Chat 对象
	private Chat chat;
	// 要发送的信息
	private String msg;
	// 长按选中的信息实体类
	private ChatMessage message;
	// 要发送的信息输入框的文本
	private EditText msgView;
	// 发送按钮
	private TextView sendView;
	// 顶部 标题
	private TextView title;
	// 顶部 返回按钮
	private View topLeft;
	// 对话列表
	private XListView chatMessageListView;
	// 对话数据
	private List<ChatMessage> messages = new ArrayList<ChatMessage>();
	// 对话数据适配器
	private ChatMessageAdapter messageAdapter;
		
	/**
	 * 0 means a first-page load that replaces messages; 1 means a pull-down load of an older page
	 * that is prepended.
	 */
	private int xListLoadType = 0;
	/**
	 * Set when a message broadcast arrives before the first page has built the adapter; the
	 * handler then runs one more page-1 load after the current one finishes.
	 */
	private boolean reloadAfterLoad = false;
	
	// broadcastReceiver
	private MyBroadcastReceiver receiver;
	
	private ChatMessageService messageService;
	
	private ClipboardManager clipboardManager;
	
	private PopupWindow popupWindow;
	
	private View resend; 
	private View copy;
	
	private View popupView;
	
	/**
	 * Popup sizes in pixels from 73dp and 42dp: width is one button wide, and height is how far
	 * above a pressed bubble the popup is placed.
	 */
	private int width;
	private int height;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat);

		clipboardManager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
		messageService = new ChatMessageService(this);
		
		user = (User) this.getIntent().getExtras().getSerializable("user");
		// The Chat is created once here and reused by every send and resend thread.
		chat = OpenFireClient.getInst(this).createChat(user.getUid()+"@openfire.chathost.example");
		topLeft = this.findViewById(R.id.topbar_left_it);
		title = (TextView) this.findViewById(R.id.title);
		chatMessageListView = (XListView) this.findViewById(R.id.chat_message_view);
		chatMessageListView.setXListViewListener(this);
		chatMessageListView.setPullLoadEnable(false);
		msgView = (EditText) this.findViewById(R.id.msg);
		sendView = (TextView) this.findViewById(R.id.send);
		
		
		title.setText(user.getName());
		title.setVisibility(View.VISIBLE);
		
		// 返回按钮事件
		topLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// 发送消息事件
		sendView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Trimmed, so input made only of whitespace sends nothing and leaves the box as it
				// is.
				msg = msgView.getText().toString().trim();
				if(!"".equals(msg)){
					final ChatMessage m = new ChatMessage();
					m.setFriendUserName(user.getUid());
					m.setUserName(AnkangHomeApplication.getInst().getLoginUser().getUid());
					m.setDirection(1);  // 发给朋友
					m.setContent(msg);
					m.setReadStatus(1);
					m.setDate(System.currentTimeMillis()/1000);
					//  发送中...
					m.setStatus(-1);
					
					// Status -1 is shown as sending until the worker thread sets 0 or 1, and the
					// message is added to the list before the send so it appears at once.
					msgView.setText("");
					messages.add(m);
					messageAdapter.notifyDataSetChanged();
					chatMessageListView.setSelection(messages.size() - 1);
					
					// 发送消息
					new Thread(new SendOrReSendMessageRunnable(0, m)).start();
				}
			}
		});
		// 初始化数据
		page = 1;
		// Resetting page to 1 with type 0 makes the first load replace the list and scroll to its
		// last, newest row.
		xListLoadType = 0;
		loadData();
	
		// 注册广播接收器
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("org.jalnetia.akhome.teacher.openfire.OpenFireClient.receive_message");
		
		receiver = new MyBroadcastReceiver();
		// Unregistered in onDestroy, so the receiver lives as long as the activity.
		registerReceiver(receiver, intentFilter);
		
		popupView = this.getLayoutInflater().inflate(R.layout.xml_msg_copy_and_resend, null);
		popupWindow = new PopupWindow(popupView, LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		popupWindow.setFocusable(true);
		ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
		popupWindow.setBackgroundDrawable(dw);
		
		resend = popupView.findViewById(R.id.resend);
		resend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (popupWindow.isShowing()) {
					popupWindow.dismiss();
				}
				// message is the one captured by the last long press; it is put back to sending
				// before the retry thread starts.
				message.setStatus(-1);
				messageAdapter.notifyDataSetChanged();
				new Thread(new SendOrReSendMessageRunnable(1, message)).start();
			}
		});
		copy = popupView.findViewById(R.id.copy);
		copy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (popupWindow.isShowing()) {
					popupWindow.dismiss();
				}
				clipboardManager.setText(message.getContent());
			}
		});
		 
		width = AnkangUtils.dip2px(this, 73);
		height = AnkangUtils.dip2px(this, 42);
	}
	
	// 获取对话信息
	private void loadData(){
		// The dialog is closed in the handler's what 0 branch once the page arrives.
		DialogShow.showRoundProcessDialog(this, "正在加载…");
		new Thread(new LoadDataRunnable()).start();
	}
	
	
	@Override
	public void onRefresh() {
		// Ceiling division gives the page count, e.g. totalSize 45 and pageSize 20 give (45+19)/20
		// = 3, so from page 1 or 2 an older page is fetched and at page 3 only the toast shows.
		if ((totalSize + pageSize - 1) / pageSize > page) {
			page++;
			xListLoadType = 1;
			loadData();
		} else {
			Toast.makeText(this, "上面没有数据了", Toast.LENGTH_SHORT).show();
			onLoad();
		}
	}

	@Override
	public void onLoadMore() {}
	
	@Override
	protected void onLoad() {
		chatMessageListView.stopRefresh();
		chatMessageListView.stopLoadMore();
	}

	
	class LoadDataRunnable implements Runnable {

		@Override
		public void run() {
			totalSize = messageService.count(user.getUid(), AnkangHomeApplication.getInst().getLoginUser().getUid());
			// With offset (page-1)*pageSize, page 2 and pageSize 20 read rows 20 to 39 of the
			// stored history; the sort below puts them oldest first for display.
			List<ChatMessage> list = messageService.findAll(user.getUid(), 
					AnkangHomeApplication.getInst().getLoginUser().getUid(), (page-1)*pageSize, pageSize);
			// 排序，小 -> 大
			Collections.sort(list, new Comparator<ChatMessage>() {
				@Override
				public int compare(ChatMessage lhs, ChatMessage rhs) {
					return Long.valueOf(lhs.getDate()).compareTo(
							Long.valueOf(rhs.getDate()));
				}
			});
			
			// 列表只在主线程改动，这一页交给 handler 放入
			Message msg = handler.obtainMessage();
			msg.what = 0;
			msg.obj = list;
			msg.sendToTarget();	
		}
	}

	// 页面处理
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 加载数据
			case 0:
				DialogShow.closeDialog();
				onLoad();
				if(xListLoadType == 0){
					messages.clear();
				}
				// 将新增数据放在数组列表的头部，然后在页面看上去就像下拉刷新时上面多了数据
				messages.addAll(0, (List<ChatMessage>) msg.obj);
				// The adapter is built once, on the first page delivered, and later loads only
				// notify it.
				if (messageAdapter == null) {
					messageAdapter = new ChatMessageAdapter(ChatActivity.this, messages, user, ChatActivity.this);
					chatMessageListView.setAdapter(messageAdapter);
				}
				messageAdapter.notifyDataSetChanged();
				// 加载完成后，首次加载回到最后一条，下拉刷新时停在新加载数据的最后一条
				if(xListLoadType == 0){
					chatMessageListView.setSelection(messages.size() - 1);
				} else {
					// After a pull-down with pages 1 and 2 of size 20 loaded, 40 rows give 40 - 20
					// - 1 = 19, the last row of the page just prepended, so the reader keeps their
					// place.
					chatMessageListView.setSelection(messages.size() - pageSize*(page-1) - 1);
				}
				// Runs after this page is shown, so the deferred reload starts again from page 1
				// and replaces the list.
				if (reloadAfterLoad) {
					reloadAfterLoad = false;
					page = 1;
					xListLoadType = 0;
					loadData();
				}
				break;
			default:
				messageAdapter.notifyDataSetChanged();
				break;
			}
		}
	};
	
	// 广播接收器，用于接收推送消息
	private class MyBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("org.jalnetia.akhome.teacher.openfire.OpenFireClient.receive_message")) {
				if(null != intent.getExtras()){
					ChatMessage m = (ChatMessage) intent.getExtras().getSerializable("message");
					if(null != m && messageAdapter == null){
						// 首次加载还没建好列表，消息已存入数据库，加载完后重新读取
						reloadAfterLoad = true;
					} else if(null != m){
						// Only messages from the friend on this screen are appended and marked
						// read; any others are ignored here.
						if(user.getUid().equals(m.getFriendUserName())){
							messages.add(m);
							messageAdapter.notifyDataSetChanged();
							chatMessageListView.setSelection(messages.size() - 1);
							messageService.updateReadStatus(user.getUid(), AnkangHomeApplication.getInst().getLoginUser().getUid());
						}
		
					} else {
						// A broadcast whose extras hold no message reloads the whole conversation
						// from page 1.
						page = 1;
						xListLoadType = 0;
						loadData();
					}
				}
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
	}
	
	
	class SendOrReSendMessageRunnable implements Runnable {

		private int what;
		private ChatMessage msg;
		
		public SendOrReSendMessageRunnable(int what, ChatMessage msg) {
			this.what = what;
			this.msg = msg;
		}

		@Override
		public void run() {
			// what 0 is a new message: after one send attempt it is saved either with status 0 or,
			// after a 5 second pause, with status 1.
			if(what == 0){
				try {
					chat.sendMessage(msg.getContent());
					msg.setStatus(0);  //  发送成功
				} catch (Exception e) {
					e.printStackTrace();
				} 
				// During the 5 second sleep the status stays -1, so the bubble still shows sending
				// before the failure is drawn.
				if(msg.getStatus()!=0) {
					try {
						Thread.sleep(5000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					msg.setStatus(1);  //  发送失败
				}
				messageService.save(msg);	
			} else {
				// what 1 resends a stored message; its stored row is updated only when the send
				// succeeds, so a failed resend sets status 1 in memory only.
				try {
					chat.sendMessage(msg.getContent());
					msg.setStatus(0);  //  发送成功
					messageService.updateStatus(msg);	
				} catch (Exception e) {
					e.printStackTrace();
				} 
				if(msg.getStatus()!=0) {
					try {
						Thread.sleep(5000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					msg.setStatus(1);  //  发送失败
				}		
			}
			// what 1 falls to the handler's default branch, which only redraws the list with the
			// new status.
			Message msgHandler = handler.obtainMessage();
			msgHandler.what = 1;
			msgHandler.sendToTarget();		
		}
	}


	@Override
	public boolean onLongClick(View v) {
		// The pressed view's tag must hold its ChatMessage; it is kept in message for the popup's
		// copy and resend handlers.
		message = (ChatMessage) v.getTag();
		int w = width;
		// Status 1 marks a failed send, the only case that shows resend and doubles the popup
		// width to fit both buttons.
		if (message.getStatus() == 1) {
			resend.setVisibility(View.VISIBLE);
			w = width*2;
		} else {
			resend.setVisibility(View.GONE);
		}
		popupWindow.setWidth(w);
		int[] location = new int[2];
		v.getLocationOnScreen(location);
		// Centres the popup over the view and lifts it by height, e.g. a 300px view at x 10 with w
		// 146 gives x = 10 + (300-146)/2 = 87.
		popupWindow.showAtLocation(v, Gravity.NO_GRAVITY, location[0]
				+ ((v.getWidth() - w) / 2), location[1] - height);
		// Returning false reports the long click as not handled.
		return false;
	}
	
}

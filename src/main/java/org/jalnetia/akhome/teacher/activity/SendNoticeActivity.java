/*
 * Lets a teacher write a notice, pick its recipients and post it. The text is typed into an editor
 * that shows a remaining-character counter. Recipients are chosen in ContactActivity, and each
 * selection change is followed by a rebuild of the recipient table from users. The "完成" button
 * checks the text and fixes content and uids on the UI thread. It then starts SubmitRunnable,
 * which reads those two fields on a worker thread, stores the reply in the inherited result field
 * and posts a message to httpHandler. httpHandlerResultData then reads the "Addcard" entry and
 * opens NoticeActivity when state is 0.
 */
package org.jalnetia.akhome.teacher.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.jalnetia.akhome.teacher.bean.Notice;
import org.jalnetia.akhome.teacher.bean.User;
import org.jalnetia.akhome.teacher.service.HttpDataService;
import org.jalnetia.akhome.teacher.utils.AnkangUtils;
import org.jalnetia.akhome.teacher.view.DialogShow;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class SendNoticeActivity extends MyActivity {

	/**
	 * Selected recipients. An empty list means all parents: the table shows "全部家长" and "0" is sent
	 * as uids. Delete buttons edit it in place, and onActivityResult replaces it with the returned
	 * list.
	 */
	private List<User> users = new ArrayList<User>();

	private LayoutInflater inflater;
	private View topLeft;
	private TextView topLeftText;
	private TextView title;
	private Button topRight;
	private EditText contentView;
	private TextView promptInfo;
	private LinearLayout receiveUserLinear;
	private TableLayout receiveUserView; // 通知接收人处
	
	/**
	 * The initial instance is replaced by the intent extra below. That extra may be null, and it
	 * is used only to prefill the editor.
	 */
	private Notice notice = new Notice();
	private String content = null;	//所发通知的内容
	private String uids;	//所发通知的接收人
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.send_notice);
		
		inflater = this.getLayoutInflater();
		
		// 初始化控件对象
		topLeft = findViewById(R.id.topbar_left_it);
		topLeftText = (TextView) findViewById(R.id.topbar_left_text);
		title = (TextView) findViewById(R.id.title);
		topRight = (Button) findViewById(R.id.topbar_right_text);
		contentView = (EditText) findViewById(R.id.content);
		promptInfo = (TextView) findViewById(R.id.content_prompt_info);
		receiveUserLinear = (LinearLayout) findViewById(R.id.receive_user_l);
		receiveUserView = (TableLayout) findViewById(R.id.receive_user);
		
		// 设置控件信息
		topLeftText.setText("取消");
		title.setText("通知");
		topRight.setText("完成");
		
		title.setVisibility(View.VISIBLE);
		topLeft.setVisibility(View.VISIBLE);
		topRight.setVisibility(View.VISIBLE);
		
		// With no "notice" extra, notice becomes null and the editor starts empty; otherwise its
		// content is shown for editing.
		notice = (Notice) getIntent().getSerializableExtra("notice");
		if (notice != null) {
			contentView.setText(notice.getContent());
		}
		
		//设置控件监听事件
		topLeft.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		topRight.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// content and uids are written here before the worker starts, and SubmitRunnable
				// only reads them, so they must be set before the thread is created.
				content = contentView.getText().toString();
				// 通知内容不能为空
				if (content == null || "".equals(content.trim())) {
					Toast.makeText(SendNoticeActivity.this, "文字不能为空！", Toast.LENGTH_SHORT).show();
				}else {
					//如果接收人列表没有家长，则是发给全部家长
					if (users != null && users.size() > 0) {
						// AnkangUtils.fetchUserToString turns the selected users into one string
						// with "," as separator; with no selection the literal "0" stands for all
						// parents.
						uids = AnkangUtils.fetchUserToString(users, ",");
					}else {
						uids = "0";
					}
					
					//正在发送提示框
					DialogShow.showRoundProcessDialog(SendNoticeActivity.this, "正在发送…");
					//发送数据
					new Thread(new SubmitRunnable()).start();
				}
			}
		});

		contentView.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Shows 300 minus the current length, e.g. 12 typed characters give "288个字"; the
				// count is only displayed, not enforced, here.
				promptInfo.setText((300 - contentView.getText().length()) + "个字");
			}
		});

		// 在通知接收人后面添加用户
		receiveUserLinear.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(SendNoticeActivity.this, ContactActivity.class);
				intent.putExtra("requestType", 1); // 通知点击进入的联系人界面
				intent.putExtra("receiveUsers", (ArrayList<User>) users); // 将已经选择的用户信息传过去
				// Request code 0 is not checked in onActivityResult; any RESULT_OK reply carrying
				// extras is treated as a contact list.
				startActivityForResult(intent, 0); // 返回这些联系人信息
			}
		});
		
		// 展示通知接收人，一行展示两个
		initReceiveUserView();
	}

	// 展示通知接收人，一行展示两个
	@SuppressLint("InflateParams")
	private void initReceiveUserView() {
		// The table is rebuilt from scratch each time, so every change to users must be followed
		// by a call here.
		receiveUserView.removeAllViews();

		if (users.size() == 0) {
			// 如果接收人没有人，则设置为全部家长
			TableRow row = new TableRow(this);
			RelativeLayout view = (RelativeLayout) inflater.inflate(R.layout.xml_receive_user_item, null);
			((TextView) view.findViewById(R.id.name)).setText("全部家长");
			row.addView(view);

			// 将行布局赋给列表
			receiveUserView.addView(row);
		} else {
			int rowSize = 2;
			// Row count is the ceiling of size / 2, e.g. 5 users give (5 + 1) / 2 = 3 rows. The
			// inner bound stops the last row after index 4, so it holds one entry.
			for (int i = 0; i < (users.size() + rowSize - 1) / rowSize; i++) {
				TableRow row = new TableRow(this);
				for (int j = 0; j < rowSize && (i * rowSize + j) < users.size(); j++) {
					User user = users.get(i * rowSize + j);
					RelativeLayout view = (RelativeLayout) inflater.inflate(R.layout.xml_receive_user_item, null);
					TextView name = (TextView) view.findViewById(R.id.name);
					ImageButton del = (ImageButton) view.findViewById(R.id.del);

					name.setText(user.getName());
					// The tag carries the User, so each delete button removes its own entry
					// through List.remove(Object), which drops the first equal element. The table
					// is then redrawn, and removing the last user brings back "全部家长".
					del.setTag(user);

					// 给删除按钮设置监听事件
					del.setOnClickListener(new OnClickListener() {
						public void onClick(View v) {
							users.remove(v.getTag());
							initReceiveUserView();
						}
					});
					row.addView(view);
				}
				// 将行布局赋给列表
				receiveUserView.addView(row);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only an accepted result with extras counts, and an empty or missing list keeps the
		// previous selection, so the picker cannot clear it.
		if (resultCode == RESULT_OK && data.getExtras() != null) {
			List<User> list = (List<User>) data.getExtras().getSerializable("receiveUsers");
			if (list!=null && list.size() > 0) {
				users = list;
				// 展示通知接收人，一行展示两个
				initReceiveUserView();
			}
		}
	}

	/**
	 * Runs off the UI thread. The reply travels only through the result field, and the posted
	 * message carries no data.
	 */
	class SubmitRunnable implements Runnable {
		public void run() {
			//发送通知数据
			result = HttpDataService.addNotice(content, uids);

			//发送消息
			Message msg = httpHandler.obtainMessage();
			msg.sendToTarget();
		}
	}
	
	@Override
	protected void httpHandlerResultData(Message msg) {
		// A missing "Addcard" entry is reported as a network error.
		JSONObject jsonObject = result.get("Addcard");
		if (jsonObject == null) {
			//如果返回的结果为空值，则提示网络连接异常
			Toast.makeText(this, "网络连接异常", Toast.LENGTH_SHORT).show();
		}else {
			// optInt returns 0 when "state" is absent, so such a reply is treated as success.
			int state = jsonObject.optInt("state");
			switch (state) {
			case 0: //保存成功
				Toast.makeText(this, "操作成功！", Toast.LENGTH_LONG).show();
				
				// On success the notice list is opened, and this activity stays on the back stack.
				Intent intent = new Intent();
				intent.setClass(this, NoticeActivity.class);
				this.startActivity(intent);
				
				break;
			default: //请求异常
				// Falls back to "操作失败，请重试！" when the reply has no "msg".
				String message = jsonObject.optString("msg", "操作失败，请重试！");
				Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
				break;
			}
		}
	}
}

/*
 * Composes a text notice and sends it to chosen recipients or to everyone. The recipient row opens
 * ContactActivity with the current users list, and onActivityResult stores the returned list in
 * users and shows the names. The finish button checks the text, turns users into uids, shows a
 * progress dialog and starts SubmitRunnable. SubmitRunnable calls HttpDataService.addNotice off
 * the UI thread, keeps the reply in the inherited result field and posts a message through
 * httpHandler. httpHandlerResultData reads that result to report success or failure.
 */
package org.jalnetia.akhome.teacher.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.jalnetia.akhome.teacher.bean.User;
import org.jalnetia.akhome.teacher.service.HttpDataService;
import org.jalnetia.akhome.teacher.utils.AnkangUtils;
import org.jalnetia.akhome.teacher.view.DialogShow;
import org.json.JSONObject;

/**
 * 通知界面
 */
@SuppressLint("HandlerLeak")
public class RemindActivity extends MyActivity {
	private LinearLayout receiveUserLinear;
	private EditText contentView;
	private TextView topRight;
	private TextView topLeft;
	private TextView title;
	private TextView receiveUserView;
	private TextView promptInfo;


	/**
	 * Recipients picked in ContactActivity, handed back to it as receiveUsers on each visit; when
	 * it is empty, uids becomes "0".
	 */
	private List<User> users = new ArrayList<User>();

	private String content;
	/**
	 * Comma-joined recipient ids, or "0" when no one was picked; it is set on the UI thread before
	 * SubmitRunnable reads it together with content.
	 */
	private String uids;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.remind);
		topLeft = (TextView) findViewById(R.id.topbar_left_text);
		topLeft.setText(this.getResources().getString(R.string.cancel));
		title = (TextView) findViewById(R.id.title);
		topRight = (TextView) findViewById(R.id.topbar_right_text);
		topRight.setText(this.getResources().getString(R.string.finish));
		contentView = (EditText) findViewById(R.id.content);
		promptInfo = (TextView) findViewById(R.id.content_prompt_info);
		receiveUserLinear = (LinearLayout) findViewById(R.id.receive_user_l);
		receiveUserView = (TextView) findViewById(R.id.receive_user);
	
		
		title.setText("通知");
		title.setVisibility(View.VISIBLE);
		topLeft.setVisibility(View.VISIBLE);
		topRight.setVisibility(View.VISIBLE);
		contentView.addTextChangedListener(new TextWatcher() {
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
	// Counts down from 300, e.g. 120 typed characters show 还可输入180字.
	promptInfo.setText("还可输入"+(300-contentView.getText().length())+"字");
}
		});
		
		topLeft.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				RemindActivity.this.finish();
			}
		});
		

		topRight.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				content = contentView.getText().toString();
				// Whitespace-only text counts as empty, so nothing is sent and no dialog is shown.
				if (null == content || "".equals(content.trim())) {
					Toast.makeText(RemindActivity.this, "提醒内容不能为空！", Toast.LENGTH_SHORT).show();
				} else {
					if (null != users && users.size() > 0) {
						uids = AnkangUtils.fetchUserToString(users, ",");
					} else {
						uids = "0";
					}
					
					// content and uids must be assigned before the thread starts, because
					// SubmitRunnable reads these fields rather than receiving them as arguments.
					DialogShow.showRoundProcessDialog(RemindActivity.this , "正在发送…");
					
					//创建子线程
					new Thread(new SubmitRunnable()).start();
				}
			}
		});
		
	
		receiveUserLinear.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent ();
				intent.setClass(RemindActivity.this, ContactActivity.class);
				intent.putExtra("requestType", 1);
				intent.putExtra("receiveUsers", (ArrayList<User>) users);
				startActivityForResult(intent, 0);
			}
		});
		
	}
	
	//回调方法，处理Activity完成后返回的数据
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK is handled, and requestCode is not checked since this screen starts just
		// one activity for a result.
		if (resultCode == Activity.RESULT_OK) {
			if(data.getExtras() != null){
				users = (List<User>)data.getExtras().getSerializable("receiveUsers");
				if(null != users && users.size() > 0){
					// Each name is followed by ';', e.g. users A and B show A;B; while a null or
					// empty list shows 所有人.
					String receiveUserStr = "";
					for(User user : users){
						receiveUserStr += user.getName()+";";
					}
					receiveUserView.setText(receiveUserStr);
				}else{
					receiveUserView.setText("所有人");
				}
			}
		}
	}
	
	
	/**  处理Handle
	 *
	 */
	@Override
	protected void httpHandlerResultData(Message msg) {
		if (null != result && result.size() > 0) {
			// Only the first value of the result map is read; state 0 means success and closes the
			// screen, and optInt also gives 0 when state is absent.
			JSONObject json = result.values().iterator().next();
			int state = json.optInt("state");
			switch (state) {
			case 0:
				Toast.makeText(this, "操作成功！", Toast.LENGTH_LONG).show();
				this.finish();
				break;
			default:
				// Falls back to the generic failure text when the reply has no msg.
				String message = json.optString("msg", "操作失败，请重试！");
				Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
				break;
			}
		} else {
			// A null or empty result is reported as a network error.
			Toast.makeText(this, "网络连接异常！", Toast.LENGTH_SHORT).show();
		}
		
	}

	
	/**  内部类，子线程  
	 *
	 */
	class SubmitRunnable implements Runnable {

		public SubmitRunnable() {
		}

		@Override
		public void run() {
			// Runs on the worker thread; the reply is kept in the inherited result field, and the
			// message sent carries no data of its own.
			result = HttpDataService.addNotice(content, uids);
			Message msg = httpHandler.obtainMessage();
			msg.sendToTarget();
		}
	}

}

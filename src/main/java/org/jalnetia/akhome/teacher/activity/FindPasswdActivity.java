/*
 * Resets a forgotten password by phone number: the user asks for a verification code, then submits
 * that code with the new password typed twice. Both network calls run on background threads
 * through FindCodeOrSubmitRunnable. It stores the reply in the inherited result field and posts a
 * message whose what is 0 for a code request and 1 for a reset, which httpHandlerResultData reads
 * to pick its branch. The isFindCodeClick flag is shared by the click listener, a countdown
 * thread, the UI handler and the result handler: it blocks repeat code requests while a countdown
 * runs, and setting it back to true stops the countdown early.
 */
package org.jalnetia.akhome.teacher.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import org.jalnetia.akhome.teacher.service.HttpDataService;
import org.jalnetia.akhome.teacher.view.DialogShow;
import org.json.JSONObject;

@SuppressLint({ "HandlerLeak", "SimpleDateFormat" })
public class FindPasswdActivity extends MyActivity {

	private View topLeft;
	private TextView title;

	private EditText phoneView;
	private EditText codeView;
	private View findCodeView;
	private View findCodeNoteView;
	private TextView findCodeNoteNumView;
	private EditText passwdView;
	private EditText passwd2View;
	private ImageButton del;
	private Button submit;
	
	private View phoneLView, codeLView, passwdLView, passwdL2View;

	private String phone;
	private String code;
	private String passwd;
	private String passwd2;

	// True when a new code may be requested; cleared on a valid request, and set back on a bad
	// phone number, a failed send, a network error or when the countdown ends.
	private boolean isFindCodeClick = true;

	// Runs on the main thread to draw the countdown: arg1 above 0 hides the request button and
	// shows text such as "120秒后", while arg1 of 0 allows requests again and brings the button
	// back.
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.arg1 > 0) {
				findCodeView.setVisibility(View.GONE);
				findCodeNoteView.setVisibility(View.VISIBLE);
				findCodeNoteNumView.setText((msg.arg1) + "秒后");
			} else {
				isFindCodeClick = true;
				findCodeView.setVisibility(View.VISIBLE);
				findCodeNoteView.setVisibility(View.GONE);
			}
		}
	};

	/**
	 * 再刷验证码或提交修改的工作线程
	 */
	private class FindCodeOrSubmitRunnable implements Runnable {
		/**
		 * 0 sends a code and any other value submits the reset; it is copied into msg.what so the
		 * result handler knows which request answered.
		 */
		private int what;

		public FindCodeOrSubmitRunnable(int what) {
			this.what = what;
		}

		@Override
		public void run() {
			switch (what) {
			case 0:
				// 发送验证码
				result = HttpDataService.sendCode(phone);
				break;
			default:
				// 提交修改
				result = HttpDataService.resetPassword(phone, passwd, code);
				break;
			}
			// result is assigned before this message is sent, so the handler that receives it on
			// the main thread sees the new reply.
			Message msg = httpHandler.obtainMessage();
			msg.what = what;
			msg.sendToTarget();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.find_passwd);
		topLeft = findViewById(R.id.topbar_left_it);
		title = (TextView) findViewById(R.id.title);
		phoneView = (EditText) findViewById(R.id.phone);
		codeView = (EditText) findViewById(R.id.code);
		findCodeView = findViewById(R.id.find_code);
		findCodeNoteView = findViewById(R.id.find_code_note);
		findCodeNoteNumView = (TextView) findViewById(R.id.find_code_note_num);
		passwdView = (EditText) findViewById(R.id.passwd);
		passwd2View = (EditText) findViewById(R.id.passwd2);
		del = (ImageButton) findViewById(R.id.del);
		submit = (Button) findViewById(R.id.submit);
		
		phoneLView = findViewById(R.id.phone_l);
		codeLView = findViewById(R.id.code_l);
		passwdLView = findViewById(R.id.passwd_l);
		passwdL2View = findViewById(R.id.passwd2_l);

		title.setText("找回密码");
		title.setVisibility(View.VISIBLE);

		topLeft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// 点击删除全部输入
		phoneView.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Keeps phone in step with every edit and shows the clear button only while the
				// trimmed number is not empty.
				phone = phoneView.getText().toString().trim();
				if ("".equals(phone))
					del.setVisibility(View.GONE);
				else
					del.setVisibility(View.VISIBLE);

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		del.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clearing empties all four inputs, not just the phone field that controls the
				// button's visibility.
				phoneView.setText("");
				codeView.setText("");
				passwdView.setText("");
				passwd2View.setText("");
			}
		});

		// 验证码120秒再刷
		findCodeView.setOnClickListener(new View.OnClickListener() {
			// Countdown length in seconds; the countdown thread reads it to set the first tick and
			// the loop limit.
			private int time = 120;

			@Override
			public void onClick(View v) {
				if (isFindCodeClick) {
					isFindCodeClick = false;
					phone = phoneView.getText().toString().trim();
					// Only the length is checked, so any 11 characters pass; the flag is set back
					// so the user can correct the number and retry.
					if (phone.length() != 11) {
						Toast.makeText(FindPasswdActivity.this, "手机号错误", Toast.LENGTH_SHORT).show();
						isFindCodeClick = true;
						return;
					}
					DialogShow.showRoundProcessDialog(FindPasswdActivity.this, "正在发送验证码…");
					new Thread(new FindCodeOrSubmitRunnable(0)).start();
					// Runs beside the request thread: it posts time - i each second, so the
					// display goes 120, 119 … 1, and after each tick it stops early if
					// isFindCodeClick has turned true, as after a failed send. In every case it
					// ends by posting arg1 0 to restore the button.
					new Thread(new Runnable() {
						@Override
						public void run() {
							for (int i = 0; i < time; i++) {
								try {
									Message msg = handler.obtainMessage();
									msg.arg1 = time - i;
									msg.sendToTarget();
									Thread.sleep(1000);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
								if (isFindCodeClick) {
									break;
								}
							}
							Message msg = handler.obtainMessage();
							msg.arg1 = 0;
							msg.sendToTarget();
						}
					}).start();
				}
			}
		});

		// 提交修改
		submit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				phone = phoneView.getText().toString().trim();
				code = codeView.getText().toString().trim();
				passwd = passwdView.getText().toString().trim();
				passwd2 = passwd2View.getText().toString().trim();
				// Checks run in a fixed order and stop at the first failure, so only one message
				// shows per tap; the two passwords are compared after trimming.
				if (phone.length() != 11) {
					Toast.makeText(FindPasswdActivity.this, "手机号错误", Toast.LENGTH_SHORT).show();
					return;
				} else if (code.length() < 1) {
					Toast.makeText(FindPasswdActivity.this, "验证码不能为空", Toast.LENGTH_SHORT).show();
					return;
				} else if (passwd.length() < 1) {
					Toast.makeText(FindPasswdActivity.this, "新密码不能为空", Toast.LENGTH_SHORT).show();
					return;
				} else if (!passwd.equals(passwd2)) {
					Toast.makeText(FindPasswdActivity.this, "两次密码不一致", Toast.LENGTH_SHORT).show();
					return;
				}
				DialogShow.showRoundProcessDialog(FindPasswdActivity.this, "正在重置…");
				// what 1 routes the reply to the reset branch of httpHandlerResultData.
				new Thread(new FindCodeOrSubmitRunnable(1)).start();
			}
		});
		
		// 监听发生焦点改变时的处理
		phoneView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus)
					phoneLView.setBackgroundResource(R.drawable.input_frame_bg_findpassword_hover);
				else
					phoneLView.setBackgroundResource(R.drawable.input_frame_bg_findpassword_normal);
			}
		});
		codeView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus)
					codeLView.setBackgroundResource(R.drawable.input_frame_bg_findpassword_hover);
				else
					codeLView.setBackgroundResource(R.drawable.input_frame_bg_findpassword_normal);
			}
		});
		passwdView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus)
					passwdLView.setBackgroundResource(R.drawable.input_frame_bg_findpassword_hover);
				else
					passwdLView.setBackgroundResource(R.drawable.input_frame_bg_findpassword_normal);
			}
		});
		passwd2View.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus)
					passwdL2View.setBackgroundResource(R.drawable.input_frame_bg_findpassword_hover);
				else
					passwdL2View.setBackgroundResource(R.drawable.input_frame_bg_findpassword_normal);
			}
		});
	}

	@Override
	protected void httpHandlerResultData(Message msg) {
		// A null or empty result counts as a network failure; for a code request the flag is set
		// back, which ends the countdown thread and restores the button.
		if (result == null || result.size() <= 0) {
			Toast.makeText(this, "网络连接异常", Toast.LENGTH_SHORT).show();
			if (msg.what == 0)
				isFindCodeClick = true;
			return;
		}
		// Only the first value in the result map is read; a state of 0 means success and any other
		// state shows errMsg, or a default text when errMsg is absent.
		JSONObject jsonObject = result.values().iterator().next();
		switch (msg.what) {
		case 0:
			// 验证码
			switch (jsonObject.optInt("state")) {
			case 0:
				Toast.makeText(FindPasswdActivity.this, "验证码发送成功", Toast.LENGTH_SHORT).show();
				break;
			default:
				// Setting the flag back after a failed send stops the running countdown at its
				// next tick.
				isFindCodeClick = true;
				String message = jsonObject.optString("errMsg", "验证码发送失败");
				Toast.makeText(FindPasswdActivity.this, message, Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			// 重置
			int state = jsonObject.optInt("state");
			switch (state) {
			case 0:
				Toast.makeText(FindPasswdActivity.this, "重置密码成功", Toast.LENGTH_SHORT).show();
				// The screen closes only after a successful reset; on failure the inputs stay for
				// another try.
				finish();
				break;
			default:
				String message = jsonObject.optString("errMsg", "重置失败，请重试！");
				Toast.makeText(FindPasswdActivity.this, message, Toast.LENGTH_SHORT).show();
			}
		}
	}

}

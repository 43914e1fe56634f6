/*
 * Records an abnormality found in a morning, noon or evening inspection. The inspection period
 * comes from a three-option dialog or, by default, from the current hour. The exception type is
 * picked in ThreeInspectExceptionActivity (request 1) and inspectors in ContactActivity (request
 * 0); both results come back through onActivityResult. "完成" checks each input in turn, builds uids
 * and starts SubmitRunnable. That worker sends the abnormality text, disposal text, period,
 * inspector ids and type through HttpDataService.sendThreeInspect and posts a message to
 * httpHandler. httpHandlerResultData then reads the first reply entry and closes the screen when
 * state is 0. changeView keeps iocType, checkpoint and the period icon in step.
 */
package org.jalnetia.akhome.teacher.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.jalnetia.akhome.teacher.bean.User;
import org.jalnetia.akhome.teacher.service.HttpDataService;
import org.jalnetia.akhome.teacher.utils.AnkangUtils;
import org.jalnetia.akhome.teacher.view.DialogShow;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class SendThreeInspectActivity extends MyActivity {

	/** 检查类型：morning、noon、evening */
	private String checkpoint = "morning";

	private View topLeft;
	private TextView topLeftText;
	private TextView title;
	private Button topRight;
	private EditText abnormalitiesView;
	private EditText disposeView;
	private TextView abnormalitiesPromptInfo;
	private TextView disposePromptInfo;
	private LinearLayout receiveUserLinear;
	private TableLayout receiveUserView;
	/** 异常项布局 */
	private View exceptionView;
	private TextView exceptionTv;
	private LayoutInflater inflater;
	private LinearLayout inspectDate;
	private ImageView inspect_date_ioc;

	// 检查人列表
	private List<User> users = new ArrayList<User>();
	private String abnormalities; // 异常
	private String dispose; // 处置
	private String uids; // 检查人
	private String contentType; // 异常内容

	// 选择检查时段的对话框
	private AlertDialog mDialog;
	/**
	 * Period code used by changeView: 0 morning, 1 noon, 2 evening.
	 */
	private int iocType;
	//对话框按键事件
	DialogInterface.OnKeyListener keyListener = new DialogInterface.OnKeyListener() {
		//对话框的按键监听
		@Override
		public boolean onKey(DialogInterface dialog, int keyCode,KeyEvent event) {
			// Back-key presses close the dialog. Returning false leaves the event to the dialog's
			// own handling as well.
			if (keyCode == KeyEvent.KEYCODE_BACK
					&& event.getAction() == KeyEvent.ACTION_DOWN) {
				mDialog.dismiss();
			}
			return false;
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.send_three_inspect);

		inflater = this.getLayoutInflater();

		// 初始化控件对象
		topLeft = findViewById(R.id.topbar_left_it);
		topLeftText = (TextView) findViewById(R.id.topbar_left_it_text);
		title = (TextView) findViewById(R.id.title);
		topRight = (Button) findViewById(R.id.topbar_right_b);
		inspectDate = (LinearLayout) findViewById(R.id.inspect_date);
		abnormalitiesView = (EditText) findViewById(R.id.unusual_content);
		disposeView = (EditText) findViewById(R.id.manage_content);
		abnormalitiesPromptInfo = (TextView) findViewById(R.id.unusual_content_info);
		disposePromptInfo = (TextView) findViewById(R.id.manage_content_info);
		receiveUserLinear = (LinearLayout) findViewById(R.id.receive_user_l);
		receiveUserView = (TableLayout) findViewById(R.id.receive_user);
		inspect_date_ioc = (ImageView) findViewById(R.id.inspect_date_ioc);
		exceptionView = findViewById(R.id.inspect_exception);
		exceptionTv = (TextView) findViewById(R.id.inspect_exception_content);

		// 设置控件信息
		topLeftText.setText("取消");
		title.setText("异常记录");
		topRight.setText("完成");

		title.setVisibility(View.VISIBLE);
		topLeft.setVisibility(View.VISIBLE);
		topRight.setVisibility(View.VISIBLE);

		// 设置控件监听事件
		topLeft.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// 完成按钮发送异常记录
		topRight.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				abnormalities = abnormalitiesView.getText().toString();
				dispose = disposeView.getText().toString();
				// The checks run in order (period, type, abnormality, disposal, inspectors), and
				// the first failure shows its toast and sends nothing. Unlike the notice screen,
				// an empty inspector list is rejected rather than sent as "0".
				if (checkpoint == null) {
					Toast.makeText(SendThreeInspectActivity.this, "请选择查询时间！",
							Toast.LENGTH_SHORT).show();
				} else if (contentType == null) {
					Toast.makeText(SendThreeInspectActivity.this, "异常类型不能为空！",
							Toast.LENGTH_SHORT).show();
				} else if (abnormalities == null
						|| "".equals(abnormalities.trim())) {
					Toast.makeText(SendThreeInspectActivity.this, "异常记录不能为空！",
							Toast.LENGTH_SHORT).show();
				} else if (dispose == null || "".equals(dispose.trim())) {
					Toast.makeText(SendThreeInspectActivity.this, "处置对策不能为空！",
							Toast.LENGTH_SHORT).show();
				} else if (users == null || users.size() <= 0) {
					Toast.makeText(SendThreeInspectActivity.this, "请选择检查人！",
							Toast.LENGTH_SHORT).show();
				} else {
					// uids and the two text fields are fixed here, before the worker thread
					// starts, because SubmitRunnable reads them.
					uids = AnkangUtils.fetchUserToString(users, ",");
					// 正在发送提示框
					DialogShow.showRoundProcessDialog(
							SendThreeInspectActivity.this, "正在发送…");
					// 发送数据
					new Thread(new SubmitRunnable()).start();
				}
			}
		});

		// 为检查时段添加监听事件
		inspectDate.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// 时段选择的对话框
				mDialog = new AlertDialog.Builder(SendThreeInspectActivity.this)
						.create();

				// A new dialog is created on every tap and stored in mDialog, which keyListener
				// and the option handlers dismiss.
				mDialog.setOnKeyListener(keyListener);
				mDialog.setCancelable(true);
				mDialog.show();
				// 对话框布局
				mDialog.setContentView(R.layout.send_three_inspect_dialog);

				// 获得对话框布局的数据
				ImageView del = (ImageView) mDialog.findViewById(R.id.remind_del);
				LinearLayout inspectMorning = (LinearLayout) mDialog.findViewById(R.id.inspect_morning_dialog);
				LinearLayout inspectNoon = (LinearLayout) mDialog.findViewById(R.id.inspect_noon_dialog);
				LinearLayout inspectNight = (LinearLayout) mDialog.findViewById(R.id.inspect_night_dialog);

				// 早晨监听事件
				inspectMorning.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Each option stores its code, closes the dialog and calls changeView,
						// which updates both the icon and checkpoint.
						iocType = 0;
						mDialog.dismiss();
						changeView(iocType);
					}
				});

				// 中午监听事件
				inspectNoon.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						iocType = 1;
						mDialog.dismiss();
						changeView(iocType);
					}
				});

				// 晚上监听事件
				inspectNight.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						iocType = 2;
						mDialog.dismiss();
						changeView(iocType);
					}
				});

				// 删除图标
				del.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						mDialog.dismiss();
					}
				});
			}
		});

		/**
		 * contentView为异常内容编辑框，设置对该编辑框监听，用来显示剩余字数
		 */
		abnormalitiesView.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			@Override
			public void afterTextChanged(Editable s) {
				// Shows 300 minus the current length, e.g. 40 characters give "260个字"; the same
				// rule applies to the disposal field below.
				abnormalitiesPromptInfo.setText((300 - abnormalitiesView.getText().length()) + "个字");
			}
		});

		disposeView.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			@Override
			public void afterTextChanged(Editable s) {
				disposePromptInfo.setText((300 - disposeView.getText().length()) + "个字");
			}
		});

		// 在检查人后面添加用户
		receiveUserLinear.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(SendThreeInspectActivity.this,ContactActivity.class);
				intent.putExtra("requestType", 1); // 通知点击进入的联系人界面
				intent.putExtra("receiveUsers", (ArrayList<User>) users); // 将已经选择的用户信息传过去
				// Request code 0 marks the inspector list in onActivityResult.
				startActivityForResult(intent, 0); // 返回这些联系人信息
			}
		});

		// 在异常细类中选择添加
		exceptionView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent detail_inspect = new Intent();
				detail_inspect.setClass(SendThreeInspectActivity.this,
						ThreeInspectExceptionActivity.class);
				// Request code 1 marks the exception-type reply, which arrives under the "content"
				// extra.
				startActivityForResult(detail_inspect, 1);
			}
		});

		// 展示检查人，一行展示两个
		initReceiveUserView();
		// 获得当前时间
		long time = System.currentTimeMillis();
		Calendar mCalendar = Calendar.getInstance();
		mCalendar.setTimeInMillis(time);
		// Hour of day from 0 to 23 in the default time zone.
		long mHour = mCalendar.get(Calendar.HOUR_OF_DAY);

		// 根据当前时间确定默认的检查时段
		if (mHour >= 10 && mHour <= 14) {
			iocType = 1;
		} else if (mHour >= 14 && mHour <= 18) {
			iocType = 2;
		} else {
			iocType = 0;
		}
		changeView(iocType);
	}

	// 展示检查人，一行展示两个
	@SuppressLint("InflateParams")
	private void initReceiveUserView() {
		// The table is rebuilt from scratch after every change to users. Unlike the notice screen,
		// an empty list leaves the table blank.
		receiveUserView.removeAllViews();

		// 如果选择接收的人为零，则不显示
		if (users.size() != 0) {
			int rowSize = 2;
			for (int i = 0; i < (users.size() + rowSize - 1) / rowSize; i++) {
				TableRow row = new TableRow(this);
				for (int j = 0; j < rowSize && (i * rowSize + j) < users.size(); j++) {
					User user = users.get(i * rowSize + j);
					RelativeLayout view = (RelativeLayout) inflater
							.inflate(R.layout.xml_receive_user_item, null);
					TextView name = (TextView) view.findViewById(R.id.name);
					ImageButton del = (ImageButton) view.findViewById(R.id.del);

					name.setText(user.getName());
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

	@SuppressLint("ResourceAsColor")
	private void changeView(int iocType) {
		// Any code other than 0–2 leaves both the icon and checkpoint unchanged.
		switch (iocType) {
		case 0:
			inspect_date_ioc.setBackgroundResource(R.drawable.inspect_morning);
			checkpoint = "morning";
			break;
		case 1:
			inspect_date_ioc.setBackgroundResource(R.drawable.inspect_noon);
			checkpoint = "noon";
			break;
		case 2:
			inspect_date_ioc.setBackgroundResource(R.drawable.inspect_night);
			checkpoint = "evening";
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			// An empty or missing inspector list keeps the current selection.
			if ((data.getExtras() != null) && (requestCode == 0)) {
				List<User> list = (List<User>) data.getExtras().getSerializable("receiveUsers");
				if (list != null && list.size() > 0) {
					users = list;
					// 展示检查人，一行展示两个
					initReceiveUserView();
				}
			}
			if ((data.getExtras() != null) && (requestCode == 1)) {
				String content = data.getExtras().getString("content");
				// A non-null type replaces contentType and reveals the label showing it;
				// contentType stays null until this happens, which blocks sending.
				if (content != null) {
					contentType = content;
					exceptionTv.setVisibility(View.VISIBLE);
					exceptionTv.setText(contentType);
				}
			}
		}
	}

	/**
	 * Runs off the UI thread. The reply reaches httpHandlerResultData only through the result
	 * field.
	 */
	class SubmitRunnable implements Runnable {
		public void run() {
			// 发送异常记录数据
			result = HttpDataService.sendThreeInspect(abnormalities, dispose,checkpoint, uids, contentType);

			// 发送消息
			Message msg = httpHandler.obtainMessage();
			msg.sendToTarget();
		}
	}

	@Override
	protected void httpHandlerResultData(Message msg) {
		// Null or empty results are reported as a network error.
		if (result != null && result.size() > 0) {
			// Uses the first value regardless of key; with several entries, which one is first
			// depends on the map's iteration order.
			JSONObject json = result.values().iterator().next();
			// A reply without "state" gives 0 and counts as success.
			int state = json.optInt("state");
			switch (state) {
			case 0: // 操作成功
				Toast.makeText(this, "操作成功！", Toast.LENGTH_LONG).show();
				// On success the screen closes, unlike the notice screen, which opens the notice
				// list instead.
				finish();
				break;
			default: // 请求异常
				String message = json.optString("msg", "操作失败，请重试！");
				Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
				break;
			}
		} else {
			Toast.makeText(this, "网络连接异常！", Toast.LENGTH_LONG).show();
		}
	}
}

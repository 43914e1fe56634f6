/*
 * Base for the app's activities: it carries the shared paging fields and the response map that
 * subclasses fill on a background thread, plus a UI-thread handler that screens session-ending
 * states before passing results to the subclass's httpHandlerResultData. It also wires the bottom
 * navigation bar and its unread-message badge, which a broadcast receiver keeps current, and
 * handles logout, the back key and analytics calls around the lifecycle. A subclass stores result,
 * then posts to httpHandler; the handler closes the dialog, calls onLoad and dispatches.
 */
package org.jalnetia.akhome.teacher.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;

import java.util.List;
import java.util.Map;

import org.jalnetia.akhome.teacher.application.AnkangHomeApplication;
import org.jalnetia.akhome.teacher.constants.AnkangConstants;
import org.jalnetia.akhome.teacher.openfire.OpenFireClient;
import org.jalnetia.akhome.teacher.service.ChatMessageService;
import org.jalnetia.akhome.teacher.view.DialogShow;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public abstract class MyActivity extends Activity {
	/**
	 * Response map filled by subclass background threads, keyed by request name, and read on the
	 * UI thread once httpHandler runs.
	 */
	protected Map<String, JSONObject> result;
	protected int page = 1; // 第一页
	protected int pageSize = 10; // 每页10条数据
	private ImageButton noticeButton;
	private ImageButton messageButton;
	private ImageButton addButton;
	private ChatMessageService messageService;
	private MyBroadcastReceiver receiver;
	

	protected int totalSize = 0; // 总共的数量
	/**
	 * Created in a field initializer, so it binds to the looper of the thread constructing the
	 * activity, the main thread, and handleMessage runs there.
	 */
	protected Handler httpHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				DialogShow.closeDialog();
				onLoad();
				if (result != null && result.size() > 0) {
					 // Only the first value from the map's iterator is checked, so when several
					 // keys are present, which one is checked depends on the map's iteration
					 // order.
					 JSONObject json = result.values().iterator().next();
					 int state = json.optInt("state");
					 // States 10 and 9 both log out, passing "1" and "0" to LoginActivity; state
					 // 15 only shows the server message, falling back to errMsg. In all three
					 // cases the subclass callback is skipped.
					 if (state == 10) {
					 logout("1");
					 return;
					 } else if (state == 9) {
					 logout("0");
					 return;
					 } else if (state == 15){
						 String message = json.optString("msg", json
									.optString("errMsg"));
						 Toast.makeText(MyActivity.this, message, Toast.LENGTH_SHORT).show();
						 return;
					 }
				}
				httpHandlerResultData(msg);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	};

	/**
	 * 判断程序是否后台运行
	 * @param context
	 * @return
	 */
	public boolean isBackground(Context context) {
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
		// Only this app's own process is checked; if it is not in the list, the result is false.
		for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
			if (appProcess.processName.equals(context.getPackageName())) {
				if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND) {
					Log.i("后台", appProcess.processName);
					return true;
				} else {
					Log.i("前台", appProcess.processName);
					return false;
				}
			}
		}
		return false;
	}

	/**
	 * Must run after setContentView, since it looks up the three bottom buttons. The current
	 * screen's button gets its highlighted image and no navigation listener; the other buttons
	 * open their screens.
	 */
	public void initBottomListener(int currentButton) {
		noticeButton = (ImageButton) findViewById(R.id.notice_button);
		messageButton = (ImageButton) findViewById(R.id.message_button);
		addButton = (ImageButton) findViewById(R.id.add_button);

		if (currentButton == R.id.notice_button) {
			noticeButton.setImageResource(R.drawable.notice_hover);
		} else {
			noticeButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(MyActivity.this, MainActivity.class);
					startActivity(intent);
				}
			});
		}
		if (currentButton == R.id.message_button) {
			messageButton.setImageResource(R.drawable.message_hover);
		} else {
			messageButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(MyActivity.this, MessageActivity.class);
					startActivity(intent);
				}
			});
		}
		
		if (currentButton == R.id.add_button) {
			addButton.setImageResource(R.drawable.add_click2);
		} else {
			addButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(MyActivity.this, AddActivity.class);
					startActivity(intent);
				}
			});
		}

		// On the add screen the other two buttons are hidden and the add button closes the screen.
		// On any screen other than add and message, the badge comes from the unread count and a
		// receiver is registered; elsewhere receiver stays null, which skips the badge refresh in
		// onResume and the unregister in onDestroy.
		if (currentButton == R.id.add_button) {
			noticeButton.setVisibility(View.GONE);
			messageButton.setVisibility(View.GONE);
			addButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					MyActivity.this.finish();
				}
			});
		} else if (currentButton != R.id.message_button) {
			messageService = new ChatMessageService(this);
			int count = messageService.count(AnkangHomeApplication.getInst().getLoginUser().getUid());
			if (count > 0) {
				messageButton.setImageResource(R.drawable.message_click2);
			}
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction("org.jalnetia.akhome.teacher.openfire.OpenFireClient.receive_message");
			receiver = new MyBroadcastReceiver();
			registerReceiver(receiver,intentFilter);
		}
	}

	// 点击 id 对应的视图时打开 intent
	protected void open(int id, final Intent intent) {
		// The same Intent object is started on every click.
		findViewById(id).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(intent);
			}
		});
	}

	// 列表加载结束时的回调，由子类实现
	protected void onLoad() {

	}
	
	/**
	 * 本地设备信息
	 * 
	 * @return
	 */
	public String getInfo() {
		// getDeviceId and getSubscriberId need the READ_PHONE_STATE permission, and either value
		// may be null.
		TelephonyManager mTm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		String imei = mTm.getDeviceId(); // 获取imei唯一标示
		String imsi = mTm.getSubscriberId(); // 获取SIM卡唯一身份识别码
		String mtype = Build.MODEL; // 手机型号
		String mbrand = Build.BRAND;
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("imei", imei);
			jsonObject.put("imsi", imsi);
			jsonObject.put("mtype", mtype);
			jsonObject.put("mtyb", mbrand);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// If a put throws, the fields added before it are still returned in the string.
		return jsonObject.toString();
	}

	/**
	 * Checks only the "result" key: a missing entry or state 0 gives false; any other state shows
	 * msg, or errMsg when msg is absent, and gives true.
	 */
	public boolean httpHandlerError(Map<String, JSONObject> result) {

		boolean hasError = false;

		JSONObject jsonObject = result.get("result");
		if (jsonObject != null) {
			int state = jsonObject.optInt("state");
			switch (state) {
			case 0:
				break;
			default:
				String message = jsonObject.optString("msg", jsonObject
						.optString("errMsg"));
				Toast.makeText(MyActivity.this, message, Toast.LENGTH_SHORT).show();
				hasError = true;
				break;
			}
		}

		return hasError;
	}

	protected void httpHandlerResultData(Message msg) {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AnkangConstants.InitConfig();
		MobclickAgent.updateOnlineConfig(this);
	}
	
	@Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // receiver is non-null only when initBottomListener registered it, which also created
        // messageService, so the badge is redrawn from the current unread count on each return.
        if(receiver != null){
        	int count = messageService.count(AnkangHomeApplication.getInst().getLoginUser().getUid());
        	if(count > 0){
        		messageButton.setImageResource(R.drawable.message_click2);
        	}
        	else
        		messageButton.setImageResource(R.drawable.message_click);
        }
    }
    
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
	
    // 注销
	protected void logout(String isloginout) {
		// Marks the session logged out, sets OpenFireClient's presence to 3 and closes the
		// connection before opening the login screen.
		AnkangConstants.IsLogin = false;
		OpenFireClient.getInst(this).setPresence(3);
		OpenFireClient.getInst(this).close();
		Intent intent = new Intent();
		intent.setClass(MyActivity.this, LoginActivity.class);
		intent.putExtra("isloginout", isloginout);
		// FLAG_ACTIVITY_CLEAR_TOP clears activities above an existing LoginActivity in the task,
		// and this activity also finishes itself.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		// Back sets RESULT_CANCELED and is consumed: MainActivity sends the task to the background
		// instead of finishing, other screens finish. Other keys return false without calling the
		// superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setResult(RESULT_CANCELED);
			flag = true;
			if (this instanceof MainActivity)
				moveTaskToBack(true);
			else
				finish();

		}

		return flag;
	}
	
	@Override 
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in initBottomListener; activities that never registered skip
		// it.
		if(receiver != null)
			unregisterReceiver(receiver);
	}

	public String getVersionName(Context context) {
		return this.getPackageInfo(context).versionName;
	}

	public int getVersionCode(Context context) {
		return this.getPackageInfo(context).versionCode;
	}

	private PackageInfo getPackageInfo(Context context) {
		// Stays null and is returned as null if the lookup throws.
		PackageInfo pi = null;
		try {
			PackageManager pm = context.getPackageManager();
			pi = pm.getPackageInfo(context.getPackageName(),
					PackageManager.GET_CONFIGURATIONS);
			return pi;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return pi;
	}
	
	private class MyBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals("org.jalnetia.akhome.teacher.openfire.OpenFireClient.receive_message")){
				// Any received chat message switches on the unread badge image; clearing it is
				// left to onResume, which recomputes it from the stored count.
				messageButton.setImageResource(R.drawable.message_click2);
			}
		}
		
	}
}

/*
 * Splash screen that shows a layout and, after a two second delay, counts the launch and opens
 * LoginActivity. The delay rests on a single message posted to the handler, and onDestroy removes
 * it so that leaving the screen early does not open the login page.
 */
package org.jalnetia.akhome.teacher.activity;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import cn.sharesdk.framework.ShareSDK;

public class FiringActivity extends MyActivity {

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// Adds one to the "count" value in private preferences, where a missing value counts
			// as 0, then starts LoginActivity and finishes this screen.
			if (msg.what == 0) {
				ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
				ActivityManager mActivityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
				// 获取反映逻辑内存级别MemoryInfo对象
				mActivityManager.getMemoryInfo(memoryInfo);
				long largeMemoryClass = mActivityManager.getLargeMemoryClass();

				SharedPreferences preferences = getSharedPreferences("count", MODE_PRIVATE);
				int count = preferences.getInt("count", 0);// 取出数据
				// 存入数据
				SharedPreferences.Editor editor = preferences.edit();
				editor.putInt("count", ++count);
				editor.commit();
				Intent intent = new Intent();
				intent.setClass(getApplicationContext(), LoginActivity.class);
				startActivity(intent);
				finish();
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// ShareSDK
		ShareSDK.initSDK(this, "YOUR_SHARESDK_APP_KEY");
		setContentView(R.layout.firing);

		// Message 0 arrives after 2000 ms and triggers the handler above.
		handler.sendEmptyMessageDelayed(0, 2000);
	}

	// 返回键关闭启动页后，不再打开登录页
	@Override
	protected void onDestroy() {
		super.onDestroy();
		handler.removeMessages(0);
	}
}

/*
 * Home screen for the logged-in teacher. onCreate fills in the school name, wires the entry tiles
 * and starts InitLoadTask once. onResume asks the server for counts on a worker thread each time
 * the page comes back. httpHandlerResultData turns those counts into the two red dots.
 */
package org.jalnetia.akhome.teacher.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import org.jalnetia.akhome.teacher.application.AnkangHomeApplication;
import org.jalnetia.akhome.teacher.service.HttpDataService;
import org.jalnetia.akhome.teacher.task.InitLoadTask;
import org.jalnetia.akhome.teacher.view.LogView;
import org.json.JSONObject;

/**
 * 首页：学校名称、消息与待办入口（有新内容时显示红点）、日常与快捷添加菜单
 */
public class MainActivity extends MyActivity {
	private View xiaoxiRed;
	private View daibanRed;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		initBottomListener(R.id.notice_button);
		((TextView) findViewById(R.id.school)).setText(AnkangHomeApplication.getInst().getLoginUser().getSchool());
		xiaoxiRed = findViewById(R.id.xiaoxi_red);
		daibanRed = findViewById(R.id.daiban_red);
		open(R.id.xiaoxi, new Intent(this, MessageActivity.class));
		open(R.id.daiban, new Intent(this, ToRemindActivity.class));
		// Both menu tiles open PopMenuActivity; the type extra, 2 for routine and 1 for quick add,
		// is the only difference between the two intents.
		open(R.id.routine, new Intent(this, PopMenuActivity.class).putExtra("type", 2));
		open(R.id.quickadd, new Intent(this, PopMenuActivity.class).putExtra("type", 1));
		open(R.id.menu1, new Intent(this, DirectorAssistantActivity.class));
		open(R.id.menu2, new Intent(this, ThreeInspectActivity.class));
		open(R.id.menu3, new Intent(this, VipActivity.class));
		open(R.id.menu4, new Intent(this, FindActivity.class));
		((LogView) findViewById(R.id.log_button)).setOnLogViewClickListener(new LogView.OnLogViewClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(MainActivity.this, ViewLogActivity.class));
			}
		});
		new InitLoadTask(this).start();
	}

	@Override
	public void onResume() {
		super.onResume();
		new Thread(new Runnable() {
			@Override
			public void run() {
				result = HttpDataService.initializeTeacher();
				httpHandler.obtainMessage().sendToTarget();
			}
		}).start();
	}

	@Override
	protected void httpHandlerResultData(Message msg) {
		JSONObject json = result.get("initializeTeacher");
		// On a missing reply or a nonzero state, the dots keep their previous visibility. On
		// success, a count above 0 shows a dot, and a missing data object hides both dots.
		if (json != null && json.optInt("state") == 0) {
			JSONObject data = json.optJSONObject("data");
			xiaoxiRed.setVisibility(data != null && data.optInt("message") > 0 ? View.VISIBLE : View.GONE);
			daibanRed.setVisibility(data != null && data.optInt("backlog") > 0 ? View.VISIBLE : View.GONE);
		}
	}
}

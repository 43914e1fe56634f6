/*
 * Lets a teacher build today's course list and send it in one request. The add button starts a
 * child activity for a result, and onActivityResult appends the returned Schedule to the shared
 * schedules list and redraws the rows in time order. Each row reveals its delete button on a
 * horizontal swipe, and deleting removes that Schedule and redraws. The finish button refuses an
 * empty list, shows a progress dialog and submits on a background thread, which then posts a
 * message to httpHandler; httpHandlerResultData reads the inherited result field to report the
 * outcome.
 */
package org.jalnetia.akhome.teacher.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.jalnetia.akhome.teacher.R;
import org.jalnetia.akhome.teacher.application.AnkangHomeApplication;
import org.jalnetia.akhome.teacher.bean.Schedule;
import org.jalnetia.akhome.teacher.service.HttpDataService;
import org.jalnetia.akhome.teacher.utils.AnkangUtils;
import org.jalnetia.akhome.teacher.view.DialogShow;
import org.json.JSONObject;

public class CourseActivity extends MyActivity {

	private TextView topLeft, topRight, title, date, course_title_text;
	private LinearLayout courseView;
	private ImageButton addCourse;
	/**
	 * The single source for both the displayed rows and the submitted request, so every change to
	 * it is followed by createOrUpdateCourseView.
	 */
	private List<Schedule> schedules = new ArrayList<Schedule>();
	/**
	 * One slide-in animation, loaded in onCreate and shared by every row's delete button.
	 */
	private Animation animation;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.teacher_course);
		topLeft = (TextView) findViewById(R.id.topbar_left_text);
		topRight = (TextView) findViewById(R.id.topbar_right_text);
		title = (TextView) findViewById(R.id.title);
		date = (TextView) findViewById(R.id.date);
		course_title_text = (TextView) findViewById(R.id.course_title_text);
		courseView = (LinearLayout) findViewById(R.id.course);
		addCourse = (ImageButton) findViewById(R.id.add_course);

		topLeft.setText("取消");
		topRight.setText("完成");
		title.setText("课程");
		topLeft.setVisibility(View.VISIBLE);
		topRight.setVisibility(View.VISIBLE);
		title.setVisibility(View.VISIBLE);
		date.setText(AnkangUtils.convertDateChinese(new Date()));
		course_title_text.setText(AnkangHomeApplication.getInst()
				.getLoginUser().getClas() + "小朋友今日的课程");
		addCourse.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CourseActivity.this,
						AddCourseActivity.class);
				startActivityForResult(intent, 0);
			}
		});
		topLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		topRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An empty list stops here, so a request with no schedules is never sent.
				if(schedules == null || schedules.size() == 0) {
					Toast.makeText(CourseActivity.this, "请添加课程！", Toast.LENGTH_SHORT).show();
					return;
				}
				DialogShow.showRoundProcessDialog(CourseActivity.this, "正在发送…");
				// The network call runs off the main thread.
				new Thread(new SubmitRunnable()).start();
			}
		});
		animation = AnimationUtils.loadAnimation(this, R.anim.del_right);
	}
	
	/**
	 * Rebuilds all rows from scratch on each add or delete rather than patching single rows.
	 */
	private void createOrUpdateCourseView() {
		// Ptime strings compare as text, which matches clock order only for zero-padded "HH:mm"
		// values like those CustomCourseActivity builds: "08:30" sorts before "14:05", but an
		// unpadded "9:00" would sort after "14:05".
		Collections.sort(schedules, new Comparator<Schedule>() {
			@Override
			public int compare(Schedule lhs, Schedule rhs) {
				return lhs.getPtime().compareTo(rhs.getPtime());
			}
		});
		// Old rows are dropped before inflating again, so a redraw never duplicates rows.
		courseView.removeAllViews();
		for (int i = 0; i < schedules.size(); i++) {
			View view = LayoutInflater.from(this).inflate(
					R.layout.xml_course_item, null);
			TextView time = (TextView) view.findViewById(R.id.time);
			TextView name = (TextView) view.findViewById(R.id.name);
			Button del = (Button) view.findViewById(R.id.del);
			time.setText(schedules.get(i).getPtime());
			name.setText(schedules.get(i).getCourse());
			// Tagging the button with its Schedule lets the click handler find what to remove
			// without the loop index, which no longer matches once the list is re-sorted.
			del.setTag(schedules.get(i));
			// Only the first row shows its top_l view.
			if(i==0) view.findViewById(R.id.top_l).setVisibility(View.VISIBLE);
			view.setOnTouchListener(new MyOnTouchListener(del));
			del.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// remove(Object) drops the first element equal to the tagged Schedule, then
					// the list is redrawn.
					schedules.remove(v.getTag());
					createOrUpdateCourseView();
				}
			});
			courseView.addView(view);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only an accepted result that carries extras adds a row; a cancelled child leaves the
		// list unchanged.
		if (resultCode == Activity.RESULT_OK && data.getExtras() != null) {
			Schedule schedule = (Schedule) data.getExtras().getSerializable(
					"schedule");
			schedules.add(schedule);
			createOrUpdateCourseView();
		}
	}

	class SubmitRunnable implements Runnable {
		@Override
		public void run() {
			// Sends the whole list and stores the reply in the inherited result field, which
			// httpHandlerResultData reads after the message arrives.
			result = HttpDataService.addScheduleCard(schedules);
			Message msg = httpHandler.obtainMessage();
			msg.sendToTarget();
		}
	}

	@Override
	protected void httpHandlerResultData(Message msg) {
		// A null or empty reply is reported as a network failure.
		if (result != null && result.size() > 0) {
			// Only the first entry of the reply map is inspected.
			JSONObject json = result.values().iterator().next();
			int state = json.optInt("state");
			switch (state) {
			case 0:
				Toast.makeText(this, "操作成功！", Toast.LENGTH_LONG).show();
				finish();
				break;
			default:
				// Shows the server's "msg" text when present, otherwise a generic retry message.
				String message = json.optString("msg", "操作失败，请重试！");
				Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
				break;
			}
		} else {
			Toast.makeText(this, "网络连接异常！", Toast.LENGTH_LONG).show();
		}
	}

	private class MyOnTouchListener implements View.OnTouchListener {

		private Button del;
		/**
		 * x holds the press position and mx the latest move position, both in the row's own
		 * coordinates.
		 */
		private float x, mx;

		public MyOnTouchListener(Button del) {
			this.del = del;
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				x = event.getX();
				// A new press hides the button, so each gesture starts with the delete action
				// hidden.
				if (del != null)
					del.setVisibility(View.GONE);
			} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
				mx = event.getX();
				// 只在按钮未显示时播放一次滑入动画
				if (Math.abs(x - mx) > 30 && del.getVisibility() != View.VISIBLE) {
					del.startAnimation(animation);
					del.setVisibility(View.VISIBLE);
				}
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
			}
			// Consuming every event keeps the row receiving the move events of the same gesture.
			return true;
		}
	}

}

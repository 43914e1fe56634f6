/*
 * Lets the teacher pick a time on two numeric wheels and a course name on a third, then hands the
 * choice back as a Schedule. The finish button builds the Schedule from the wheels. The
 * custom-course button starts CustomCourseActivity and passes on whatever Schedule it returns.
 * Both paths end in returnSchedule, which sets the result and closes the page.
 */
package org.jalnetia.akhome.teacher.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import org.jalnetia.akhome.teacher.adapter.NumericWheelAdapter;
import org.jalnetia.akhome.teacher.adapter.WheelAdapter;
import org.jalnetia.akhome.teacher.bean.Schedule;
import org.jalnetia.akhome.teacher.view.WheelView;
import org.json.JSONArray;

/**
 * 添加课程：选择时间和课程名称（InitLoadTask 保存的 courses），或自定义课程。
 * 返回 RESULT_OK 和 "schedule"。
 */
public class AddCourseActivity extends Activity {
	private WheelView hour;
	private WheelView minute;
	private WheelView courseName;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_course);
		ImageButton topLeft = (ImageButton) findViewById(R.id.topbar_left_img);
		TextView topRight = (TextView) findViewById(R.id.topbar_right_text);
		TextView title = (TextView) findViewById(R.id.title);
		topLeft.setBackgroundResource(R.drawable.goback_click);
		topRight.setText(getResources().getString(R.string.finish));
		title.setText("添加课程");
		topLeft.setVisibility(View.VISIBLE);
		topRight.setVisibility(View.VISIBLE);
		title.setVisibility(View.VISIBLE);

		// Wheel indexes equal the shown numbers because both adapters start at 0, so index 8 shows
		// 08 and index 30 shows 30; the page opens at 08:30.
		hour = (WheelView) findViewById(R.id.hour);
		hour.setAdapter(new NumericWheelAdapter(0, 23));
		hour.setCyclic(true);
		hour.setCurrentItem(8);
		minute = (WheelView) findViewById(R.id.minute);
		minute.setAdapter(new NumericWheelAdapter(0, 59));
		minute.setCyclic(true);
		minute.setCurrentItem(30);
		courseName = (WheelView) findViewById(R.id.course_name);
		// Read once here; the anonymous adapter and the finish handler index this same array, so
		// they always agree.
		final String[] courses = loadCourses();
		courseName.setAdapter(new WheelAdapter() {
			public int getItemsCount() {
				return courses.length;
			}

			public String getItem(int index) {
				return courses[index];
			}

			public int getMaximumLength() {
				return 0;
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
				Schedule schedule = new Schedule();
				// Formats the selected indexes, e.g. hour 9 and minute 5 give 09:05. This matches
				// the wheel labels only while each wheel's minimum is 0.
				schedule.setPtime(String.format("%02d:%02d", hour.getCurrentItem(), minute.getCurrentItem()));
				schedule.setCourse(courses[courseName.getCurrentItem()]);
				returnSchedule(schedule);
			}
		});
		findViewById(R.id.custom_course).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivityForResult(new Intent(AddCourseActivity.this, CustomCourseActivity.class), 0);
			}
		});
	}

	/**
	 * Parses the JSON array stored under courses. When it is empty or unreadable, one empty name
	 * is returned, so the wheel has one item and the finish handler's index stays in range.
	 */
	private String[] loadCourses() {
		try {
			JSONArray array = new JSONArray(getSharedPreferences("courses", MODE_PRIVATE).getString("courses", "[]"));
			String[] courses = new String[array.length()];
			for (int i = 0; i < courses.length; i++) {
				courses[i] = array.getString(i);
			}
			if (courses.length > 0) {
				return courses;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return new String[] { "" };
	}

	private void returnSchedule(Schedule schedule) {
		Intent data = new Intent();
		data.putExtra("schedule", schedule);
		setResult(RESULT_OK, data);
		finish();
	}

	/**
	 * Only request 0 is started here. A cancelled custom course leaves this page open, while an OK
	 * result is passed on as this page's own result.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK && data != null) {
			returnSchedule((Schedule) data.getSerializableExtra("schedule"));
		}
	}
}

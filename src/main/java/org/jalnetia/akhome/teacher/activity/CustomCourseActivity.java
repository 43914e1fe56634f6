/*
 * Lets the user type a course name and pick a time on two cyclic wheels, then returns a Schedule
 * under the "schedule" extra with RESULT_OK. The back button finishes without setting a result, so
 * the caller sees a cancel.
 */
package org.jalnetia.akhome.teacher.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import org.jalnetia.akhome.teacher.R;
import org.jalnetia.akhome.teacher.adapter.NumericWheelAdapter;
import org.jalnetia.akhome.teacher.bean.Schedule;
import org.jalnetia.akhome.teacher.view.WheelView;

public class CustomCourseActivity extends Activity{

	private EditText nameView;
	private ImageButton topLeft;
	private TextView topRight, title;
	private WheelView hour;
	private WheelView minute;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.custom_course);
        topLeft = (ImageButton) findViewById(R.id.topbar_left_img);
        topRight = (TextView) findViewById(R.id.topbar_right_text);
        title = (TextView) findViewById(R.id.title);
        topLeft.setBackgroundResource(R.drawable.goback_click);
        topRight.setText(getResources().getString(R.string.finish));
        nameView = (EditText) findViewById(R.id.name);
        title.setText("自定义课程");
        topLeft.setVisibility(View.VISIBLE);
        topRight.setVisibility(View.VISIBLE);
        title.setVisibility(View.VISIBLE);
        
        hour = (WheelView) findViewById(R.id.hour);
        // The adapter starts at 0, so the wheel index equals the hour.
        NumericWheelAdapter hourAdapter = new NumericWheelAdapter(0, 23);
        hour.setAdapter(hourAdapter);
        hour.setVisibleItems(3);
        hour.setCyclic(true);
        hour.setLabel("时");
        // Together with minute item 30, the picker starts at 08:30.
        hour.setCurrentItem(8);

		minute = (WheelView) findViewById(R.id.minute);
		NumericWheelAdapter minuteAdapter = new NumericWheelAdapter(0, 59);
		minute.setAdapter(minuteAdapter);
		minute.setVisibleItems(3);
		minute.setCyclic(true);
		minute.setLabel("分");
		minute.setCurrentItem(30);
        
		topLeft.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) { finish(); }
		});
		topRight.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				String name = nameView.getText().toString();
				// Rejects blank or whitespace-only names, though the name is stored untrimmed.
				if(name == null || "".equals(name.trim()) ){
					Toast.makeText(CustomCourseActivity.this, "请输入课程名称！", Toast.LENGTH_SHORT).show();
					return;
				}
				Schedule schedule = new Schedule();
				// Pads each part to two digits, e.g. hour 9 and minute 5 give "09:05", so times
				// sort correctly as text in the caller.
				String time = (hour.getCurrentItem() < 10 ? "0"+hour.getCurrentItem():""+hour.getCurrentItem())+":"+(minute.getCurrentItem() < 10 ? "0"+minute.getCurrentItem():""+minute.getCurrentItem());
				schedule.setPtime(time);
				schedule.setCourse(name);
				Intent data = new Intent();
				data.putExtra("schedule", schedule);
				// The result is set before finish so it is delivered to the starting activity's
				// onActivityResult.
				setResult(Activity.RESULT_OK, data);
				finish();
			}
		});
	}
}

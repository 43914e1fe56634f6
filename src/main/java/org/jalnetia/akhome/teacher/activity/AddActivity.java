/*
 * Builds the add page: the bottom bar is set up with add_button as this page's button, and each
 * tile opens its own screen. Sign-in and leave-campus share SignInOrLeaveCampusCalendarActivity
 * and differ only by the type extra, 0 or 1.
 */
package org.jalnetia.akhome.teacher.activity;

import android.content.Intent;
import android.os.Bundle;

/**
 * 添加页：我、图片、课程、通知、签到、离园
 */
public class AddActivity extends MyActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add);
		initBottomListener(R.id.add_button);
		open(R.id.me, new Intent(this, MeActivity.class));
		open(R.id.picture, new Intent(this, PictureActivity.class));
		open(R.id.schedule, new Intent(this, CourseActivity.class));
		open(R.id.remind, new Intent(this, RemindActivity.class));
		open(R.id.sign_in, new Intent(this, SignInOrLeaveCampusCalendarActivity.class).putExtra("type", 0));
		open(R.id.leave_campus, new Intent(this, SignInOrLeaveCampusCalendarActivity.class).putExtra("type", 1));
	}
}

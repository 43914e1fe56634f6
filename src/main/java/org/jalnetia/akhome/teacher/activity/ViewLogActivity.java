/*
 * Shows the app's file log in a scrollable text view and lets the user wipe it. The log is read
 * once, via LogcatHelper.getFileLog(), when the screen is created. The "清除" top-bar text clears
 * the file and the view, and the back image closes the screen.
 */
package org.jalnetia.akhome.teacher.activity;

import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import org.jalnetia.akhome.teacher.utils.LogcatHelper;
import org.json.JSONObject;

public class ViewLogActivity extends MyActivity {
	private ImageButton topLeft;
	private JSONObject jsonFeedBack;
	private TextView logView;
	private TextView title;
	private TextView topRight;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_log);
		topLeft=(ImageButton) findViewById(R.id.topbar_left_img);
		topLeft.setBackgroundResource(R.drawable.goback);
		title=(TextView)findViewById(R.id.title);
		logView=(TextView) findViewById(R.id.text_log);
		topRight=(TextView)findViewById(R.id.topbar_right_text);
		title.setText("日志");
		topRight.setText("清除");
		topLeft.setVisibility(View.VISIBLE);
		topRight.setVisibility(View.VISIBLE);
		title.setVisibility(View.VISIBLE);
		topRight.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				LogcatHelper.clearLog();
				// The view is blanked by hand because the log text is not reloaded after clearing.
				logView.setText("");
			Toast.makeText(ViewLogActivity.this, "日志清除完毕！", Toast.LENGTH_SHORT).show();
			}
		});
		topLeft.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Lets the TextView scroll long log text on its own, without a surrounding ScrollView.
		logView.setMovementMethod(ScrollingMovementMethod.getInstance());
		logView.setText(LogcatHelper.getFileLog());
	}

}

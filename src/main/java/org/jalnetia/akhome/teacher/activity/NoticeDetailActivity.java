/*
 * Shows one notice passed in as the serializable extra "notice": its content and its timestamp as
 * year.month.day hour:minute. The top-right button hands the same notice to SendNoticeActivity,
 * and the top-left button closes the screen.
 */
package org.jalnetia.akhome.teacher.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.jalnetia.akhome.teacher.bean.Notice;

@SuppressLint("HandlerLeak")
public class NoticeDetailActivity extends MyActivity{
	
	private View topLeft; 
	private TextView title; 
	private View topRight; 
	private TextView content;
	private TextView date;
	/**
	 * This default instance is replaced in onCreate by the one from the intent.
	 */
	private Notice notice = new Notice();
	
	
	/**
	 * One formatter is shared by every instance of this screen and used only in onCreate.
	 */
	private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy.MM.dd HH:mm");
	private String time;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.notice_detail);

		topLeft = findViewById(R.id.topbar_left_it);  
		title = (TextView) findViewById(R.id.title);  
		topRight = findViewById(R.id.topbar_right_img); 
		content = (TextView) findViewById(R.id.notice_detail_content);
		date = (TextView) findViewById(R.id.notice_detail_date);

		title.setText("幼儿园通知"); 
		topRight.setBackgroundResource(R.drawable.notice_edit_ico);
		title.setVisibility(View.VISIBLE);  
		topRight.setVisibility(View.VISIBLE);
		notice = (Notice)getIntent().getSerializableExtra("notice");
		// The timestamp is a string of seconds. It is parsed as a long and multiplied by 1000
		// because Date takes milliseconds, so a value that is not a whole number makes
		// Long.parseLong throw here.
		time = DATE_FORMAT.format(new Date(Long.parseLong(notice.getTimestamp()) * 1000));
		content.setText(notice.getContent());
		date.setText(time);
		
		topLeft.setOnClickListener(new View.OnClickListener() {  
			@Override  
			public void onClick(View v) { 
				NoticeDetailActivity.this.finish();
			} 
		});  
		topRight.setOnClickListener(new View.OnClickListener() {  
			@Override  
			public void onClick(View v) { 
				Intent intent = new Intent(); 
				intent.setClass(NoticeDetailActivity.this, SendNoticeActivity.class);
				Bundle bundle = new Bundle();
				// Sends the notice object received from the intent under the key "notice", wrapped
				// in a Bundle.
				bundle.putSerializable("notice", notice); 
				intent.putExtras(bundle); 
				startActivity(intent); 
			} 
		});  
	}      
}

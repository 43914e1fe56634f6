/*
 * Shows a discovery menu whose three tiles each open WebViewActivity with a MenuItem carrying a
 * page title and URL. The back image closes the screen.
 */
package org.jalnetia.akhome.teacher.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.jalnetia.akhome.teacher.R;
import org.jalnetia.akhome.teacher.bean.MenuItem;

@SuppressLint({ "HandlerLeak", "SetJavaScriptEnabled" })
public class FindActivity extends MyActivity {

	private View topLeft;
	private TextView title;
	private LinearLayout youhuitiyan,ankanghuodong,chanpinshiyong,expenses,diet;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.find);
		// Looked up as a plain View, since only its background, visibility and click are used.
		topLeft = findViewById(R.id.topbar_left_img);
		topLeft.setBackgroundResource(R.drawable.goback);
		title = (TextView) findViewById(R.id.title);
		youhuitiyan=(LinearLayout) findViewById(R.id.youhuitiyan);
		ankanghuodong=(LinearLayout) findViewById(R.id.ankanghuodong);
		chanpinshiyong=(LinearLayout) findViewById(R.id.chanpinshiyong);
		title.setText("发现");
		topLeft.setVisibility(View.VISIBLE);
		title.setVisibility(View.VISIBLE);
		topLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		youhuitiyan.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A fresh MenuItem is built on each click, so no state is shared between launches.
				MenuItem menuItem = new MenuItem();
				menuItem.setTitle("优惠体验");
				// Tiles differ only by title and the id query value; this tile uses id 3, so
				// titles and ids do not follow the layout order.
				menuItem.setOnlineurl("http://api.example/discovery/show?id=3");
				Intent intent = new Intent();
				intent.setClass(FindActivity.this,WebViewActivity.class);
				// putExtra takes an object only as Serializable or Parcelable, so MenuItem must
				// stay one of these for the "menuItem" key to work.
				intent.putExtra("menuItem", menuItem);
				startActivity(intent);
				}
		});
		ankanghuodong.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
		        MenuItem menuItem = new MenuItem();
				menuItem.setTitle("安康活动");
				// Same launch pattern with id 1.
				menuItem.setOnlineurl("http://api.example/discovery/show?id=1");
				Intent intent = new Intent();
				intent.setClass(FindActivity.this,WebViewActivity.class);
				intent.putExtra("menuItem", menuItem);
				startActivity(intent);
				}
		});
		chanpinshiyong.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
		        MenuItem menuItem = new MenuItem();
				menuItem.setTitle("安康推荐");
				// Same launch pattern with id 2.
				menuItem.setOnlineurl("http://api.example/discovery/show?id=2");
				Intent intent = new Intent();
				intent.setClass(FindActivity.this,WebViewActivity.class);
				intent.putExtra("menuItem", menuItem);
				startActivity(intent);
				}
		});
	}
}

/*
 * Shows a popup grid of up to nine menu shortcuts whose icons, labels and URLs come from one of
 * two JSON arrays in AnkangConstants, chosen by the "type" extra. Type 1 reads UserMenu1Arr and
 * shows the quickadd section; any other value reads UserMenu2Arr and shows the routine section.
 * Tapping a shortcut opens H5WebViewActivity with the entry's menu_url and closes this screen. The
 * add button opens QuickAddActivity with the same type. The close button, or any touch that no
 * view consumes, closes the screen.
 */
package org.jalnetia.akhome.teacher.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.jalnetia.akhome.teacher.R;
import org.jalnetia.akhome.teacher.bean.MenuItem;
import org.jalnetia.akhome.teacher.constants.AnkangConstants;
import org.jalnetia.akhome.teacher.utils.AsyncImageLoader;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 菜蜂窝.
 * 
 */
@SuppressLint("HandlerLeak")
public class PopMenuActivity extends MyActivity {
	private LinearLayout bg;
	private AsyncImageLoader loader;

	/**
	 * Selects the array used by both getSubMenu and getSubMenuCount: 1 picks UserMenu1Arr,
	 * anything else picks UserMenu2Arr.
	 */
	public int type = 1;

	/**
	 * Returns the entry at index in the active array; on JSONException, such as an index past the
	 * end, it returns an empty object, so later optString calls on it give empty strings.
	 */
	private JSONObject getSubMenu(int index) {
		JSONObject json = new JSONObject();
		try {
			if (type == 1)
				json = (JSONObject) AnkangConstants.UserMenu1Arr.get(index);
			else
				json = (JSONObject) AnkangConstants.UserMenu2Arr.get(index);
		} catch (JSONException e) {
			System.out.println("Something wrong...");
			e.printStackTrace();
		}

		return json;
	}

	private int getSubMenuCount() {
		return type == 1 ? AnkangConstants.UserMenu1Arr.length() : AnkangConstants.UserMenu2Arr
				.length();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The launching intent must carry extras; a missing type key reads as 0, which selects the
		// second array.
		type = this.getIntent().getExtras().getInt("type");

		this.setContentView(R.layout.popmenu);

		loader = new AsyncImageLoader(this);

		bg = (LinearLayout) findViewById(R.id.bg);
		// 点击黑色背景,不关闭窗口
		bg.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
			}
		});
		// 点击关闭按钮,关闭窗口
		ImageView close = (ImageView) findViewById(R.id.close);
		close.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				PopMenuActivity.this.finish();
			}
		});
		// 添加新模块
		ImageView addmenu = (ImageView) findViewById(R.id.add);
		addmenu.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(PopMenuActivity.this, QuickAddActivity.class);
				intent.putExtra("type", type);
				PopMenuActivity.this.startActivity(intent);
			}
		});

		// 显示"定制添加"界面
		if (type == 1) {
			LinearLayout routine = (LinearLayout) findViewById(R.id.routine);
			routine.setVisibility(View.GONE);
			LinearLayout quickadd = (LinearLayout) findViewById(R.id.quickadd);
			quickadd.setVisibility(View.VISIBLE);
		}
		// 显示"日常功能"界面
		else {
			LinearLayout quickadd = (LinearLayout) findViewById(R.id.quickadd);
			quickadd.setVisibility(View.GONE);
			LinearLayout routine = (LinearLayout) findViewById(R.id.routine);
			routine.setVisibility(View.VISIBLE);
		}

		// 生成菜单
		for (int i = 0; i < 9; i++) {
			if (i < getSubMenuCount()) {
				JSONObject json = getSubMenu(i);
				RelativeLayout btn = null;
				// Position i maps to the view ids that end in i+1.
				switch (i) {
				case 0:
					loader.loadImage(json.optString("menu_img"),
							(ImageView) findViewById(R.id.submenuimg1));
					btn = (RelativeLayout) findViewById(R.id.submenu1);
					TextView tv = (TextView) findViewById(R.id.submenutxt1);
					tv.setText(json.optString("menu_name"));
					break;
				case 1:
					loader.loadImage(json.optString("menu_img"),
							(ImageView) findViewById(R.id.submenuimg2));
					btn = (RelativeLayout) findViewById(R.id.submenu2);
					tv = (TextView) findViewById(R.id.submenutxt2);
					tv.setText(json.optString("menu_name"));
					break;
				case 2:
					loader.loadImage(json.optString("menu_img"),
							(ImageView) findViewById(R.id.submenuimg3));
					btn = (RelativeLayout) findViewById(R.id.submenu3);
					tv = (TextView) findViewById(R.id.submenutxt3);
					tv.setText(json.optString("menu_name"));
					break;
				case 3:
					loader.loadImage(json.optString("menu_img"),
							(ImageView) findViewById(R.id.submenuimg4));
					btn = (RelativeLayout) findViewById(R.id.submenu4);
					tv = (TextView) findViewById(R.id.submenutxt4);
					tv.setText(json.optString("menu_name"));
					break;
				case 4:
					loader.loadImage(json.optString("menu_img"),
							(ImageView) findViewById(R.id.submenuimg5));
					btn = (RelativeLayout) findViewById(R.id.submenu5);
					tv = (TextView) findViewById(R.id.submenutxt5);
					tv.setText(json.optString("menu_name"));
					break;
				case 5:
					loader.loadImage(json.optString("menu_img"),
							(ImageView) findViewById(R.id.submenuimg6));
					btn = (RelativeLayout) findViewById(R.id.submenu6);
					tv = (TextView) findViewById(R.id.submenutxt6);
					tv.setText(json.optString("menu_name"));
					break;
				case 6:
					loader.loadImage(json.optString("menu_img"),
							(ImageView) findViewById(R.id.submenuimg7));
					btn = (RelativeLayout) findViewById(R.id.submenu7);
					tv = (TextView) findViewById(R.id.submenutxt7);
					tv.setText(json.optString("menu_name"));
					break;
				case 7:
					loader.loadImage(json.optString("menu_img"),
							(ImageView) findViewById(R.id.submenuimg8));
					btn = (RelativeLayout) findViewById(R.id.submenu8);
					tv = (TextView) findViewById(R.id.submenutxt8);
					tv.setText(json.optString("menu_name"));
					break;
				case 8:
					loader.loadImage(json.optString("menu_img"),
							(ImageView) findViewById(R.id.submenuimg9));
					btn = (RelativeLayout) findViewById(R.id.submenu9);
					tv = (TextView) findViewById(R.id.submenutxt9);
					tv.setText(json.optString("menu_name"));
					break;
				}

				// btn is non-null here because inside this branch i is always between 0 and 8, and
				// each of those values has a case.
				btn.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						// The entry is looked up from the clicked view's tag, read as a 1-based
						// number, rather than from i; a tag of "3" reads entry 2. A missing or
						// non-numeric tag throws.
						JSONObject json = getSubMenu(Integer.parseInt(v.getTag().toString()) - 1);
						MenuItem menuItem = new MenuItem();
						menuItem.setTitle("");
						menuItem.setOnlineurl(json.optString("menu_url"));

						Intent intent = new Intent();
						intent.setClass(PopMenuActivity.this, H5WebViewActivity.class);
						intent.putExtra("menuItem", menuItem);
						PopMenuActivity.this.startActivity(intent);
						PopMenuActivity.this.finish();
					}
				});
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only touches that no view consumes reach here; bg consumes its own clicks, so taps on it
		// do not close the screen.
		this.finish();
		return true;
	}
}

/*
 * Shows a grid of image paths and lets the user toggle which ones are selected, up to a limit.
 * paths, selectedPaths and maxSize come from the starting intent, with maxSize defaulting to 9,
 * and SelectPicAdapter receives both lists. Each grid tap adds or removes the tapped path in
 * selectedPaths, swaps the check icon and rewrites the finish label. The finish button returns
 * selectedPaths as the paths extra with RESULT_OK, while cancel just closes the screen.
 */
package org.jalnetia.akhome.teacher.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import org.jalnetia.akhome.teacher.adapter.SelectPicAdapter;

/**
 * 选择图片界面
 */
@SuppressLint("HandlerLeak")
public class SelectPicActivity extends MyActivity implements AdapterView.OnItemClickListener {

	/**
	 * Static, so the value read in onCreate is shared by every instance of this screen until
	 * another onCreate overwrites it.
	 */
	private static int maxSize = 9;

	private GridView gridView;
	private TextView topRight;
	private TextView topLeft;
	private TextView title;
	private SelectPicAdapter adapter;

	//全部图片路径list与已选图片路径list
	private ArrayList<String> paths = new ArrayList<String>();
	private ArrayList<String> selectedPaths = new ArrayList<String>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_pic_layout);
		paths.addAll(getIntent().getStringArrayListExtra("paths"));
		selectedPaths.addAll(getIntent().getStringArrayListExtra("selectedPaths"));
		maxSize = getIntent().getIntExtra("maxSize", 9);
		topLeft = (TextView) findViewById(R.id.topbar_left_text);
		topLeft.setText(this.getResources().getString(R.string.cancel));
		title = (TextView) findViewById(R.id.title);
		topRight = (TextView) findViewById(R.id.topbar_right_text);
		// With nothing preselected the plain finish text is shown; the count form appears once a
		// selection exists or after the first tap.
		if(selectedPaths.size() > 0){
			topRight.setText("完成("+selectedPaths.size()+"/"+maxSize+")");
		}else{
			topRight.setText(this.getResources().getString(R.string.finish));
		}
		gridView = (GridView) findViewById(R.id.child_grid);

		
		title.setText("选择图片");
		title.setVisibility(View.VISIBLE);
		topLeft.setVisibility(View.VISIBLE);
		topRight.setVisibility(View.VISIBLE);
		
		topLeft.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// Finishing without setResult leaves the caller with RESULT_CANCELED and no data.
				SelectPicActivity.this.finish();
			}
		});

		topRight.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("paths", selectedPaths);
				SelectPicActivity.this.setResult(Activity.RESULT_OK, intent);
				SelectPicActivity.this.finish();
			}
		});

		gridView.setOnItemClickListener(this);
		adapter = new SelectPicAdapter(SelectPicActivity.this, paths, selectedPaths);
		gridView.setAdapter(adapter);
		
	}

	/**  ItemClick事件，本文件实现了 OnItemClickListener 监听
	 * 判断是否选中不
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		// position is used directly as an index into paths.
		String path = paths.get(position);
		ImageView selected = (ImageView) view.findViewById(R.id.child_selected);
		// e.g. with maxSize 9 and 9 already selected, tapping an unselected picture changes
		// nothing, yet the label is still rewritten as 完成(9/9).
		if (selectedPaths.contains(path)) {
			//如果包含了则取消选中
			selectedPaths.remove(path);
			selected.setImageResource(R.drawable.friends_sends_pictures_select_icon_unselected);
		} else if (selectedPaths.size() < maxSize){
			//不包含，并且还没过上限
			selectedPaths.add(path);
			selected.setImageResource(R.drawable.friends_sends_pictures_select_icon_selected);
		}
		//到这里点击后更新了右上角的完成句，并下次再点击是看此list是否还存在（如果存在就属于取消选中，反之则属于选中）
		topRight.setText("完成("+selectedPaths.size()+"/"+maxSize+")");
	}

}

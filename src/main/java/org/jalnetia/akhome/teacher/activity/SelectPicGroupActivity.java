/*
 * Builds an album list by walking the storage root for image files and grouping them by the folder
 * that holds them. Tapping a folder passes its images, the already selected paths and the limit to
 * SelectPicActivity. When that page returns OK with a non-empty paths list, this page returns the
 * same Intent to its caller. The folders list mirrors the map's keys, so grid positions map to
 * folders.
 */
package org.jalnetia.akhome.teacher.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jalnetia.akhome.teacher.utils.AsyncImageLoader;
import org.jalnetia.akhome.teacher.utils.Util;

/**
 * 相册列表：列出存储卡上含图片的文件夹，点开后在 SelectPicActivity 中选图，
 * 以 RESULT_OK 和 "paths"（全部已选图片）返回
 */
public class SelectPicGroupActivity extends Activity {
	/**
	 * Insertion-ordered, so folders appear in the order the scan first met them and
	 * folders.get(position) lines up with the same keys.
	 */
	private final Map<String, ArrayList<String>> groups = new LinkedHashMap<String, ArrayList<String>>();
	private final List<String> folders = new ArrayList<String>();
	/**
	 * Taken from the caller and passed on unchanged; it is null if the caller sent none.
	 */
	private ArrayList<String> selectedPaths;
	private int maxSize;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_pic_group_layout);
		selectedPaths = getIntent().getStringArrayListExtra("paths");
		maxSize = getIntent().getIntExtra("maxSize", 9);
		TextView topLeft = (TextView) findViewById(R.id.topbar_left_text);
		TextView title = (TextView) findViewById(R.id.title);
		topLeft.setText(getResources().getString(R.string.cancel));
		title.setText("相册");
		topLeft.setVisibility(View.VISIBLE);
		title.setVisibility(View.VISIBLE);
		topLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Runs before the grid adapter is set, so the folder list is complete when the grid first
		// counts items.
		scan(new File(Util.getSDPath()));
		folders.addAll(groups.keySet());
		GridView grid = (GridView) findViewById(R.id.main_grid);
		grid.setAdapter(new GroupAdapter());
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(SelectPicGroupActivity.this, SelectPicActivity.class);
				intent.putExtra("paths", groups.get(folders.get(position)));
				intent.putExtra("selectedPaths", selectedPaths);
				intent.putExtra("maxSize", maxSize);
				startActivityForResult(intent, 0);
			}
		});
	}

	/**
	 * Recurses depth-first and skips any file or folder whose name starts with a dot. Extensions
	 * are compared in lower case, so IMG.JPG counts. A folder gets a map entry only when its first
	 * image is added, so every listed folder holds at least one image.
	 */
	private void scan(File dir) {
		File[] files = dir.listFiles();
		// listFiles gives null for unreadable paths or for paths that are not directories; such a
		// branch is simply dropped.
		if (files == null) {
			return;
		}
		for (File file : files) {
			String name = file.getName().toLowerCase();
			if (name.startsWith(".")) {
				continue;
			}
			if (file.isDirectory()) {
				scan(file);
			} else if (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png")) {
				String folder = dir.getAbsolutePath();
				if (!groups.containsKey(folder)) {
					groups.put(folder, new ArrayList<String>());
				}
				groups.get(folder).add(file.getAbsolutePath());
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled child leaves the album list open.
		if (resultCode == RESULT_OK && data != null) {
			// 一张也没选时按取消返回
			ArrayList<String> paths = data.getStringArrayListExtra("paths");
			if (paths != null && !paths.isEmpty()) {
				setResult(RESULT_OK, data);
			}
			finish();
		}
	}

	private class GroupAdapter extends BaseAdapter {
		private AsyncImageLoader loader = new AsyncImageLoader(SelectPicGroupActivity.this);

		public int getCount() {
			return folders.size();
		}

		public Object getItem(int position) {
			return folders.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			View view = getLayoutInflater().inflate(R.layout.xml_select_pic_group_item, null);
			List<String> images = groups.get(folders.get(position));
			((TextView) view.findViewById(R.id.group_title)).setText(new File(folders.get(position)).getName());
			((TextView) view.findViewById(R.id.group_count)).setText(images.size() + "");
			// The folder's first image found by the scan serves as its cover; by the rule in scan,
			// this list is not empty.
			loader.loadImage("file://" + images.get(0), (ImageView) view.findViewById(R.id.group_image));
			return view;
		}
	}
}

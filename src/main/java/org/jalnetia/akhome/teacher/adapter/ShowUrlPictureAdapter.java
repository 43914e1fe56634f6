package org.jalnetia.akhome.teacher.adapter;

import android.content.Context;

import java.util.ArrayList;

/**
 * 大图浏览，图片为网络地址
 */
public class ShowUrlPictureAdapter extends ShowPictureAdapter {

	public ShowUrlPictureAdapter(Context context, ArrayList<String> paths) {
		super(context, paths);
	}

	@Override
	protected String uri(String path) {
		return path;
	}
}

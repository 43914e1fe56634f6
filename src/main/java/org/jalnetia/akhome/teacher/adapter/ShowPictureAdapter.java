/*
 * Supplies full-size pages for a Gallery from a list of paths. Each page is a new ImageView that
 * AsyncImageLoader fills from the string uri returns. Subclasses change only uri, to load other
 * kinds of address.
 */
package org.jalnetia.akhome.teacher.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import java.util.ArrayList;

import org.jalnetia.akhome.teacher.utils.AsyncImageLoader;

/**
 * 大图浏览，图片为本地路径
 */
public class ShowPictureAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<String> paths;
	private AsyncImageLoader loader;

	public ShowPictureAdapter(Context context, ArrayList<String> paths) {
		this.context = context;
		this.paths = paths;
		loader = new AsyncImageLoader(context);
	}

	protected String uri(String path) {
		return "file://" + path;
	}

	public int getCount() {
		return paths.size();
	}

	public Object getItem(int position) {
		return paths.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView img = new ImageView(context);
		img.setLayoutParams(new Gallery.LayoutParams(Gallery.LayoutParams.MATCH_PARENT,
				Gallery.LayoutParams.MATCH_PARENT));
		// FIT_CENTER shows the whole image inside the page and keeps its aspect ratio.
		img.setScaleType(ImageView.ScaleType.FIT_CENTER);
		loader.loadImage(uri(paths.get(position)), img);
		return img;
	}
}

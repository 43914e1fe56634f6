/*
 * Backs a grid of square thumbnails for locally stored pictures, ending in one extra cell that
 * shows an add image. The constructor copies the given paths and appends the literal "ADD" as a
 * marker, so getCount is always one more than the number of pictures. getView checks for that
 * marker to choose between the add image and loading the file.
 */
package org.jalnetia.akhome.teacher.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

import org.jalnetia.akhome.teacher.activity.R;
import org.jalnetia.akhome.teacher.utils.AnkangUtils;
import org.jalnetia.akhome.teacher.utils.AsyncImageLoader;

public class PictureAdapter extends BaseAdapter {

	private Context context;
	private List<String> paths = new ArrayList<String>();
	private int width = 100;
	private AsyncImageLoader loader;
	protected LayoutInflater inflater;

	public PictureAdapter(Context context, List<String> paths) {
		this.context = context;
		this.paths.addAll(paths);
		this.paths.add("ADD");
		inflater = LayoutInflater.from(context);
		width = AnkangUtils.dip2px(context, 58f);
		loader = new AsyncImageLoader(context);
	}

	public int getCount() {
		return this.paths.size();
	}

	public Object getItem(int position) {
		return paths.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		
		final String path = this.paths.get(position);
		
		LayoutInflater layoutInflater = LayoutInflater.from(this.context);
		View v = layoutInflater.inflate(R.layout.xml_img, null);
		ImageView img = (ImageView) v;
		// Every cell is a newly inflated view sized to a 58dp square; the recycled convertView is
		// not used.
		img.setLayoutParams(new AbsListView.LayoutParams(width, width));
		img.setTag(path);
		
		if("ADD".equals(path)){
			img.setImageResource(R.drawable.add_img_click);
		}else{
			loader.loadImage("file://" + path, img);
		}
		
		return img;
	}
}

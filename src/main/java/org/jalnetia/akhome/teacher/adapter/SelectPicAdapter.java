package org.jalnetia.akhome.teacher.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.List;

import org.jalnetia.akhome.teacher.activity.R;
import org.jalnetia.akhome.teacher.utils.AsyncImageLoader;
import org.jalnetia.akhome.teacher.view.MyImageView;

public class SelectPicAdapter extends BaseAdapter {

	private AsyncImageLoader loader;
	private List<String> paths;
	private List<String> selectedPaths;
	protected LayoutInflater inflater;

	public SelectPicAdapter(Context context, List<String> paths, List<String> selectedPaths) {
		this.paths = paths;
		this.selectedPaths = selectedPaths;
		inflater = LayoutInflater.from(context);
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
		
		String path = this.paths.get(position);
		
		View view = inflater.inflate(R.layout.xml_select_pic_item, null);
		MyImageView img = (MyImageView) view.findViewById(R.id.child_image);
		ImageView selected = (ImageView) view.findViewById(R.id.child_selected);
		
		loader.loadImage("file://" + path, img);
		
		// Cells are freshly inflated every time, so an unselected path simply keeps the layout's
		// default mark.
		if(this.selectedPaths.contains(path)){
			selected.setImageResource(R.drawable.friends_sends_pictures_select_icon_selected);
		}
		
		return view;
	}
}

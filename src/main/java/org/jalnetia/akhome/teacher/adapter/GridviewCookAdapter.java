/*
 * Feeds a cookbook photo grid from a list of image URL strings, loading each one into the cell's
 * ImageView with one shared AsyncImageLoader. A cell is inflated from the cookbook grid layout
 * only when the GridView offers no recycled view. The InitView holder stored as the tag carries
 * the ImageView, so a reused cell just looks it up and starts a new load.
 */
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

public class GridviewCookAdapter extends BaseAdapter {
	
	private List<String> foodinfo;
	private Context context;
	private AsyncImageLoader loader;
	
	public GridviewCookAdapter(Context context, List<String> foodinfo){
		super();
		this.context=context;
		this.foodinfo=foodinfo;
		loader=new AsyncImageLoader(context);
	}

	@Override
	public int getCount() {
		return foodinfo.size();
	}

	@Override
	public String getItem(int position) {
		return foodinfo.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		InitView initView;
		if(convertView==null){
			initView=new InitView();
			convertView=LayoutInflater.from(context).inflate(R.layout.gridviewcookbook, null);
			initView.gridviewtext=(ImageView)convertView.findViewById(R.id.gridviewtext_cook);
			
			loader.loadImage(foodinfo.get(position), initView.gridviewtext);
			convertView.setTag(initView);
		}else{
			initView=(InitView)convertView.getTag();
			// a recycled view must show the image of its new position
			loader.loadImage(foodinfo.get(position), initView.gridviewtext);
		}
		return convertView;
	}
	
	class InitView{
		ImageView gridviewtext;
	}

}

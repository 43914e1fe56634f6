/*
 * Supplies a GridView with one image cell per URL string in the given list, loading each image
 * asynchronously through one AsyncImageLoader that is created once and reused for every cell.
 * getView inflates a cell only when no recycled view is offered, and it keeps the ImageView in an
 * InitView holder attached as the view tag so that recycled cells skip findViewById.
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

public class GridviewAdapter extends BaseAdapter {
	
	/**
	 * This is the caller's list itself, not a copy, so the count and the positions follow any
	 * later change the caller makes to it.
	 */
	private List<String>  pList;
	private Context context;
	private AsyncImageLoader loader;
	
	public GridviewAdapter(Context context, List<String> pList){
		super();
		this.context=context;
		this.pList=pList;
		loader=new AsyncImageLoader(context);
	}

	@Override
	public int getCount() {
		return  pList.size();
	}

	@Override
	public Object getItem(int position) {
		return pList.get(position);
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
			convertView=LayoutInflater.from(context).inflate(R.layout.xml_gridviewtext, null);
			initView.gridviewtext1=(ImageView)convertView.findViewById(R.id.gridviewtext1);
			
			loader.loadImage(pList.get(position), initView.gridviewtext1);
			convertView.setTag(initView);
		}else{
			initView=(InitView)convertView.getTag();
			// a recycled view must show the image of its new position
			loader.loadImage(pList.get(position), initView.gridviewtext1);
		}
		return convertView;
	}
	
	class InitView{
		ImageView gridviewtext1;
	}

}

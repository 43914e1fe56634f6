/*
 * Lists menu entries that can be pinned as quick shortcuts, each row showing either an add or a
 * remove button depending on whether its menuid is already in the user's menu array. The type
 * passed in chooses the array: 1 selects AnkangConstants.UserMenu1Arr and any other value
 * UserMenu2Arr. Adding and removing change that shared array at once on the calling thread. They
 * then start a separate thread that reports the change through HttpDataService, without waiting
 * for or checking its result.
 */
package org.jalnetia.akhome.teacher.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

import org.jalnetia.akhome.teacher.activity.R;
import org.jalnetia.akhome.teacher.bean.QuickAdd;
import org.jalnetia.akhome.teacher.constants.AnkangConstants;
import org.jalnetia.akhome.teacher.service.HttpDataService;
import org.jalnetia.akhome.teacher.utils.AnkangUtils;
import org.jalnetia.akhome.teacher.utils.AsyncImageLoader;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("SimpleDateFormat")
public class QuickAddAdapter extends BaseAdapter {

	private Context context;
	private List<Object> cardList;
	private int type;
	private AsyncImageLoader loader;
	private int screenWidth;
	private int del_width;

	class ViewHolder {
		TextView text;
		ImageView image;
		ImageView action1;
		ImageView action2;
	}
	
	public QuickAddAdapter(Context context, List<Object> cardList, int type) {
		this.context = context;
		this.cardList = cardList;
		this.type = type;
		loader = new AsyncImageLoader(null);
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		screenWidth = dm.widthPixels;
		del_width = AnkangUtils.dip2px(context, 74);
	}
	
	/**
	 * Returns null when the element cannot be read as a JSONObject, and callers skip null entries.
	 */
	private JSONObject getJson(JSONArray jsonarr, int i){
		JSONObject json = null;
		try {
			json = (JSONObject) jsonarr.get(i);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}
	
	private Boolean isMenuExists(String menuid){
		Boolean b = false;
		JSONArray arr;
		if(type == 1){
			arr = AnkangConstants.UserMenu1Arr;
		}else{
			arr = AnkangConstants.UserMenu2Arr;
		}
		for(int i=0;i<arr.length();i++){
			JSONObject json = getJson(arr, i);
			if(json != null && json.optString("menuid").equals(menuid)){
				b = true;
				break;
			}
		}
		return b;
	}
	
	private Boolean addMenu(QuickAdd quickadd){
		Boolean b = false;
		JSONArray arr;
		if(type == 1){
			arr = AnkangConstants.UserMenu1Arr;
		}else{
			arr = AnkangConstants.UserMenu2Arr;
		}
		// At most nine entries are allowed: with nine already present the user sees a message,
		// false is returned and the buttons stay as they were.
		if(arr.length() >= 9){
			Toast.makeText(context, "最多添加9个菜单", Toast.LENGTH_SHORT).show();
		}else{
			// An entry already present is not added twice, yet the server is still told to add it
			// below and true is still returned.
			if(!isMenuExists(quickadd.getMenuid())){
				JSONObject json = new JSONObject();
				// If any put fails, the error is only printed and the partly filled object is
				// appended anyway.
				try {
					json.put("menuid", quickadd.getMenuid());
					json.put("menu_name", quickadd.getMenu_name());
					json.put("menu_img", quickadd.getMenu_img());
					json.put("menu_url", quickadd.getMenu_url());
					json.put("is_system", quickadd.getIs_system());
					json.put("menu_order", quickadd.getMenu_order());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if(type == 1){
					AnkangConstants.UserMenu1Arr.put(json);
				}else{
					AnkangConstants.UserMenu2Arr.put(json);
				}
			}
			AddRunnable myrun = new AddRunnable();
			myrun.type = String.valueOf(type);
			myrun.menuid = quickadd.getMenuid();
			new Thread(myrun).start();
			b = true;
		}
		return b;
	}
	
	/**
	 * Rebuilds the array without every entry whose menuid matches, so duplicates are all removed,
	 * then replaces the shared reference; code still holding the old JSONArray keeps seeing the
	 * old contents.
	 */
	private Boolean delMenu(String menuid){
		JSONArray newarr = new JSONArray();
		JSONArray arr;
		if(type == 1){
			arr = AnkangConstants.UserMenu1Arr;
		}else{
			arr = AnkangConstants.UserMenu2Arr;
		}
		for(int i=0;i<arr.length();i++){
			JSONObject json = getJson(arr, i);
			if(json != null && !json.optString("menuid").equals(menuid)){
				newarr.put(json);
			}
		}
		if(type == 1){
			AnkangConstants.UserMenu1Arr = newarr;
		}else{
			AnkangConstants.UserMenu2Arr = newarr;
		}
		DelRunnable myrun = new DelRunnable();
		myrun.type = String.valueOf(type);
		myrun.menuid = menuid;
		new Thread(myrun).start();
		// Always reports success, so the remove button is hidden even when nothing matched.
		return true;
	}

	public int getCount() {
		return this.cardList.size();
	}

	public Object getItem(int position) {
		return this.cardList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View view, ViewGroup parent) {
		
		if (this.cardList.get(position) instanceof QuickAdd) {
            final QuickAdd quickadd = (QuickAdd) this.cardList.get(position);

			ViewHolder holder;
			if (view == null) {
				view = LayoutInflater.from(this.context).inflate(R.layout.xml_quick_add_item, null);

				holder = new ViewHolder();
				holder.text = ((TextView) view.findViewById(R.id.text));
				holder.image = ((ImageView) view.findViewById(R.id.image));
				holder.action1 = ((ImageView) view.findViewById(R.id.action1));
				holder.action2 = ((ImageView) view.findViewById(R.id.action2));
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}

			loader.loadImage(quickadd.getMenu_img(), holder.image);
			holder.text.setText(quickadd.getMenu_name());
			
			// action1 acts as the add button and action2 as the remove button; only one is
			// visible, chosen from the current state of the shared array each time the row is
			// bound.
			if(isMenuExists(quickadd.getMenuid())){
				holder.action1.setVisibility(View.GONE);
				holder.action2.setVisibility(View.VISIBLE);
			}else{
				holder.action1.setVisibility(View.VISIBLE);
				holder.action2.setVisibility(View.GONE);
			}
			
			// Each bind replaces both listeners, so a recycled row acts on the entry now shown in
			// it and toggles its own buttons.
			final ViewHolder finalHolder = holder;
			
			holder.action1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(addMenu(quickadd)){
						finalHolder.action1.setVisibility(View.GONE);
						finalHolder.action2.setVisibility(View.VISIBLE);
					}
				}
			});
			
			holder.action2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(delMenu(quickadd.getMenuid())){
						finalHolder.action1.setVisibility(View.VISIBLE);
						finalHolder.action2.setVisibility(View.GONE);
					}
				}
			});
		}

		return view;
	}

	/**
	 * Carries the type, as a string, and the menuid into the background call; both fields are set
	 * before the thread starts.
	 */
	class AddRunnable implements Runnable {
		public String type;
		public String menuid;
		public void run() {
			HttpDataService.addQuickAdd(this.type, this.menuid);
		}
	}

	class DelRunnable implements Runnable {
		public String type;
		public String menuid;
		public void run() {
			HttpDataService.delQuickAdd(this.type, this.menuid);
		}
	}	
}

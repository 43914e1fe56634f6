/*
 * Lists names, one text row each, and reuses a recycled row view when the list supplies one.
 */
package org.jalnetia.akhome.teacher.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import org.jalnetia.akhome.teacher.activity.R;

/**
 * 异常类型列表，每行一个名称
 */
public class ThreeInspectExceptionAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Held by reference, so edits to the caller's list appear after notifyDataSetChanged.
	 */
	private List<Object> names;

	public ThreeInspectExceptionAdapter(Context context, List<Object> names) {
		this.context = context;
		this.names = names;
	}

	public int getCount() {
		return names.size();
	}

	public Object getItem(int position) {
		return names.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.three_inspect_exception_item, null);
		}
		((TextView) convertView.findViewById(R.id.text)).setText(String.valueOf(names.get(position)));
		return convertView;
	}
}

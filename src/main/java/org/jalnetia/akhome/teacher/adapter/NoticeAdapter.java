/*
 * Shows a list of notices, each row giving a formatted send time and the content, with a swipe
 * gesture on every row. A horizontal move of more than 30 pixels slides the row's content frame
 * left to uncover a delete control, or back to its normal place. A shorter move counts as a tap
 * and opens the detail screen for that notice. The adapter keeps the caller's list itself, so
 * pressing delete removes the notice from that same list and refreshes the view; rows are recycled
 * through a ViewHolder stored in each view's tag.
 */
package org.jalnetia.akhome.teacher.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.jalnetia.akhome.teacher.activity.NoticeDetailActivity;
import org.jalnetia.akhome.teacher.activity.R;
import org.jalnetia.akhome.teacher.bean.Notice;
import org.jalnetia.akhome.teacher.utils.AnkangUtils;

@SuppressLint("SimpleDateFormat")
public class NoticeAdapter extends BaseAdapter {

	private Context context;
	private List<Object> cardList;
	private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy.MM.dd HH:mm");
	private int screenWidth;
	/**
	 * Width in pixels of the delete control, taken from 74dp at construction; a left swipe shifts
	 * the content frame left by exactly this amount.
	 */
	private int del_width;

	class ViewHolder {
		TextView notice_date;
		TextView notice_content;
		View del;
	}

	public NoticeAdapter(Context context, List<Object> cardList) {
		this.context = context;
		this.cardList = cardList;
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		screenWidth = dm.widthPixels;
		del_width = AnkangUtils.dip2px(context, 74);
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
		
		if (this.cardList.get(position) instanceof Notice) {
            final Notice notice = (Notice) this.cardList.get(position);

            // The timestamp is a string of seconds since the epoch, so it is parsed and multiplied
            // by 1000 to give the milliseconds Date expects; a non-numeric value throws
            // NumberFormatException.
            String time = DATE_FORMAT.format(new Date(Long.parseLong(notice.getTimestamp()) * 1000));
            
			ViewHolder holder;
			if (view == null) {
				view = LayoutInflater.from(this.context).inflate(R.layout.xml_notice_item, null);

				holder = new ViewHolder();
				holder.notice_date = ((TextView) view.findViewById(R.id.notice_date));
				holder.notice_content = ((TextView) view.findViewById(R.id.notice_content));
				holder.del = view.findViewById(R.id.del);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}

			holder.notice_date.setText(time);
			holder.notice_content.setText(notice.getContent());
			// 复用的行可能停在滑开的位置，先放回原位
			view.findViewById(R.id.content_frame).setLayoutParams(new LinearLayout.LayoutParams(screenWidth, LinearLayout.LayoutParams.WRAP_CONTENT));
			
			view.setOnTouchListener(new View.OnTouchListener() {
				float mLastX = -1.0f;

				public boolean onTouch(View v, MotionEvent event) {
					// -1 marks that no start point is recorded, so the first event seen after a
					// reset becomes the start even if ACTION_DOWN was never delivered.
					if (this.mLastX == -1.0f) {
						this.mLastX = event.getRawX();
					}

					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						this.mLastX = event.getRawX();
						break;

					case MotionEvent.ACTION_UP:
						float currentX = event.getRawX();
						float absX = currentX - this.mLastX;
						this.mLastX = -1.0F;

						// Example: pressing at x=400 and lifting at x=350 gives -50, beyond the
						// 30-pixel limit, so the row slides left; lifting at x=420 gives 20 and is
						// treated as a tap.
						if (Math.abs(absX) > 30.0F) {
							RelativeLayout layout = (RelativeLayout) v.findViewById(R.id.content_frame);
							LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(screenWidth, LinearLayout.LayoutParams.WRAP_CONTENT);

							if (absX > 0.0F) {
								params.setMargins(0, 0, 0, 0);
								layout.setLayoutParams(params);
							} else if (absX < 0.0F) {
								params.setMargins(-del_width, 0, 0, 0);
								layout.setLayoutParams(params);
							}
						} else {
							Intent intent = new Intent();
							intent.setClass(context, NoticeDetailActivity.class);
							Bundle bundle = new Bundle();
							bundle.putSerializable("notice", notice);
							intent.putExtras(bundle);
							context.startActivity(intent);
						}
						break;
					}
					// Every event is consumed here, which is why taps are detected on ACTION_UP
					// rather than through a click listener.
					return true;
				}

			});
			
			holder.del.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					cardList.remove(notice);
					NoticeAdapter.this.notifyDataSetChanged();
				}
			});
		}

		return view;
	}
}

/*
 * Builds a dated timeline of Leave entries in which rows from the same day share one date header.
 * Each row derives its day, weekday and time from the creation timestamp, given in seconds. It
 * shows up to two image thumbnails and hides connector lines at the ends of the list. Rows that
 * have images open LatelyDetailActivity with the entry and its image paths.
 */
package org.jalnetia.akhome.teacher.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.jalnetia.akhome.teacher.activity.LatelyDetailActivity;
import org.jalnetia.akhome.teacher.activity.R;
import org.jalnetia.akhome.teacher.bean.Leave;
import org.jalnetia.akhome.teacher.utils.AsyncImageLoader;
import org.jalnetia.akhome.teacher.view.RoundedImageView;

@SuppressLint({ "SimpleDateFormat", "NewApi" })
public class BabyDynamicAdapter extends BaseAdapter {
	private List<Object> cardList;
	private Context context;
	// One Calendar is reused for every row, and each getView call resets it with setTime before
	// reading the weekday.
	private Calendar calendar;
	private AsyncImageLoader loader;
	// Reset and re-bound on every getView call, so these fields only ever refer to the row being
	// built.
	private TextView lineUp;
	private TextView lineDown;
	private static final SimpleDateFormat TIME_FORMAT = new SimpleDateFormat(
			" HH:mm");
	private static final SimpleDateFormat DAY_FORMAT = new SimpleDateFormat(
			"MM月dd日");

	public BabyDynamicAdapter(Context context, List<Object> cardList) {
		this.context = context;
		this.cardList = cardList;
		this.calendar = Calendar.getInstance();
		this.loader = new AsyncImageLoader(context);
	}

	@Override
	public int getCount() {
		return this.cardList.size();
	}

	@Override
	public Object getItem(int position) {
		return cardList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (cardList.get(position) instanceof Leave) {
			final Leave leave = (Leave) cardList.get(position);

			// createtime is in seconds; multiplying by 1000 gives the milliseconds Date expects.
			calendar.setTime(new Date(Long.parseLong(leave.getCreatetime())
					* 1000));

			String week;
			// Calendar numbers weekdays from SUNDAY = 1 to SATURDAY = 7, so 1 maps to Sunday and 7
			// falls into the else branch. For example, a value of 4 gives "周三".
			if (calendar.get(Calendar.DAY_OF_WEEK) == 1)
				week = "周日";
			else if (calendar.get(Calendar.DAY_OF_WEEK) == 2)
				week = "周一";
			else if (calendar.get(Calendar.DAY_OF_WEEK) == 3)
				week = "周二";
			else if (calendar.get(Calendar.DAY_OF_WEEK) == 4)
				week = "周三";
			else if (calendar.get(Calendar.DAY_OF_WEEK) == 5)
				week = "周四";
			else if (calendar.get(Calendar.DAY_OF_WEEK) == 6)
				week = "周五";
			else{
				week = "周六";
			}

			String time = TIME_FORMAT.format(new Date(Long.parseLong(leave
					.getCreatetime()) * 1000));
			String day = DAY_FORMAT.format(new Date(Long.parseLong(leave
					.getCreatetime()) * 1000));

			lineUp = null;
			lineDown = null;

			convertView = LayoutInflater.from(context).inflate(
					R.layout.baby_dynamic_item, null);

			TextView dayTv = (TextView) convertView
					.findViewById(R.id.baby_date_title);
			TextView weekTv = (TextView) convertView
					.findViewById(R.id.baby_week_title);
			TextView timeTv = (TextView) convertView
					.findViewById(R.id.baby_date1_title);
			TextView date_distance = (TextView) convertView
					.findViewById(R.id.date_distance);
			
			lineDown = (TextView) convertView
					.findViewById(R.id.baby_date_line);
			lineUp = (TextView) convertView
					.findViewById(R.id.baby_date_linetop);
			
			ImageView dateIoc = (ImageView) convertView
					.findViewById(R.id.baby_date_ioc);
			
			TextView baby_content_line = (TextView) convertView.findViewById(R.id.baby_content_line);
			
			TextView content = (TextView) convertView
					.findViewById(R.id.content);
		
			RelativeLayout layout = (RelativeLayout) convertView.findViewById(R.id.baby_img_layout);
			RoundedImageView img1 = (RoundedImageView) convertView.findViewById(R.id.img1);
			RoundedImageView img2 = (RoundedImageView) convertView.findViewById(R.id.img2);
			RoundedImageView img3 = (RoundedImageView) convertView.findViewById(R.id.img3);
						
			dayTv.setText(day);
			weekTv.setText(week);
			timeTv.setText(time);
			content.setText(leave.getContent());
			
			// With one image it goes into img1. With two or more, the second image goes into img2
			// and the first into img3, and any further images are not shown. The "-small" suffix
			// is appended to each URL. With no images the whole image area is hidden.
			if(leave.getImgs() != null && leave.getImgs().size() > 0){
				if(leave.getImgs().size() == 1){
					loader.loadImage(leave.getImgs().get(0) + "-small", img1);
					img1.setVisibility(View.VISIBLE);
				}else{
					loader.loadImage(leave.getImgs().get(1) + "-small", img2);
					loader.loadImage(leave.getImgs().get(0) + "-small", img3);
					img2.setVisibility(View.VISIBLE);
					img3.setVisibility(View.VISIBLE);
				}
			}else{
				layout.setVisibility(View.GONE);
			}		

			// 如果是第一条数据
			if (position == 0) {
				lineUp.setVisibility(View.GONE);
				date_distance.setVisibility(View.GONE);
			}

			//如果是最后一条数据
			if ((position == cardList.size() - 1)){
				baby_content_line.setVisibility(View.GONE);
			}
			
			// 与上一条同一天时隐藏日期标题
			if (position > 0
					&& day
							.equals(DAY_FORMAT.format(new Date(Long
									.parseLong(((Leave) cardList
											.get(position - 1))
											.getCreatetime()) * 1000)))) {
				dateIoc.setVisibility(View.GONE);
				dayTv.setVisibility(View.GONE);
				weekTv.setVisibility(View.GONE);
				date_distance.setVisibility(View.GONE);
			}

			// Rows without images get no click listener.
			if(leave.getImgs() != null && leave.getImgs().size() > 0){
				convertView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.setClass(context, LatelyDetailActivity.class);
						intent.putExtra("type", "1");
						intent.putExtra("leave", leave);
						// The image list is passed as an ArrayList extra, alongside the entry and
						// type "1".
						intent.putStringArrayListExtra("paths", (ArrayList<String>) leave.getImgs());
						context.startActivity(intent);
					}
				});
			}			
		}
		return convertView;
	}
}

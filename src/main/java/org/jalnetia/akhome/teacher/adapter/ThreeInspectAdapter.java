/*
 * Renders health check records as cards, inflating a new view for every row. Each card gets a
 * title and background from the record's checkpoint, plus its type, the children it concerns, the
 * time and day, the abnormalities, the handling and the sender's name. A day header is shown only
 * when a card's day differs from the card before it, so consecutive records from one day share a
 * single header.
 */
package org.jalnetia.akhome.teacher.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.jalnetia.akhome.teacher.activity.R;
import org.jalnetia.akhome.teacher.bean.ThreeInspect;
import org.jalnetia.akhome.teacher.bean.User;
import org.jalnetia.akhome.teacher.service.UserService;

@SuppressLint("SimpleDateFormat")
public class ThreeInspectAdapter extends BaseAdapter {

	private Context context;
	private List<Object> cardList;
	private UserService userService;
	private static final SimpleDateFormat TIME_FORMAT = new SimpleDateFormat("HH:mm");
	private static final SimpleDateFormat DAY_FORMAT = new SimpleDateFormat("yyyy年MM月dd日");

	public ThreeInspectAdapter(Context context, List<Object> cardList) {
		this.context = context;
		this.cardList = cardList;
		userService = new UserService(context);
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

	public View getView(int position, View view, ViewGroup parent) {
		String uidsName="";
		if (this.cardList.get(position) instanceof ThreeInspect) {
			ThreeInspect threeInspect = (ThreeInspect) this.cardList.get(position);
			// Timestamps are seconds since the epoch, so both formats work on the value multiplied
			// by 1000.
			String time = TIME_FORMAT.format(new Date(Long.parseLong(threeInspect.getTimestamp()) * 1000));
			String day = DAY_FORMAT.format(new Date(Long.parseLong(threeInspect.getTimestamp()) * 1000));
			//视图
			view = LayoutInflater.from(this.context).inflate(R.layout.inspect_morning, null);
			//控件
			LinearLayout  layout_bg = (LinearLayout) view.findViewById(R.id.inspect_title_bg);
			LinearLayout  date_title = (LinearLayout) view.findViewById(R.id.date_title);
			TextView titleName = (TextView) view.findViewById(R.id.inspect_title_name);  
			TextView titleTime = (TextView) view.findViewById(R.id.inspect_title_time);
			TextView abnormalitiesText = (TextView) view.findViewById(R.id.inspect_abnormalities_text);
			TextView disposeText = (TextView) view.findViewById(R.id.inspect_dispose_text);
			TextView teacherName = (TextView) view.findViewById(R.id.inspect_teacher_name);
			TextView inspect_date_title = (TextView) view.findViewById(R.id.inspect_date_title);
			TextView inspect_type_title = (TextView) view.findViewById(R.id.inspect_type_text);
			TextView inspect_kids_name = (TextView) view.findViewById(R.id.inspect_kids_name);
			//判断时间
			if (threeInspect.getInfo().getCheckpoint().equals("morning")) {
				// Only "morning" and "noon" are matched exactly; any other checkpoint value gets
				// the evening background and title.
				layout_bg.setBackgroundResource(R.drawable.inspect_morning_bg);
				titleName.setText("早检");
			}else if (threeInspect.getInfo().getCheckpoint().equals("noon")) {
				layout_bg.setBackgroundResource(R.drawable.course_title_bg);
				titleName.setText("午检");
			}else{
				layout_bg.setBackgroundResource(R.drawable.inspect_night_bg);
				titleName.setText("晚检");
			}
			
			//设置类型
			if (threeInspect.getInfo().getType() != null && !"".equals(threeInspect.getInfo().getType())) {
				// A null or empty type leaves the layout's default text in place.
				inspect_type_title.setText(threeInspect.getInfo().getType());
			}			
			//设置幼儿姓名
			if (threeInspect.getUids() != null && threeInspect.getUids().size() > 0) {
				// A first uid of "0" stands for all students and the rest are ignored; otherwise
				// each uid is looked up and found names are joined, each followed by a semicolon,
				// skipping unknown ones. For example, uids ["12", "99"] with only 12 found gives
				// that name plus ";".
				if (threeInspect.getUids().get(0).equals("0")) {
					inspect_kids_name.setText("全部学员");
				}else{
					for (int i = 0; i < threeInspect.getUids().size(); i++) {
						User user = userService.find(threeInspect.getUids().get(i));
						if (user != null) {
							uidsName+=user.getName()+";";
						} 
					}
					inspect_kids_name.setText(uidsName);
				}
				
			}
			inspect_date_title.setText(day);
			titleTime.setText(time);
			abnormalitiesText.setText(threeInspect.getInfo().getAbnormalities());
			disposeText.setText(threeInspect.getInfo().getDispose());
			teacherName.setText(threeInspect.getFrom_name());
			//与上一条日期相同时不显示日期框
			if (position>0) {
				// The previous item is read as a ThreeInspect too, so the list is expected to hold
				// only such records; comparing formatted day strings ignores the time of day.
				String previousDay = DAY_FORMAT.format(new Date(Long.parseLong(((ThreeInspect) this.cardList.get(position-1)).getTimestamp()) * 1000));
				if (day.equals(previousDay)) {					
					date_title.setVisibility(View.GONE);
				}
			}
		}
		return view;
	}
}

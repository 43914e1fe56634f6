/*
 * Shows a teacher's sign-in or leave-campus calendar, depending on the "type" extra. It also sends
 * a bulk "all done" request. A ViewPager holds three month pages (previous, shown, next), kept in
 * the parallel calendarFactory and views arrays, with index 1 always the shown month. Swiping or
 * tapping the month labels shifts both arrays by one slot and nulls the vacated slot. loadData
 * then rebuilds only the null slots in the background and re-centres the pager on page 1. Tapping
 * a day cell opens SignInOrLeaveCampusActivity for that past or current date.
 */
package org.jalnetia.akhome.teacher.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Calendar;
import java.util.Date;

import org.jalnetia.akhome.teacher.adapter.ViewPagerAdapter;
import org.jalnetia.akhome.teacher.service.HttpDataService;
import org.jalnetia.akhome.teacher.utils.AnkangUtils;
import org.jalnetia.akhome.teacher.view.CalendarViewFactory;
import org.jalnetia.akhome.teacher.view.DialogShow;
import org.json.JSONObject;

/**
 * 签到/离园日历
 */
@SuppressLint("HandlerLeak")
public class SignInOrLeaveCampusCalendarActivity extends MyActivity implements View.OnClickListener {

	/**
	 * topbar
	 */
	private View topLeft;
	private TextView title;
	private TextView topRight;

	/**
	 * 日历选择
	 */
	private TextView calendarLastMonth;
	private TextView calendarTitle;
	private TextView calendarNextMonth;
	private ViewPager calendarDetail;

	private TextView noTextView;
	private TextView allTextView;

	/**
	 * 日历视图
	 */
	private CalendarViewFactory[] calendarFactory = new CalendarViewFactory[3];
	/**
	 * Pixel height of one week row (40dp), used both for each row and to size the pager to the
	 * shown month's row count.
	 */
	private int calendarRowHeight;
	/**
	 * Page views, aligned index for index with calendarFactory; a null slot marks a page that
	 * loadData must rebuild.
	 */
	private View[] views = new View[3];

	/**
	 * 类型，0签到，1离园
	 */
	private int type;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.sign_in_or_leave_campus_calendar);
		
		// Without extras, type keeps its default of 0, so the screen acts as sign-in.
		if(getIntent().getExtras() != null){
			type = getIntent().getExtras().getInt("type");
		}

		//topbar
		topLeft = findViewById(R.id.topbar_left_img);
		topLeft.setBackgroundResource(R.drawable.goback);
		title = (TextView) findViewById(R.id.title);
		topRight = (TextView) findViewById(R.id.topbar_right_text);
		topRight.setText(getResources().getString(R.string.same_month));

		//日历选择
		calendarTitle = (TextView) findViewById(R.id.calendar_title);
		calendarLastMonth = (TextView) findViewById(R.id.calendar_last_month);
		calendarNextMonth = (TextView) findViewById(R.id.calendar_next_month);
		calendarDetail = (ViewPager) findViewById(R.id.calendar_detail);

		noTextView = (TextView) findViewById(R.id.no_button);
		allTextView = (TextView) findViewById(R.id.all_button);
		
		topLeft.setVisibility(View.VISIBLE);
		if(type==0){
			title.setText("签到");
			noTextView.setText("点名签到");
			allTextView.setText("已全部签到");
		}else{
			title.setText("离园");
			noTextView.setText("点名离园");
			allTextView.setText("已全部离园");
		}
		title.setVisibility(View.VISIBLE);
		
		calendarDetail.setOnPageChangeListener(new GuidePageChangeListener());

		topLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		topRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				backSameMonthByCalendar();
			}
		});

		calendarLastMonth.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				lastMonth();
			}
		});

		calendarNextMonth.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				nextMonth();
			}
		});
		// Roll-call for today: passes the current date and the same type on to the detail screen.
		noTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent();
				intent.setClass(SignInOrLeaveCampusCalendarActivity.this, SignInOrLeaveCampusActivity.class);
				intent.putExtra("date", new Date());
				intent.putExtra("type", type);
				startActivity(intent);
			}
		});
		
		allTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//对话框提示
				DialogShow.showRoundProcessDialog(SignInOrLeaveCampusCalendarActivity.this, "正在操作…");
				// The request runs off the UI thread; SubmitRunnable stores the reply in the
				// inherited result field for httpHandlerResultData.
				new Thread(new SubmitRunnable()).start();
			}
		});

		//计算一周行的高度
		calendarRowHeight = AnkangUtils.dip2px(this, 40f);

		loadData(new Date());
	}

	private void loadData(final Date date) {

		//异步加载
		new AsyncTask<Void, Void, Void>() {
			// Only empty slots are filled, so after a shift the two surviving pages are reused and
			// one new month is built.
			protected Void doInBackground(Void... params) {
				//加载工厂和视图
				Calendar calendar = Calendar.getInstance();
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				for (int i = 0; i < 3; i++) {
					if (views[i] == null) {
						calendar.setTime(date);
						// Slot i holds the month i - 1 from date. For date in March, slot 0 is
						// February, slot 1 March and slot 2 April.
						calendar.add(Calendar.MONTH, i - 1);
						calendarFactory[i] = new CalendarViewFactory(SignInOrLeaveCampusCalendarActivity.this, SignInOrLeaveCampusCalendarActivity.this, calendar
								.getTime());

						LinearLayout detail = new LinearLayout(SignInOrLeaveCampusCalendarActivity.this);
						detail.setOrientation(LinearLayout.VERTICAL);
						detail.setLayoutParams(layoutParams);
						for (View calendarRowView : calendarFactory[i].getCalendarRowViews()) {
							detail.addView(calendarRowView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, calendarRowHeight));
						}
						views[i] = detail;
					}
				}
				return null;
			}

			protected void onPostExecute(Void result) {
				// The "same month" shortcut is offered only when the shown month is not the
				// current year and month.
				if (!AnkangUtils.isCurrentTimeYearMonth(date)) {
					topRight.setVisibility(View.VISIBLE);
				} else {
					topRight.setVisibility(View.GONE);
				}
				// Pager height = row height times the shown month's row count, so a six-row month
				// is taller than a five-row one.
				calendarDetail.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, calendarRowHeight
						* calendarFactory[1].getCalendarRowViews().size()));
				calendarDetail.setAdapter(new ViewPagerAdapter(views));
				// Resetting the adapter and selecting page 1 re-centres the pager, so the next
				// swipe in either direction again lands on 0 or 2.
				calendarDetail.setCurrentItem(1);

				calendarTitle.setText(AnkangUtils.titleDateFormat(date));
				calendarLastMonth.setText(calendarFactory[0].getMonth() + "月");
				calendarNextMonth.setText(calendarFactory[2].getMonth() + "月");
			};
		}.execute();

	}

	private void backSameMonthByCalendar() {

		// Fresh arrays leave every slot null, so loadData rebuilds all three months around today.
		if (!AnkangUtils.isCurrentTimeYearMonth(calendarFactory[1].getGivenTime())) {

			calendarFactory = new CalendarViewFactory[3];
			views = new View[3];
			loadData(new Date());
		}
	}

	@Override
	public void onClick(View v) {
		// 用户选择指定日期事件
		RelativeLayout item = (RelativeLayout) v;
		TextView textView = (TextView) item.findViewWithTag(item.getTag().toString() + "_day");
		int day = Integer.parseInt(textView.getText().toString());
		Calendar calendar = Calendar.getInstance();
		// The day number is applied to the shown month. Text "15" with March shown gives 15 March,
		// kept only if compareDateByDay returns 0 or less.
		calendar.setTime(calendarFactory[1].getGivenTime());
		calendar.set(Calendar.DAY_OF_MONTH, day);
		if(AnkangUtils.compareDateByDay(calendar.getTime()) <=0){//排除未来日期
			Intent intent=new Intent();
			intent.setClass(SignInOrLeaveCampusCalendarActivity.this, SignInOrLeaveCampusActivity.class);
			intent.putExtra("date", calendar.getTime());
			intent.putExtra("type", type);
			startActivity(intent);
		}
	}

	private void lastMonth() {

		// A slot stays null until doInBackground refills it, so shifts requested while a rebuild
		// is pending are ignored.
		if (calendarFactory[0] == null || calendarFactory[1] == null || calendarFactory[2] == null) {
			return;
		}

		// Shifting right: with [Feb, Mar, Apr] this gives [null, Feb, Mar], and loading with Feb's
		// date rebuilds slot 0 as January.
		calendarFactory[2] = calendarFactory[1];
		calendarFactory[1] = calendarFactory[0];
		calendarFactory[0] = null;

		views[2] = views[1];
		views[1] = views[0];
		views[0] = null;

		loadData(calendarFactory[1].getGivenTime());
	}

	private void nextMonth() {

		if (calendarFactory[0] == null || calendarFactory[1] == null || calendarFactory[2] == null) {
			return;
		}

		// Shifting left: with [Feb, Mar, Apr] this gives [Mar, Apr, null], and slot 2 is rebuilt
		// as May.
		calendarFactory[0] = calendarFactory[1];
		calendarFactory[1] = calendarFactory[2];
		calendarFactory[2] = null;

		views[0] = views[1];
		views[1] = views[2];
		views[2] = null;

		loadData(calendarFactory[1].getGivenTime());
	}

	class GuidePageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int position) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			// Page 1 is the shown month; reaching either edge page triggers a shift, and loadData
			// moves the pager back to 1.
			if (position == 0) {
				//向上翻
				lastMonth();
			} else if (position == 2) {
				//向下翻
				nextMonth();
			}
		};
	}

	class SubmitRunnable implements Runnable{
		@Override
		public void run() {
			// The action string follows type: "in" for sign-in, "out" for leaving.
			result = HttpDataService.signin(type==0?"in":"out", "0");
			Message msg = httpHandler.obtainMessage();
			msg.sendToTarget();
		}
	}

	@Override
	protected void httpHandlerResultData(Message msg) {
		// Only the first value of the result map is read; state 0 means success and closes the
		// screen.
		if (result != null && result.size() > 0 ) {
			JSONObject json = result.values().iterator().next();
			int state = json.optInt("state");
			switch (state) {
			case 0:
				Toast.makeText(this, "操作成功！", Toast.LENGTH_LONG).show();
				finish();
				break;
			default:
				// A failure shows the server's "msg" if present, otherwise a generic retry
				// message.
				String stateStr = json.optString("msg","操作失败，请重试！");
				Toast.makeText(this, stateStr, Toast.LENGTH_SHORT).show();
				break;
			}
		} else {
			Toast.makeText(this, "网络连接异常！",Toast.LENGTH_LONG).show();
		}
	}
	
}

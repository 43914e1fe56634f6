/*
 * Builds the week rows of a one-month calendar grid for a given date, and later marks per-day
 * status on those rows. The constructor computes the grid data, which also sets year, month and
 * today's day of month. It then inflates one row view per week and wires click handling only on
 * cells of the shown month. calendarData and dayViews are filled in step, so row i and column j of
 * each describe the same cell, and updateCalendarDynData relies on that to find a day's view.
 */
package org.jalnetia.akhome.teacher.view;

import android.content.Context;
import android.util.MonthDisplayHelper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.jalnetia.akhome.teacher.activity.R;
import org.jalnetia.akhome.teacher.bean.Day;
import org.jalnetia.akhome.teacher.utils.AnkangUtils;

public class CalendarViewFactory {
	private List<View> calendarRowViews;
	private List<List<Day>> calendarData;
	private List<List<RelativeLayout>> dayViews;
	private LayoutInflater layoutInflater;
	private Context context;
	private Date date;
	private int year;
	/**
	 * One-based month, so January is 1.
	 */
	private int month;
	/**
	 * Day of month of the device's current time, not of date.
	 */
	private int currentTimeDayOfMonth;
	private View.OnClickListener clickListener;

	public CalendarViewFactory(Context context, View.OnClickListener clickListener,
			Date givenTime) {
		this.context = context;
		this.clickListener = clickListener;
		// A null givenTime shows the month containing the current time.
		if (givenTime != null) {
			this.date = givenTime;
		} else {
			this.date = new Date();
		}
		layoutInflater = (LayoutInflater) this.context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		createCalendarRowViews();
	}

	/**
	 * Entry k of calendarDynData describes day k+1 of the shown month, and
	 * AnkangUtils.intToBinaryByteArray splits each entry into three flags. Cells whose day number
	 * exceeds the array length are left untouched. Nothing changes when the array is null or
	 * empty.
	 */
	public void updateCalendarDynData(int[] calendarDynData) {
		if (calendarDynData != null && calendarDynData.length > 0) {
			for (int i = 0; i < calendarData.size(); i++) {
				List<Day> rowDays = calendarData.get(i);
				List<RelativeLayout> rowDayViews = dayViews.get(i);
				for (int j = 0; j < rowDays.size(); j++) {
					Day day = rowDays.get(j);
					RelativeLayout rowDayView = rowDayViews.get(j);
					if (day.getWhichMonth() == 0
							&& day.getDay() <= calendarDynData.length) {
						// A cell's tag is the prefix of its child tags, so cell tag
						// calendar_row_item_3 leads to calendar_row_item_3_remind and
						// calendar_row_item_3_sign.
						String tag = rowDayView.getTag().toString();
						byte[] stats = AnkangUtils.intToBinaryByteArray(
								calendarDynData[day.getDay() - 1], 3);
						if (stats[0] == 1) {
							rowDayView.findViewWithTag(tag + "_remind")
									.setVisibility(View.VISIBLE);
						} else {
							rowDayView.findViewWithTag(tag + "_remind")
									.setVisibility(View.GONE);
						}
						if (stats[1] == 1) {
							rowDayView.findViewWithTag(tag + "_sign")
									.setVisibility(View.VISIBLE);
						} else {
							rowDayView.findViewWithTag(tag + "_sign")
									.setVisibility(View.GONE);
						}
						// The day color is only set here and never reset, so a cell marked once
						// keeps the color on later calls that clear the flag.
						if (stats[2] == 1) {
							((TextView) rowDayView.findViewWithTag(tag + "_day"))
									.setTextColor(context.getResources().getColor(
											R.color.darkorchid));
						}
					}
				}
			}
		}
	}

	/**
	 * Builds the row views of the month calendar for the given date
	 */
	private void createCalendarRowViews() {
		calendarRowViews = new ArrayList<View>();

		calendarData = getCalendarDataByDate(date);
		dayViews = new ArrayList<List<RelativeLayout>>();
		for (List<Day> calendarRowDate : calendarData) {
			calendarRowViews.add(getCalendarRowView(calendarRowDate));
		}
	}

	private View getCalendarRowView(List<Day> calendarRowDate) {
		View view = layoutInflater.inflate(R.layout.xml_calendar_body_row, null);

		List<RelativeLayout> dayViewsOfWeek = new ArrayList<RelativeLayout>();
		for (int i = 0; i < calendarRowDate.size(); i++) {
			TextView textView = (TextView) view
					.findViewWithTag("calendar_row_item_" + i + "_day");
			textView.setText(calendarRowDate.get(i).getDay() + "");
			RelativeLayout item = (RelativeLayout) view
					.findViewWithTag("calendar_row_item_" + i);
			dayViewsOfWeek.add(item);
			// Days of the neighbouring months get the darkorchid color and no click listener.
			if (calendarRowDate.get(i).getWhichMonth() != 0) {
				textView.setTextColor(context.getResources().getColor(
						R.color.darkorchid));
			} else {
				item.setOnClickListener(clickListener);

				// currentTimeDayOfMonth is set in getCalendarDataByDate, so that method must run
				// before any row is built.
				if (currentTimeDayOfMonth == calendarRowDate.get(i).getDay()
						&& AnkangUtils.isCurrentTimeYearMonth(date)) {
					textView.setTextColor(context.getResources().getColor(
							R.color.white));
					view.findViewWithTag("calendar_row_item_" + i + "_today")
							.setVisibility(View.VISIBLE);
				}
			}
		}
		// Added in the same order as the calendarData rows, which keeps the two lists
		// index-aligned.
		dayViews.add(dayViewsOfWeek);

		return view;
	}

	/**
	 * Get calendar day data by the given date
	 */
	private List<List<Day>> getCalendarDataByDate(Date date) {
		List<List<Day>> calendarData = new ArrayList<List<Day>>();
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		Calendar currentCalendar = Calendar.getInstance();
		currentCalendar.setTime(new Date());

		// Weeks start on Sunday, and getDigitsForRow yields seven day numbers per row, including
		// spill-over from the adjacent months.
		MonthDisplayHelper mHelper = new MonthDisplayHelper(
				calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
				Calendar.SUNDAY);

		int maxDay = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
		year = calendar.get(Calendar.YEAR);
		month = calendar.get(Calendar.MONTH) + 1;
		currentTimeDayOfMonth = currentCalendar.get(Calendar.DAY_OF_MONTH);

		boolean isBreak = false;
		// At most six rows are built, and the loop stops after the row holding maxDay. A 28-day
		// month starting on Sunday yields four rows, while a 31-day month starting on Saturday
		// needs all six.
		for (int i = 0; i < 6; i++) {
			List<Day> calendarRowData = new ArrayList<Day>();
			int[] n = mHelper.getDigitsForRow(i);
			for (int d = 0; d < n.length; d++) {
				if (mHelper.isWithinCurrentMonth(i, d)) {
					calendarRowData.add(new Day(n[d]));
					if (maxDay == n[d]) {
						isBreak = true;
					}
				} else {
					// Out-of-month cells in the first row come before the month and get -1; those
					// in later rows come after it and get 1.
					if (i == 0) {
						calendarRowData.add(new Day(n[d], -1));
					} else {
						calendarRowData.add(new Day(n[d], 1));
					}
				}
			}
			calendarData.add(calendarRowData);
			if (isBreak) {
				break;
			}
		}
		return calendarData;
	}

	public List<View> getCalendarRowViews() {
		return calendarRowViews;
	}

	public Date getGivenTime() {
		return date;
	}

	public int getYear() {
		return year;
	}

	public int getMonth() {
		return month;
	}

}

/*
 * Immutable calendar cell; the one-argument constructor places the day in the current month, so
 * new Day(5) holds the same values as new Day(5, 0).
 */
package org.jalnetia.akhome.teacher.bean;

/**
 * 日历中的一天；whichMonth 为 -1 上个月，0 本月，1 下个月
 */
public class Day {
	private int day;
	private int whichMonth;

	public Day(int day) {
		this(day, 0);
	}

	public Day(int day, int whichMonth) {
		this.day = day;
		this.whichMonth = whichMonth;
	}

	public int getDay() {
		return day;
	}

	public int getWhichMonth() {
		return whichMonth;
	}
}

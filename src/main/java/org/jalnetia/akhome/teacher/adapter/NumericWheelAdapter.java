/*
 * Maps wheel indexes to numbers counted from min: index i shows min+i padded to two digits, so 0
 * to 59 gives 60 items from 00 to 59. getMaximumLength compares only the first and last labels.
 */
package org.jalnetia.akhome.teacher.adapter;

/**
 * 从 min 到 max（含）的数字，两位补零
 */
public class NumericWheelAdapter implements WheelAdapter {
	private int min;
	private int max;

	public NumericWheelAdapter(int min, int max) {
		this.min = min;
		this.max = max;
	}

	public int getItemsCount() {
		return max - min + 1;
	}

	public String getItem(int index) {
		return String.format("%02d", min + index);
	}

	public int getMaximumLength() {
		return Math.max(getItem(0).length(), getItem(getItemsCount() - 1).length());
	}
}

/*
 * Maps a wheel-style API onto NumberPicker. Adapter items become displayed values over 0 to count
 * - 1, cyclic sets wrapping, the label becomes the content description and the current item is the
 * value. setVisibleItems does nothing.
 */
package org.jalnetia.akhome.teacher.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;

import org.jalnetia.akhome.teacher.adapter.WheelAdapter;

/**
 * 滚轮选择器，基于系统 NumberPicker：适配器的值作显示值，循环即 wrap，当前项即 value
 */
public class WheelView extends NumberPicker {
	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAdapter(WheelAdapter adapter) {
		String[] values = new String[adapter.getItemsCount()];
		for (int i = 0; i < values.length; i++) {
			values[i] = adapter.getItem(i);
		}
		// The displayed values are cleared first so the old array is never paired with the new
		// range while min and max change.
		setDisplayedValues(null);
		setMinValue(0);
		setMaxValue(values.length - 1);
		setDisplayedValues(values);
	}

	public void setVisibleItems(int count) {
	}

	public void setCyclic(boolean cyclic) {
		setWrapSelectorWheel(cyclic);
	}

	public void setLabel(String label) {
		setContentDescription(label);
	}

	public void setCurrentItem(int index) {
		setValue(index);
	}

	public int getCurrentItem() {
		return getValue();
	}
}

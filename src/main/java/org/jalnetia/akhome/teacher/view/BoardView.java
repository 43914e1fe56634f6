/*
 * Shows a set of strings as bold text items inside a ViewFlipperWrapper. Each item is tagged with
 * its matching content string, and flipping starts once all items are added.
 */
package org.jalnetia.akhome.teacher.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.TextView;

import org.jalnetia.akhome.teacher.activity.R;

@SuppressLint("HandlerLeak")
public class BoardView extends ViewFlipperWrapper {

	public BoardView(Context context) {
		super(context);
	}

	public BoardView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * asContent must be at least as long as textArray, or the loop throws. Existing children are
	 * removed first, so each call fully replaces the items.
	 */
	public void setText(String[] textArray, String[] asContent) {
		removeAllViews();
		for (int i = 0; i < textArray.length; i++) {
			TextView text = (TextView) LayoutInflater.from(getContext())
					.inflate(R.layout.xml_board_text_item, null);
			text.setText(textArray[i]);
			text.setTag(asContent[i]);
			text.setTypeface(Typeface.DEFAULT_BOLD);
			addView(text);
		}
		startFlipping();
	}

}

/*
 * An empty View subclass with just the constructor used when inflating from XML.
 */
package org.jalnetia.akhome.teacher.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class MyLetterListView extends View {

	public MyLetterListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}

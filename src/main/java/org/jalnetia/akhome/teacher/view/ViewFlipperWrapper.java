/*
 * A ViewFlipper subclass whose code and XML constructors pass straight through, adding no
 * behavior.
 */
package org.jalnetia.akhome.teacher.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ViewFlipper;

public class ViewFlipperWrapper extends ViewFlipper {

	public ViewFlipperWrapper(Context context) {
		super(context);
	}

	public ViewFlipperWrapper(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}

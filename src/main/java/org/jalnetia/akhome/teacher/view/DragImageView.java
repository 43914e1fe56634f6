/*
 * Displays a drawable through one shared matrix. fit() resets it to center the whole image
 * whenever a drawable is set or the view size changes. One-finger moves add the finger's offset,
 * and pinches add scaling about the gesture's focus point. Since both gestures keep adding to the
 * same matrix, only fit() undoes them.
 */
package org.jalnetia.akhome.teacher.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * 可用手指拖动、双指缩放的图片
 */
public class DragImageView extends ImageView {
	private final Matrix matrix = new Matrix();
	private final ScaleGestureDetector scaleDetector;
	private float lastX, lastY;

	public DragImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.MATRIX);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				// Scales compound: two callbacks with factor 1.1 leave the image at 1.21 times its
				// size.
				matrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(),
						detector.getFocusX(), detector.getFocusY());
				setImageMatrix(matrix);
				return true;
			}
		});
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		fit();
	}

	@Override
	protected boolean setFrame(int l, int t, int r, int b) {
		boolean changed = super.setFrame(l, t, r, b);
		// Only a real size change refits, so layout passes at the same size keep the user's zoom
		// and offset.
		if (changed) {
			fit();
		}
		return changed;
	}

	// 开始时整张图片居中缩放到视图内
	private void fit() {
		Drawable drawable = getDrawable();
		// matrix 在父类构造函数设置图片时还是 null
		if (matrix == null || drawable == null || getWidth() == 0 || drawable.getIntrinsicWidth() <= 0) {
			return;
		}
		// CENTER keeps the aspect ratio: a 400×200 image in a 200×200 view scales by 0.5 to
		// 200×100 and sits 50 px from the top.
		matrix.setRectToRect(new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()),
				new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
		setImageMatrix(matrix);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		scaleDetector.onTouchEvent(event);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastX = event.getX();
			lastY = event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			// Moves are skipped during a pinch or with several fingers, yet lastX and lastY still
			// update, so the next single-finger move starts from where the finger now is.
			if (event.getPointerCount() == 1 && !scaleDetector.isInProgress()) {
				matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
				setImageMatrix(matrix);
			}
			lastX = event.getX();
			lastY = event.getY();
			break;
		}
		// Returning true claims each gesture that starts on the view, so its later move events
		// arrive here.
		return true;
	}
}

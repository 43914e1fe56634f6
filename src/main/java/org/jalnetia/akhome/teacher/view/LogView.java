/*
 * Makes a floating view that the user can drag around the screen and that reports a short tap to a
 * listener. Its parent must lay it out with AbsoluteLayout.LayoutParams, because both the first
 * placement and every drag cast to that type. The screen size is read once at construction and
 * bounds both the initial bottom-right placement and the drag clamping.
 */
package org.jalnetia.akhome.teacher.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.AbsoluteLayout;
import android.widget.RelativeLayout;

public class LogView extends RelativeLayout {
	
	private OnLogViewClickListener clickListener;
	private Context context;
	private float screenWidth;
	private float screenHeight;
	// For move touch
	private float mLastX = -1;
	private float mLastY = -1;

	private float downX = -1;
	private float downY = -1;
	
	public LogView(Context context) {
		super(context);
		this.context = context;
		findViewSize();
	}

	public LogView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		findViewSize();
	}

	public LogView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		findViewSize();
	}
	
	@SuppressWarnings("deprecation")
	private void findViewSize() {
		DisplayMetrics dm = new DisplayMetrics();
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(dm);
		context.getWallpaperDesiredMinimumWidth();
		context.getWallpaperDesiredMinimumHeight();
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		initLayoutParams();
	}
	
	private void initLayoutParams() {
		// Runs only on the first global layout, when getWidth and getHeight are known, and then
		// removes itself. With a screen 1080 wide and a view 200 wide, x becomes 870.
		this.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						AbsoluteLayout.LayoutParams params = (AbsoluteLayout.LayoutParams) LogView.this
								.getLayoutParams();
						params.x = (int) (screenWidth - LogView.this
								.getWidth()) - 10;
						params.y = (int) (screenHeight - LogView.this
								.getHeight() * 2 - 55);
						LogView.this.setLayoutParams(params);
						LogView.this.getViewTreeObserver()
								.removeGlobalOnLayoutListener(this);
					}
				});
	}
	
	/**
	 * Every touch goes to the drag handler and is reported as consumed, so child views never
	 * receive touches.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		return this.onMoveTouchEvent(ev);
	}
	
	public boolean onMoveTouchEvent(MotionEvent event) {
		if (mLastX == -1 && mLastY == -1) {
			mLastX = event.getRawX();
			mLastY = event.getRawY();
		}

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastX = event.getRawX();
			mLastY = event.getRawY();
			downX = event.getRawX();
			downY = event.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			final float deltaX = event.getRawX() - mLastX;
			final float deltaY = event.getRawY() - mLastY;

			mLastX = event.getRawX();
			mLastY = event.getRawY();
			AbsoluteLayout.LayoutParams layoutParams = (AbsoluteLayout.LayoutParams) getLayoutParams();
			// Moves by the finger's raw screen delta since the previous event, then clamps the
			// position. The margin is 10 on the left and top; when the view would pass the right
			// or bottom edge, the margin is 10 on the right and 50 at the bottom.
			int newX = (int) (layoutParams.x + deltaX);
			int newY = (int) (layoutParams.y + deltaY);
			if (newX < 10) {
				newX = 10;
			} else if ((getWidth() + newX) > screenWidth) {
				newX = (int) (screenWidth - getWidth()) - 10;
			}
			if (newY < 10) {
				newY = 10;
			} else if ((getHeight() + newY) > (screenHeight - 50)) {
				newY = (int) (screenHeight - getHeight()) - 50;
			}
			layoutParams.x = newX;
			layoutParams.y = newY;
			setLayoutParams(layoutParams);
			break;
		case MotionEvent.ACTION_UP:
		// Cancel and any other action take this path too. A gesture that ends under 10 pixels from
		// its down point on both axes counts as a tap, so down at (100, 100) and up at (105, 108)
		// fires onClick.
		default:
			mLastX = -1; // reset
			mLastY = -1; // reset
			int moveX = Math.abs((int) (event.getRawX() - downX));
			int moveY = Math.abs((int) (event.getRawY() - downY));
			
			downX = event.getRawX();
			downY = event.getRawY();
			
			if (moveX < 10 && moveY < 10 && clickListener != null) {
				clickListener.onClick(this);
			}
			break;
		}
		return true;
	}
	
	public void setOnLogViewClickListener(OnLogViewClickListener clickListener) {
		this.clickListener = clickListener;
	}

	public interface OnLogViewClickListener {
		public void onClick(View v);
	}
}

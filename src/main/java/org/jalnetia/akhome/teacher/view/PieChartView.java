/*
 * Draws fee shares as a ring chart inside a square as wide as the view. Each fee gets a wedge in
 * its type color over the whole square and a wedge in its band color over a smaller centered
 * square, and each wedge starts where the previous one ended. A white disc then covers the center,
 * leaving a thin band-colored ring.
 */
package org.jalnetia.akhome.teacher.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import java.util.List;

import org.jalnetia.akhome.teacher.bean.Fee;
import org.jalnetia.akhome.teacher.utils.AnkangUtils;

@SuppressLint({ "DrawAllocation", "ViewConstructor" })
public class PieChartView extends View {
	private List<Fee> fees;

	public PieChartView(Context context, List<Fee> fees) {
		super(context);
		this.fees = fees;
	}

	public void setFees(List<Fee> fees) {
		this.fees = fees;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int width = this.getWidth();
		// For width 400 the three squares span 0 to 400, 90 to 310 and 95 to 305, so the band ring
		// is 5 pixels wide and the white hole has radius 105.
		final RectF RECT_F_1 = new RectF(0, 0, width, width);
		final RectF RECT_F_2 = new RectF(width / 4 - 10, width / 4 - 10,
				width * 3 / 4 + 10, width * 3 / 4 + 10);
		final RectF RECT_F_3 = new RectF(width / 4 - 5, width / 4 - 5,
				width * 3 / 4 + 5, width * 3 / 4 + 5);
		
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		float startAngle = 0;
		// Nothing is drawn for a null or empty list.
		if (fees != null && fees.size() > 0) {
			for (Fee fee : fees) {
				paint.setColor(AnkangUtils.getFeeColor(fee.getTypestring()));
				paint.setStyle(Paint.Style.FILL);
				canvas.drawArc(RECT_F_1, startAngle, fee.getSweepAngle(), true,
						paint);

				paint.setColor(AnkangUtils.getFeeBandColor(fee.getTypestring()));
				canvas.drawArc(RECT_F_2, startAngle, fee.getSweepAngle(), true,
						paint);

				startAngle += fee.getSweepAngle();
			}
			
			paint.setColor(Color.WHITE);
			canvas.drawArc(RECT_F_3, 0, 360, true, paint);
		}
	}
	
	// Gives the point at cirAngle degrees on a circle of radius r around (cX, cY), measured
	// clockwise from the positive x axis because screen y grows downward. The point is then
	// shifted 20 left and 10 down, so 90 degrees yields (cX - 20, cY + r + 10).
	public float[] calcArcEndPointXY(float cX, float cY, float r,
			float cirAngle) {
		float[] result = new float[2];
		float arcAngle = (float) (Math.PI * cirAngle / 180.0);
		if (cirAngle < 90) {
			result[0] = cX + (float) Math.cos(arcAngle) * r;
			result[1] = cY + (float) Math.sin(arcAngle) * r;
		} else if (cirAngle == 90) {
			result[0] = cX;
			result[1] = cY + r;
		} else if (cirAngle > 90 && cirAngle < 180) {
			arcAngle = (float) (Math.PI * (180 - cirAngle) / 180.0);
			result[0] = cX - (float) Math.cos(arcAngle) * r;
			result[1] = cY + (float) Math.sin(arcAngle) * r;
		} else if (cirAngle == 180) {
			result[0] = cX - r;
			result[1] = cY;
		} else if (cirAngle > 180 && cirAngle < 270) {
			arcAngle = (float) (Math.PI * (cirAngle - 180) / 180.0);
			result[0] = cX - (float) Math.cos(arcAngle) * r;
			result[1] = cY - (float) Math.sin(arcAngle) * r;
		} else if (cirAngle == 270) {
			result[0] = cX;
			result[1] = cY - r;
		} else {
			arcAngle = (float) (Math.PI * (360 - cirAngle) / 180.0);
			result[0] = cX + (float) Math.cos(arcAngle) * r;
			result[1] = cY - (float) Math.sin(arcAngle) * r;
		}

		result[0] -= 20;
		result[1] += 10;

		return result;
	}
}

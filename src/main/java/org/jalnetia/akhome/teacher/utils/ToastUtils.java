/*
 * Shows a short toast centered on screen whose whole content is an inflated layout, so the message
 * lives in that layout and callers pass only a context.
 */
package org.jalnetia.akhome.teacher.utils;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import org.jalnetia.akhome.teacher.activity.R;

public class ToastUtils {

	/**
	 * 图片保存到相册后的提示
	 */
	public static void showToast(Context context) {
		View view = LayoutInflater.from(context).inflate(R.layout.xml_toast_layout, null);
		Toast toast = new Toast(context);
		toast.setView(view);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.show();
	}
}

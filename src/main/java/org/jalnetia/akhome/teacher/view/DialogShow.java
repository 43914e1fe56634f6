/*
 * Holds at most one loading dialog in a static field. Showing first closes any previous one;
 * closing dismisses it, ignoring errors, then clears the field so a later show starts fresh.
 */
package org.jalnetia.akhome.teacher.view;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import org.jalnetia.akhome.teacher.activity.R;

/**
 * 全局唯一的加载进度框
 */
public class DialogShow {
	private static Dialog dialog;

	public static void showRoundProcessDialog(Context context, String text) {
		closeDialog();
		dialog = new Dialog(context, R.style.MyDialog);
		dialog.setContentView(R.layout.xml_loading_process_dialog_icon);
		((TextView) dialog.findViewById(R.id.loading_process_dialog_text)).setText(text);
		dialog.setCancelable(false);
		dialog.show();
	}

	public static void closeDialog() {
		try {
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
		} catch (Exception e) {
			// 所属界面已关闭
		}
		dialog = null;
	}
}

/*
 * Keeps the context and Version given at construction. checkUpdateInfo shows a dialog with the
 * version string; its positive button starts an ACTION_VIEW intent on the version's url, and its
 * negative button only dismisses.
 */
package org.jalnetia.akhome.teacher.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import org.jalnetia.akhome.teacher.bean.Version;

/**
 * 提示有新版本：“立即更新”打开下载地址，“以后再说”关闭
 */
public class UpdateManager {
	private Context context;
	private Version version;

	public UpdateManager(Context context, Version version) {
		this.context = context;
		this.version = version;
	}

	public void checkUpdateInfo() {
		// The dialog is not cancelable, so the back key and outside taps leave it open and one of
		// the two buttons must close it.
		new AlertDialog.Builder(context).setTitle("软件版本更新")
				.setMessage("发现新版本 " + version.getVersion() + "，请更新！")
				.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(version.getUrl())));
					}
				}).setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).setCancelable(false).show();
	}
}

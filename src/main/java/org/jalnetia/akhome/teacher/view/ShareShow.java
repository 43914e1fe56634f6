/*
 * Opens the one-key share panel with the app name as both title and text, SSO disabled on
 * authorization and silent mode as given. A null platform leaves the platform unset.
 */
package org.jalnetia.akhome.teacher.view;

import android.content.Context;

import cn.sharesdk.onekeyshare.OnekeyShare;

import org.jalnetia.akhome.teacher.activity.R;

/**
 * 一键分享，标题与内容为应用名
 */
public class ShareShow {

	public static void showShare(Context context, boolean silent, String platform) {
		String name = context.getString(R.string.app_name);
		OnekeyShare oks = new OnekeyShare();
		oks.disableSSOWhenAuthorize();
		oks.setTitle(name);
		oks.setText(name);
		oks.setSilent(silent);
		if (platform != null) {
			oks.setPlatform(platform);
		}
		oks.show(context);
	}
}

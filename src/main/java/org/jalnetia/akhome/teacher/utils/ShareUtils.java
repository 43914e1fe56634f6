/*
 * Opens the ShareSDK one-key share panel with the given title and text, using imageurl as image,
 * link, title link and site link, and the app name as site.
 */
package org.jalnetia.akhome.teacher.utils;

import android.content.Context;

import cn.sharesdk.onekeyshare.OnekeyShare;

import org.jalnetia.akhome.teacher.activity.R;

public class ShareUtils {

	public static void showShare(Context context, String title, String content, String imageurl) {
		OnekeyShare oks = new OnekeyShare();
		oks.disableSSOWhenAuthorize();
		oks.setTitle(title);
		oks.setText(content);
		oks.setImageUrl(imageurl);
		oks.setUrl(imageurl);
		oks.setTitleUrl(imageurl);
		oks.setComment("");
		oks.setSite(context.getString(R.string.app_name));
		oks.setSiteUrl(imageurl);

		oks.show(context);
	}
	
}

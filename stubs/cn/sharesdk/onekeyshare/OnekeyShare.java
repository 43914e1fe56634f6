// Stand-in for ShareSDK's one-key share sheet: the social platforms can't be reached here, so
// show() hands the text, title, link and image address to Android's own share chooser
// (ACTION_SEND). A set callback hears onComplete once that is handed over, onError when nothing
// can take it.
package cn.sharesdk.onekeyshare;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

import java.util.HashMap;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

public class OnekeyShare {
	private final HashMap<String, Object> params = new HashMap<String, Object>();
	private PlatformActionListener callback;

	public void addHiddenPlatform(String platform) {
	}

	public void disableSSOWhenAuthorize() {
	}

	public void setText(String text) {
		params.put("text", text);
	}

	public void setTitle(String title) {
		params.put("title", title);
	}

	public void setImageUrl(String imageUrl) {
		params.put("imageUrl", imageUrl);
	}

	public void setUrl(String url) {
		params.put("url", url);
	}

	public void setTitleUrl(String titleUrl) {
		params.put("titleUrl", titleUrl);
	}

	public void setComment(String comment) {
		params.put("comment", comment);
	}

	public void setSite(String site) {
		params.put("site", site);
	}

	public void setSiteUrl(String siteUrl) {
		params.put("siteUrl", siteUrl);
	}

	public void setSilent(boolean silent) {
	}

	public void setPlatform(String platform) {
		params.put("platform", platform);
	}

	public void setCallback(PlatformActionListener callback) {
		this.callback = callback;
	}

	public void show(Context context) {
		StringBuilder text = new StringBuilder();
		for (String key : new String[] { "text", "url", "imageUrl" }) {
			Object value = params.get(key);
			if (value != null && !"".equals(value)) {
				text.append(text.length() > 0 ? "\n" : "").append(value);
			}
		}
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("text/plain");
		send.putExtra(Intent.EXTRA_SUBJECT, (String) params.get("title"));
		send.putExtra(Intent.EXTRA_TEXT, text.toString());
		Intent chooser = Intent.createChooser(send, (String) params.get("title"));
		chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		Platform platform = new Platform();
		try {
			context.startActivity(chooser);
		} catch (ActivityNotFoundException e) {
			if (callback != null) {
				callback.onError(platform, 9, e);
			}
			return;
		}
		if (callback != null) {
			callback.onComplete(platform, 9, new HashMap<String, Object>(params));
		}
	}
}

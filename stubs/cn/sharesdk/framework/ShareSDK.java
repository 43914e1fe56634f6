// Stand-in for ShareSDK: the social platforms can't be reached here; initialising does nothing.
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {

	public static void initSDK(Context context, String appKey) {
	}
}

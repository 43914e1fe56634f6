// Stand-in for Umeng analytics: the analytics service is remote and can't be reached here, so
// every call the app makes is a no-op.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

	public static void updateOnlineConfig(Context context) {
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}

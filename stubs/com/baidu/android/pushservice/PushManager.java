// Stand-in for Baidu push: the push cloud can't be reached here, so starting the service is a
// no-op.
package com.baidu.android.pushservice;

import android.content.Context;

public class PushManager {

	public static void startWork(Context context, int loginType, String apiKey) {
	}
}

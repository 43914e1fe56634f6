package org.jalnetia.akhome.teacher.utils;

import android.util.Log;

public class L {

	/**
	 * At Log.VERBOSE every level prints. Set Log.WARN to hide logi output.
	 */
	public static int LOG_LEVEL = Log.VERBOSE; // 最低输出级别，取 android.util.Log 的级别值
	private static String TAG = "foxd";

	private static final void log(String tag, String msg, int level) {
		if (level >= LOG_LEVEL) {
			Log.println(level, tag, msg);
		}
	}

	private static final void log(String msg, int level) {
		log(TAG, msg, level);
	}

	/**
	 * basic log
	 */
	public static final void logi(String msg) {
		if (msg == null) {
			log("null", Log.INFO);
		}else {
			log(msg, Log.INFO);
		}
	}
	
	/**
	 * When msg is object type 
	 */
	public static final void logi(String title, Object msg) {
		// For a null msg the title is dropped and only "null" is logged.
		if (msg == null) {
			log("null", Log.INFO);
		}else {
			log(title + "-->" + msg.toString(), Log.INFO);
		}
	}
	
}

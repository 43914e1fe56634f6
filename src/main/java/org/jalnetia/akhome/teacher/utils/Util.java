/*
 * Returns the primary external storage directory as an absolute path string.
 */
package org.jalnetia.akhome.teacher.utils;

import android.os.Environment;

public class Util {

	/**
	 * SD卡根目录，不带结尾的 /
	 */
	public static String getSDPath() {
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}
}

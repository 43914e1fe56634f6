/*
 * Reads the image size without decoding pixels, then doubles the sample size until the longer side
 * fits 1280. It decodes at that size, writes a quality-80 JPEG to the path from
 * AnkangUtils.findTemFilePath, and returns that path even when writing fails.
 */
package org.jalnetia.akhome.teacher.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileOutputStream;

public class ImageUtils {
	private static final int MAX_SIDE = 1280;

	/**
	 * 压缩图片，写到 AnkangUtils.findTemFilePath(path)，返回该路径
	 */
	public static String compressImage(String path) {
		String target = AnkangUtils.findTemFilePath(path);
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		// For a 2600 px side, 2600 / 2 = 1300 is still over 1280, so sample ends at 4.
		while (Math.max(options.outWidth, options.outHeight) / sample > MAX_SIDE) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		try {
			FileOutputStream out = new FileOutputStream(target);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return target;
	}
}

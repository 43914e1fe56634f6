/*
 * Blurs a bitmap with a box average of radius 8. blur() averages each row over a window clipped at
 * the edges and writes the result transposed. Running it twice therefore blurs the rows, then the
 * columns, and restores the original orientation in a new ARGB_8888 bitmap.
 */
package org.jalnetia.akhome.teacher.utils;

import android.graphics.Bitmap;

public class GaussianBlurUtils {
	private static final int RADIUS = 8;

	/**
	 * 返回模糊后的新图，原图不变
	 */
	public static Bitmap boxBlurFilter(Bitmap bmp) {
		int width = bmp.getWidth();
		int height = bmp.getHeight();
		int[] in = new int[width * height];
		int[] out = new int[width * height];
		bmp.getPixels(in, 0, width, 0, 0, width, height);
		blur(in, out, width, height);
		blur(out, in, height, width);
		return Bitmap.createBitmap(in, width, height, Bitmap.Config.ARGB_8888);
	}

	// 按行做盒式模糊，结果转置写入 out，两次调用即完成横竖两个方向
	private static void blur(int[] in, int[] out, int width, int height) {
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				int a = 0, r = 0, g = 0, b = 0, n = 0;
				// The window is clipped at the edges: at x = 0 it spans 0..8, so n = 9, while an
				// interior pixel averages 17 samples.
				for (int i = Math.max(0, x - RADIUS); i <= Math.min(width - 1, x + RADIUS); i++) {
					int c = in[y * width + i];
					a += c >>> 24;
					r += (c >> 16) & 0xff;
					g += (c >> 8) & 0xff;
					b += c & 0xff;
					n++;
				}
				out[x * height + y] = (a / n) << 24 | (r / n) << 16 | (g / n) << 8 | b / n;
			}
		}
	}
}

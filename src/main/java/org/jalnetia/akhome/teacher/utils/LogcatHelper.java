/*
 * Copies this process's logcat output, in time format, into log.txt under the user folder from a
 * single daemon thread. getFileLog reads that file back whole and clearLog deletes it. The thread
 * opens the file for append on each line, so after a delete the next line creates it again. start
 * is synchronized and returns once a thread exists, so only the first call starts a reader.
 */
package org.jalnetia.akhome.teacher.utils;

import android.os.Process;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.InputStreamReader;

import org.jalnetia.akhome.teacher.bean.AKConstant;

/**
 * 把本进程的 logcat 输出写到应用目录下的日志文件
 */
public class LogcatHelper {
	private static final File LOG_FILE = new File(AKConstant.SDCard.SDCARD_USER_PATH, "log.txt");
	private static Thread dumper;

	public static synchronized void start() {
		if (dumper != null) {
			return;
		}
		dumper = new Thread(new Runnable() {
			public void run() {
				try {
					LOG_FILE.getParentFile().mkdirs();
					java.lang.Process logcat = Runtime.getRuntime().exec(new String[] {
							"logcat", "-v", "time", "--pid=" + Process.myPid() });
					BufferedReader reader = new BufferedReader(new InputStreamReader(logcat.getInputStream()));
					for (String line = reader.readLine(); line != null; line = reader.readLine()) {
						// Opened per line, so that writing goes on in a new file after clearLog().
						FileOutputStream out = new FileOutputStream(LOG_FILE, true);
						out.write((line + "\n").getBytes("UTF-8"));
						out.close();
					}
				} catch (Exception e) {
					// If logcat cannot be run or its stream fails, the thread ends while dumper
					// stays set, so later start calls do nothing.
					e.printStackTrace();
				}
			}
		});
		dumper.setDaemon(true);
		dumper.start();
	}

	public static String getFileLog() {
		StringBuilder log = new StringBuilder();
		try {
			BufferedReader reader = new BufferedReader(new FileReader(LOG_FILE));
			for (String line = reader.readLine(); line != null; line = reader.readLine()) {
				log.append(line).append('\n');
			}
			reader.close();
		} catch (Exception e) {
			// 还没有日志文件
		}
		return log.toString();
	}

	public static void clearLog() {
		LOG_FILE.delete();
	}
}

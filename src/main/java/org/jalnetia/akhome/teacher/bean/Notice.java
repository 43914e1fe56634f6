/*
 * Serializable read-only notice holding content text and a timestamp string, both exposed to Gson.
 */
package org.jalnetia.akhome.teacher.bean;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class Notice implements Serializable {

	@Expose private String content;
	@Expose private String timestamp;

	public String getContent() {
		return content;
	}

	public String getTimestamp() {
		return timestamp;
	}
}

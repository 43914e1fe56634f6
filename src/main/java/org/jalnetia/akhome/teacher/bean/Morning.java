/*
 * Serializable Gson target for one meal record: a timestamp with image and info string lists, all
 * read-only. Noon and Night extend it without changes, so all three share this shape.
 */
package org.jalnetia.akhome.teacher.bean;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.List;

public class Morning implements Serializable {

	@Expose private String timestamp;
	@Expose private List<String> imgs;
	@Expose private List<String> info;

	public String getTimestamp() {
		return timestamp;
	}

	public List<String> getImgs() {
		return imgs;
	}

	public List<String> getInfo() {
		return info;
	}
}

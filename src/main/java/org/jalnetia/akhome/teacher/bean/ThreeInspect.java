/*
 * Read-only Gson target for one inspection entry: a timestamp, sender name, list of uids and a
 * nested info object; it is not Serializable.
 */
package org.jalnetia.akhome.teacher.bean;

import com.google.gson.annotations.Expose;

import java.util.List;

public class ThreeInspect {

	@Expose private String timestamp;
	@Expose private String from_name;
	@Expose private List<String> uids;
	@Expose private Info info;

	public String getTimestamp() {
		return timestamp;
	}

	public String getFrom_name() {
		return from_name;
	}

	public List<String> getUids() {
		return uids;
	}

	public Info getInfo() {
		return info;
	}
}

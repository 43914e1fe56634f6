/*
 * Read-only Gson target pairing a version string with a url string.
 */
package org.jalnetia.akhome.teacher.bean;

import com.google.gson.annotations.Expose;

public class Version {

	@Expose private String version;
	@Expose private String url;

	public String getVersion() {
		return version;
	}

	public String getUrl() {
		return url;
	}
}

/*
 * Gson target with two photo fields; Card keeps these in its trends list, and photo1 has a getter.
 */
package org.jalnetia.akhome.teacher.bean;

import com.google.gson.annotations.Expose;

public class Photo {

	@Expose private String photo1;
	@Expose private String photo2;

	public String getPhoto1() {
		return photo1;
	}
}

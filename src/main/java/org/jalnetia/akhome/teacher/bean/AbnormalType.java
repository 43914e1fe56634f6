/*
 * Read-only Gson target holding one abnormal type's dictionary_name, marked with @Expose.
 */
package org.jalnetia.akhome.teacher.bean;

import com.google.gson.annotations.Expose;

public class AbnormalType {

	@Expose private String dictionary_name;

	public String getDictionary_name() {
		return dictionary_name;
	}
}

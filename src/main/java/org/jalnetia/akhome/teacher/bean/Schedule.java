/*
 * Serializable course entry, so AddCourseActivity can put it in a result Intent under schedule and
 * read it back with getSerializableExtra. ptime holds time text such as 08:30.
 */
package org.jalnetia.akhome.teacher.bean;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class Schedule implements Serializable {

	@Expose private String ptime;
	@Expose private String course;

	public String getPtime() {
		return ptime;
	}

	public void setPtime(String ptime) {
		this.ptime = ptime;
	}

	public String getCourse() {
		return course;
	}

	public void setCourse(String course) {
		this.course = course;
	}
}

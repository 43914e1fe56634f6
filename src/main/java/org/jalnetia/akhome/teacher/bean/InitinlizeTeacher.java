/*
 * Holds two @Expose integer counts, message and backlog, both 0 when unset.
 */
package org.jalnetia.akhome.teacher.bean;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class InitinlizeTeacher implements Serializable {

	@Expose private int message;
	@Expose private int backlog;
	
	public int getMessage() {
		return message;
	}

	public void setMessage(int msg) {
		this.message=msg;
	}

	public int getBacklog() {
		return backlog;
	}

	public void setBacklog(int log) {
		this.backlog=log;
	}
}

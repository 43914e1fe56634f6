/*
 * A serializable bean for one message: sender name and image, content, two time strings and an
 * unread count, all as Strings. imgs is declared last and without @Expose.
 */
package org.jalnetia.akhome.teacher.bean;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class OneMessage implements Serializable {

	@Expose private String from_name;
	@Expose private String from_img;
	@Expose private String content;
	@Expose private String createtime;
	@Expose private String from_time;
	/**
	 * A String, so callers must parse it before doing arithmetic.
	 */
	@Expose private String unreadnum;
	public String getFrom_name() {
		return from_name;
	}
	public void setFrom_name(String name) {
		this.from_name=name;
	}
	public String getFrom_img() {
		return from_img;
	}
	public void setFrom_img(String img) {
		this.from_img=img;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String con) {
		this.content=con;
	}
	public String getImgs() {
		return imgs;
	}
	public void setImgs(String con) {
		this.imgs=con;
	}
	public String getCreatetime() {
		return createtime;
	}
	public void setCreatetime(String con) {
		this.createtime=con;
	}
	public String getFrom_time() {
		return from_time;
	}
	public void setFrom_time(String con) {
		this.from_time=con;
	}
	public String getUnreadnum() {
		return unreadnum;
	}
	public void setUnreadnum(String num) {
		this.unreadnum=num;
	}
	/**
	 * Declared after the accessors; being non-transient, it still takes part in Java
	 * serialization.
	 */
	private String imgs;
}

/*
 * Serializable Gson target for one message item; BabyDynamicActivity parses the data array of its
 * reply into a list of these.
 */
package org.jalnetia.akhome.teacher.bean;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.List;

public class Leave implements Serializable {

	@Expose private String msgid;
	@Expose private String from_uid;
	@Expose private String from_name;
	@Expose private String name;
	@Expose private String content;
	@Expose private String createtime;
	@Expose private String starttime;
	@Expose private String stoptime;
	@Expose private List<String> imgs;
	/**
	 * Serializing a Leave also serializes info and imgs, so their runtime types must be
	 * serializable too.
	 */
	@Expose private Info info;
	/**
	 * confirm_status, is_read and the morning, noon and night flags have setters, so screens can
	 * update them locally after parsing; the other fields are read-only.
	 */
	@Expose private int confirm_status;
	@Expose private int is_read;
	@Expose private int days;
	@Expose private int morning;
	@Expose private int noon;
	@Expose private int night;

	public String getMsgid() {
		return msgid;
	}

	public String getFrom_uid() {
		return from_uid;
	}

	public String getFrom_name() {
		return from_name;
	}

	public String getName() {
		return name;
	}

	public String getContent() {
		return content;
	}

	public String getCreatetime() {
		return createtime;
	}

	public String getStarttime() {
		return starttime;
	}

	public String getStoptime() {
		return stoptime;
	}

	public List<String> getImgs() {
		return imgs;
	}

	public Info getInfo() {
		return info;
	}

	public int getConfirm_status() {
		return confirm_status;
	}

	public void setConfirm_status(int confirm_status) {
		this.confirm_status = confirm_status;
	}

	public int getIs_read() {
		return is_read;
	}

	public void setIs_read(int is_read) {
		this.is_read = is_read;
	}

	public int getDays() {
		return days;
	}

	public int getMorning() {
		return morning;
	}

	public void setMorning(int morning) {
		this.morning = morning;
	}

	public int getNoon() {
		return noon;
	}

	public void setNoon(int noon) {
		this.noon = noon;
	}

	public int getNight() {
		return night;
	}

	public void setNight(int night) {
		this.night = night;
	}
}

/*
 * A serializable menu entry with a title, an online URL and a byte type, all @Expose. It also
 * holds an open type and an icon resource id, which carry no @Expose.
 */
package org.jalnetia.akhome.teacher.bean;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

import org.jalnetia.akhome.teacher.activity.R;

public class MenuItem implements Serializable {

	private String opentype;
	@Expose private String title;
	@Expose private String onlineurl;
	/**
	 * Held as a byte, so values outside -128..127 do not fit.
	 */
	@Expose private byte type;

	/**
	 * Defaults to the title_find_click drawable until setTopLeftImgId replaces it.
	 */
	private int topLeftImgId = R.drawable.title_find_click;
	
	public String getOpentype() {
		return opentype;
	}

	public void setOpentype(String opentype) {
		this.opentype = opentype;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getOnlineurl() {
		return onlineurl;
	}

	public void setOnlineurl(String onlineurl) {
		this.onlineurl = onlineurl;
	}

	public byte getType() {
		return type;
	}

	public void setType(byte type) {
		this.type = type;
	}

	public int getTopLeftImgId() {
		return topLeftImgId;
	}

	public void setTopLeftImgId(int topLeftImgId) {
		this.topLeftImgId = topLeftImgId;
	}

}

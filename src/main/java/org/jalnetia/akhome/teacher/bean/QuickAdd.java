/*
 * A serializable bean for one quick-access menu entry, with id, name, URL, image, order and system
 * flag fields, all exposed.
 */
package org.jalnetia.akhome.teacher.bean;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class QuickAdd implements Serializable {

	@Expose private String menuid;
	@Expose private String menu_name;
	@Expose private String menu_url;
	@Expose private String menu_img;
	/**
	 * Stored as a String, so sorting by it compares text: "10" sorts before "9" unless callers
	 * parse it first.
	 */
	@Expose private String menu_order;
	/**
	 * Also a String, so callers test its text rather than a boolean.
	 */
	@Expose private String is_system;
	
	public String getMenuid() {
		return menuid;
	}

	public void setMenuid(String content) {
		this.menuid=content;
	}

	public String getMenu_name() {
		return menu_name;
	}

	public void setMenu_name(String content) {
		this.menu_name=content;
	}

	public String getMenu_url() {
		return menu_url;
	}

	public void setMenu_url(String content) {
		this.menu_url=content;
	}

	public String getMenu_img() {
		return menu_img;
	}

	public void setMenu_img(String content) {
		this.menu_img=content;
	}

	public String getMenu_order() {
		return menu_order;
	}

	public void setMenu_order(String content) {
		this.menu_order=content;
	}

	public String getIs_system() {
		return is_system;
	}

	public void setIs_system(String content) {
		this.is_system=content;
	}

}

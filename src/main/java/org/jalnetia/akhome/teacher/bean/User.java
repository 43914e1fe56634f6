/*
 * Serializable contact or logged-in user. UserService writes and reads ten of its fields through
 * the getters and setters. school and clas have only getters; MainActivity shows the login user's
 * school.
 */
package org.jalnetia.akhome.teacher.bean;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class User implements Serializable {

	@Expose private String uid;
	@Expose private String name;
	@Expose private String img;
	private String password;
	@Expose private String phonenumber;
	@Expose private String school;
	@Expose private String clas;
	@Expose private String type;
	@Expose private String alpha;
	@Expose private int connect;
	@Expose private String contact_name;
	@Expose private String type_name;
	/**
	 * Starts as an empty string rather than null, but UserService overwrites it with whatever the
	 * column holds, null included.
	 */
	@Expose private String user_type = "";

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getPhonenumber() {
		return phonenumber;
	}

	public String getSchool() {
		return school;
	}

	public String getClas() {
		return clas;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getAlpha() {
		return alpha;
	}

	public void setAlpha(String alpha) {
		this.alpha = alpha;
	}

	public void setConnect(int connect) {
		this.connect = connect;
	}

	public String getContact_name() {
		return contact_name;
	}

	public String getType_name() {
		return type_name;
	}

	public String getUser_type() {
		return user_type;
	}

	public void setUser_type(String user_type) {
		this.user_type = user_type;
	}

	public void setContact_name(String contact_name) {
		this.contact_name = contact_name;
	}

	public int getConnect() {
		return connect;
	}

	public void setPhonenumber(String phonenumber) {
		this.phonenumber = phonenumber;
	}

	public void setType_name(String type_name) {
		this.type_name = type_name;
	}
}

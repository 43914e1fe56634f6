/*
 * Group of contacts with exposed type, name and icon. userslist has no @Expose and starts as an
 * empty list. getUserslist returns that same list, so callers fill the group by adding to it.
 */
package org.jalnetia.akhome.teacher.bean;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

public class UserGroup {

	@Expose private String type;
	@Expose private String name;
	@Expose private String icon;
	private List<User> userslist = new ArrayList<User>();

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public List<User> getUserslist() {
		return userslist;
	}
}

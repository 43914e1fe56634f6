/*
 * Mutable chat record with plain getters and setters and no Gson annotations. It is Serializable,
 * and so is User, so a whole message, including its friendUser, can go through Java serialization,
 * such as an Intent extra.
 */
package org.jalnetia.akhome.teacher.bean;

import java.io.Serializable;

public class ChatMessage implements Serializable {

	private int id;
	private String friendUserName;
	private String userName;
	/**
	 * direction, type, status and readStatus are raw int codes; this class gives them no meaning
	 * or checks.
	 */
	private int direction;
	private int type;
	private String content;
	private int status;
	private int readStatus;
	private long date;
	private String userImg;
	private User friendUser;
	/**
	 * count and total are independent; nothing here keeps count within total.
	 */
	private int count;
	private int total;

	public void setId(int id) {
		this.id = id;
	}

	public String getFriendUserName() {
		return friendUserName;
	}

	public void setFriendUserName(String friendUserName) {
		this.friendUserName = friendUserName;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public int getDirection() {
		return direction;
	}

	public void setDirection(int direction) {
		this.direction = direction;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getReadStatus() {
		return readStatus;
	}

	public void setReadStatus(int readStatus) {
		this.readStatus = readStatus;
	}

	public long getDate() {
		return date;
	}

	public void setDate(long date) {
		this.date = date;
	}

	public String getUserImg() {
		return userImg;
	}

	public void setUserImg(String userImg) {
		this.userImg = userImg;
	}

	public User getFriendUser() {
		return friendUser;
	}

	public void setFriendUser(User friendUser) {
		this.friendUser = friendUser;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}
}

/*
 * A serializable bean for one child's attendance: identity, photo, integer sign-in, sign-out and
 * leave values, and text reasons. The two reason-index fields are the only ones without @Expose.
 * Unset int fields stay 0.
 */
package org.jalnetia.akhome.teacher.bean;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class Children implements Serializable {

	@Expose private String uid;
	@Expose private String name;
	@Expose private String img;
	/**
	 * Primitive ints, so an absent value reads as 0 rather than null.
	 */
	@Expose private int signin;
	@Expose private int signout;
	@Expose private int askForLeave;
	
	
	@Expose private String signInReason;
	@Expose private String signOutReason;
	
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

	public int getSignin() {
		return signin;
	}

	public void setSignin(int signin) {
		this.signin = signin;
	}

	public int getSignout() {
		return signout;
	}

	public void setSignout(int signout) {
		this.signout = signout;
	}

	public int getAskForLeave() {
		return askForLeave;
	}

	public String getSignInReason() {
		return signInReason;
	}

	public String getSignOutReason() {
		return signOutReason;
	}

	public void setSignInReason(String InReason) {
		this.signInReason=InReason;
	}

	public void setSignOutReason(String OutReason) {
		this.signOutReason=OutReason;
	}

	public int getSignInReasonIndex() {
		return signInReasonIndex;
	}

	public int getSignOutReasonIndex() {
		return signOutReasonIndex;
	}

	public void setSignInReasonIndex(int InReasonIndex) {
		this.signInReasonIndex=InReasonIndex;
	}

	public void setSignOutReasonIndex(int OutReasonIndex) {
		this.signOutReasonIndex=OutReasonIndex;
	}

	public void setAskForLeave(int askForLeave){
		this.askForLeave=askForLeave;
	}
	
	private int signOutReasonIndex;
	private int signInReasonIndex;
	
}

/*
 * Plain holder of an image string imgs and an int type, both settable; imgs is a single String,
 * not a list.
 */
package org.jalnetia.akhome.teacher.bean;


public class Course {

	private String imgs;
	private int type;

	public String getImgs() {
		return imgs;
	}

	public void setImgs(String imgs) {
		this.imgs = imgs;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
}

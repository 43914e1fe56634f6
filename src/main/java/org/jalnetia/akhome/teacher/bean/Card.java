/*
 * Gson target for one feed card: an id, timestamp and type, plus optional text, a trends photo
 * list, food info and a schedule list. collect and isread are the only fields with setters, so the
 * app can change them locally after parsing.
 */
package org.jalnetia.akhome.teacher.bean;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

public class Card {

	@Expose private int cardid;
	@Expose private String timestamp;
	@Expose private int type;
	@Expose private String content;
	@Expose private List<Photo> trends;
	@Expose private Foodinfo foodinfo;
	@Expose private List<Schedule> schedule;
	@Expose private int collect;
	@Expose private int isread;

	public int getCardid() {
		return cardid;
	}

	public String getTimestamp() {
		return timestamp;
	}

	public int getType() {
		return type;
	}

	public String getContent() {
		return content;
	}

	public List<Photo> getTrends() {
		return trends;
	}

	public Foodinfo getFoodinfo() {
		return foodinfo;
	}

	public List<Schedule> getSchedule() {
		return schedule;
	}

	public int getCollect() {
		return collect;
	}

	public void setCollect(int collect) {
		this.collect = collect;
	}

	public void setIsread(int isread) {
		this.isread = isread;
	}

	/**
	 * Nested food part of a card: a type code and a list of image strings.
	 */
	public static class Foodinfo {
		@Expose private int type;
		@Expose private ArrayList<String> img;

		public int getType() {
			return type;
		}

		public ArrayList<String> getImg() {
			return img;
		}
	}
}

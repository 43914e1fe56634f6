/*
 * A serializable bean for one record holding a type and data string, check and handling notes,
 * abnormalities and medicine details. Every field is exposed.
 */
package org.jalnetia.akhome.teacher.bean;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class Info implements Serializable {
	
	@Expose private String type;
	@Expose private String data;
	@Expose private String checkpoint;
	@Expose private String dispose;
	@Expose private String medicine_days;
	@Expose private String medicine_dosage;
	/**
	 * The only numeric field, so a missing value reads as 0, while every other field here,
	 * including medicine_days, is a String that stays null.
	 */
	@Expose private int medicine_period_day;
	@Expose private String medicine_period_food;
	@Expose private String medicine_ways;
	@Expose private String abnormalities;
	
	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

	public String getCheckpoint() {
		return checkpoint;
	}

	public void setCheckpoint(String checkpoint) {
		this.checkpoint = checkpoint;
	}

	public String getAbnormalities() {
		return abnormalities;
	}

	public void setAbnormalities(String abnormalities) {
		this.abnormalities = abnormalities;
	}

	public String getDispose() {
		return dispose;
	}

	public void setDispose(String dispose) {
		this.dispose = dispose;
	}

	public String getMedicine_dosage() {
		return medicine_dosage;
	}

	public void setMedicine_dosage(String medicine_dosage) {
		this.medicine_dosage = medicine_dosage;
	}

	public String getMedicine_period_food() {
		return medicine_period_food;
	}

	public void setMedicine_period_food(String medicine_period_food) {
		this.medicine_period_food = medicine_period_food;
	}

	public int getMedicine_period_day() {
		return medicine_period_day;
	}

	public void setMedicine_period_day(int medicine_period_day) {
		this.medicine_period_day = medicine_period_day;
	}

	public String getMedicine_ways() {
		return medicine_ways;
	}

	public void setMedicine_ways(String medicine_ways) {
		this.medicine_ways = medicine_ways;
	}

	public String getMedicine_days() {
		return medicine_days;
	}

	public void setMedicine_days(String medicine_days) {
		this.medicine_days = medicine_days;
	}
}

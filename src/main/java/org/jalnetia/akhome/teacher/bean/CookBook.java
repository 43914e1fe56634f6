/*
 * A serializable bean that holds a day's menu as three @Expose meal objects: night, noon and
 * morning.
 */
package org.jalnetia.akhome.teacher.bean;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class CookBook implements Serializable {

	/**
	 * Any meal may be null if it is never set.
	 */
	@Expose private Night night;
	@Expose private Noon noon;
	@Expose private Morning morning;

	public Night getNight() {
		return night;
	}

	public void setNight(Night night) {
		this.night = night;
	}

	public Noon getNoon() {
		return noon;
	}

	public void setNoon(Noon noon) {
		this.noon = noon;
	}

	public Morning getMorning() {
		return morning;
	}

	public void setMorning(Morning morning) {
		this.morning = morning;
	}
	
}

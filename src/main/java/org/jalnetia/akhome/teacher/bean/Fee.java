/*
 * Read-only pair of a type label and a float sweep angle; no setters or constructors fill them
 * here.
 */
package org.jalnetia.akhome.teacher.bean;


public class Fee {

	private String typestring;
	private float sweepAngle;

	public String getTypestring() {
		return typestring;
	}

	public float getSweepAngle() {
		return sweepAngle;
	}
}

/*
 * Static helpers that read and write single values in a named SharedPreferences file. The file is
 * chosen per call by whichOne. Every call resolves the file through the application context, so
 * passing an Activity does not tie the file to that Activity. Writes use commit, which blocks
 * until the value is stored.
 */
package org.jalnetia.akhome.teacher.bean;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

public class Keeper {

	/**
	 * A file name that callers can pass as whichOne.
	 */
	public static final String PHONE_INFO ="PHONE_INFO";
	
	/**
	 * A null value passed to putString is stored as a removal of the key under standard
	 * SharedPreferences behavior.
	 */
	public static final void putString(Context context,String key,String value,String whichOne) {
		SharedPreferences sp =context.getApplicationContext().getSharedPreferences(whichOne,
				Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putString(key, value).commit();
	}

	/**
	 * Returns "" for a missing key; use the overload below to supply another default.
	 */
	public static final String getString(Context context,String key,String whichOne) {
		SharedPreferences sp = context.getApplicationContext()
				.getSharedPreferences(whichOne, Context.MODE_PRIVATE);
		return sp.getString(key, "");
	}
	public static final String getString(Context context, String key,
			String defString,String whichOne) {
		SharedPreferences sp = context.getApplicationContext()
				.getSharedPreferences(whichOne, Context.MODE_PRIVATE);
		return sp.getString(key, defString);
	}

	public static final void putBoolean(Context context,String key,boolean value,String whichOne) {
		SharedPreferences sp = context.getApplicationContext()
				.getSharedPreferences(whichOne, Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putBoolean(key, value).commit();
	}

	public static final boolean getBoolean(Context context,String key,
			boolean defBool,String whichOne) {
		SharedPreferences sp = context.getApplicationContext()
				.getSharedPreferences(whichOne, Context.MODE_PRIVATE);
		return sp.getBoolean(key, defBool);
	}

	/**
	 * Writes one int; the two getInt overloads read it back with an explicit default or with 0.
	 */
	public static final void putInt(Context context,String key,int value,String whichOne) {
		SharedPreferences sp = context.getApplicationContext()
				.getSharedPreferences(whichOne, Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putInt(key, value).commit();
	}

	public static final int getInt(Context context, String key ,int defInt
			,String whichOne) {
		SharedPreferences sp = context.getApplicationContext()
				.getSharedPreferences(whichOne, Context.MODE_PRIVATE);
		return sp.getInt(key, defInt);
	}
	
	public static final void putFloat(Context context, String key ,float value
	,String whichOne) {
		SharedPreferences sp = context.getApplicationContext()
				.getSharedPreferences(whichOne, Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putFloat(key, value).commit();
	}

	public static final float getFloat(Context context, String key ,
			float defFloat,String whichOne) {
		SharedPreferences sp = context.getApplicationContext()
				.getSharedPreferences(whichOne, Context.MODE_PRIVATE);
		return sp.getFloat(key, defFloat);
	}

	/**
	 * Removing a missing key is a no-op.
	 */
	public static final void remove(Context context,String key,
			String whichOne) {
		SharedPreferences sp = context.getApplicationContext()
				.getSharedPreferences(whichOne, Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.remove(key).commit();
	}
	
	/**
	 * Same as getInt with defInt 0, so a stored 0 and a missing key look alike.
	 */
	public static final int getInt(Context context,String key,
			String whichOne) {
		SharedPreferences sp = context.getApplicationContext()
				.getSharedPreferences(whichOne, Context.MODE_PRIVATE);
		return sp.getInt(key, 0);
	}

}

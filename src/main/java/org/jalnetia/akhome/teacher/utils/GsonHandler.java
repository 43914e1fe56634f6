package org.jalnetia.akhome.teacher.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/**
 * getGson() reads only the fields a bean marks with @Expose (what the server fills);
 * getNoExportGson() keeps every field, so locally set values such as the password survive.
 */
public class GsonHandler {
	private static final Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
	private static final Gson noExportGson = new Gson();

	public static Gson getGson() {
		return gson;
	}

	public static Gson getNoExportGson() {
		return noExportGson;
	}
}

/*
 * Serializes an object by reflection into a flat JSON string, with one entry per declared instance
 * field of the object's own class.
 */
package com.midelix.tutu.util;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

public class JsonUtil {

	/**
	 * The object's declared non-static fields as a JSON object, each under its field name; null
	 * fields are left out.
	 */
	public static String toJson(Object obj) {
		JSONObject json = new JSONObject();
		try {
			// getDeclaredFields covers only the runtime class, so fields inherited from
			// superclasses are not written.
			for (Field field : obj.getClass().getDeclaredFields()) {
				if (Modifier.isStatic(field.getModifiers())) {
					continue;
				}
				// setAccessible lets private fields be read. If a read or put fails, the error is
				// printed, the loop stops, and the fields put so far are still returned.
				field.setAccessible(true);
				json.put(field.getName(), field.get(obj));
			}
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}
}

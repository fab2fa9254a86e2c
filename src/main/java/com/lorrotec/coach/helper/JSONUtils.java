/*
 * Wraps one shared Gson instance so that entity parsing throws the org.json checked exception used
 * elsewhere.
 */
package com.lorrotec.coach.helper;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import org.json.JSONException;

/**
 * Maps a JSON object onto an entity by field name (Gson). Unknown keys are ignored; a value of the
 * wrong type or malformed JSON is reported as a JSONException.
 */
public class JSONUtils {
	/**
	 * A single Gson is reused for all calls, since Gson keeps no per-call state.
	 */
	private static final Gson gson = new Gson();

	public static <T> T fromJson(String json, Class<T> cls) throws JSONException {
		try {
			return gson.fromJson(json, cls);
		} catch (JsonParseException e) {
			throw new JSONException(e.getMessage());
		}
	}
}

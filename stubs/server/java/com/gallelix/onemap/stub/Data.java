// Part of the stand-in for the remote web services the app calls (see StubServer).
package com.gallelix.onemap.stub;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONObject;

/** Reads the stand-in's data set: JSON files in stubs/server/data (on the test class path under stubdata/). */
public final class Data {
	private Data() {
	}

	public static String text(String name) {
		try (InputStream in = Data.class.getResourceAsStream("/stubdata/" + name)) {
			return new String(StubServer.readAll(in), StandardCharsets.UTF_8);
		} catch (Exception e) {
			throw new IllegalStateException("stub data " + name, e);
		}
	}

	public static JSONArray array(String name) {
		try {
			return new JSONArray(text(name));
		} catch (Exception e) {
			throw new IllegalStateException("stub data " + name, e);
		}
	}

	public static JSONObject object(String name) {
		try {
			return new JSONObject(text(name));
		} catch (Exception e) {
			throw new IllegalStateException("stub data " + name, e);
		}
	}

	/** Plane distance in SVY21 metres. */
	public static double distance(double x1, double y1, double x2, double y2) {
		return Math.hypot(x1 - x2, y1 - y2);
	}
}

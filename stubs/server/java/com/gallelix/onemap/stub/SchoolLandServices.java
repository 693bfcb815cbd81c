// Part of the stand-in for the remote web services the app calls (see StubServer).
package com.gallelix.onemap.stub;

import com.gallelix.onemap.stub.StubServer.Answer;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/** Schools near a building (schooldataAPI getSchools) and land lots (SystemServices querytask). */
final class SchoolLandServices {
	private SchoolLandServices() {
	}

	static void register() {
		StubServer.register("/schooldataAPI/Services.svc/getSchools", r -> {
			double[] at = CoreServices.point(r.param("location"));
			JSONArray buildings = Data.array("buildings.json");
			for (int i = 0; at == null && i < buildings.length(); i++) {
				JSONObject b = buildings.getJSONObject(i);
				if (b.getString("postal").equals(r.param("postalCode").trim())) {
					at = new double[] {b.getDouble("x"), b.getDouble("y")};
				}
			}
			List<JSONObject> found = new ArrayList<>();
			JSONArray schools = Data.array("schools.json");
			for (int i = 0; at != null && i < schools.length(); i++) {
				JSONObject s = schools.getJSONObject(i);
				double km = Data.distance(at[0], at[1], s.getDouble("x"), s.getDouble("y")) / 1000;
				if (km <= 2) {
					found.add(school(s).put("ACTUAL_DIST", Math.round(km * 100) / 100.0).put("DIST_CODE", km <= 1 ? "1" : "2"));
				}
			}
			found.sort((a, b) -> Double.compare(a.optDouble("ACTUAL_DIST"), b.optDouble("ACTUAL_DIST")));
			// Nothing near (or an unknown postal code): the error row the app turns into "No school is found".
			JSONArray out = new JSONArray().put(found.isEmpty() ? new JSONObject().put("ErrorMessage", "No result found")
					: new JSONObject().put("PageCount", "1"));
			found.forEach(out::put);
			return Answer.json(new JSONObject().put("SearchResults", out));
		});
		StubServer.register("/SystemServices/Services.svc/querytask", r -> {
			String type = r.param("queryType"), q = r.param("queryPoint").trim();
			double[] at = CoreServices.point(q);
			JSONArray lots = Data.array("landlots.json"), features = new JSONArray();
			for (int i = 0; i < lots.length() && features.length() == 0; i++) {
				JSONObject lot = lots.getJSONObject(i);
				boolean hit = "LOTSEARCH".equals(type) ? lot.getString("key").equalsIgnoreCase(q)
						: ("LANDLOT".equals(type) || "LANDOWNER".equals(type)) && at != null && inside(lot.getJSONArray("rings"), at);
				if (hit) {
					JSONObject attr = new JSONObject().put("OWNERSHIP_CLASS", lot.getInt("ownership"));
					if ("LANDOWNER".equals(type)) {
						attr.put("OWNDET.LOCODELONGDESCRIPTION", lot.getString("owner")).put("OWNDET.TELEPHONENO", lot.getString("tel"));
					} else {
						attr.put("LOT_KEY", lot.getString("key"));
					}
					features.put(new JSONObject().put("attributes", attr).put("geometry", new JSONObject().put("rings", lot.getJSONArray("rings"))));
				}
			}
			return Answer.json(new JSONObject().put("geometryType", "esriGeometryPolygon")
					.put("spatialReference", new JSONObject().put("wkid", 3414)).put("features", features));
		});
	}

	/** A school in the answer keys both school lists share. */
	static JSONObject school(JSONObject s) throws Exception {
		return new JSONObject().put("SCHOOLNAME", s.getString("name")).put("HSE_BLK_NUM", s.getString("block"))
				.put("ROAD_NAME", s.getString("road")).put("POSTAL_CODE", s.getString("postal")).put("HYPERLINK", s.getString("link"))
				.put("MOREINFO", s.getString("info")).put("SCH_X_ADDR", s.getDouble("x")).put("SCH_Y_ADDR", s.getDouble("y"));
	}

	/** Even-odd test of a point against polygon rings [[[x,y],...],...]. */
	static boolean inside(JSONArray rings, double[] p) throws Exception {
		boolean in = false;
		for (int r = 0; r < rings.length(); r++) {
			JSONArray ring = rings.getJSONArray(r);
			for (int i = 0, j = ring.length() - 1; i < ring.length(); j = i++) {
				double xi = ring.getJSONArray(i).getDouble(0), yi = ring.getJSONArray(i).getDouble(1);
				double xj = ring.getJSONArray(j).getDouble(0), yj = ring.getJSONArray(j).getDouble(1);
				if ((yi > p[1]) != (yj > p[1]) && p[0] < (xj - xi) * (p[1] - yi) / (yj - yi) + xi) {
					in = !in;
				}
			}
		}
		return in;
	}
}

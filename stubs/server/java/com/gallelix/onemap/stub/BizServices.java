// Part of the stand-in for the remote web services the app calls (see StubServer).
package com.gallelix.onemap.stub;

import com.gallelix.onemap.stub.StubServer.Answer;
import com.gallelix.onemap.stub.StubServer.Request;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Registered businesses in biz.json (bizQuery): activity codes of industry categories, counts per location around a
 * point (dist in metres), the businesses at a location, and a paged search by name; each filtered by status and activity codes.
 */
final class BizServices {
	private static final String BASE = "/bizQuery/Service1.svc/";
	private static final int PAGE = 20;

	private BizServices() {
	}

	static void register() {
		StubServer.register(BASE + "getCategory", r -> {
			// The app keeps the last row's PAC: one row holding every activity code of the categories asked.
			List<String> letters = Arrays.asList(r.param("ctgCode").replace("'", "").split(","));
			Set<String> codes = new LinkedHashSet<>();
			for (JSONObject b : businesses(null, null)) {
				if (letters.contains(b.getString("sec"))) {
					codes.add(b.getString("code"));
				}
			}
			JSONArray out = new JSONArray();
			if (!codes.isEmpty()) {
				out.put(new JSONObject().put("PAC", String.join(",", codes)));
			}
			return Answer.json(new JSONObject().put("IndustryCode", out));
		});
		StubServer.register(BASE + "disp", r -> {
			double[] at = CoreServices.point(r.param("coord").replace('|', ','));
			double dist = Double.parseDouble("0" + r.param("dist").replaceAll("[^0-9.]", ""));
			Map<String, Integer> counts = new LinkedHashMap<>();
			for (JSONObject b : businesses(r.param("status"), r.param("code"))) {
				if (at != null && Data.distance(at[0], at[1], b.getDouble("x"), b.getDouble("y")) <= dist) {
					counts.merge(b.getDouble("x") + "|" + b.getDouble("y"), 1, Integer::sum);
				}
			}
			JSONArray out = new JSONArray();
			for (Map.Entry<String, Integer> e : counts.entrySet()) {
				out.put(new JSONObject().put("Crd", e.getKey()).put("No", String.valueOf(e.getValue())));
			}
			return Answer.json(new JSONObject().put("SearchResults", out));
		});
		StubServer.register(BASE + "getdetail", r -> {
			// The app sends the tapped marker's point rounded to 0.1 m: the nearest location within 5 m is meant.
			double[] at = CoreServices.point(r.param("coord").replace('|', ','));
			List<JSONObject> all = businesses(r.param("status"), r.param("code")), here = new ArrayList<>();
			double best = 5;
			for (JSONObject b : all) {
				best = at == null ? best : Math.min(best, Data.distance(at[0], at[1], b.getDouble("x"), b.getDouble("y")));
			}
			for (JSONObject b : all) {
				if (at != null && Data.distance(at[0], at[1], b.getDouble("x"), b.getDouble("y")) <= best) {
					here.add(row(b).put("CODE", b.getString("code")));
				}
			}
			return Answer.json(new JSONObject().put("SearchResults", page(here, r.param("pno"), PAGE, false)));
		});
		StubServer.register(BASE + "getbyname", r -> {
			String name = r.param("name").trim().toLowerCase();
			List<JSONObject> found = new ArrayList<>();
			for (JSONObject b : businesses(r.param("status"), r.param("code"))) {
				if (!name.isEmpty() && b.getString("nm").toLowerCase().contains(name)) {
					found.add(row(b).put("X", String.valueOf(b.getDouble("x"))).put("Y", String.valueOf(b.getDouble("y"))).put("STD", b.getString("std")));
				}
			}
			int size = Integer.parseInt("0" + r.param("nor").replaceAll("\\D", ""));
			return Answer.json(new JSONObject().put("List", page(found, r.param("rsetNo"), size > 0 ? size : PAGE, true)));
		});
	}

	/** Businesses with the status (null: any) and, unless "All" or null, one of the comma-separated activity codes. */
	private static List<JSONObject> businesses(String status, String codes) throws Exception {
		List<String> wanted = codes == null || codes.equals("All") ? null : Arrays.asList(codes.split(","));
		JSONArray all = Data.array("biz.json");
		List<JSONObject> out = new ArrayList<>();
		for (int i = 0; i < all.length(); i++) {
			JSONObject b = all.getJSONObject(i);
			if ((status == null || b.getString("st").equalsIgnoreCase(status)) && (wanted == null || wanted.contains(b.getString("code")))) {
				out.add(b);
			}
		}
		return out;
	}

	/** The keys both business lists share. */
	private static JSONObject row(JSONObject b) throws Exception {
		return new JSONObject().put("NM", b.getString("nm")).put("RNO", b.getString("rno")).put("ADR", b.getString("adr"))
				.put("PC", b.getString("pc")).put("CTG", b.getString("ctg")).put("INDCD", b.getString("ind")).put("ST", b.getString("st"));
	}

	/** The 1-based page of rows, led by the total as {"PageCount": n} when asked and anything was found. */
	private static JSONArray page(List<JSONObject> rows, String number, int size, boolean count) throws Exception {
		int first = (Math.max(1, Integer.parseInt("0" + number.replaceAll("\\D", ""))) - 1) * size;
		JSONArray out = new JSONArray();
		if (count && !rows.isEmpty()) {
			out.put(new JSONObject().put("PageCount", String.valueOf(rows.size())));
		}
		for (int i = first; i < Math.min(rows.size(), first + size); i++) {
			out.put(rows.get(i));
		}
		return out;
	}
}

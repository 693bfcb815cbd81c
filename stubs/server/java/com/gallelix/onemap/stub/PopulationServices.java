// Part of the stand-in for the remote web services the app calls (see StubServer).
package com.gallelix.onemap.stub;

import com.gallelix.onemap.stub.StubServer.Answer;
import com.gallelix.onemap.stub.StubServer.Request;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Population statistics (DOSAPI) of the planning areas and subzones in population.json. An area's population is
 * interpolated between the census years; a category holds each year for the annual ones, only the census years for the
 * rest; a group is a share of the population ("<a> (<b>)" is b's share of a), a sex a share of that.
 */
final class PopulationServices {
	private static final String BASE = "/DOSAPI/Service1.svc/";
	private static final Pattern SUB_GROUP = Pattern.compile("(.+) \\((.+)\\)");

	private PopulationServices() {
	}

	static void register() {
		StubServer.register(BASE + "GetCategory", r -> {
			JSONObject d = Data.object("population.json");
			JSONArray out = new JSONArray();
			for (Iterator<String> it = d.getJSONObject("groups").keys(); it.hasNext(); ) {
				String c = it.next();
				boolean held = true;
				for (String y : r.param("year").split(",")) {
					held &= held(d, c, y);
				}
				if (held) {
					out.put(new JSONObject().put("Catg", c));
				}
			}
			return Answer.json(new JSONObject().put("Categories", out));
		});
		StubServer.register(BASE + "GetValuesForCategories", PopulationServices::values);
		StubServer.register(BASE + "GetPolygons", r -> polygons(r.param("planArea"), null));
		StubServer.register(BASE + "GetPolyFromPt", r -> {
			double[] at = CoreServices.point(r.param("querypoint"));
			return at == null ? Answer.json(new JSONObject().put("features", new JSONArray())) : polygons(r.param("lyrname"), at);
		});
		StubServer.register(BASE + "GetStatsForPlanningArea", PopulationServices::stats);
	}

	/** The areas' totals for the category, groups and sex, with four classes ("1".."4") spanning both years asked. */
	private static Answer values(Request r) throws Exception {
		JSONObject d = Data.object("population.json");
		String level = r.param("planArea"), c = r.param("catgName");
		String[] groups = r.param("grpName").split(",");
		JSONArray out = new JSONArray();
		Map<String, Long> totals = totals(d, level, r.param("year"), c, groups, r.param("gender"));
		long max = Stream.concat(totals.values().stream(), totals(d, level, r.param("compareYear"), c, groups, r.param("gender")).values().stream())
				.mapToLong(Long::longValue).max().orElse(0);
		if (!totals.isEmpty()) {
			long step = Math.max(10, (max + 39) / 40 * 10);
			JSONObject ranges = new JSONObject();
			for (int k = 0; k < 4; k++) {
				ranges.put(String.valueOf(k + 1), (k == 0 ? 0 : k * step + 1) + "-" + (k + 1) * step);
			}
			out.put(ranges);
		}
		for (Map.Entry<String, Long> e : totals.entrySet()) {
			out.put(new JSONObject().put(level, e.getKey()).put("Total_Sum", String.valueOf(e.getValue())));
		}
		return Answer.json(new JSONObject().put("PlanningAreas", out));
	}

	/** Single: a row per group with a column per area asked; Multiple: a row per year with a column per group. */
	private static Answer stats(Request r) throws Exception {
		JSONObject d = Data.object("population.json");
		String level = r.param("planArea"), c = r.param("catgName"), gender = r.param("gender"), y1 = r.param("year");
		String[] groups = r.param("grpName").split(","), areas = r.param("areaValues").split(",");
		boolean multiple = r.param("yearType").equals("Multiple");
		JSONArray out = new JSONArray();
		for (String y : multiple ? y1.split(",") : new String[0]) {
			if (!held(d, c, y)) {
				continue;
			}
			Map<String, Double> pop = population(d, level, y);
			JSONObject row = new JSONObject().put("YEAR", y);
			for (String g : groups) {
				long sum = 0;
				for (String a : areas) {
					sum += count(d, c, pop, a, new String[] {g}, gender);
				}
				row.put(g, String.valueOf(sum));
			}
			out.put(row);
		}
		Map<String, Double> pop = population(d, level, y1);
		for (String g : !multiple && held(d, c, y1) ? groups : new String[0]) {
			JSONObject row = new JSONObject().put("GRP", g);
			for (String a : areas) {
				if (find(pop, a) != null) {
					row.put(a, String.valueOf(count(d, c, pop, a, new String[] {g}, gender)));
				}
			}
			out.put(row);
		}
		return Answer.json(new JSONObject().put("StatisticalData", out));
	}

	/** Features of the level's areas (all, or those containing the point) with their name attributes and rings. */
	private static Answer polygons(String level, double[] at) throws Exception {
		JSONArray areas = Data.object("population.json").getJSONArray("areas"), out = new JSONArray();
		for (int i = 0; i < areas.length(); i++) {
			JSONObject a = areas.getJSONObject(i);
			JSONArray shapes = level.equals("SUB_ZONE") ? a.getJSONArray("zones") : level.equals("PLANNING_AREA") ? new JSONArray().put(a) : new JSONArray();
			for (int j = 0; j < shapes.length(); j++) {
				JSONObject s = shapes.getJSONObject(j);
				JSONObject attr = new JSONObject().put("PLN_AREA_N", a.getString("name"));
				if (s == a) {
					attr.put("Anno_Visible", "1");
				} else {
					attr.put("subzone_n", s.getString("name"));
				}
				if (at == null || SchoolLandServices.inside(s.getJSONArray("rings"), at)) {
					out.put(new JSONObject().put("attributes", attr).put("geometry", new JSONObject().put("rings", s.getJSONArray("rings"))));
				}
			}
		}
		return Answer.json(new JSONObject().put("features", out));
	}

	/** Area name -> count in the category, groups and sex for the year; empty when the year or category is not held. */
	private static Map<String, Long> totals(JSONObject d, String level, String y, String c, String[] groups, String gender) throws Exception {
		Map<String, Long> out = new LinkedHashMap<>();
		Map<String, Double> pop = population(d, level, y);
		for (String a : held(d, c, y) ? pop.keySet() : out.keySet()) {
			out.put(a, count(d, c, pop, a, groups, gender));
		}
		return out;
	}

	private static long count(JSONObject d, String c, Map<String, Double> pop, String area, String[] groups, String gender) throws Exception {
		String name = find(pop, area);
		if (name == null) {
			return 0;
		}
		double share = 0, male = d.getDouble("male");
		for (String g : groups) {
			share += share(d.getJSONObject("groups").getJSONObject(c), g);
		}
		double sex = gender.equals("Male") ? male : gender.equals("Female") ? 1 - male : 1;
		return Math.round(pop.get(name) * share / 100 * sex);
	}

	/** The group's share in percent: by name (also with "and" for "&"), else "<a> (<b>)" as b's share of a. */
	private static double share(JSONObject shares, String g) {
		double s = shares.optDouble(g, shares.optDouble(g.replace(" and ", " & "), -1));
		Matcher m = SUB_GROUP.matcher(g);
		return s >= 0 ? s : m.matches() ? share(shares, m.group(1)) * share(shares, m.group(2)) / 100 : 0;
	}

	/** Whether the data set holds the category in that year. */
	private static boolean held(JSONObject d, String c, String year) throws Exception {
		JSONArray years = d.getJSONArray("years"), annual = d.getJSONArray("annual");
		if (!d.getJSONObject("groups").has(c) || !year.matches("\\d{4}")) {
			return false;
		}
		int y = Integer.parseInt(year);
		boolean census = false, isAnnual = false;
		for (int i = 0; i < years.length(); i++) {
			census |= years.getInt(i) == y;
		}
		for (int i = 0; i < annual.length(); i++) {
			isAnnual |= annual.getString(i).equals(c);
		}
		return census || isAnnual && y > years.getInt(0) && y < years.getInt(years.length() - 1);
	}

	/** Area name -> population in the year (interpolated between census years) at the level asked. */
	private static Map<String, Double> population(JSONObject d, String level, String year) throws Exception {
		Map<String, Double> out = new LinkedHashMap<>();
		JSONArray years = d.getJSONArray("years"), areas = d.getJSONArray("areas");
		int y = year.matches("\\d{4}") ? Integer.parseInt(year) : 0;
		for (int k = 0; k + 1 < years.length(); k++) {
			int y0 = years.getInt(k), y1 = years.getInt(k + 1);
			if (y < y0 || y > y1) {
				continue;
			}
			for (int i = 0; i < areas.length(); i++) {
				JSONObject a = areas.getJSONObject(i);
				JSONArray p = a.getJSONArray("pop"), zones = a.getJSONArray("zones");
				double total = p.getDouble(k) + (p.getDouble(k + 1) - p.getDouble(k)) * (y - y0) / (y1 - y0);
				if (level.equals("PLANNING_AREA")) {
					out.put(a.getString("name"), total);
				}
				for (int j = 0; level.equals("SUB_ZONE") && j < zones.length(); j++) {
					out.put(zones.getJSONObject(j).getString("name"), total * zones.getJSONObject(j).getDouble("share"));
				}
			}
			break;
		}
		return out;
	}

	/** The area's name as held, matched without regard to case, or null. */
	private static String find(Map<String, Double> pop, String area) {
		for (String name : pop.keySet()) {
			if (name.equalsIgnoreCase(area.trim())) {
				return name;
			}
		}
		return null;
	}
}

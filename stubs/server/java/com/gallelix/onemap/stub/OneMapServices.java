// Part of the stand-in for the remote web services the app calls (see StubServer).
package com.gallelix.onemap.stub;

import com.gallelix.onemap.stub.StubServer.Answer;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/** OneMap API services: address search, reverse geocode, driving and public-transport directions, amenity themes. */
final class OneMapServices {
	private OneMapServices() {
	}

	private static final int PAGE = 20;
	/** The map's extent of Singapore (SVY21): xmin, ymin, xmax, ymax. */
	private static final double[] SG = {-4423.6, 15672.6, 69773.4, 52887.4};

	static void register() {
		StubServer.register("/API/services.svc/basicSearch", OneMapServices::search);
		StubServer.register("/API/services.svc/revgeocode", r -> {
			double[] p = CoreServices.point(r.param("location"));
			JSONObject b = p == null ? null : nearest(Data.array("buildings.json"), p[0], p[1], 300);
			return Answer.json(new JSONObject().put("GeocodeInfo", new JSONArray().put(b == null ? new JSONObject().put("ErrorMessage", "Invalid location")
					: new JSONObject().put("BUILDINGNAME", b.getString("name")).put("BLOCK", b.getString("block")).put("ROAD", b.getString("road"))
					.put("POSTALCODE", b.getString("postal")).put("XCOORD", b.getDouble("x")).put("YCOORD", b.getDouble("y")))));
		});
		StubServer.register("/API/services.svc/route/solve", OneMapServices::drive);
		StubServer.register("/API/services.svc/mashupData", OneMapServices::themes);
		StubServer.register("/amenityphotos/", r -> {
			try (InputStream in = Data.class.getResourceAsStream("/stubdata/img/" + r.path.substring(r.path.lastIndexOf('/') + 1))) {
				return in == null ? Answer.notFound() : new Answer(200, "image/png", StubServer.readAll(in));
			}
		});
		StubServer.register("/publictransportation/service1.svc/routesolns", OneMapServices::transit);
	}

	/** Text from wc=searchVal LIKE '$text$' matched in names and addresses, PAGE rows per rset page. */
	private static Answer search(StubServer.Request r) throws Exception {
		String wc = r.param("wc");
		int a = wc.indexOf("'$"), b = wc.lastIndexOf("$'");
		String text = a < 0 || b <= a ? "" : wc.substring(a + 2, b).replace("''", "'").trim().toUpperCase(Locale.ROOT);
		JSONArray buildings = Data.array("buildings.json"), hits = new JSONArray();
		for (int i = 0; i < buildings.length() && !text.isEmpty(); i++) {
			JSONObject o = buildings.getJSONObject(i);
			if ((o.getString("name") + " " + o.getString("block") + " " + o.getString("road") + " " + o.getString("postal")).contains(text)) {
				hits.put(new JSONObject().put("SEARCHVAL", o.getString("name")).put("CATEGORY", o.getString("category"))
						.put("X", o.getDouble("x")).put("Y", o.getDouble("y")));
			}
		}
		int page = Math.max(1, r.param("rset").matches("\\d+") ? Integer.parseInt(r.param("rset")) : 1), from = (page - 1) * PAGE;
		JSONArray out = new JSONArray();
		if (from >= hits.length()) {
			out.put(new JSONObject().put("ErrorMessage", "No results found. Please refine your search."));
		} else {
			out.put(new JSONObject().put("PageCount", String.valueOf((hits.length() + PAGE - 1) / PAGE)));
			for (int i = from; i < Math.min(from + PAGE, hits.length()); i++) {
				out.put(hits.get(i));
			}
		}
		return Answer.json(new JSONObject().put("SearchResults", out));
	}

	/**
	 * Driving route between the first and last stop: an L-shaped path (x first for "Shortest", else y first) at 30 km/h;
	 * with avoidERP=1, the other corner when only that one keeps the path 100 m from every ERP gantry.
	 */
	private static Answer drive(StubServer.Request r) throws Exception {
		String[] stops = r.param("routeStops").split(";");
		double[] s = CoreServices.point(stops[0]), e = CoreServices.point(stops[stops.length - 1]);
		JSONObject routes = new JSONObject().put("spatialReference", new JSONObject().put("wkid", 3414)).put("features", new JSONArray());
		JSONObject answer = new JSONObject().put("routes", routes).put("directions", new JSONArray());
		if (stops.length < 2 || !inSg(s) || !inSg(e)) {
			return Answer.json(answer);
		}
		boolean xFirst = "Shortest".equalsIgnoreCase(r.param("routeOption"));
		double[] x = {e[0], s[1]}, y = {s[0], e[1]}, c = xFirst ? x : y;
		if ("1".equals(r.param("avoidERP")) && nearGantry(s, c, e) && !nearGantry(s, xFirst ? y : x, e)) {
			c = xFirst ? y : x;
		}
		JSONArray buildings = Data.array("buildings.json"), feats = new JSONArray();
		feats.put(direction("Start at " + stops[0].trim(), 0, s, s));
		double[] prev = null;
		double[][] legs = {s, c, e};
		for (int i = 0; i < 2; i++) {
			double[] p = legs[i], q = legs[i + 1];
			if (Data.distance(p[0], p[1], q[0], q[1]) < 1) {
				continue;
			}
			String dir = q[0] > p[0] + 0.5 ? "east" : q[0] < p[0] - 0.5 ? "west" : q[1] > p[1] ? "north" : "south";
			JSONObject b = nearest(buildings, (p[0] + q[0]) / 2, (p[1] + q[1]) / 2, Double.MAX_VALUE);
			String on = b == null ? "" : " on " + b.getString("road");
			double[] v = {q[0] - p[0], q[1] - p[1]};
			String turn = prev == null ? "Head " : "Turn " + (prev[0] * v[1] - prev[1] * v[0] > 0 ? "left" : "right") + " and go ";
			feats.put(direction(turn + dir + on, Data.distance(p[0], p[1], q[0], q[1]) / 1000, p, q));
			prev = v;
		}
		feats.put(direction("Arrive at " + stops[stops.length - 1].trim(), 0, e, e));
		double km = (Math.abs(e[0] - s[0]) + Math.abs(e[1] - s[1])) / 1000, min = km * 2;
		JSONObject env = new JSONObject().put("xmin", Math.min(s[0], e[0])).put("ymin", Math.min(s[1], e[1]))
				.put("xmax", Math.max(s[0], e[0])).put("ymax", Math.max(s[1], e[1])).put("spatialReference", new JSONObject().put("wkid", 3414));
		String name = "Location 1 - Location 2";
		routes.getJSONArray("features").put(new JSONObject()
				.put("attributes", new JSONObject().put("ObjectID", 1).put("Name", name).put("Total_Length", km).put("Total_Time", min))
				.put("geometry", new JSONObject().put("paths", new JSONArray().put(new JSONArray().put(xy(s)).put(xy(c)).put(xy(e))))));
		answer.getJSONArray("directions").put(new JSONObject().put("routeId", 1).put("routeName", name)
				.put("summary", new JSONObject().put("totalLength", km).put("totalTime", min).put("totalDriveTime", min).put("envelope", env))
				.put("features", feats));
		return Answer.json(answer);
	}

	/** Whether the L path p-c-q passes within 100 m of an ERP gantry; each leg runs along x or y, so it is nearest the gantry clamped to it. */
	private static boolean nearGantry(double[] p, double[] c, double[] q) throws Exception {
		JSONArray g = Data.object("traffic.json").getJSONArray("gantries");
		for (int i = 0; i < g.length(); i++) {
			double x = g.getJSONObject(i).getDouble("x"), y = g.getJSONObject(i).getDouble("y");
			for (double[] a : new double[][] {p, q}) {
				double nx = Math.max(Math.min(a[0], c[0]), Math.min(x, Math.max(a[0], c[0])));
				double ny = Math.max(Math.min(a[1], c[1]), Math.min(y, Math.max(a[1], c[1])));
				if (Data.distance(x, y, nx, ny) <= 100) {
					return true;
				}
			}
		}
		return false;
	}

	/** One turn-by-turn feature: length in km, time in minutes at 30 km/h, a two-point polyline. */
	private static JSONObject direction(String text, double km, double[] p, double[] q) throws Exception {
		return new JSONObject().put("attributes", new JSONObject().put("length", km).put("time", km * 2).put("text", text))
				.put("geometry", new JSONObject().put("paths", new JSONArray().put(new JSONArray().put(xy(p)).put(xy(q)))));
	}

	private static JSONArray xy(double[] p) throws Exception {
		return new JSONArray().put(p[0]).put(p[1]);
	}

	private static boolean inSg(double[] p) {
		return p != null && p[0] >= SG[0] && p[0] <= SG[2] && p[1] >= SG[1] && p[1] <= SG[3];
	}

	/** The row of rows (with x, y) nearest to a point within max metres, or null. */
	static JSONObject nearest(JSONArray rows, double x, double y, double max) throws Exception {
		JSONObject best = null;
		for (int i = 0; i < rows.length(); i++) {
			JSONObject o = rows.getJSONObject(i);
			double d = Data.distance(x, y, o.getDouble("x"), o.getDouble("y"));
			if (d <= max) {
				best = o;
				max = d;
			}
		}
		return best;
	}

	/** Theme items whose geometry touches the extents, after one FeatCount entry (which Park_Connector_Loop skips as element 0). */
	private static Answer themes(StubServer.Request r) throws Exception {
		String[] ext = r.param("extents").split(",");
		JSONObject all = Data.object("themes.json");
		JSONArray items = all.optJSONArray(r.param("themeName")), out = new JSONArray().put(new JSONObject().put("FeatCount", 0));
		for (int i = 0; items != null && i < items.length(); i++) {
			for (String pt : items.getJSONObject(i).getString("XY").split("\\|")) {
				double[] p = CoreServices.point(pt);
				if (ext.length < 4 || p[0] >= Double.parseDouble(ext[0]) && p[1] >= Double.parseDouble(ext[1])
						&& p[0] <= Double.parseDouble(ext[2]) && p[1] <= Double.parseDouble(ext[3])) {
					out.put(items.get(i));
					break;
				}
			}
		}
		out.getJSONObject(0).put("FeatCount", out.length() - 1);
		return Answer.json(new JSONObject().put("SrchResults", out));
	}

	/**
	 * Bus directions over bus.json: walk (up to WalkDist metres) to a stop, ride one service or two with a change at a
	 * shared stop, walk to the end; mode=both may also ride the MRT line instead (no wait, its name as ServiceID). Of
	 * these plans, routeopt "Cheapest" takes the lowest fare, else the least Duration; a tie goes to fewer changes.
	 * One PATH segment per step; a change at the same stop has an empty BoardDesc, so the app's instruction count
	 * equals its drawn segments. No stop or service within reach: an empty BusRoute.
	 */
	private static Answer transit(StubServer.Request r) throws Exception {
		double[] s = CoreServices.point(r.param("sl")), e = CoreServices.point(r.param("el"));
		String wd = r.param("WalkDist").replaceAll("[^0-9].*", "");
		double walk = wd.isEmpty() ? 500 : Double.parseDouble(wd);
		boolean cheapest = "Cheapest".equalsIgnoreCase(r.param("routeopt"));
		JSONObject bus = Data.object("bus.json"), mrt = bus.getJSONObject("mrt");
		Map<String, JSONObject> stops = new HashMap<>();
		JSONArray st = bus.getJSONArray("stops"), svcs = bus.getJSONArray("services");
		for (int i = 0; i < st.length(); i++) {
			stops.put(st.getJSONObject(i).getString("code"), st.getJSONObject(i));
		}
		// Every ride: [service, stop codes from board to alight]; then the best plan of one ride or two.
		List<Object[]> rides = new ArrayList<>();
		for (int i = 0; i < svcs.length(); i++) {
			JSONArray dirs = svcs.getJSONObject(i).getJSONArray("directions");
			for (int d = 0; d < dirs.length(); d++) {
				JSONArray seq = dirs.getJSONObject(d).getJSONArray("stops");
				List<String> codes = new ArrayList<>();
				for (int k = 0; k < seq.length(); k++) {
					codes.add(seq.getString(k));
				}
				rides(rides, svcs.getJSONObject(i), codes);
			}
		}
		if ("both".equals(r.param("mode"))) {
			JSONObject line = new JSONObject().put("no", mrt.getString("name")).put("speed", mrt.getDouble("speed")).put("headway", 0);
			JSONArray sts = mrt.getJSONArray("stations");
			List<String> codes = new ArrayList<>();
			for (int k = 0; k < sts.length(); k++) {
				stops.put(sts.getJSONObject(k).getString("code"), sts.getJSONObject(k));
				codes.add(sts.getJSONObject(k).getString("code"));
			}
			rides(rides, line, codes);
			Collections.reverse(codes);
			rides(rides, line, codes);
		}
		Object[][] best = null;
		double bestKey = Double.MAX_VALUE, bestSec = 0;
		for (Object[] r1 : rides) {
			for (Object[] r2 : rides) {
				Object[][] plan = r1 == r2 ? new Object[][] {r1} : new Object[][] {r1, r2};
				List<?> c1 = (List<?>) r1[1], c2 = (List<?>) r2[1];
				if (r1 != r2 && (r1[0] == r2[0] || !c1.get(c1.size() - 1).equals(c2.get(0)))) {
					continue;
				}
				List<?> last = (List<?>) plan[plan.length - 1][1];
				double in = dist(s, stops.get(c1.get(0))), out = dist(e, stops.get(last.get(last.size() - 1))), sec = (in + out) / 1.2, ridden = 0;
				for (Object[] ride : plan) {
					JSONObject svc = (JSONObject) ride[0];
					double m = length(new Object[][] {ride}, stops);
					ridden += m;
					sec += svc.getDouble("headway") * 30 + m / svc.getDouble("speed") * 60;
				}
				double key = cheapest ? fare(ridden) : sec;
				if (in <= walk && out <= walk && (key < bestKey || key == bestKey && plan.length < best.length)) {
					best = plan;
					bestKey = key;
					bestSec = sec;
				}
			}
		}
		JSONArray solutions = new JSONArray();
		if (best != null) {
			JSONArray steps = new JSONArray();
			StringBuilder path = new StringBuilder();
			double ride = length(best, stops);
			for (int i = 0; i < best.length; i++) {
				JSONObject svc = (JSONObject) best[i][0];
				List<?> codes = (List<?>) best[i][1];
				JSONObject from = stops.get(codes.get(0)), to = stops.get(codes.get(codes.size() - 1));
				steps.put(new JSONObject().put("type", best.length == 1 ? "START END" : i == 0 ? "START" : "END")
						.put("BoardDesc", i == 0 ? from.getString("name") + " (" + from.getString("code") + ")" : "")
						.put("ServiceID", svc.getString("no")).put("NumberOfStop", String.valueOf(codes.size() - 1))
						.put("AlightDesc", to.getString("name") + " (" + to.getString("code") + ")")
						.put("BoardDist", String.valueOf(i == 0 ? Math.round(dist(s, from)) : 0))
						.put("AlightDist", String.valueOf(i == best.length - 1 ? Math.round(dist(e, to)) : 0)));
				path.append(i == 0 ? "" : "|");
				for (int k = 0; k < codes.size(); k++) {
					JSONObject p = stops.get(codes.get(k));
					path.append(k == 0 ? "" : ";").append(p.getDouble("x")).append(',').append(p.getDouble("y"));
				}
			}
			List<?> last = (List<?>) best[best.length - 1][1];
			double walked = dist(s, stops.get(((List<?>) best[0][1]).get(0))) + dist(e, stops.get(last.get(last.size() - 1)));
			solutions.put(new JSONObject().put("STEPS", steps).put("PATH", path.toString())
					.put("TotalCard", String.format(Locale.ROOT, "%.2f", fare(ride)))
					.put("TotalDistance", String.format(Locale.ROOT, "%.2f", (ride + walked) / 1000))
					.put("Duration", String.valueOf(Math.round(bestSec))));
		}
		return Answer.json(new JSONObject().put("BusRoute", solutions));
	}

	/** Every ride along one direction's stop codes: [service, codes from board to alight]. */
	private static void rides(List<Object[]> rides, JSONObject svc, List<String> seq) {
		for (int a = 0; a < seq.size(); a++) {
			for (int b = a + 1; b < seq.size(); b++) {
				rides.add(new Object[] {svc, new ArrayList<>(seq.subList(a, b + 1))});
			}
		}
	}

	/** Card fare in dollars for the metres ridden: 0.80 and 0.10 per km begun. */
	private static double fare(double ride) {
		return 0.8 + 0.1 * Math.ceil(ride / 1000);
	}

	private static double dist(double[] p, JSONObject stop) throws Exception {
		return p == null ? Double.MAX_VALUE : Data.distance(p[0], p[1], stop.getDouble("x"), stop.getDouble("y"));
	}

	/** Metres ridden along the stops of each ride of a plan. */
	private static double length(Object[][] plan, Map<String, JSONObject> stops) throws Exception {
		double m = 0;
		for (Object[] ride : plan) {
			List<?> codes = (List<?>) ride[1];
			for (int k = 1; k < codes.size(); k++) {
				JSONObject a = stops.get(codes.get(k - 1));
				m += dist(new double[] {a.getDouble("x"), a.getDouble("y")}, stops.get(codes.get(k)));
			}
		}
		return m;
	}
}

// Part of the stand-in for the remote web services the app calls (see StubServer).
package com.gallelix.onemap.stub;

import com.gallelix.onemap.stub.StubServer.Answer;

import java.io.InputStream;
import java.util.ArrayList;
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

	/** Driving route between the first and last stop: an L-shaped path (x first for "Shortest", else y first) at 30 km/h. */
	private static Answer drive(StubServer.Request r) throws Exception {
		String[] stops = r.param("routeStops").split(";");
		double[] s = CoreServices.point(stops[0]), e = CoreServices.point(stops[stops.length - 1]);
		JSONObject routes = new JSONObject().put("spatialReference", new JSONObject().put("wkid", 3414)).put("features", new JSONArray());
		JSONObject answer = new JSONObject().put("routes", routes).put("directions", new JSONArray());
		if (stops.length < 2 || !inSg(s) || !inSg(e)) {
			return Answer.json(answer);
		}
		boolean xFirst = "Shortest".equalsIgnoreCase(r.param("routeOption"));
		double[] c = xFirst ? new double[] {e[0], s[1]} : new double[] {s[0], e[1]};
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
	 * shared stop, walk to the end. One PATH segment per step; a change at the same stop has an empty BoardDesc, so the
	 * app's instruction count equals its drawn segments. No stop or service within reach: an empty BusRoute.
	 */
	private static Answer transit(StubServer.Request r) throws Exception {
		double[] s = CoreServices.point(r.param("sl")), e = CoreServices.point(r.param("el"));
		String wd = r.param("WalkDist").replaceAll("[^0-9].*", "");
		double walk = wd.isEmpty() ? 500 : Double.parseDouble(wd);
		JSONObject bus = Data.object("bus.json");
		Map<String, JSONObject> stops = new HashMap<>();
		JSONArray st = bus.getJSONArray("stops"), svcs = bus.getJSONArray("services");
		for (int i = 0; i < st.length(); i++) {
			stops.put(st.getJSONObject(i).getString("code"), st.getJSONObject(i));
		}
		// Every ride: [service, stop codes from board to alight]; best direct ride, else best ride pair.
		List<Object[]> rides = new ArrayList<>();
		for (int i = 0; i < svcs.length(); i++) {
			JSONArray dirs = svcs.getJSONObject(i).getJSONArray("directions");
			for (int d = 0; d < dirs.length(); d++) {
				JSONArray seq = dirs.getJSONObject(d).getJSONArray("stops");
				for (int a = 0; a < seq.length(); a++) {
					for (int b = a + 1; b < seq.length(); b++) {
						List<String> codes = new ArrayList<>();
						for (int k = a; k <= b; k++) {
							codes.add(seq.getString(k));
						}
						rides.add(new Object[] {svcs.getJSONObject(i), codes});
					}
				}
			}
		}
		Object[][] best = null;
		double bestCost = Double.MAX_VALUE;
		for (Object[] r1 : rides) {
			for (Object[] r2 : rides) {
				Object[][] plan = r1 == r2 ? new Object[][] {r1} : new Object[][] {r1, r2};
				List<?> c1 = (List<?>) r1[1], c2 = (List<?>) r2[1];
				if (r1 != r2 && (r1[0] == r2[0] || !c1.get(c1.size() - 1).equals(c2.get(0)))) {
					continue;
				}
				List<?> last = (List<?>) plan[plan.length - 1][1];
				double in = dist(s, stops.get(c1.get(0))), out = dist(e, stops.get(last.get(last.size() - 1)));
				double cost = in + out + length(plan, stops) + (plan.length - 1) * 2000;
				if (in <= walk && out <= walk && cost < bestCost) {
					best = plan;
					bestCost = cost;
				}
			}
		}
		JSONArray solutions = new JSONArray();
		if (best != null) {
			JSONArray steps = new JSONArray();
			StringBuilder path = new StringBuilder();
			double ride = length(best, stops), sec = 0;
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
				sec += svc.getDouble("headway") * 30 + length(new Object[][] {best[i]}, stops) / svc.getDouble("speed") * 60;
			}
			List<?> last = (List<?>) best[best.length - 1][1];
			double walked = dist(s, stops.get(((List<?>) best[0][1]).get(0))) + dist(e, stops.get(last.get(last.size() - 1)));
			solutions.put(new JSONObject().put("STEPS", steps).put("PATH", path.toString())
					.put("TotalCard", String.format(Locale.ROOT, "%.2f", 0.8 + 0.1 * Math.ceil(ride / 1000)))
					.put("TotalDistance", String.format(Locale.ROOT, "%.2f", (ride + walked) / 1000))
					.put("Duration", String.valueOf(Math.round(sec + walked / 1.2))));
		}
		return Answer.json(new JSONObject().put("BusRoute", solutions));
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

// Part of the stand-in for the remote web services the app calls (see StubServer).
package com.gallelix.onemap.stub;

import com.gallelix.onemap.stub.StubServer.Answer;
import com.gallelix.onemap.stub.StubServer.Request;

import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * OneMap bus service API (GetBS, getAvDir, getBR, routeOnRoad, showRoute) and the LTA BusArrival service,
 * computed from stubdata/bus.json: stops, services, the ordered stops of each direction and a timetable.
 */
final class BusServices {
	private static final String BASE = "/BusServiceAPI/Service1.svc/";
	/** A tap finds a stop within this many metres; a road is the one of the nearest stop within ROAD_RADIUS. */
	private static final double STOP_RADIUS = 150, ROAD_RADIUS = 500;
	private static final ZoneId SG = ZoneId.of("Asia/Singapore");
	private static final String[] LOADS = {"Seats Available", "Standing Available", "Limited Standing"};

	private static JSONObject bus;

	private BusServices() {
	}

	/** The data set, read once. */
	private static JSONObject bus() {
		if (bus == null) {
			bus = Data.object("bus.json");
		}
		return bus;
	}

	static void register() {
		StubServer.register(BASE + "GetBS", r -> {
			JSONObject s = nearestStop(r.param("coordinates"), STOP_RADIUS);
			JSONObject o = s == null ? new JSONObject().put("ErrorMessage", "No bus stop found")
					: new JSONObject().put("Name", s.getString("name")).put("Code", s.getString("code"));
			return Answer.json(new JSONObject().put("BusStop", new JSONArray().put(o)));
		});
		StubServer.register(BASE + "getAvDir", r -> {
			JSONObject svc = service(r.param("svc"));
			StringBuilder sb = new StringBuilder(r.param("svc"));
			for (int d = 1; svc != null && stops(svc, d) != null; d++) {
				List<JSONObject> l = stops(svc, d);
				sb.append('|').append(l.get(0).getString("name")).append(',').append(l.get(l.size() - 1).getString("name"));
			}
			return Answer.text("text/plain", sb.toString());
		});
		StubServer.register(BASE + "getBR", r -> {
			JSONObject svc = service(r.param("svc"));
			List<JSONObject> l = svc == null ? null : stops(svc, Integer.parseInt("0" + r.param("dir").replaceAll("\\D", "")));
			return Answer.json(new JSONObject().put("BusRoute", segments(l, "SEQNO", "DIST", "ENDBUSSTOP", "STARTBUSSTOP")));
		});
		StubServer.register(BASE + "routeOnRoad", r -> {
			JSONObject near = nearestStop(r.param("xypnt"), ROAD_RADIUS);
			List<String> found = new ArrayList<>();
			JSONArray svcs = bus().getJSONArray("services");
			for (int i = 0; near != null && i < svcs.length(); i++) {
				for (int d = 1; stops(svcs.getJSONObject(i), d) != null; d++) {
					for (JSONObject s : stops(svcs.getJSONObject(i), d)) {
						if (s.getString("road").equals(near.getString("road"))) {
							found.add(svcs.getJSONObject(i).getString("no") + "|" + d);
							break;
						}
					}
				}
			}
			String road = found.isEmpty() ? "No routes found" : String.join(";", found);
			return Answer.json(new JSONObject().put("ShowRoutes", new JSONArray().put(new JSONObject().put("Road", road))));
		});
		StubServer.register(BASE + "showRoute", r -> {
			JSONObject out = new JSONObject();
			JSONArray pages = new JSONArray();
			for (String e : r.param("svc").split(";")) {
				String[] sd = e.split("\\|");
				JSONObject svc = service(sd[0]);
				List<JSONObject> l = svc == null || sd.length < 2 || !sd[1].matches("\\d+") ? null : stops(svc, Integer.parseInt(sd[1]));
				if (l == null) {
					break;
				}
				pages.put(new JSONObject().put("Val" + pages.length(), l.get(0).getString("name") + "," + l.get(l.size() - 1).getString("name")));
				out.put(String.valueOf(pages.length()), segments(l, "SQNO", "DST", "EBS", "SBS"));
			}
			return Answer.json(new JSONObject().put("BusRoute", out.put("PageCount", pages)));
		});
		StubServer.register("/ltaodataservice/BusArrival", BusServices::arrival);
	}

	/** LTA BusArrival: the next three buses of each service calling at the stop, within two hours from the timetable (none before today's first bus). */
	private static Answer arrival(Request r) throws JSONException {
		// Any non-empty AccountKey header is accepted here, unlike LTA DataMall, which rejects
		// keys it has not issued.
		if (r.headers.getOrDefault("accountkey", "").isEmpty()) {
			return new Answer(401, "text/plain", "AccountKey required".getBytes());
		}
		String code = r.param("BusStopID");
		ZonedDateTime now = ZonedDateTime.now(SG).truncatedTo(ChronoUnit.SECONDS);
		int nowSec = now.toLocalTime().toSecondOfDay();
		JSONArray out = new JSONArray();
		JSONArray svcs = bus().getJSONArray("services");
		for (int i = 0; i < svcs.length(); i++) {
			JSONObject svc = svcs.getJSONObject(i);
			List<long[]> buses = new ArrayList<>(); // {seconds after midnight, load level}
			boolean calls = false;
			for (int d = 1; stops(svc, d) != null; d++) {
				List<JSONObject> l = stops(svc, d);
				for (int k = 0; k < l.size(); k++) {
					if (!l.get(k).getString("code").equals(code)) {
						continue;
					}
					calls = true;
					// Arrival times here come only from the fixed timetable plus the distance
					// ridden at the service's set speed, unlike LTA's BusArrival, which gives live
					// estimates.
					long offset = Math.round(distance(l, k) / svc.getDouble("speed") * 60);
					int middle = k > 0 && k < l.size() - 1 ? 1 : 0;
					int first = minutes(svc.getString("first"));
					// today's and tomorrow's timetable, so a service running all day has buses past midnight
					for (int day = 0; day < 2; day++) {
						for (int dep = first; nowSec >= first * 60 && dep <= minutes(svc.getString("last")); dep += svc.getInt("headway")) {
							long t = day * 86400L + dep * 60L + offset;
							int hour = (int) (t / 3600 % 24);
							boolean peak = hour >= 7 && hour < 9 || hour >= 17 && hour < 20;
							if (t >= nowSec && t < nowSec + 7200) {
								buses.add(new long[] {t, (peak ? 1 : 0) + middle});
							}
						}
					}
				}
			}
			if (!calls) {
				continue;
			}
			Collections.sort(buses, (a, b) -> Long.compare(a[0], b[0]));
			JSONObject o = new JSONObject().put("ServiceNo", svc.getString("no"))
					.put("Status", buses.isEmpty() ? "Not In Operation" : "In Operation").put("Operator", svc.getString("operator"));
			String[] keys = {"NextBus", "SubsequentBus", "SubsequentBus3"};
			for (int j = 0; j < keys.length; j++) {
				JSONObject b = new JSONObject().put("EstimatedArrival", "").put("Load", "").put("Feature", "");
				if (j < buses.size()) {
					b.put("EstimatedArrival", now.truncatedTo(ChronoUnit.DAYS).plusSeconds(buses.get(j)[0]).format(DateTimeFormatter.ISO_OFFSET_DATE_TIME))
							.put("Load", LOADS[(int) Math.max(0, buses.get(j)[1] - j / 2)]).put("Feature", svc.getString("feature"));
				}
				o.put(keys[j], b);
			}
			out.put(o);
		}
		return Answer.json(new JSONObject().put("Services", out));
	}

	/** The route as one entry per hop between consecutive stops; dist is the distance from the first stop, in km. */
	private static JSONArray segments(List<JSONObject> l, String seq, String dist, String end, String start) throws JSONException {
		JSONArray a = new JSONArray();
		for (int k = 1; l != null && k < l.size(); k++) {
			JSONObject s = l.get(k - 1), e = l.get(k);
			a.put(new JSONObject().put("PATH", s.getDouble("x") + "," + s.getDouble("y") + ";" + e.getDouble("x") + "," + e.getDouble("y"))
					.put(seq, String.valueOf(k)).put(dist, String.format(Locale.US, "%.1f", distance(l, k) / 1000))
					.put(end, e.getString("code")).put(start, s.getString("code")));
		}
		return a;
	}

	/** Metres along the stops from the first to stop k. */
	private static double distance(List<JSONObject> l, int k) throws JSONException {
		double m = 0;
		for (int i = 1; i <= k; i++) {
			m += Data.distance(l.get(i - 1).getDouble("x"), l.get(i - 1).getDouble("y"), l.get(i).getDouble("x"), l.get(i).getDouble("y"));
		}
		return m;
	}

	private static int minutes(String hhmm) {
		return Integer.parseInt(hhmm.substring(0, 2)) * 60 + Integer.parseInt(hhmm.substring(3));
	}

	private static JSONObject service(String no) throws JSONException {
		JSONArray svcs = bus().getJSONArray("services");
		for (int i = 0; i < svcs.length(); i++) {
			if (svcs.getJSONObject(i).getString("no").equalsIgnoreCase(no.trim())) {
				return svcs.getJSONObject(i);
			}
		}
		return null;
	}

	/** The stops of one direction of a service in order, or null when it has no such direction. */
	private static List<JSONObject> stops(JSONObject svc, int dir) throws JSONException {
		JSONArray dirs = svc.getJSONArray("directions");
		for (int i = 0; i < dirs.length(); i++) {
			if (dirs.getJSONObject(i).getInt("dir") == dir) {
				JSONArray codes = dirs.getJSONObject(i).getJSONArray("stops");
				List<JSONObject> l = new ArrayList<>();
				for (int k = 0; k < codes.length(); k++) {
					l.add(stop(codes.getString(k)));
				}
				return l;
			}
		}
		return null;
	}

	private static JSONObject stop(String code) throws JSONException {
		JSONArray stops = bus().getJSONArray("stops");
		for (int i = 0; i < stops.length(); i++) {
			if (stops.getJSONObject(i).getString("code").equals(code)) {
				return stops.getJSONObject(i);
			}
		}
		throw new JSONException("no stop " + code);
	}

	/** The stop nearest to "x,y" within radius metres, or null. */
	private static JSONObject nearestStop(String xy, double radius) throws Exception {
		double[] p = CoreServices.point(xy);
		return p == null ? null : OneMapServices.nearest(bus().getJSONArray("stops"), p[0], p[1], radius);
	}
}

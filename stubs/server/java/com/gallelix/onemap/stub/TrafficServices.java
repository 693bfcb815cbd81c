// Part of the stand-in for the remote web services the app calls (see StubServer).
package com.gallelix.onemap.stub;

import com.gallelix.onemap.stub.StubServer.Answer;
import com.gallelix.onemap.stub.StubServer.Request;

import java.io.InputStream;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * LTA DataMall traffic sets (IncidentSet, CameraImageSet, CarParkSet), camera images, the ERP gantry page and
 * rate tables, and the OneMap TrafficQuery SERVICEINFO fallback, computed from stubdata/traffic.json.
 */
final class TrafficServices {
	/** Rows per DataMall page; the app asks for the next page ($skip) after a full one. */
	private static final int PAGE = 50;
	private static final String[] INCIDENT_TYPES = {"Accident", "Road Works", "Heavy Traffic", "Vehicle Breakdown"};
	private static final String[] DAYS = {"Weekdays", "Saturday"};
	private static final ZoneId SG = ZoneId.of("Asia/Singapore");
	private static final Pattern TABLE = Pattern.compile(".*/([^/]+)_table_([0-7])\\.html");

	private TrafficServices() {
	}

	static void register() {
		StubServer.register("/ltaodataservice.svc/IncidentSet", r -> page(r, "incidents"));
		StubServer.register("/ltaodataservice.svc/CameraImageSet", r -> page(r, "cameras"));
		StubServer.register("/ltaodataservice.svc/CarParkSet", r -> page(r, "carparks"));
		StubServer.register("/trafficimages/", TrafficServices::image);
		StubServer.register("/LTACameraImages/", TrafficServices::image);
		StubServer.register("/content/mytransport/home/myconcierge/erprates.html", r -> {
			StringBuilder list = new StringBuilder();
			JSONArray g = Data.object("traffic.json").getJSONArray("gantries");
			for (int i = 0; i < g.length(); i++) {
				JSONObject o = g.getJSONObject(i);
				list.append(String.join(",", o.getString("id"), o.getString("zone"), o.getString("name"), o.getString("x"), o.getString("y"),
						o.getString("lon"), o.getString("lat"))).append(';');
			}
			return Answer.text("text/html", "<html><head><title>ERP Rates</title></head><body><h1>ERP Rates</h1>\n"
					+ "<input type=\"hidden\" id=\"erp_list\" value=\"" + list + "\"/>\n</body></html>");
		});
		StubServer.register("/mapapp/pages/tables/", r -> {
			Matcher m = TABLE.matcher(r.path);
			JSONObject g = m.matches() ? gantry(m.group(1)) : null, t = Data.object("traffic.json");
			if (g == null || !t.getJSONObject("rates").has(g.getString("zone"))) {
				return Answer.notFound();
			}
			int i = Integer.parseInt(m.group(2));
			double factor = t.getJSONArray("vehicles").getJSONObject(i / 2).getDouble("factor");
			JSONArray rates = t.getJSONObject("rates").getJSONObject(g.getString("zone")).getJSONArray(DAYS[i % 2]);
			StringBuilder rows = new StringBuilder(rates.length() == 0 ? "<tr><td>No ERP charges</td></tr>" : "");
			for (int k = 0; k < rates.length(); k++) {
				JSONArray rate = rates.getJSONArray(k);
				rows.append(String.format(Locale.US, "<tr><td>%s - %s</td><td>$%.2f</td></tr>", rate.getString(0), rate.getString(1), rate.getDouble(2) * factor));
			}
			return Answer.text("text/html", "<html><body><table>" + rows + "</table></body></html>");
		});
		StubServer.register("/TrafficQuery/Service1.svc/SERVICEINFO", TrafficServices::serviceInfo);
	}

	/** A DataMall set: {"d":[rows]}, PAGE rows from $skip on, lat/lon in WGS84. */
	private static Answer page(Request r, String set) throws JSONException {
		// Only an empty or missing AccountKey header is refused here, and any non-empty value is
		// accepted, whereas DataMall itself checks that the key is a valid registered one.
		if (r.headers.getOrDefault("accountkey", "").isEmpty()) {
			return new Answer(401, "text/plain", "AccountKey required".getBytes());
		}
		JSONArray items = Data.object("traffic.json").getJSONArray(set), d = new JSONArray();
		ZonedDateTime now = ZonedDateTime.now(SG);
		int skip = Integer.parseInt("0" + r.param("$skip").replaceAll("\\D", ""));
		for (int i = skip; i < items.length() && i < skip + PAGE; i++) {
			JSONObject o = items.getJSONObject(i), row = new JSONObject();
			if (set.equals("incidents")) {
				row.put("Type", o.getString("type")).put("Message", incidentTime(o, now).format(DateTimeFormatter.ofPattern("(d/M)HH:mm ")) + o.getString("text"));
			} else if (set.equals("cameras")) {
				row.put("ImageURL", "http://datamall.mytransport.sg/trafficimages/cam" + o.getString("id") + ".jpg")
						.put("CameraImageID", "cam" + o.getString("id")).put("CameraID", o.getString("id")).put("CreateDate", date(now, 1));
			} else {
				row.put("Lots", o.getInt("lots")).put("Area", o.getString("area")).put("CarParkID", o.getString("id"))
						.put("CreateDate", date(now, 5)).put("Development", o.getString("development"));
			}
			d.put(row.put("Latitude", o.getDouble("lat")).put("Longitude", o.getDouble("lon")));
		}
		return Answer.json(new JSONObject().put("d", d));
	}

	/** OneMap SERVICEINFO: {"SERVICESINFO":[{"<X>INFO":[header, rows...]}]}, coordinates in SVY21. */
	private static Answer serviceInfo(Request r) throws JSONException {
		JSONObject t = Data.object("traffic.json");
		ZonedDateTime now = ZonedDateTime.now(SG);
		JSONArray rows = new JSONArray().put(new JSONObject());
		String name;
		if (r.params.containsKey("incidents")) {
			name = "INCIDENTSINFO";
			JSONArray a = t.getJSONArray("incidents");
			for (int i = 0; i < a.length(); i++) {
				JSONObject o = a.getJSONObject(i);
				int type = java.util.Arrays.asList(INCIDENT_TYPES).indexOf(o.getString("type"));
				rows.put(new JSONObject().put("Time", incidentTime(o, now).format(DateTimeFormatter.ofPattern("dd MMM yyyy '@' HH:mm'hrs'", Locale.ENGLISH)))
						.put("Type", type < 0 ? 4 : type).put("Message", incidentTime(o, now).format(DateTimeFormatter.ofPattern("(d/M)HH:mm ")) + o.getString("text"))
						.put("XCoor", o.getDouble("x")).put("YCoor", o.getDouble("y")));
			}
		} else if (r.params.containsKey("camera")) {
			name = "CAMERAINFO";
			JSONArray a = t.getJSONArray("cameras");
			for (int i = 0; i < a.length(); i++) {
				JSONObject o = a.getJSONObject(i);
				rows.put(new JSONObject().put("CAMERA_ID", o.getString("id")).put("LASTACESSTIME", date(now, 1)).put("IMAGEID", "cam" + o.getString("id") + ".jpg")
						.put("X_ADDR", o.getDouble("x")).put("Y_ADDR", o.getDouble("y")));
			}
		} else if (r.params.containsKey("pinfo")) {
			name = "PGSINFO";
			rows.getJSONObject(0).put("TIMESTAMP", date(now, 5));
			JSONArray a = t.getJSONArray("carparks");
			for (int i = 0; i < a.length(); i++) {
				JSONObject o = a.getJSONObject(i);
				rows.put(new JSONObject().put("CMS_ID", o.getString("id")).put("CARPARK", o.getString("development")).put("LOTS", o.getInt("lots"))
						.put("AREA", o.getString("area")).put("X_ADDR", o.getDouble("x")).put("Y_ADDR", o.getDouble("y")));
			}
		} else if (r.params.containsKey("erp") && r.param("erp").isEmpty()) {
			name = "ERPINFO";
			JSONArray a = t.getJSONArray("gantries");
			for (int i = 0; i < a.length(); i++) {
				JSONObject o = a.getJSONObject(i);
				rows.put(new JSONObject().put("ZONEID", o.getString("zone")).put("X_ADDR", o.getString("x")).put("Y_ADDR", o.getString("y")));
			}
		} else {
			name = "ERPRATEINFO";
			String zone = r.param("erp").replaceFirst("^ERPRATES\\|", "");
			JSONArray v = t.getJSONArray("vehicles");
			for (int i = 0; t.getJSONObject("rates").has(zone) && i < v.length() * 2; i++) {
				JSONArray rates = t.getJSONObject("rates").getJSONObject(zone).getJSONArray(DAYS[i % 2]);
				for (int k = 0; k < rates.length(); k++) {
					rows.put(new JSONObject().put("VEHICLETYPE", v.getJSONObject(i / 2).getString("type")).put("DAYTYPE", DAYS[i % 2])
							.put("CHARGEAMOUNT", rates.getJSONArray(k).getDouble(2) * v.getJSONObject(i / 2).getDouble("factor"))
							.put("STARTTIME", rates.getJSONArray(k).getString(0)).put("ENDTIME", rates.getJSONArray(k).getString(1)));
				}
			}
		}
		rows.getJSONObject(0).put("FeatCount", rows.length() - 1);
		return Answer.json(new JSONObject().put("SERVICESINFO", new JSONArray().put(new JSONObject().put(name, rows))));
	}

	/** A camera image file img/cam<id>.jpg, under the DataMall or the OneMap path. */
	private static Answer image(Request r) throws Exception {
		String name = r.path.substring(r.path.lastIndexOf('/') + 1);
		try (InputStream in = TrafficServices.class.getResourceAsStream("/stubdata/img/" + name)) {
			return in == null || !name.matches("cam\\w+\\.jpg") ? Answer.notFound() : new Answer(200, "image/jpeg", StubServer.readAll(in));
		}
	}

	private static ZonedDateTime incidentTime(JSONObject o, ZonedDateTime now) throws JSONException {
		return now.minusMinutes(o.getInt("ago"));
	}

	/** "/Date(millis)/" of now, rounded down to a multiple of the given minutes (the data's update interval). */
	private static String date(ZonedDateTime now, int every) {
		ZonedDateTime t = now.truncatedTo(ChronoUnit.MINUTES);
		return "/Date(" + t.minusMinutes(t.getMinute() % every).toInstant().toEpochMilli() + ")/";
	}

	private static JSONObject gantry(String id) throws JSONException {
		JSONArray g = Data.object("traffic.json").getJSONArray("gantries");
		for (int i = 0; i < g.length(); i++) {
			if (g.getJSONObject(i).getString("id").equals(id)) {
				return g.getJSONObject(i);
			}
		}
		return null;
	}
}

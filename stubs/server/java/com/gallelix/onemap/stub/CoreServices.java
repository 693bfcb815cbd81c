// Part of the stand-in for the remote web services the app calls (see StubServer).
package com.gallelix.onemap.stub;

import com.gallelix.onemap.stub.StubServer.Answer;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

/** Token service and the start-up lists (bus service numbers, schools) of the stand-in. */
final class CoreServices {
	private CoreServices() {
	}

	static void register() {
		StubServer.register("/AuthServices/TokenService.svc/GetNewToken", r -> {
			// A sign-in stand-in: any access key gets a fresh token; the app cuts it out with substring(10, length-2).
			String key = r.body.isEmpty() ? "" : new JSONObject(r.body).optString("AccessKey");
			if (key.isEmpty()) {
				return new Answer(401, "application/json", "{\"error\":\"Invalid AccessKey\"}".getBytes(StandardCharsets.UTF_8));
			}
			return Answer.text("application/json", "{\"token\":\"" + UUID.randomUUID().toString().replace("-", "") + "\"}");
		});
		// One element whose Bus is the ';'-joined list: the bus table keeps one row that BusDBHandler splits.
		StubServer.register("/BusServiceAPI/Service1.svc/getBusSvcNos", r -> {
			StringBuilder sb = new StringBuilder();
			JSONArray services = Data.object("bus.json").getJSONArray("services");
			for (int i = 0; i < services.length(); i++) {
				sb.append(i == 0 ? "" : ";").append(services.getJSONObject(i).getString("no"));
			}
			return Answer.json(new JSONObject().put("BusServices", new JSONArray().put(new JSONObject().put("Bus", sb))));
		});
		StubServer.register("/SchoolDataApi/Services.svc/searchSchools", r -> {
			JSONArray schools = Data.array("schools.json");
			JSONArray out = new JSONArray().put(new JSONObject().put("PageCount", "1"));
			for (int i = 0; i < schools.length(); i++) {
				out.put(SchoolLandServices.school(schools.getJSONObject(i)).put("LAYERID", schools.getJSONObject(i).getInt("id")));
			}
			return Answer.json(new JSONObject().put("SearchResults", out));
		});
	}

	/** "x,y" as two numbers, or null when it is not a point. */
	static double[] point(String s) {
		String[] p = s.split(",");
		try {
			return p.length == 2 ? new double[] {Double.parseDouble(p[0].trim()), Double.parseDouble(p[1].trim())} : null;
		} catch (NumberFormatException e) {
			return null;
		}
	}
}

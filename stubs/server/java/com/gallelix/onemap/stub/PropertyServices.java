// Part of the stand-in for the remote web services the app calls (see StubServer).
package com.gallelix.onemap.stub;

import com.gallelix.onemap.stub.StubServer.Answer;
import com.gallelix.onemap.stub.StubServer.Request;

import java.time.YearMonth;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Sale (PPAPI) and rental (RQAPI) transactions of the properties in property.json, by point and radius or by postal
 * district, filtered by source (U private, H HDB), types, period ("Mon-YY", kept as months before now) and price.
 */
final class PropertyServices {
	private static final List<String> MONTHS = Arrays.asList("Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec");

	private PropertyServices() {
	}

	static void register() {
		StubServer.register("/PPAPI/Services.svc/getProps", r -> places(r, false));
		StubServer.register("/PPAPI/Services.svc/propDetails", r -> details(r, false));
		StubServer.register("/RQAPI/Service1.svc/RetrievePropertiesBy", r -> places(r, true));
		StubServer.register("/RQAPI/Service1.svc/RetrieveTransactionDetails", r -> details(r, true));
	}

	/** getPropsR / RetrievePropertiesByPOI (point) and getProps / RetrievePropertiesByPD (district): one row per property and type. */
	private static Answer places(Request r, boolean rent) throws Exception {
		boolean byPoint = r.path.endsWith("R") || r.path.endsWith("POI");
		double[] at = CoreServices.point(r.param(rent ? "POI" : "cp"));
		double radius = rent ? number(r.param("buffer"), 0) : number(r.param("r"), 0) * 1000;
		String pd = r.param(rent ? "pd" : "pdc").replaceAll("\\D", "");
		JSONArray props = Data.array("property.json"), out = new JSONArray();
		for (int i = 0; i < props.length(); i++) {
			JSONObject p = props.getJSONObject(i);
			double x = p.getDouble("x"), y = p.getDouble("y");
			if (byPoint ? at == null || Data.distance(at[0], at[1], x, y) > radius
					: pd.isEmpty() || Integer.parseInt(pd) != Integer.parseInt(p.getString("pd"))) {
				continue;
			}
			Set<String> types = new LinkedHashSet<>();
			for (JSONObject d : deals(r, p, rent)) {
				types.add(d.getString("t"));
			}
			String src = p.getString("src"), pc = p.getString("pc"), name = p.getString("name"), road = p.getString("road");
			for (String t : types) {
				JSONObject row = new JSONObject().put("X_ADDR", x).put("Y_ADDR", y);
				if (!rent) {
					row.put("RN", road).put("BN", name).put("H_B_N", name).put("PD", p.getString("pd")).put("PTYP", t);
				} else if (src.equals("U")) {
					row.put("PROJNAME", name).put("STRTNAME", road).put("PROPTYPE", t);
				} else {
					row.put("ADDRESS", name + " " + road + ", SINGAPORE " + pc).put("PROPTYPE", t);
				}
				out.put(row.put("PC", pc));
			}
		}
		// nothing found: no list, which the tasks read as no result, so that PropertyResult says "No Result" and goes back
		return Answer.json(out.length() == 0 ? new JSONObject() : new JSONObject().put(rent ? "Data" : "PQResults", out));
	}

	/** propDetails (sales) and RetrieveTransactionDetails (rentals) of the property with the postal code asked. */
	private static Answer details(Request r, boolean rent) throws Exception {
		String pc = value(r, "pc", "PostalCode");
		JSONArray props = Data.array("property.json"), out = new JSONArray();
		for (int i = 0; i < props.length(); i++) {
			JSONObject p = props.getJSONObject(i);
			if (!p.getString("pc").equals(pc)) {
				continue;
			}
			boolean hdb = p.getString("src").equals("H");
			for (JSONObject d : deals(r, p, rent)) {
				String t = d.getString("t"), month = month(d.getInt("ago")), price = String.valueOf(d.getLong("pri"));
				if (!rent) {
					out.put(new JSONObject().put("FL", d.getString("fl")).put("FA_SQM", d.getString("sqm")).put("PROPCREDT", month)
							.put("PRI", price).put("PTYP", t).put("M", d.getString("m")).put("SRC", p.getString("src")).put("TEN", p.getString("ten")));
				} else if (hdb) {
					out.put(new JSONObject().put("FLAT_TYPE", t).put("RENTAL_AMOUNT", price).put("COMMENCEMENT_MONTH", month));
				} else {
					String type = t.equals("L") ? "Landed Property" : t.equals("E") ? "Exec Condominium" : "Aptmt/Condo";
					out.put(new JSONObject().put("PropType", type).put("Rooms", d.getString("rooms")).put("Area", d.getString("sqm"))
							.put("Price", price).put("DtOpt", month));
				}
			}
		}
		return Answer.json(new JSONObject().put(rent ? "Data" : "PQResults", out));
	}

	/** The property's sales or rentals that match the request's source, types, period and price range. */
	private static List<JSONObject> deals(Request r, JSONObject p, boolean rent) throws Exception {
		List<JSONObject> found = new ArrayList<>();
		if (!p.getString("src").equals(value(r, "HU", "Propsrc", "PropSrc"))) {
			return found;
		}
		List<String> types = Arrays.asList(value(r, "pt", "PropType").split(","));
		int from = monthIndex(value(r, "stp", "fromdate", "FromDate"), Integer.MIN_VALUE);
		int to = monthIndex(value(r, "etp", "todate", "ToDate"), Integer.MAX_VALUE);
		double low = number(value(r, "sprice", "minprice", "MinPrice"), 0);
		double high = number(value(r, "eprice", "maxprice", "MaxPrice"), Double.MAX_VALUE);
		JSONArray all = p.getJSONArray(rent ? "rents" : "sales");
		int now = monthIndex(YearMonth.now());
		for (int i = 0; i < all.length(); i++) {
			JSONObject d = all.getJSONObject(i);
			int m = now - d.getInt("ago");
			double price = d.getDouble("pri");
			if (types.contains(d.getString("t")) && m >= from && m <= to && price >= low && price <= high) {
				found.add(d);
			}
		}
		return found;
	}

	/** The first of the named parameters that is present (the services spell the same filter differently). */
	private static String value(Request r, String... names) {
		for (String n : names) {
			if (r.params.containsKey(n)) {
				return r.param(n);
			}
		}
		return "";
	}

	private static double number(String s, double otherwise) {
		try {
			return Double.parseDouble(s.trim());
		} catch (NumberFormatException e) {
			return otherwise;
		}
	}

	/** "Mar-24" as a month count, or the given bound when it is not such a month. */
	private static int monthIndex(String monYy, int otherwise) {
		String[] s = monYy.split("-");
		int m = MONTHS.indexOf(s[0]);
		return s.length == 2 && m >= 0 && s[1].matches("\\d\\d") ? monthIndex(YearMonth.of(2000 + Integer.parseInt(s[1]), m + 1)) : otherwise;
	}

	private static int monthIndex(YearMonth ym) {
		return ym.getYear() * 12 + ym.getMonthValue() - 1;
	}

	/** The month the given number of months before now, as "Mar-24". */
	private static String month(int ago) {
		YearMonth ym = YearMonth.now().minusMonths(ago);
		return MONTHS.get(ym.getMonthValue() - 1) + "-" + String.format("%02d", ym.getYear() % 100);
	}
}

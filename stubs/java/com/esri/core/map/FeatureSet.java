// Stand-in for com.esri.core.map.FeatureSet of the ArcGIS Runtime SDK for Android 10.x.
package com.esri.core.map;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.map.ObjectMapper;

import com.esri.core.geometry.Geometry;
import com.esri.core.geometry.MultiPath;
import com.esri.core.geometry.Polygon;
import com.esri.core.geometry.Polyline;

/**
 * Features of an ArcGIS REST feature set: {"features":[{"attributes":{..},"geometry":g}, ..]}, g being
 * {"paths":[[[x,y],..]]} or {"rings":[[[x,y],..]]}.
 */
public class FeatureSet {
	private Graphic[] graphics;

	public static FeatureSet fromJson(JsonParser parser) throws Exception {
		// Only "features" is read here, whereas the SDK's feature set also takes the response's
		// spatial reference and fields.
		JsonNode root = new ObjectMapper().readTree(parser);
		List<Graphic> list = new ArrayList<Graphic>();
		if (root != null)
			for (JsonNode f : root.path("features"))
				list.add(new Graphic(geometry(f.path("geometry")), null, attributes(f.path("attributes"))));
		FeatureSet set = new FeatureSet();
		set.graphics = list.toArray(new Graphic[0]);
		return set;
	}

	public Graphic[] getGraphics() {
		return graphics;
	}

	private static Geometry geometry(JsonNode g) {
		// A point ({"x","y"}) or multipoint ({"points"}) geometry gives null in this stub, unlike
		// the SDK, which reads every ArcGIS REST geometry type.
		MultiPath m = g.has("rings") ? new Polygon() : g.has("paths") ? new Polyline() : null;
		if (m != null)
			for (JsonNode path : g.has("rings") ? g.path("rings") : g.path("paths"))
				for (int i = 0; i < path.size(); i++) {
					if (i == 0)
						m.startPath(path.get(i).get(0).asDouble(), path.get(i).get(1).asDouble());
					else
						m.lineTo(path.get(i).get(0).asDouble(), path.get(i).get(1).asDouble());
				}
		return m;
	}

	/** Integral numbers become Integer (or Long), other numbers Double. */
	private static Map<String, Object> attributes(JsonNode a) {
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		for (Iterator<Map.Entry<String, JsonNode>> it = a.getFields(); it.hasNext();) {
			Map.Entry<String, JsonNode> e = it.next();
			JsonNode v = e.getValue();
			Object value = v.isInt() ? (Object) v.getIntValue() : v.isIntegralNumber() ? (Object) v.getLongValue()
					: v.isNumber() ? (Object) v.getDoubleValue() : v.isBoolean() ? (Object) v.getBooleanValue()
					: v.isNull() ? null : v.asText();
			map.put(e.getKey(), value);
		}
		return map;
	}
}

// Stand-in for com.esri.core.tasks.na.RouteResult of the ArcGIS Runtime SDK for Android 10.x.
package com.esri.core.tasks.na;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.map.ObjectMapper;

import com.esri.core.map.FeatureSet;
import com.esri.core.map.Graphic;

/**
 * Reads a route-solve answer in the ArcGIS NAServer shape:
 * {"routes":{"features":[{"attributes":{..},"geometry":{"paths":[[[x,y],..]]}}]},
 *  "directions":[{"routeName":"..","summary":{"totalLength":km,"totalTime":minutes,
 *     "envelope":{"xmin","ymin","xmax","ymax"}},
 *   "features":[{"attributes":{"text":"..","length":km,"time":minutes},"geometry":{"paths":[[[x,y],..]]}}]}]}.
 * The i-th "directions" entry belongs to the i-th route; a direction's geometry is read from its plain
 * "geometry" (a "compressedGeometry" is not read).
 */
public class RouteResult {
	private final List<Route> routes = new ArrayList<Route>();

	public static RouteResult fromJson(JsonParser parser) throws Exception {
		JsonNode root = new ObjectMapper().readTree(parser);
		RouteResult result = new RouteResult();
		if (root != null && root.has("routes")) {
			Graphic[] graphics = FeatureSet.fromJson(root.get("routes").traverse()).getGraphics();
			for (int i = 0; i < graphics.length; i++)
				result.routes.add(new Route(graphics[i], root.path("directions").path(i)));
		}
		return result;
	}

	public List<Route> getRoutes() {
		return routes;
	}
}

// Stand-in for com.esri.core.tasks.na.Route of the ArcGIS Runtime SDK for Android 10.x.
package com.esri.core.tasks.na;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.JsonNode;

import com.esri.core.geometry.Envelope;
import com.esri.core.map.FeatureSet;
import com.esri.core.map.Graphic;

/** One solved route and its directions (shape in RouteResult). */
public class Route {
	private final Graphic routeGraphic;
	private final String routeName;
	private final double totalMinutes, totalLength;
	private final Envelope envelope = new Envelope();
	private final List<RouteDirection> directions = new ArrayList<RouteDirection>();

	Route(Graphic routeGraphic, JsonNode d) throws Exception {
		this.routeGraphic = routeGraphic;
		JsonNode summary = d.path("summary"), e = summary.path("envelope");
		routeName = d.path("routeName").getTextValue();
		totalMinutes = summary.path("totalTime").asDouble();
		totalLength = summary.path("totalLength").asDouble();
		if (e.has("xmin"))
			envelope.merge(new Envelope(e.path("xmin").asDouble(), e.path("ymin").asDouble(), e.path("xmax").asDouble(), e.path("ymax").asDouble()));
		else if (routeGraphic.getGeometry() != null)
			routeGraphic.getGeometry().queryEnvelope(envelope);
		if (d.has("features"))
			for (Graphic g : FeatureSet.fromJson(d.traverse()).getGraphics())
				directions.add(new RouteDirection(g));
	}

	public Graphic getRouteGraphic() {
		return routeGraphic;
	}

	public Envelope getEnvelope() {
		return envelope;
	}

	public String getRouteName() {
		return routeName;
	}

	public double getTotalMinutes() {
		return totalMinutes;
	}

	/** The summary's total length, given in kilometres, in miles. */
	public double getTotalMiles() {
		return totalLength / 1.609344;
	}

	public List<RouteDirection> getRoutingDirections() {
		return directions;
	}
}

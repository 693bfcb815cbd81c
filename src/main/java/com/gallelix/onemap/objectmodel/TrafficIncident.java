/*
 * Holds one traffic incident: a type label, a message whose leading "(dd/MM)HH:mm" stamp can
 * supply the date, and a map graphic whose icon depends on the type. Both coordinate setters
 * rebuild the graphic, so the type must be set before any coordinate. A created date set before
 * the message stops the stamp from being parsed.
 */
package com.gallelix.onemap.objectmodel;

import android.graphics.drawable.Drawable;

import com.esri.core.geometry.Point;
import com.esri.core.map.Graphic;
import com.esri.core.symbol.PictureMarkerSymbol;
import com.gallelix.onemap.R;
import com.gallelix.onemap.utilities.AppUtilities;

import org.joda.time.DateTime;

public class TrafficIncident extends Traffic {

    private String type;
    public String getType() {
        return type;
    }
    public void setType(String type) {
        this.type = type;
    }
    /**
     * Codes 4 to 7 and any other unlisted code become "Others". Code 8 gives "Slow Traffic", which
     * later takes the traffic-jam icon.
     */
    public void setType(int type) {
        switch (type) {
            case 0:
                this.type = "Accident";
                break;
            case 1:
                this.type = "Road Works";
                break;
            case 2:
                this.type = "Traffic Jam";
                break;
            case 3:
                this.type = "Vehicle Breakdown";
                break;
            case 8:
                this.type = "Slow Traffic";
                break;
            default:
                this.type = "Others";
                break;
        }
    }

    private String message;
    public String getMessage() {
        return message;
    }
    public void setMessage(String message) {
        // Everything up to and including the first space is dropped. With no space, indexBar is -1
        // and the whole text is kept.
        int indexBar = message.indexOf(" ");
        this.message = message.substring(indexBar + 1);
        if (this.date == null) { // No date given, parse it from the message prefix "(dd/MM)HH:mm"
            int indexSlash = message.indexOf("/");
            int indexColon = message.indexOf(":");
            int indexBracket = message.indexOf(")");
            // For "(12/3)14:05 Jam" the indexes are slash 3, bracket 5, colon 8 and space 11,
            // giving day 12, month 3, hour 14 and minute 5. Text without this prefix makes
            // substring or parseInt throw.
            int day = Integer.parseInt(message.substring(1, indexSlash));
            int month = Integer.parseInt(message.substring(indexSlash + 1, indexBracket));
            int hour = Integer.parseInt(message.substring(indexBracket + 1, indexColon));
            int min = Integer.parseInt(message.substring(indexColon + 1, indexBar));
            // The year always comes from the current clock, never from the message.
            DateTime datetime = DateTime.now();
            this.date = datetime.withDate(datetime.getYear(), month, day).withTime(hour, min, 0, 0).toString("dd MMM yyyy '@' HH:mm'hrs'");
        }
    }

    @Override
    public void setCreatedDate(String cdate) {
        this.date = cdate;
    }

    @Override
    public void setCoordinate(Double lat, Double lon) {
        super.setCoordinate(lat, lon);
        createGraphic();
    }

    public void setCoordinate(Point p) {
        this.p = p;
        this.x = p.getX();
        this.y = p.getY();
        createGraphic();
    }

    /**
     * Matching is by substring, so branch order matters: "Slow Traffic" and "Traffic Jam" both
     * reach the "Traffic" branch. A null type throws here.
     */
    public void createGraphic() {
        if (this.type.contains("Road Work")) {
            this.resId = R.drawable.tq_legend_road_work;
        } else if (this.type.equals("Accident")) {
            this.resId = R.drawable.tq_legend_accident;
        } else if (this.type.contains("Vehicle")) {
            this.resId = R.drawable.tq_legend_vehicle_breakdown;
        } else if (this.type.contains("Traffic")) {
            this.resId = R.drawable.tq_legend_traffic_jam;
        } else {
            this.resId = R.drawable.tq_legend_other_incidents;
        }
        Drawable icon = AppUtilities.getContext().getResources().getDrawable(this.resId);
        PictureMarkerSymbol pms = new PictureMarkerSymbol(icon);
        graphic = new Graphic(this.getPoint(), pms);
    }
}

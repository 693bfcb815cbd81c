/*
 * Represents a gantry within an ERPZone as a Traffic item. setCoordinate parses two numeric
 * strings into the inherited x and y and builds the point from them.
 */
package com.gallelix.onemap.objectmodel;

import android.util.Log;

import com.esri.core.geometry.Point;

public class ERPGantry extends Traffic {

    private String name;
    private ERPZone zone;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public ERPZone getZone() {
        return zone;
    }

    public void setZone(ERPZone zone) {
        this.zone = zone;
    }

    public void setCoordinate(String E, String N) {
        // Double.parseDouble throws NumberFormatException on non-numeric text and
        // NullPointerException on null.
        x = Double.parseDouble(E);
        y = Double.parseDouble(N);

        Log.i("gantry", x + "," + y);

        p = new Point(x, y);
    }
}

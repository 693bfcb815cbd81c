/*
 * Stores a saved place as a title, a subtitle and its coordinates, kept together as one "x,y"
 * string that getPoint parses on every call.
 */
package com.gallelix.onemap.objectmodel;

import com.esri.core.geometry.Point;

public class Favourite {

    private String title;
    private String subtitle;
    private String xy;

    public Favourite() {
    }

    public Favourite(String title1, String subtitle1, String xy1) {
        title = title1;
        subtitle = subtitle1;
        xy = xy1;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getXY() {
        return xy;
    }

    public void setXY(String xy) {
        this.xy = xy;
    }

    public Point getPoint() {
        // "12.5,34.0" gives Point(12.5, 34.0). A null xy, a string without a comma, or non-numeric
        // parts throw at runtime.
        String[] points = xy.split(",");
        double pointX = Double.parseDouble(points[0]);
        double pointY = Double.parseDouble(points[1]);
        Point favPoint = new Point(pointX, pointY);
        return favPoint;
    }

}

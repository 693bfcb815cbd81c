/*
 * Describes a car park as a Traffic item with an area, a development name and a lot count. It
 * rebuilds its map graphic whenever its coordinate is set.
 */
package com.gallelix.onemap.objectmodel;

import android.graphics.drawable.Drawable;

import com.esri.core.geometry.Point;
import com.esri.core.map.Graphic;
import com.esri.core.symbol.PictureMarkerSymbol;
import com.gallelix.onemap.R;
import com.gallelix.onemap.utilities.AppUtilities;

public class ParkingLot extends Traffic {
    private String area;
    private String development;
    private int lots;

    /**
     * Returns the count as text, which is "0" when it was never set.
     */
    public String getLots() {
        return String.valueOf(lots);
    }

    public void setLots(int lots) {
        this.lots = lots;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public String getDevelopment() {
        return development;
    }

    public void setDevelopment(String development) {
        this.development = development;
    }

    @Override
    public void setCreatedDate(String date) {
        // Text containing "Date" goes to Traffic's own handling; anything else is stored as given.
        // A null date throws NullPointerException.
        if (date.contains("Date")) {
            super.setCreatedDate(date);
        } else {
            this.date = date;
        }
    }

    @Override
    public void setCoordinate(Double x, Double y) {
        super.setCoordinate(x, y);
        createGraphic();
    }

    public void setCoordinate(Point p) {
        this.p = p;
        this.x = p.getX();
        this.y = p.getY();
        createGraphic();
    }

    public void createGraphic() {
        Drawable icon;
        PictureMarkerSymbol pms;

        // The icon choice reads lots when the graphic is built, so setLots must come before
        // setCoordinate. setLots alone does not rebuild the graphic.
        if (lots == 0) {
            resId = R.drawable.tq_legend_parking_red;
        } else {
            resId = R.drawable.tq_legend_parking_green;
        }
        icon = AppUtilities.getContext().getResources().getDrawable(resId);
        pms = new PictureMarkerSymbol(icon);
        graphic = new Graphic(getPoint(), pms);
    }
}

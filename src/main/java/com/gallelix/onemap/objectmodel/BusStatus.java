/*
 * Describes one expected bus arrival: its estimated arrival time, how full the bus is, and an
 * access flag. Arrival minutes are counted from the moment the object was created, not from when
 * getEstArrivalTime is called. The nested enum pairs each load text with a drawable for display.
 */
package com.gallelix.onemap.objectmodel;

import com.gallelix.onemap.R;

import java.io.Serializable;

import org.joda.time.DateTime;
import org.joda.time.Minutes;

public class BusStatus implements Serializable {
    private static final String tag = "BusStatus";

    private String estArrivalTime;
    private BusOccupancy occupancy;
    private boolean wheelAccessiable;
    private DateTime arrival;
    /**
     * Set once in the constructor. A status kept for several minutes still counts from its
     * creation time.
     */
    private DateTime now;

    public enum BusOccupancy {
        SEATS_AVAILABLE("Seats Available", R.drawable.shape_bus_status_seats_available),
        STANDING_AVAILABLE("Standing Available", R.drawable.shape_bus_status_standing_available),
        LIMITED_STANDING("Limited Standing", R.drawable.shape_bus_status_limited_standing),
        /**
         * Uses 0 instead of a drawable resource id, so this value has no icon.
         */
        NO_ESTIMATE_AVAILABLE("No Estimate Available", 0);

        private String load;
        private int resid;

        BusOccupancy(String load, int resId) {
            this.load = load;
            this.resid = resId;
        }

        public String load() {
            return this.load;
        }

        public int resid() {
            return resid;
        }
    }

    public BusStatus() {
        now = DateTime.now();
    }

    public String getEstArrivalTime() {
        String s;

        if (this.occupancy == BusOccupancy.NO_ESTIMATE_AVAILABLE) {
            s = "Not in Op";
        } else {
            // Minutes.minutesBetween counts whole minutes and drops any remainder. Created at
            // 10:00:00 with arrival at 10:04:59, this gives "4"; an arrival already passed gives
            // "Arr".
            Minutes m = Minutes.minutesBetween(now, arrival);
            if (m.getMinutes() <= 0) {
                s = "Arr";
            } else {
                s = String.valueOf(m.getMinutes());
            }
        }
        return s;
    }

    public void setEstArrivalTime(String estArrivalTime) {
        // Skips null, the literal text "null" and empty input, leaving any earlier arrival in
        // place. Other text goes to DateTime's ISO-8601 parser, which throws on text it cannot
        // read.
        if (estArrivalTime != null &&
                !estArrivalTime.equalsIgnoreCase("null") &&
                estArrivalTime.length() != 0) {

            arrival = new DateTime(estArrivalTime);
        }
    }

    public BusOccupancy getOccupancyType() {
        return occupancy;
    }

    public String getOccupancy() {
        return this.occupancy.load();
    }

    public void setOccupancy(String occupancy) {
        if (occupancy != null && !occupancy.equals("")) {
            // Maps display text to a constant name, so "Standing Available" becomes
            // STANDING_AVAILABLE. Text that matches no constant makes valueOf throw
            // IllegalArgumentException.
            this.occupancy = BusOccupancy.valueOf(occupancy.replace(" ", "_").toUpperCase());
        } else {
            // if bus occupancy is blank
            this.occupancy = BusOccupancy.NO_ESTIMATE_AVAILABLE;
        }
    }

    public void setOccupancy(BusOccupancy occupancy) {
        this.occupancy = occupancy;
    }

    public boolean isWheelAccessiable() {
        return wheelAccessiable;
    }

    public void setWheelAccessiable(boolean wheelAccessiable) {
        this.wheelAccessiable = wheelAccessiable;
    }

    public void setWheelAccessiable(String feature) {
        // True only for the exact, case-sensitive text "WAB".
        this.wheelAccessiable = feature != null ? feature.equals("WAB") : false;
    }
}

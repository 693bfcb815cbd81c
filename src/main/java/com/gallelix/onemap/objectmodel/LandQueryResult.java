/*
 * Holds JSON attribute key names for land query results and maps an ownership class index to a
 * readable label.
 */
package com.gallelix.onemap.objectmodel;

public class LandQueryResult {
    public static final String ATTR = "attributes";
    public static final String ATTR_DESC = "OWNDET.LOCODELONGDESCRIPTION";
    public static final String ATTR_DESCRIPTION = "MACODELONGDESCRIPTION";
    public static final String ATTR_CLASS = "OWNERSHIP_CLASS";
    public static final String ATTR_TEL = "OWNDET.TELEPHONENO";
    public static final String ATTR_TELE = "TELEPHONENO";
    public static final String ATTR_COOR = "Coordinates";
    public static final String ATTR_LOT_KEY = "LOT_KEY";

    /**
     * Indexes 0, 1 and 2 all give "State Land", and 3 to 5 each give their own label. Any other
     * index, including a negative one, returns null, so callers must handle a null label.
     */
    public static final String getClassType(int classidx) {
        String stype = null;

        switch (classidx) {
            case 0:
                stype = "State Land";
                break;
            case 1:
                stype = "State Land";
                break;
            case 2:
                stype = "State Land";
                break;
            case 3:
                stype = "Statutory Board Land";
                break;
            case 4:
                stype = "Private Land";
                break;
            case 5:
                stype = "Mixed";
                break;
        }

        return stype;
    }
}

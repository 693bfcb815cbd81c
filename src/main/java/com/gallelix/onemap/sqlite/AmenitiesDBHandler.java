/*
 * Stores map theme definitions, and the downloaded features of each theme, in SQLite. The static
 * themeList is the seed that insertAllTheme writes into the Theme table. ThemeData rows are then
 * tied to a theme only by the theme_id text they carry. Each method that reads or writes rows
 * opens its own database handle and closes it before returning, so calls never share an open
 * connection. Reads catch SQLException and return whatever rows were gathered, which is an empty
 * array when none were read.
 */
package com.gallelix.onemap.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.gallelix.onemap.R;
import com.gallelix.onemap.objectmodel.Theme;
import com.gallelix.onemap.objectmodel.ThemeData;

import java.util.ArrayList;

public class AmenitiesDBHandler extends SQLiteHelper {

    private static final String TABLE_THEME = "Theme";
    public static final String THEME_ID = "theme_id";
    public static final String THEME_NAME = "theme_name";
    public static final String THEME_GROUP = "theme_group";
    public static final String THEME_SYMBOL = "theme_symbol";

    /**
     * theme_id is the primary key, so a second insert with the same id is rejected. theme_symbol
     * holds the drawable resource id as an integer.
     */
    protected static final String THEMETABLE_CREATE = "CREATE TABLE " + TABLE_THEME + " ("
            + THEME_ID + " TEXT PRIMARY KEY,"
            + THEME_NAME + " TEXT NOT NULL,"
            + THEME_GROUP + " TEXT NOT NULL,"
            + THEME_SYMBOL + " INTEGER NOT NULL" + ");";

    private static final String TABLE_DATA = "ThemeData";
    public static final String DATA_ID = "_id";
    public static final String DATA_NAME = "data_name";
    public static final String DATA_COLOR = "data_color";
    public static final String DATA_DESC = "data_description";
    public static final String DATA_LINK = "hyperlink";
    public static final String DATA_XY = "data_xy";
    public static final String DATA_DATE = "date";

    /**
     * theme_id here is plain text with no foreign key, so removing or recreating Theme rows leaves
     * these rows as they are. AUTOINCREMENT keeps _id values from being reused after deletes. date
     * holds whole seconds, set at insert time.
     */
    protected static final String DATATABLE_CREATE = "CREATE TABLE " + TABLE_DATA + " ("
            + DATA_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
            + DATA_NAME + " TEXT NOT NULL,"
            + DATA_DESC + " TEXT NOT NULL,"
            + DATA_LINK + " TEXT NOT NULL,"
            + DATA_XY + " TEXT NOT NULL,"
            + DATA_COLOR + " TEXT NOT NULL,"
            + DATA_DATE + " INTEGER NOT NULL,"
            + THEME_ID + " TEXT NOT NULL" + ");";

    /**
     * Fixed seed list. Each entry is (group, display name, theme id, drawable), the same argument
     * order retrieveAllThemes uses to rebuild Theme objects from rows. Ids must stay unique
     * because they become Theme primary keys. Drawables may be shared, as the several PA entries
     * show.
     */
    public static Theme[] themeList = {
            // Community
            new Theme("Community", "AXS Express Top Up", "AXS_Express_TopUp", R.drawable.theme_redetu),
            new Theme("Community", "AXS QuickBill", "AXS_QuickBill", R.drawable.theme_redqb),
            new Theme("Community", "AXS Station", "AXS_Station", R.drawable.theme_redstation),

            new Theme("Community", "Community Clubs", "COMMUNITYCLUBS", R.drawable.theme_pa),
            new Theme("Community", "Community Devt Councils", "CDCOUNCILS", R.drawable.theme_pa),
            new Theme("Community", "Community Mediation", "COMMMEDIATIONCTR", R.drawable.theme_cmc),
            new Theme("Community", "Constituency Offices", "CONSTITUENCYOFFICES", R.drawable.theme_pa),
            new Theme("Community", "Friendly Buildings", "BFABUILDINGS", R.drawable.theme_ars),
            new Theme("Community", "IP ServiceProviders", "IP_ServiceProviders", R.drawable.theme_ipservicelogo),
            new Theme("Community", "Infocomm Accessibility", "INFOCOMMACCESS", R.drawable.theme_ia),
            new Theme("Community", "Liquor Control Zone(s) proclaimed under Liquor Control (Supply and Consumption) Act 2015", "Liquor_Control_Zones", R.drawable.theme_crest),
            new Theme("Community", "Other PA Networks", "OTHERPANETWORKS", R.drawable.theme_pa),
            new Theme("Community", "PA Holiday Facilities", "OTHERFACILITIES", R.drawable.theme_pa),
            new Theme("Community", "Protected Area under Section 7 Air Navigation Act", "MHA_UAV_2015", R.drawable.theme_mha_logo),
            new Theme("Community", "Residents Committees", "RESIDENTSCOMMITTEE", R.drawable.theme_rc),
            new Theme("Community", "SAM Kiosk", "SAM_LOCATIONS", R.drawable.theme_samlogo),
            new Theme("Community", "Silver Infocomm", "SILVERINFOCOMM", R.drawable.theme_si),
            new Theme("Community", "Singapore Police Force Digital Speed Enforcement Cameras", "SPF_DSECS", R.drawable.theme_dtrlslogo),
            new Theme("Community", "Singapore Police Force Digital Traffic Red Light Cameras", "SPF_DTRLS", R.drawable.theme_dtrlslogo),
            new Theme("Community", "Social Service Offices", "SSO", R.drawable.theme_sso),
            new Theme("Community", "Water Ventures", "WATERVENTURE", R.drawable.theme_wv),

            // Culture
            new Theme("Culture", "Conservation Area Map", "URA_CONSERVATION_AREA", R.drawable.theme_cons),
            new Theme("Culture", "Heritage Sites", "HERITAGESITES", R.drawable.theme_hs),
            new Theme("Culture", "Libraries", "LIBRARIES", R.drawable.theme_lib),
            new Theme("Culture", "Monuments", "MONUMENTS", R.drawable.theme_mm),
            new Theme("Culture", "Museums", "MUSEUM", R.drawable.theme_mr),
            new Theme("Culture", "Performing Arts", "PERFORMINGARTS", R.drawable.theme_art),
            new Theme("Culture", "Street and Places", "STREETSANDPLACES", R.drawable.theme_sap),

            // Education
            new Theme("Education", "Kindergartens", "KINDERGARTENS", R.drawable.theme_sch),
            new Theme("Education", "Private Education Institutions", "CPE_PEI_PREMISES", R.drawable.theme_pei),

            // Emergency
            new Theme("Emergency", "Fire Posts", "FIREPOST", R.drawable.theme_fp),
            new Theme("Emergency", "Fire Stations", "FIRESTATION", R.drawable.theme_fs),
            new Theme("Emergency", "SCDF HQs and Training Establishments", "SCDFHQ", R.drawable.theme_scdf),

            // Employment
            new Theme("Employment", "CET Centres", "CETCENTRES", R.drawable.theme_wsq),
            new Theme("Employment", "WDA Service Points", "WDASERVICEPOINTS", R.drawable.theme_wsq),

            // Environment
            new Theme("Environment", "2nd Hand Goods Collection Points", "Secondhandcollecn", R.drawable.theme_2hand),
            new Theme("Environment", "After Death Facilities", "AFTERDEATHFACILITIES", R.drawable.theme_adf),
            new Theme("Environment", "Cash For Trash", "CashForTrash", R.drawable.theme_cash),
            new Theme("Environment", "Cleaning Sectors", "CLEANSING_OUTSOURCED", R.drawable.theme_cleansing),
            new Theme("Environment", "E-waste Recycling", "ewaste", R.drawable.theme_ewaste),
            new Theme("Environment", "Funeral Parlours", "FUNERALPARLOURS", R.drawable.theme_srg),
            new Theme("Environment", "Green Mark Buildings", "GREENBUILDING", R.drawable.theme_gb),
            new Theme("Environment", "Hawker Centres", "HAWKERCENTRE", R.drawable.theme_hc),
            new Theme("Environment", "Heritage Trees", "HERITAGETREES", R.drawable.theme_ht),
            new Theme("Environment", "Lighting Waste Collection Points", "Lighting", R.drawable.theme_lightbulb),
            new Theme("Environment", "Recycling Bins", "RECYCLINGBINS", R.drawable.theme_rb),
            new Theme("Environment", "Skyrise Greenery", "SKYRISEGREENERY", R.drawable.theme_srg),
            new Theme("Environment", "Waste Disposal Site", "WASTEDISPOSALSITE", R.drawable.theme_wd),
            new Theme("Environment", "Waste Treatment", "WASTETREATMENT", R.drawable.theme_wt),

            // Family
            new Theme("Family", "Child Care Services", "CHILDCARE", R.drawable.theme_child),
            new Theme("Family", "Disability Services", "DISABILITY", R.drawable.theme_disable),
            new Theme("Family", "Eldercare Services", "ELDERCARE", R.drawable.theme_elder),
            new Theme("Family", "Family Services", "FAMILY", R.drawable.theme_family),
            new Theme("Family", "Student Care Services", "STUDENTCARE", R.drawable.theme_stud),
            new Theme("Family", "Voluntary Welfare Orgs", "VOLUNTARYWELFAREORGS", R.drawable.theme_vwo),

            // Government Offices
            new Theme("Government Offices", "CPF Service Centres", "CPFB_Location", R.drawable.theme_cpf),
            new Theme("Government Offices", "HDB Branches", "HDB_Branches", R.drawable.theme_hdb),
            new Theme("Government Offices", "NEA Offices", "NEAOFFICES", R.drawable.theme_nea),
            new Theme("Government Offices", "PA Headquarters", "PAHEADQUARTERS", R.drawable.theme_pa),
            new Theme("Government Offices", "Singapore Police Force Establishments", "SPF_ESTABLISHMENTS", R.drawable.theme_spf),
            new Theme("Government Offices", "Singapore Police Force NPC Boundary", "NPC_BOUNDARY", R.drawable.theme_crest),

            // Health
            new Theme("Health", "Bloodbank locations", "BLOOD_BANK", R.drawable.theme_bloodbank),
            new Theme("Health", "Breast Screening Centre", "BREASTSCREEN", R.drawable.theme_bsc),
            new Theme("Health", "CHAS Clinics", "MOH_CHAS_CLINICS", R.drawable.theme_chas),
            new Theme("Health", "Cervical Screening Centre", "CERVICALSCREEN", R.drawable.theme_csc),
            new Theme("Health", "Dengue (Cases) - Central", "DengueCase_Central_Area", R.drawable.theme_dengue),
            new Theme("Health", "Dengue (Cases) - North East", "DengueCase_Northeast_Area", R.drawable.theme_dengue),
            new Theme("Health", "Dengue (Cases) - North West", "DengueCase_Northwest_Area", R.drawable.theme_dengue),
            new Theme("Health", "Dengue (Cases) - South East", "DengueCase_Southeast_Area", R.drawable.theme_dengue),
            new Theme("Health", "Dengue (Cases) - South West", "DengueCase_Southwest_Area", R.drawable.theme_dengue),
            new Theme("Health", "Dengue (Mosquito Breeding Habitats) - Central", "BreedingHabitat_Central_Area", R.drawable.theme_dengue),
            new Theme("Health", "Dengue (Mosquito Breeding Habitats) - North East", "BreedingHabitat_Northeast_Area", R.drawable.theme_dengue),
            new Theme("Health", "Dengue (Mosquito Breeding Habitats) - North West", "BreedingHabitat_Northwest_Area", R.drawable.theme_dengue),
            new Theme("Health", "Dengue (Mosquito Breeding Habitats) - South East", "BreedingHabitat_Southeast_Area", R.drawable.theme_dengue),
            new Theme("Health", "Dengue (Mosquito Breeding Habitats) - South West", "BreedingHabitat_Southwest_Area", R.drawable.theme_dengue),
            new Theme("Health", "Dengue Clusters", "DENGUE_CLUSTER", R.drawable.theme_dc),
            new Theme("Health", "Gyms@SG", "EXERCISEFACILITIES", R.drawable.theme_fit),
            new Theme("Health", "Parks@SG", "RelaxSG", R.drawable.theme_relaxsg),
            new Theme("Health", "Quit Centres", "QUITCENTRES", R.drawable.theme_qc),
            new Theme("Health", "Retail Pharmacy locations", "REGISTERED_PHARMACY", R.drawable.theme_pharmacies),

            // National Service
            new Theme("National Service", "Fitness and Conditioning Centres (FCC)", "HSGB_FCC", R.drawable.theme_fcc),
            new Theme("National Service", "IPPT In Your Community", "HSGB_IPPT", R.drawable.theme_fcc),
            new Theme("National Service", "NAPFA Test Centre", "HSGB_NAPFA", R.drawable.theme_fcc),
            new Theme("National Service", "SAFRA Centres", "HSGB_SAFRA", R.drawable.theme_safra),

            // Recreation
            new Theme("Recreation", "ABC Waters Projects", "ABCWATERSPROJ", R.drawable.theme_abc),
            new Theme("Recreation", "Community Use Sites", "COMM_USE_SITES", R.drawable.theme_cus),
            new Theme("Recreation", "Hotels", "HOTELS", R.drawable.theme_hotel),
            new Theme("Recreation", "LTA & Town Council Cycling Paths", "LTA_CYCLING_PATHS", R.drawable.theme_cycling),
            new Theme("Recreation", "PCN Access Points", "PCN_Access_Points", R.drawable.theme_pcn),
            new Theme("Recreation", "Park Connector Loops", "Park_Connector_Loop", R.drawable.theme_pcl),
            new Theme("Recreation", "Parks", "NATIONALPARKS", R.drawable.theme_park),
            new Theme("Recreation", "Tourist Attractions", "TOURISM", R.drawable.theme_tour),
            new Theme("Recreation", "Wireless HotSpots", "WIRELESS_HOTSPOTS", R.drawable.theme_wh),

            // Sports
            new Theme("Sports", "DUS Schools Sports Facilities", "DUS_School_Sports_Facilities", R.drawable.theme_reddot),
            new Theme("Sports", "SportSG Sport Facilities", "SSC_Sports_Facilities", R.drawable.theme_reddot),
            new Theme("Sports", "SportsFields@SG", "PLAYSG", R.drawable.theme_playsg),
            new Theme("Sports", "WaterActivities@SG", "AQUATICSG", R.drawable.theme_aquaticsg),
    };

    public AmenitiesDBHandler(Context ctx) {
        super(ctx);
    }

    /**
     * Runs when the database file is first created. Besides the two theme tables, it also creates
     * the SCHOOLS and Favourites tables.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(THEMETABLE_CREATE);
        db.execSQL(DATATABLE_CREATE);
        // Postal code is the SCHOOLS primary key, so two schools with the same postal code cannot
        // both be stored.
        db.execSQL("CREATE TABLE SCHOOLS(LAYERID INTEGER NOT NULL, "
                + "SCHOOLNAME TEXT NOT NULL, "
                + "SCH_HSE_BLK_NUM TEXT NOT NULL, "
                + "SCH_POSTAL_CODE INTEGER PRIMARY KEY, "
                + "SCH_ROAD_NAME TEXT NOT NULL, "
                + "HYPERLINK TEXT NOT NULL, "
                + "MOREINFO TEXT NOT NULL, "
                + "SCH_X_ADDR INTEGER, "
                + "SCH_Y_ADDR INTEGER);");
        // Favourites are keyed by title, so saving a second favourite under an existing title
        // conflicts with the first.
        db.execSQL("CREATE TABLE Favourites (fav_title TEXT PRIMARY KEY,"
                + "fav_subtitle TEXT NOT NULL,"
                + "fav_xy TEXT NOT NULL" + ");");
    }

    /**
     * A version change discards every theme and all downloaded features. The new Theme table
     * starts empty, so the seed list has to be written again through insertAllTheme.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_THEME);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_DATA);
        // Only the dropped tables are made again; SCHOOLS and Favourites keep their rows.
        db.execSQL(THEMETABLE_CREATE);
        db.execSQL(DATATABLE_CREATE);
    }

    /**
     * Writes the seed in array order through insertTheme, opening and closing the database once
     * per theme. Return values are ignored. When the themes already exist, each insert fails on
     * the primary key and is skipped without throwing.
     */
    public void insertAllTheme() {
        for (int i=0; i<AmenitiesDBHandler.themeList.length; i++) {
            this.insertTheme(AmenitiesDBHandler.themeList[i].getThemeId(), AmenitiesDBHandler.themeList[i].getThemeName(),
                    AmenitiesDBHandler.themeList[i].getThemeGroup(), AmenitiesDBHandler.themeList[i].getThemeSymbolId());
        }
    }

    /**
     * Returns the new row id, or -1 when SQLite rejects the row, for example for a duplicate id.
     * db.insert reports failure this way instead of throwing.
     */
    public long insertTheme(String id, String name, String group, int symbol) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues dataValues = new ContentValues();
        dataValues.put(THEME_ID, id);
        dataValues.put(THEME_NAME, name);
        dataValues.put(THEME_GROUP, group);
        dataValues.put(THEME_SYMBOL, symbol);

        long result = db.insert(TABLE_THEME, null, dataValues);
        db.close();
        return result;
    }

    public Theme[] retrieveAllThemes() {
        SQLiteDatabase db = this.getReadableDatabase();
        ArrayList<Theme> themes = new ArrayList<>();

        try {
            // No ORDER BY is given, so rows come back in whatever order SQLite yields. Columns are
            // selected as group, name, id, symbol so that indexes 0 to 3 line up with the Theme
            // constructor.
            Cursor cursor = db.query(TABLE_THEME,
                    new String[]{THEME_GROUP, THEME_NAME, THEME_ID, THEME_SYMBOL},
                    null, null, null, null, null);
            // moveToFirst is false on an empty result, so an empty table yields a zero-length
            // array, not null.
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    Theme theme = new Theme(cursor.getString(0), cursor.getString(1), cursor.getString(2), cursor.getInt(3));
                    themes.add(theme);
                } while (cursor.moveToNext());
            }
            if (cursor != null) cursor.close();
        } catch (SQLException sle) {
            sle.printStackTrace();
        }
        db.close();

        // The array is sized exactly so that toArray fills it in place; 3 rows give a 3-slot
        // array.
        Theme[] array = new Theme[themes.size()];
        return themes.toArray(array);
    }

    /**
     * Returns true only when the Theme table has no rows. It returns false when at least one row
     * exists or when the query throws, so true means the seed has not been stored yet.
     */
    public boolean checkThemeExist() {
        SQLiteDatabase db = this.getReadableDatabase();
        boolean exist = false;
        try {
            Cursor cursor = db.query(TABLE_THEME, new String[] {THEME_GROUP, THEME_NAME, THEME_ID, THEME_SYMBOL},
                    null, null, null, null, null);
            if (cursor != null && !cursor.moveToFirst()) { // not exist
                exist = true;
            }
            if (cursor != null) cursor.close();
        } catch (SQLException sle) {
            sle.printStackTrace();
        }
        db.close();

        return exist;
    }

    /**
     * Short form for a feature with no link and no colour. Both are stored as empty strings
     * because those columns are NOT NULL.
     */
    public long insertThemeData(String name, String desc, String xy, String themeid) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues dataValues = new ContentValues();
        dataValues.put(DATA_NAME, name);
        dataValues.put(DATA_DESC, desc);
        dataValues.put(DATA_XY, xy);
        dataValues.put(DATA_LINK, "");
        dataValues.put(DATA_COLOR, "");
        // Dividing milliseconds by 1000 gives whole seconds, so 12,345 ms becomes 12. The value is
        // narrowed to int to match the getInt used when reading it back.
        int timestamp = (int) (System.currentTimeMillis()/1000);
        dataValues.put(DATA_DATE, timestamp);
        dataValues.put(THEME_ID, themeid);

        long result = db.insert(TABLE_DATA, null, dataValues);
        db.close();
        return result;
    }

    /**
     * Same as the four-argument form but with a caller-chosen colour; the link is still stored
     * empty.
     */
    public long insertThemeData(String name, String desc, String xy, String themeid, String color) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues dataValues = new ContentValues();
        dataValues.put(DATA_NAME, name);
        dataValues.put(DATA_DESC, desc);
        dataValues.put(DATA_XY, xy);
        dataValues.put(DATA_LINK, "");
        dataValues.put(DATA_COLOR, color);
        int timestamp = (int) (System.currentTimeMillis()/1000);
        dataValues.put(DATA_DATE, timestamp);
        dataValues.put(THEME_ID, themeid);

        long result = db.insert(TABLE_DATA, null, dataValues);
        db.close();
        return result;
    }

    /**
     * In this form, link comes before themeid. In the shorter forms, themeid follows xy directly,
     * so positional string arguments must be matched with care.
     */
    public long insertThemeData(String name, String desc, String xy, String link, String themeid, String color) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues dataValues = new ContentValues();
        dataValues.put(DATA_NAME, name);
        dataValues.put(DATA_DESC, desc);
        dataValues.put(DATA_LINK, link);
        dataValues.put(DATA_XY, xy);
        dataValues.put(DATA_COLOR, color);
        int timestamp = (int) (System.currentTimeMillis()/1000);
        dataValues.put(DATA_DATE, timestamp);
        dataValues.put(THEME_ID, themeid);

        long result = db.insert(TABLE_DATA, null, dataValues);
        db.close();
        return result;
    }

    /**
     * Deletes every feature of one theme but keeps its Theme row. A null id becomes the text
     * "null" through String.valueOf, so it matches only rows stored under that text.
     */
    public void removeDataByTheme(String themeid) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABLE_DATA, THEME_ID+"=?", new String[]{String.valueOf(themeid)});
        db.close();
    }

    public ThemeData[] retrieveDataByTheme(String themeid) {
        SQLiteDatabase db = this.getReadableDatabase();
        ArrayList<ThemeData> dataList = new ArrayList<>();

        try {
            // Selects name, description, xy, colour and date in the order the ThemeData
            // constructor takes them. The hyperlink column is not read back here.
            Cursor cursor = db.query(TABLE_DATA,
                    new String[]{DATA_NAME, DATA_DESC, DATA_XY, DATA_COLOR, DATA_DATE},
                    THEME_ID+" = ?", new String[]{String.valueOf(themeid)}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    // date is read with getInt, matching the int seconds written by
                    // insertThemeData.
                    ThemeData data = new ThemeData(cursor.getString(0), cursor.getString(1), cursor.getString(2), cursor.getString(3), cursor.getInt(4));
                    dataList.add(data);
                } while (cursor.moveToNext());
            }
            if (cursor != null) cursor.close();
        } catch (SQLException sle) {
            sle.printStackTrace();
        }
        db.close();

        ThemeData[] array = new ThemeData[dataList.size()];
        return dataList.toArray(array);
    }

    /**
     * Returns true as soon as one matching row exists. The cursor is only moved to its first row
     * and is never walked.
     */
    public boolean checkDataExistByTheme(String themeid) {
        SQLiteDatabase db = this.getReadableDatabase();
        boolean exist = false;
        try {
            Cursor cursor = db.query(TABLE_DATA, new String[] {DATA_NAME, DATA_DESC, DATA_XY, DATA_COLOR, DATA_DATE},
                    THEME_ID+" = ?", new String[]{String.valueOf(themeid)}, null, null, null);
            // Any row for the theme is enough to return true, so a single stored feature counts as
            // existing data.
            if (cursor != null && cursor.moveToFirst()) { // exist
                exist = true;
            }
            if (cursor != null) cursor.close();
        } catch (SQLException sle) {
            sle.printStackTrace();
        }
        db.close();
        return exist;
    }

    /**
     * Clears the features of every theme in one delete, since a null where clause matches all
     * rows. Theme definitions stay in place.
     */
    public void removeAllThemeData() {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABLE_DATA, null, null);
        db.close();
    }
}

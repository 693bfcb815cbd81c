/*
 * A settings panel on the map screen: while open, it adds a graphics layer to the map, and on
 * destroy it removes that layer and puts back the tap and callout listeners it found. Checkbox
 * rows write booleans into the shared preference editor, which is committed only in onDestroy.
 * Button rows ask for confirmation before downloading or deleting all theme data. The download
 * runs as a task that reports back through the TaskListener callbacks in order: onPreExecute sizes
 * a progress dialog from the local database, onProgressUpdate advances it, and onPostExecute
 * closes it.
 */
package com.gallelix.onemap.fragments;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.RelativeLayout;

import com.esri.android.map.GraphicsLayer;
import com.esri.android.map.event.OnSingleTapListener;
import com.gallelix.onemap.R;
import com.gallelix.onemap.activities.OneMap;
import com.gallelix.onemap.listeners.TaskListener;
import com.gallelix.onemap.objectmodel.SettingsItem;
import com.gallelix.onemap.objectmodel.Theme;
import com.gallelix.onemap.objectmodel.ThemeData;
import com.gallelix.onemap.sqlite.AmenitiesDBHandler;
import com.gallelix.onemap.tasks.DownloadAllAmenitiesTask;
import com.gallelix.onemap.utilities.AppUtilities;
import com.gallelix.onemap.widgets.IndexableListView;
import com.gallelix.onemap.widgets.MapView;
import com.gallelix.onemap.widgets.adapters.SettingsAdapter;

import za.co.immedia.pinnedheaderlistview.PinnedHeaderListView;

public class Settings extends BaseMenu implements TaskListener {

    private MapView mMapView;
    /**
     * Static field: each onCreate assigns a new layer here, and onDestroy takes off the map
     * whichever layer it holds at that time.
     */
    public static GraphicsLayer themeLayer;
    public static Theme selectedTheme;
    /**
     * Captured in onCreate before the panel is used, so onDestroy can restore the map's earlier
     * behaviour.
     */
    private OnSingleTapListener prevSingleTapListener;
    private View.OnClickListener prevCalloutClickListener;
    private DownloadAllAmenitiesTask amenitiesDownloadTask;
    private ProgressDialog dialog;

    /**
     * Progress counters for the dialog, reset on each download start in onPreExecute.
     */
    private int totalThemes;
    private int currentThemes;

    public static AmenitiesDBHandler amenDB;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mMapView = (MapView) getActivity().findViewById(R.id.mMapView);
        themeLayer = new GraphicsLayer();
        mMapView.addLayer(themeLayer);

        // Read before anything else changes them; onDestroy sets these same references back.
        prevCalloutClickListener = mMapView.getCalloutClickListener();
        prevSingleTapListener = mMapView.getOnSingleTapListener();

    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = super.onCreateView(inflater, container, savedInstanceState);
        // Get the height to position view below the menu ImageView
        View tabTop = v.findViewById(R.id.tab_top);
        // Top padding is the tab height less the margin, so with a 120px tab and a 16px margin the
        // content starts 104px down.
        int tabHeight = tabTop.getMeasuredHeight();
        int padding = (int) getResources().getDimension(R.dimen.menu_item_margin);
        RelativeLayout rl = (RelativeLayout) v.findViewById(R.id.menu_content);
        rl.setPadding(padding, tabHeight - padding, padding, 0);

        inflater.inflate(R.layout.settings, rl);

        // This is a static handle, replaced each time the view is built (closing the previous
        // one) and closed in onDestroy.
        if (amenDB != null) {
            amenDB.close();
        }
        amenDB = new AmenitiesDBHandler(AppUtilities.getContext());

        IndexableListView settingsList = (IndexableListView) rl.findViewById(R.id.settings_list);
        SettingsAdapter adapter = new SettingsAdapter();

        settingsList.setAdapter(adapter);
        settingsList.setOnItemClickListener(new PinnedHeaderListView.OnItemClickListener() {

            @Override
            public void onItemClick(final AdapterView<?> adapterView, View view, int section, int position, long id) {

                SettingsItem sItem = (SettingsItem) view.getTag();

                // Flips the row's checkbox from its current state and stores the new value under
                // the row's setting key; nothing is persisted until the editor is committed.
                if (sItem.getSettingType() == "cb") {
                    final CheckBox cb = (CheckBox) view.findViewById(R.id.cb_setting);
                    boolean isChecked = true;
                    if (cb.isChecked())
                        isChecked = false;

                    cb.setChecked(isChecked);
                    OneMap.pomEditor.putBoolean(sItem.getSettingParam(), isChecked);

                } else if (sItem.getSettingType() == "btn") {

                    // Both buttons act only on the positive choice of the confirmation dialog;
                    // cancelling does nothing.
                    if (sItem.getSettingParam() == "amenBtn_dlAll") {
                        DialogInterface.OnClickListener dialogClicklistener = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (which == DialogInterface.BUTTON_POSITIVE) {
                                    downloadAllAmenitiesData();
                                }
                            }
                        };

                        AppUtilities.showDialog("Do you want to download and save all Themes data into this phone? This will take awhile. (Estimated Size: 1MB)", "Yes", "Cancel", dialogClicklistener, true);

                    } else if (sItem.getSettingParam() == "amenBtn_delAll") {
                        DialogInterface.OnClickListener dialogClicklistener = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (which == DialogInterface.BUTTON_POSITIVE) {
                                    // Uses the static handle as it stands when the user confirms,
                                    // not as it was when the row was tapped.
                                    amenDB.removeAllThemeData();

                                    AppUtilities.showToast("Amenities data deleted");

                                }
                            }
                        };

                        AppUtilities.showDialog("Are you sure you want to delete all Themes data?", "Yes", "Cancel", dialogClicklistener, true);
                    }

                }

            }

            @Override
            public void onSectionClick(AdapterView<?> adapterView, View view, int section, long id) {

            }
        });

        return v;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        //Save any current settings being made
        OneMap.pomEditor.commit();

        // Restores the listeners captured in onCreate, hides any open callout and drops the theme
        // layer, leaving the map as it was.
        mMapView.setCalloutClickListener(prevCalloutClickListener);
        mMapView.setOnSingleTapListener(prevSingleTapListener);
        mMapView.getCallout().animatedHide();
        mMapView.removeLayer(themeLayer);

        amenDB.close();
    }

    @Override
    public void onPreExecute(Class<?> cname) {
        // The denominator is the number of themes already in the local database, so with 12 stored
        // themes the dialog opens on "Loading... 0/12".
        Theme[] tl = amenDB.retrieveAllThemes();
        currentThemes = 0;
        totalThemes = tl.length;
        dialog = ProgressDialog.show(AppUtilities.getContext(), "", "Loading... 0/" + totalThemes, true);
    }

    @Override
    public void onProgressUpdate(Class<?> cname, Object... values) {
        for (Object value : values) {
            // Only ThemeData values advance the count; other values passed in are ignored. After
            // three such values the message reads "3/12".
            if (value instanceof ThemeData) {
                dialog.setMessage("Loading... " + (++currentThemes) + "/" + totalThemes);

            }
        }
    }

    @Override
    public void onPostExecute(Class<?> cname, Object result) {
        // Called once the task finishes; closes the dialog opened in onPreExecute.
        dialog.cancel();
        AppUtilities.showToast("Amenities data downloaded");
    }

    private void downloadAllAmenitiesData() {
        // Cancels any earlier download, allowing interruption, so that only the newest task drives
        // the dialog and its counters.
        if (amenitiesDownloadTask != null) {
            amenitiesDownloadTask.cancel(true);
            amenitiesDownloadTask = null;
        }
        amenitiesDownloadTask = new DownloadAllAmenitiesTask(this);
        amenitiesDownloadTask.execute();
    }

}

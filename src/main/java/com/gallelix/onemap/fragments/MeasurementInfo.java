package com.gallelix.onemap.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.esri.android.map.GraphicsLayer;
import com.esri.android.map.event.OnLongPressListener;
import com.esri.android.map.event.OnSingleTapListener;
import com.esri.core.geometry.GeometryEngine;
import com.esri.core.geometry.Point;
import com.esri.core.geometry.Polyline;
import com.esri.core.map.Graphic;
import com.esri.core.symbol.SimpleLineSymbol;
import com.esri.core.symbol.SimpleMarkerSymbol;
import com.gallelix.onemap.R;
import com.gallelix.onemap.utilities.AppUtilities;
import com.gallelix.onemap.widgets.MapView;
import com.gallelix.onemap.widgets.SlidingMenu;

/**
 * Concept of Measure
 * <p/>
 * When a user clicks on any point on the map, it will add a point.
 * A user may continue to click on points to form a polyline.
 * The total distance of the polyline will be displayed.
 * <p/>
 * Users may also click on any point to select an existing point.
 * Once selected, the user may continue:
 * Clicking on an existing point will mark the current point as unselected and the new point as selected.
 * Clicking on a blank location (places that doesn't have any point nearby) will mark the current point as unselected, and add a new selected point.
 * Long pressing will move the selected point to the pressed location.
 */

public class MeasurementInfo extends Fragment implements View.OnClickListener, OnSingleTapListener, OnLongPressListener {
    private static final long serialVersionUID = 708162422691370949L;

    /**
     * The measured path. It stays null until the first tap on an empty spot, and its vertices
     * match the point graphics on measureLayer by coordinates.
     */
    private Polyline mLine;

    private GraphicsLayer lineLayer;
    private GraphicsLayer measureLayer;

    private SimpleMarkerSymbol largeCircle;
    private SimpleMarkerSymbol selectedCircle;

    private MapView mMapView;
    private OnSingleTapListener prevSingleTapListener;
    private OnLongPressListener prevLongPressListener;

    /**
     * Graphic id on measureLayer of the selected point, or -1 when nothing has been selected yet.
     */
    private int selectedPointId = -1;

    public MeasurementInfo() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ((SlidingMenu) getActivity().findViewById(R.id.mScrollView)).toggleMenu(false);

        mMapView = (MapView) getActivity().findViewById(R.id.mMapView);

        SimpleLineSymbol outline = new SimpleLineSymbol(Color.BLACK, 2f);

        // CREATE THE POLYLINE SYMBOL
        lineLayer = new GraphicsLayer();
        mMapView.addLayer(lineLayer);
        // This is the only graphic on lineLayer. Taps and long presses find it through
        // getGraphicIDs()[0] and replace its geometry with the current polyline.
        lineLayer.addGraphic(new Graphic(mLine, outline));

        // CREATE THE POINTS SYMBOL
        measureLayer = new GraphicsLayer();
        mMapView.addLayer(measureLayer);
        largeCircle = new SimpleMarkerSymbol(Color.WHITE, 15, SimpleMarkerSymbol.STYLE.CIRCLE);
        largeCircle.setOutline(outline);

        selectedCircle = new SimpleMarkerSymbol(Color.RED, 15, SimpleMarkerSymbol.STYLE.CIRCLE);
        selectedCircle.setOutline(outline);

        // Keep the map's existing handlers so onDestroyView can give them back once measuring
        // ends.
        prevSingleTapListener = mMapView.getOnSingleTapListener();
        mMapView.setOnSingleTapListener(this);
        prevLongPressListener = mMapView.getOnLongPressListener();
        mMapView.setOnLongPressListener(this);

        return inflater.inflate(R.layout.measurement_info, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.btn_close).setOnClickListener(this);

        View mScreenToggle = getActivity().findViewById(R.id.mScreenToggle);
        View mCompass = getActivity().findViewById(R.id.mCompass);
        ViewGroup wrapper = (ViewGroup) view.findViewById(R.id.wrapper);

        // Pad each row on the right by the combined width of the screen toggle and compass, except
        // the distance row.
        int width = mScreenToggle.getWidth() + mCompass.getWidth();
        for (int i = 0; i < wrapper.getChildCount(); i++) {
            View v = wrapper.getChildAt(i);
            if (v.getId() != android.R.id.content)
                v.setPadding(v.getPaddingLeft(), v.getPaddingTop(), width, v.getPaddingBottom());
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mMapView.setOnSingleTapListener(prevSingleTapListener);
        mMapView.setOnLongPressListener(prevLongPressListener);
        mMapView.removeLayer(measureLayer);
        mMapView.removeLayer(lineLayer);
        mMapView.getCallout().animatedHide();
    }

    private void refreshDistance() {
        double distance = 0;
        Point p1, p2;
        // Sum the segment lengths in the map's units. With fewer than two vertices the loop does
        // not run and the distance stays 0.
        for (int i = 0; i < mLine.getPointCount() - 1; i++) {
            p1 = mLine.getPoint(i);
            p2 = mLine.getPoint(i + 1);
            distance += GeometryEngine.distance(p1, p2, mMapView.getSpatialReference());
        }

        View v = getView().findViewById(android.R.id.content);
        TextView text = (TextView) v.findViewById(android.R.id.text1);
        // A zero total, from one point or all points at the same spot, hides the distance row
        // instead of showing a zero.
        if (distance > 0) {
            v.setVisibility(View.VISIBLE);
            text.setText(AppUtilities.convertDistance(distance, mMapView.getSpatialReference().getUnit()));
        } else {
            v.setVisibility(View.INVISIBLE);
            text.setText("");
        }
    }

    @Override
    public void onClick(View v) {
        v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
        switch (v.getId()) {
            case R.id.btn_close: {
                String tag = getClass().getName();
                // Looked up before the pop, which detaches this fragment from its activity.
                SlidingMenu slidingMenu = (SlidingMenu) getActivity().findViewById(R.id.mScrollView);
                // Pops back-stack entries up to and including the one tagged with this class name.
                getFragmentManager().popBackStackImmediate(tag, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                slidingMenu.toggleMenu(true);
                break;
            }
        }
    }

    @Override
    public void onSingleTap(float x, float y) {
        //Check if the pointer is over an existing point
        //If yes, select the point and take no further actions
        int[] graphicIDs = measureLayer.getGraphicIDs(x, y, 25);
        // Any hit within a tolerance of 25 counts as tapping an existing point, so no new point is
        // added.
        if (graphicIDs == null || graphicIDs.length == 0) { // If no existing point is found
            //Convert to map point
            Point pt = mMapView.toMapPoint(x, y);
            if (mLine == null) {
                mLine = new Polyline();
                mLine.startPath(pt);
            } else if (mLine.getPointCount() > 1) {
                // If more than 1 points:
                //   If the current point is the last point on the polyline, add the new point to the end
                //   If the current point is not the last point on the polyline, insert the new point after current point
                Point p1 = (Point) measureLayer.getGraphic(selectedPointId).getGeometry();
                Point p2 = mLine.getPoint(mLine.getPointCount() - 1);
                if (!p1.equals(p2)) {
                    for (int i = 0; i < mLine.getPointCount(); i++) {
                        if (p1.equals(mLine.getPoint(i))) {
                            // Insert into path 0 right after the selected vertex, so the new point
                            // splits that segment.
                            mLine.insertPoint(0, i + 1, pt);
                            break;
                        }
                    }
                } else {
                    mLine.lineTo(pt);
                }
            } else {
                // Only one vertex so far, so the new point simply extends the line.
                mLine.lineTo(pt);
            }

            int id = lineLayer.getGraphicIDs()[0];
            lineLayer.updateGraphic(id, mLine);

            // Unselect the old selected point and add a new graphic (set as selected) at that location
            measureLayer.updateGraphic(selectedPointId, largeCircle);
            // The new point becomes the selection, so the next empty tap continues from it.
            selectedPointId = measureLayer.addGraphic(new Graphic(pt, selectedCircle));
        } else {
            // Unselect the old selected point and select the tapped one
            measureLayer.updateGraphic(selectedPointId, largeCircle);
            // If several points overlap the tap, the first id returned is selected.
            selectedPointId = graphicIDs[0];
            measureLayer.updateGraphic(selectedPointId, selectedCircle);
        }

        refreshDistance();
    }

    @Override
    public boolean onLongPress(float x, float y) {
        // Only a selected point can be moved.
        if (selectedPointId >= 0) {
            Point selectedPoint = (Point) measureLayer.getGraphic(selectedPointId).getGeometry();

            for (int i = 0; i < mLine.getPointCount(); i++) {
                if (selectedPoint.equals(mLine.getPoint(i))) {
                    Point newPoint = mMapView.toMapPoint(x, y);

                    // The vertex, the line graphic and the point graphic are all updated together
                    // so later coordinate matching still finds this point.
                    mLine.setPoint(i, newPoint);
                    int id = lineLayer.getGraphicIDs()[0];
                    lineLayer.updateGraphic(id, mLine);
                    measureLayer.updateGraphic(selectedPointId, newPoint);

                    refreshDistance();
                    return true;
                }
            }
        }
        // The long press is consumed even when nothing moved.
        return true;
    }
}

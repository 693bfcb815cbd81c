/*
 * A map legend fragment that shows population ranges and can fold away to a small arrow. Its range
 * strings arrive in the "rangeArr" argument list and are formatted with US thousands separators
 * into four labels. Tapping the arrow alternates between a collapsed and an expanded layout, with
 * upDownCount recording which one is showing. Each switch also moves two round buttons that belong
 * to the host activity, placing them under the compass view. The TaskListener callbacks do
 * nothing.
 */
package com.gallelix.onemap.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.gallelix.onemap.R;
import com.gallelix.onemap.listeners.TaskListener;
import com.gallelix.onemap.utilities.AppUtilities;
import com.gallelix.onemap.widgets.CircleButton;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

public class PopulationQueryLegend extends Fragment implements TaskListener {

    // UI References
    LinearLayout mainContainer, yearChangeContainer, first2R;
    TextView tvRange1, tvRange2, tvRange3, tvRange4, tvRange5, title, tvRangeTypeW1, tvRangeTypeW2;
    CircleButton query_popQuery;
    CircleButton displayDetails_popQuery;
    SeekBar sb_yearChange;
    ImageView arrow_up;

    // Data References
    ArrayList<String> rangeList = new ArrayList<>();
    String yearType;
    /**
     * Holds 0 while the legend is expanded and 1 while it is collapsed. Each click adds or
     * subtracts one, so the value only ever alternates between these two.
     */
    int upDownCount = 0;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // With a null parent, the layout_ attributes on the XML root are not applied at inflation,
        // so the container decides the root's sizing.
        return inflater.inflate(R.layout.population_query_legend, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        first2R = (LinearLayout) view.findViewById(R.id.first2R);
        mainContainer = (LinearLayout) view.findViewById(R.id.mainContainer);

        // These two buttons are looked up in the activity, not in this fragment's view, so they
        // must already be in the activity layout when onViewCreated runs.
        query_popQuery = (CircleButton) getActivity().findViewById(R.id.query_popQuery);
        displayDetails_popQuery = (CircleButton) getActivity().findViewById(R.id.displayDetails_popQuery);
        tvRange1 = (TextView) view.findViewById(R.id.tvRange1);
        tvRange2 = (TextView) view.findViewById(R.id.tvRange2);
        tvRange3 = (TextView) view.findViewById(R.id.tvRange3);
        tvRange4 = (TextView) view.findViewById(R.id.tvRange4);
        tvRange5 = (TextView) view.findViewById(R.id.tvRange5);
        title = (TextView) view.findViewById(R.id.title);
        arrow_up = (ImageView)view.findViewById(R.id.arrow_up);

        // Toggles the legend between collapsed and expanded, moving the map buttons accordingly
        arrow_up.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                // Collapsing hides the first rows, the note and the title, shrinks mainContainer
                // to its content pinned right, and swaps in the down-arrow icon. It then moves the
                // two buttons up to 0dp and 70dp below the compass.
                if(upDownCount==0){
                    first2R.setVisibility(View.GONE);
                    tvRange5.setVisibility(View.GONE);
                    title.setVisibility(View.GONE);

                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                            FrameLayout.LayoutParams.WRAP_CONTENT,
                            FrameLayout.LayoutParams.WRAP_CONTENT);
                    params.gravity = Gravity.RIGHT;
                    mainContainer.setLayoutParams(params);

                    LinearLayout.LayoutParams paramsIcon = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT);
                    // These margins are raw pixels, not dp, so the arrow's spacing shrinks on
                    // denser screens.
                    paramsIcon.topMargin = 4;
                    paramsIcon.rightMargin = 4;
                    paramsIcon.leftMargin = 4;
                    paramsIcon.bottomMargin = 4;
                    arrow_up.setImageResource(com.gallelix.onemap.R.drawable.arrow_down);
                    arrow_up.setLayoutParams(paramsIcon);

                    // Button size comes from dipToPixels, which uses logical density, but margins
                    // come from dpToPx, which uses physical xdpi. The two can give different pixel
                    // counts for the same dp value on one device.
                    RelativeLayout.LayoutParams paramsQuery = new RelativeLayout.LayoutParams(dipToPixels(50), dipToPixels(50));
                    paramsQuery.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    paramsQuery.addRule(RelativeLayout.BELOW, R.id.mCompass);
                    paramsQuery.topMargin = dpToPx(0);
                    paramsQuery.rightMargin = dpToPx(10);
                    query_popQuery.setLayoutParams(paramsQuery);

                    RelativeLayout.LayoutParams paramsDisplayDetails = new RelativeLayout.LayoutParams(dipToPixels(50), dipToPixels(50));
                    paramsDisplayDetails.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    paramsDisplayDetails.addRule(RelativeLayout.BELOW, R.id.mCompass);
                    paramsDisplayDetails.topMargin = dpToPx(70);
                    paramsDisplayDetails.rightMargin = dpToPx(10);
                    displayDetails_popQuery.setLayoutParams(paramsDisplayDetails);

                    upDownCount++;
                }else{
                    first2R.setVisibility(View.VISIBLE);
                    tvRange5.setVisibility(View.VISIBLE);
                    title.setVisibility(View.VISIBLE);

                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                            FrameLayout.LayoutParams.MATCH_PARENT,
                            FrameLayout.LayoutParams.WRAP_CONTENT);
                    params.gravity = Gravity.CENTER_VERTICAL;
                    params.leftMargin = 0;
                    params.rightMargin = 0;
                    mainContainer.setLayoutParams(params);


                    LinearLayout.LayoutParams paramsIcon = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT);
                    arrow_up.setImageResource(com.gallelix.onemap.R.drawable.arrow_up);
                    // The negative top margin of 60 raw pixels pulls the arrow up so it overlaps
                    // the legend rows above it.
                    paramsIcon.topMargin = -60;
                    paramsIcon.rightMargin = 3;
                    paramsIcon.leftMargin = 0;
                    paramsIcon.bottomMargin = 0;
                    paramsIcon.gravity = Gravity.RIGHT;
                    arrow_up.setLayoutParams(paramsIcon);



                    RelativeLayout.LayoutParams paramsQuery = new RelativeLayout.LayoutParams(dipToPixels(50), dipToPixels(50));
                    paramsQuery.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    paramsQuery.addRule(RelativeLayout.BELOW, R.id.mCompass);
                    // When expanded, the buttons sit lower, at 70dp and 135dp below the compass,
                    // which leaves room for the full legend.
                    paramsQuery.topMargin = dpToPx(70);
                    paramsQuery.rightMargin = dpToPx(10);
                    query_popQuery.setLayoutParams(paramsQuery);

                    RelativeLayout.LayoutParams paramsDisplayDetails = new RelativeLayout.LayoutParams(dipToPixels(50), dipToPixels(50));
                    paramsDisplayDetails.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    paramsDisplayDetails.addRule(RelativeLayout.BELOW, R.id.mCompass);
                    paramsDisplayDetails.topMargin = dpToPx(135);
                    paramsDisplayDetails.rightMargin = dpToPx(10);
                    displayDetails_popQuery.setLayoutParams(paramsDisplayDetails);

                    upDownCount=upDownCount-1;
                }
            }
        });

        // If there are arguments to get, e.g. Range Values
        if (getArguments() != null) {
            // The list needs at least four "low-high" strings whose parts parse as int. For
            // example, "0-1000" becomes "<= 1,000" and "1001-5000" becomes "1,001-5,000". Only the
            // upper bound of the first entry is used.
            rangeList = getArguments().getStringArrayList("rangeArr");

            Log.i("RangeArr", "RangeList in Legend: " + rangeList);

            String[] tempArr = rangeList.get(0).split("-");
            tvRange1.setText("<= " + setCommaToInt(tempArr[1]));
            tempArr = rangeList.get(1).split("-");
            tvRange2.setText(setCommaToInt(tempArr[0]) + "-" + setCommaToInt(tempArr[1]));
            tempArr = rangeList.get(2).split("-");
            tvRange3.setText(setCommaToInt(tempArr[0]) + "-" + setCommaToInt(tempArr[1]));
            // The last label uses the fourth entry's lower bound minus one, and its upper bound is
            // ignored. For example, "20001-90000" becomes "> 20,000".
            String tempNo = String.valueOf(Integer.parseInt(rangeList.get(3).split("-")[0]) -1);
            tvRange4.setText("> " + setCommaToInt(tempNo));
            tvRange5.setText("Planning Areas with small population size have been excluded from analysis.");
        }
    }

    public String setCommaToInt(String num) {
        // Locale.US fixes the comma as the grouping separator whatever the device locale is, so
        // 1234567 becomes "1,234,567". Integer.parseInt throws NumberFormatException on text such
        // as "12.5" or an empty string.
        String formattedNumber = NumberFormat.getNumberInstance(Locale.US).format(Integer.parseInt(num));
        return formattedNumber;
    }

    public int pxToDp(int px) {
        DisplayMetrics displayMetrics = AppUtilities.getContext().getResources().getDisplayMetrics();
        // Divides by xdpi/160, the screen's physical horizontal density, rather than the density
        // bucket. For example, with xdpi 320 the factor is 2, so 100 px gives 50.
        int dp = Math.round(px / (displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT));
        return dp;
    }

    public int dpToPx(int dp) {
        DisplayMetrics displayMetrics = AppUtilities.getContext().getResources().getDisplayMetrics();
        // This is the inverse of pxToDp with the same xdpi factor. For example, 10 dp with xdpi
        // 480 gives 10 × 3 = 30 px.
        int px = Math.round(dp * (displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT));
        return px;
    }
    public static int dipToPixels(float dipValue) {
        DisplayMetrics metrics = AppUtilities.getContext().getResources().getDisplayMetrics();
        // applyDimension multiplies by metrics.density and truncates the result. For example, 50
        // dip at density 3.0 gives 150 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dipValue, metrics);
    }

    /**
     * All three TaskListener callbacks are empty, so task events delivered to this fragment change
     * nothing.
     */
    @Override
    public void onPreExecute(Class<?> cname) {

    }

    @Override
    public void onProgressUpdate(Class<?> cname, Object... values) {

    }

    @Override
    public void onPostExecute(Class<?> cname, Object result) {

    }
}

// Stand-in for org.achartengine.ChartFactory (not served): builds the chart views the app asks for.
package org.achartengine;

import android.content.Context;

import org.achartengine.chart.BarChart;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

public class ChartFactory {

	/** A view drawing one bar per series at each x; only the DEFAULT (grouped) type exists. */
	public static GraphicalView getBarChartView(Context context, XYMultipleSeriesDataset dataset,
			XYMultipleSeriesRenderer renderer, BarChart.Type type) {
		return new GraphicalView(context, dataset, renderer);
	}
}

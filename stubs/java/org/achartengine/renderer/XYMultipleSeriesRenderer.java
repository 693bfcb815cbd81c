// Stand-in for org.achartengine.renderer.XYMultipleSeriesRenderer (not served): the chart's settings.
package org.achartengine.renderer;

import android.graphics.Color;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.List;

/**
 * Setters store what the plain drawing in GraphicalView reads; the text, grid and interaction
 * settings are accepted and ignored, since the drawn chart has only bars and axes and never moves.
 */
public class XYMultipleSeriesRenderer {

	private final List<XYSeriesRenderer> renderers = new ArrayList<XYSeriesRenderer>();
	private int[] margins = { 20, 30, 10, 20 };
	private double xMin, xMax, yMin, yMax, barSpacing;
	private int axesColor = Color.LTGRAY;

	public void addSeriesRenderer(XYSeriesRenderer renderer) { renderers.add(renderer); }
	public List<XYSeriesRenderer> getSeriesRenderers() { return renderers; }

	/** Margins around the plot area: top, left, bottom, right. */
	public void setMargins(int[] margins) { this.margins = margins; }
	public int[] getMargins() { return margins; }

	public void setXAxisMin(double min) { xMin = min; }
	public double getXAxisMin() { return xMin; }
	public void setXAxisMax(double max) { xMax = max; }
	public double getXAxisMax() { return xMax; }
	public void setYAxisMin(double min) { yMin = min; }
	public double getYAxisMin() { return yMin; }
	public void setYAxisMax(double max) { yMax = max; }
	public double getYAxisMax() { return yMax; }
	/** Gap between bar groups, as a share of one x unit. */
	public void setBarSpacing(double spacing) { barSpacing = spacing; }
	public double getBarSpacing() { return barSpacing; }

	public void setAxesColor(int color) { axesColor = color; }
	public int getAxesColor() { return axesColor; }

	// Accepted and ignored: no labels, titles, legend, values or grid are drawn, the margins stay
	// clear, and the chart is static.
	public void addXTextLabel(double x, String text) { }
	public void setChartTitle(String title) { }
	public void setXTitle(String title) { }
	public void setYTitle(String title) { }
	public void setChartValuesTextSize(float size) { }
	public void setChartTitleTextSize(float size) { }
	public void setLegendTextSize(float size) { }
	public void setAxisTitleTextSize(float size) { }
	public void setLabelsTextSize(float size) { }
	public void setXLabelsPadding(float padding) { }
	public void setYLabelsPadding(float padding) { }
	public void setShowGrid(boolean show) { }
	public void setGridColor(int color) { }
	public void setLabelsColor(int color) { }
	public void setXLabelsColor(int color) { }
	public void setYLabelsColor(int scale, int color) { }
	public void setXLabels(int count) { }
	public void setYLabelsAlign(Paint.Align align) { }
	public void setDisplayChartValues(boolean display) { }
	public void setMarginsColor(int color) { }
	public void setZoomButtonsVisible(boolean visible) { }
	public void setPanEnabled(boolean x, boolean y) { }
	public void setZoomEnabled(boolean x, boolean y) { }
}

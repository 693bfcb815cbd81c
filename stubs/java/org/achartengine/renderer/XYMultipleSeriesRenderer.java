// Stand-in for org.achartengine.renderer.XYMultipleSeriesRenderer (not served): the chart's settings.
package org.achartengine.renderer;

import android.graphics.Color;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Setters store what the plain drawing in GraphicalView reads; the interaction settings (zoom, pan)
 * are accepted and ignored, since the drawn chart never moves.
 */
public class XYMultipleSeriesRenderer {

	private final List<XYSeriesRenderer> renderers = new ArrayList<XYSeriesRenderer>();
	private final Map<Double, String> xTextLabels = new TreeMap<Double, String>();
	private String chartTitle = "", xTitle = "", yTitle = "";
	private float chartValuesTextSize = 10, chartTitleTextSize = 15, legendTextSize = 12;
	private float axisTitleTextSize = 12, labelsTextSize = 10, xLabelsPadding, yLabelsPadding;
	private boolean showGrid;
	private int[] margins = { 20, 30, 10, 20 };
	private double xMin, xMax, yMin, yMax, barSpacing;
	private int axesColor = Color.LTGRAY, gridColor = Color.DKGRAY, labelsColor = Color.LTGRAY;
	private int xLabelsColor = Color.LTGRAY, yLabelsColor = Color.LTGRAY;

	public void addSeriesRenderer(XYSeriesRenderer renderer) { renderers.add(renderer); }
	public List<XYSeriesRenderer> getSeriesRenderers() { return renderers; }
	/** A text label drawn under the x axis at x. */
	public void addXTextLabel(double x, String text) { xTextLabels.put(x, text); }
	public Map<Double, String> getXTextLabels() { return xTextLabels; }

	public void setChartTitle(String title) { chartTitle = title; }
	public String getChartTitle() { return chartTitle; }
	public void setXTitle(String title) { xTitle = title; }
	public String getXTitle() { return xTitle; }
	public void setYTitle(String title) { yTitle = title; }
	public String getYTitle() { return yTitle; }

	public void setChartValuesTextSize(float size) { chartValuesTextSize = size; }
	public float getChartValuesTextSize() { return chartValuesTextSize; }
	public void setChartTitleTextSize(float size) { chartTitleTextSize = size; }
	public float getChartTitleTextSize() { return chartTitleTextSize; }
	public void setLegendTextSize(float size) { legendTextSize = size; }
	public float getLegendTextSize() { return legendTextSize; }
	public void setAxisTitleTextSize(float size) { axisTitleTextSize = size; }
	public float getAxisTitleTextSize() { return axisTitleTextSize; }
	public void setLabelsTextSize(float size) { labelsTextSize = size; }
	public float getLabelsTextSize() { return labelsTextSize; }
	public void setXLabelsPadding(float padding) { xLabelsPadding = padding; }
	public float getXLabelsPadding() { return xLabelsPadding; }
	public void setYLabelsPadding(float padding) { yLabelsPadding = padding; }
	public float getYLabelsPadding() { return yLabelsPadding; }

	public void setShowGrid(boolean show) { showGrid = show; }
	public boolean isShowGrid() { return showGrid; }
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
	public void setGridColor(int color) { gridColor = color; }
	public int getGridColor() { return gridColor; }
	/** Colour of the titles and legend text. */
	public void setLabelsColor(int color) { labelsColor = color; }
	public int getLabelsColor() { return labelsColor; }
	public void setXLabelsColor(int color) { xLabelsColor = color; }
	public int getXLabelsColor() { return xLabelsColor; }
	public void setYLabelsColor(int scale, int color) { yLabelsColor = color; }
	public int getYLabelsColor() { return yLabelsColor; }

	// Accepted and ignored: only the text labels are drawn on x, y labels are right-aligned, the
	// series' own flags decide the values shown, the margins stay clear, and the chart is static.
	public void setXLabels(int count) { }
	public void setYLabelsAlign(Paint.Align align) { }
	public void setDisplayChartValues(boolean display) { }
	public void setMarginsColor(int color) { }
	public void setZoomButtonsVisible(boolean visible) { }
	public void setPanEnabled(boolean x, boolean y) { }
	public void setZoomEnabled(boolean x, boolean y) { }
}

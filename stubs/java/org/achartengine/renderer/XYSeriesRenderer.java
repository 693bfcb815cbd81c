// Stand-in for org.achartengine.renderer.XYSeriesRenderer (not served): how one series is drawn.
package org.achartengine.renderer;

import android.graphics.Color;

public class XYSeriesRenderer {

	private int color = Color.BLUE;
	private boolean displayChartValues;

	public void setColor(int color) {
		this.color = color;
	}

	public int getColor() {
		return color;
	}

	/** Whether each bar's value is written above it. */
	public void setDisplayChartValues(boolean display) {
		displayChartValues = display;
	}

	public boolean isDisplayChartValues() {
		return displayChartValues;
	}

	// Point and line styling: a bar is drawn filled whatever these say.
	public void setFillPoints(boolean fill) {
	}

	public void setChartValuesSpacing(float spacing) {
	}

	public void setLineWidth(float width) {
	}
}

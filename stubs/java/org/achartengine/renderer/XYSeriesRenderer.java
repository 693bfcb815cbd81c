// Stand-in for org.achartengine.renderer.XYSeriesRenderer (not served): how one series is drawn.
package org.achartengine.renderer;

import android.graphics.Color;

public class XYSeriesRenderer {

	private int color = Color.BLUE;

	public void setColor(int color) {
		this.color = color;
	}

	public int getColor() {
		return color;
	}

	// Point, line and value styling: a bar is drawn filled and unlabelled whatever these say.
	public void setFillPoints(boolean fill) {
	}

	public void setDisplayChartValues(boolean display) {
	}

	public void setChartValuesSpacing(float spacing) {
	}

	public void setLineWidth(float width) {
	}
}

// Stand-in for org.achartengine.model.XYSeries (not served): a list of (x, y) values.
package org.achartengine.model;

import java.util.ArrayList;
import java.util.List;

public class XYSeries {

	private final List<double[]> points = new ArrayList<double[]>();

	/** The title is for a legend, which is not drawn. */
	public XYSeries(String title) {
	}

	public void add(double x, double y) {
		points.add(new double[] { x, y });
	}

	public int getItemCount() {
		return points.size();
	}

	public double getX(int index) {
		return points.get(index)[0];
	}

	public double getY(int index) {
		return points.get(index)[1];
	}
}

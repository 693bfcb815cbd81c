// Stand-in for org.achartengine.chart.BarChart (not served): only its Type is used.
package org.achartengine.chart;

public class BarChart {

	/** DEFAULT puts the series' bars side by side at each x. */
	public enum Type {
		DEFAULT
	}
}

// Stand-in for com.esri.core.geometry.Point of the ArcGIS Runtime SDK for Android 10.x.
package com.esri.core.geometry;

/** A point; the no-argument point is empty. */
public class Point extends Geometry {
	private static final long serialVersionUID = 1L;
	private double x = Double.NaN, y = Double.NaN;

	public Point() {
	}

	public Point(double x, double y) {
		this.x = x;
		this.y = y;
	}

	public double getX() {
		return x;
	}

	public double getY() {
		return y;
	}

	@Override
	public Type getType() {
		return Type.POINT;
	}

	@Override
	public Geometry copy() {
		return new Point(x, y);
	}

	@Override
	public boolean isEmpty() {
		return Double.isNaN(x) || Double.isNaN(y);
	}

	@Override
	public void queryEnvelope(Envelope env) {
		env.setCoords(x, y, x, y);
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof Point && Double.compare(x, ((Point) o).x) == 0 && Double.compare(y, ((Point) o).y) == 0;
	}

	@Override
	public int hashCode() {
		return Double.valueOf(x).hashCode() * 31 + Double.valueOf(y).hashCode();
	}

	/**
	 * "Point [m_attributes=[x, y]]" with each coordinate rounded to 0.1, so that for map points
	 * with five-digit coordinates characters 21..37 hold exactly "x, y" (e.g. "29843.6, 31234.8").
	 */
	@Override
	public String toString() {
		return "Point [m_attributes=[" + Math.round(x * 10) / 10.0 + ", " + Math.round(y * 10) / 10.0 + "]]";
	}
}

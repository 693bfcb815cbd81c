// Stand-in for com.esri.core.geometry.Envelope of the ArcGIS Runtime SDK for Android 10.x.
package com.esri.core.geometry;

/** An axis-aligned rectangle; the no-argument envelope is empty. */
public class Envelope extends Geometry {
	private static final long serialVersionUID = 1L;
	private double xmin = Double.NaN, ymin = Double.NaN, xmax = Double.NaN, ymax = Double.NaN;

	public Envelope() {
	}

	/** Any two opposite corners. */
	public Envelope(double x1, double y1, double x2, double y2) {
		setCoords(x1, y1, x2, y2);
	}

	public Envelope(Point center, double width, double height) {
		setCoords(center.getX() - width / 2, center.getY() - height / 2, center.getX() + width / 2, center.getY() + height / 2);
	}

	/**
	 * This is package-private in the stub, while the SDK's Envelope exposes setCoords publicly, so
	 * code outside this package cannot call it here.
	 */
	void setCoords(double x1, double y1, double x2, double y2) {
		xmin = Math.min(x1, x2);
		ymin = Math.min(y1, y2);
		xmax = Math.max(x1, x2);
		ymax = Math.max(y1, y2);
	}

	void setEmpty() {
		xmin = ymin = xmax = ymax = Double.NaN;
	}

	void merge(double x, double y) {
		merge(new Envelope(x, y, x, y));
	}

	public double getXMin() {
		return xmin;
	}

	public double getYMin() {
		return ymin;
	}

	public double getXMax() {
		return xmax;
	}

	public double getYMax() {
		return ymax;
	}

	public double getWidth() {
		return isEmpty() ? 0 : xmax - xmin;
	}

	public double getHeight() {
		return isEmpty() ? 0 : ymax - ymin;
	}

	public Point getCenter() {
		return new Point((xmin + xmax) / 2, (ymin + ymax) / 2);
	}

	/** Grows this envelope to cover other too. */
	public void merge(Envelope other) {
		if (other.isEmpty())
			return;
		if (isEmpty())
			setCoords(other.xmin, other.ymin, other.xmax, other.ymax);
		else
			setCoords(Math.min(xmin, other.xmin), Math.min(ymin, other.ymin), Math.max(xmax, other.xmax), Math.max(ymax, other.ymax));
	}

	@Override
	public Type getType() {
		return Type.ENVELOPE;
	}

	@Override
	public Geometry copy() {
		Envelope e = new Envelope();
		e.merge(this);
		return e;
	}

	@Override
	public boolean isEmpty() {
		return Double.isNaN(xmin);
	}

	@Override
	public void queryEnvelope(Envelope env) {
		env.setEmpty();
		env.merge(this);
	}

	@Override
	public double calculateArea2D() {
		return getWidth() * getHeight();
	}
}

// Stand-in for com.esri.core.geometry.MultiPath of the ArcGIS Runtime SDK for Android 10.x.
package com.esri.core.geometry;

import java.util.ArrayList;
import java.util.List;

/** Paths of vertices; vertex indexes run over all paths in order. */
public abstract class MultiPath extends Geometry {
	private static final long serialVersionUID = 1L;
	/**
	 * Vertices keep only x and y here, while the real geometry classes can also carry z, m and
	 * other vertex attributes.
	 */
	final List<List<Point>> paths = new ArrayList<List<Point>>();

	public void startPath(Point p) {
		paths.add(new ArrayList<Point>());
		lineTo(p);
	}

	public void startPath(double x, double y) {
		startPath(new Point(x, y));
	}

	/** Adds a vertex to the last path. */
	public void lineTo(Point p) {
		paths.get(paths.size() - 1).add((Point) p.copy());
	}

	public void lineTo(double x, double y) {
		lineTo(new Point(x, y));
	}

	public int getPathCount() {
		return paths.size();
	}

	public int getPathSize(int pathIndex) {
		return paths.get(pathIndex).size();
	}

	public int getPointCount() {
		int n = 0;
		for (List<Point> path : paths)
			n += path.size();
		return n;
	}

	public Point getPoint(int index) {
		return (Point) locate(index).get(index - offset(index)).copy();
	}

	public void setPoint(int index, Point p) {
		locate(index).set(index - offset(index), (Point) p.copy());
	}

	public void insertPoint(int pathIndex, int beforePointIndex, Point p) {
		paths.get(pathIndex).add(beforePointIndex, (Point) p.copy());
	}

	private List<Point> locate(int index) {
		for (List<Point> path : paths) {
			if (index < path.size())
				return path;
			index -= path.size();
		}
		throw new IndexOutOfBoundsException();
	}

	private int offset(int index) {
		int start = 0;
		for (List<Point> path : paths) {
			if (index < start + path.size())
				break;
			start += path.size();
		}
		return start;
	}

	@Override
	public boolean isEmpty() {
		return getPointCount() == 0;
	}

	@Override
	public void queryEnvelope(Envelope env) {
		env.setEmpty();
		for (List<Point> path : paths)
			for (Point p : path)
				env.merge(p.getX(), p.getY());
	}

	<T extends MultiPath> T copyTo(T target) {
		for (List<Point> path : paths)
			target.paths.add(new ArrayList<Point>(path));
		return target;
	}
}

// Stand-in for com.esri.android.map.MapView of the ArcGIS Runtime SDK for Android 10.x.
package com.esri.android.map;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.esri.android.map.event.OnLongPressListener;
import com.esri.android.map.event.OnSingleTapListener;
import com.esri.android.map.event.OnStatusChangedListener;
import com.esri.android.map.event.OnZoomListener;
import com.esri.core.geometry.Envelope;
import com.esri.core.geometry.Geometry;
import com.esri.core.geometry.GeometryEngine;
import com.esri.core.geometry.Point;
import com.esri.core.geometry.SpatialReference;

/**
 * A map of layers over a background colour. It keeps an extent for its size: the map point at the
 * view's centre, the resolution (map units per pixel) and a rotation (degrees, counter-clockwise);
 * every zoom, pan and extent call changes it at once. Graphics layers are drawn plainly; service
 * layers fetch and draw nothing. Scales assume 96 dpi: scale = resolution * 96 / 0.0254.
 */
public class MapView extends ViewGroup {
	private static final double DPI = 96, METRES_PER_INCH = 0.0254;
	private final Callout callout;
	private final LocationDisplayManager locationDisplayManager;
	private final List<Layer> layers = new CopyOnWriteArrayList<Layer>();
	private double centerX, centerY, resolution = 1, rotation, minScale, maxScale;
	private int background = Color.WHITE;
	private boolean initialized;
	private float downX, downY;
	private OnSingleTapListener onSingleTapListener;
	private OnLongPressListener onLongPressListener;
	private OnStatusChangedListener onStatusChangedListener;
	private OnZoomListener onZoomListener;

	public MapView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		callout = new Callout(this);
		addView(callout.frame);
		locationDisplayManager = new LocationDisplayManager(this);
		setWillNotDraw(false);
	}

	public Callout getCallout() {
		return callout;
	}

	public LocationDisplayManager getLocationDisplayManager() {
		return locationDisplayManager;
	}

	/** The layers fetch no service description, so the map knows no reference of its own. */
	public SpatialReference getSpatialReference() {
		return null;
	}

	/** Only the colour is used; no grid is drawn. */
	public void setMapBackground(int color, int gridColor, float gridSize, float gridLineSize) {
		background = color;
		invalidate();
	}

	/** Adds the layer on top. */
	public void addLayer(Layer layer) {
		addLayer(layer, layers.size());
	}

	/** Inserts the layer at index (0 is the bottom); a layer already in the map is moved. */
	public void addLayer(Layer layer, int index) {
		layers.remove(layer);
		layers.add(Math.min(index, layers.size()), layer);
		layer.attach(this);
		invalidate();
	}

	/** Takes the layer off the map; its content stays. */
	public void removeLayer(Layer layer) {
		if (layers.remove(layer))
			layer.map = null;
		invalidate();
	}

	public Layer getLayerByURL(String url) {
		for (Layer layer : layers)
			if (url.equals(layer.url))
				return layer;
		return null;
	}

	public double getResolution() {
		return resolution;
	}

	public double getScale() {
		return resolution * DPI / METRES_PER_INCH;
	}

	public void setResolution(double resolution) {
		setView(centerX, centerY, resolution);
	}

	public void setScale(double scale) {
		setView(centerX, centerY, scale * METRES_PER_INCH / DPI);
	}

	/** The most zoomed-in scale allowed (0: no limit). */
	public void setMaxScale(double scale) {
		maxScale = scale;
		setView(centerX, centerY, resolution);
	}

	/** The most zoomed-out scale allowed (0: no limit). */
	public void setMinScale(double scale) {
		minScale = scale;
		setView(centerX, centerY, resolution);
	}

	public void centerAt(Point center, boolean animated) {
		setView(center.getX(), center.getY(), resolution);
	}

	/** Centres on a WGS84 position and zooms in by the factor (no tiling scheme is loaded). */
	public void centerAndZoom(double lat, double lon, float factor) {
		Point p = GeometryEngine.project(lon, lat, getSpatialReference());
		setView(p.getX(), p.getY(), resolution / factor);
	}

	/** Centres on the point and zooms in by the factor (2: twice as close). */
	public void zoomTo(Point center, float factor) {
		setView(center.getX(), center.getY(), resolution / factor);
	}

	public void zoomToResolution(Point center, double resolution) {
		setView(center.getX(), center.getY(), resolution);
	}

	/** Zooms to the scale about the point; a null point (BizQuery when nothing is found) keeps the centre. */
	public void zoomToScale(Point center, double scale) {
		setView(center == null ? centerX : center.getX(), center == null ? centerY : center.getY(), scale * METRES_PER_INCH / DPI);
	}

	public void setExtent(Geometry geometry) {
		setExtent(geometry, 0);
	}

	/** Fits the geometry's envelope inside the view less padding pixels each side; a point is only centred. */
	public void setExtent(Geometry geometry, int padding) {
		Envelope e = new Envelope();
		geometry.queryEnvelope(e);
		if (e.isEmpty())
			return;
		double r = resolution;
		if ((e.getWidth() > 0 || e.getHeight() > 0) && getWidth() > 0 && getHeight() > 0)
			r = Math.max(e.getWidth() / Math.max(1, getWidth() - 2 * padding), e.getHeight() / Math.max(1, getHeight() - 2 * padding));
		setView(e.getCenter().getX(), e.getCenter().getY(), r);
	}

	public void setRotationAngle(double degrees) {
		rotate(degrees, getWidth() / 2f, getHeight() / 2f);
	}

	/** Rotates about a screen pivot, which keeps its map point. */
	public void setRotationAngle(double degrees, float pivotX, float pivotY) {
		rotate(degrees, pivotX, pivotY);
	}

	public void setRotationAngle(double degrees, Point pivot, boolean isScreenCoord) {
		Point s = isScreenCoord ? pivot : toScreenPoint(pivot);
		rotate(degrees, (float) s.getX(), (float) s.getY());
	}

	private void rotate(double degrees, float pivotX, float pivotY) {
		Point before = toMapPoint(pivotX, pivotY);
		rotation = degrees;
		Point after = toMapPoint(pivotX, pivotY);
		setView(centerX + before.getX() - after.getX(), centerY + before.getY() - after.getY(), resolution);
	}

	/** Applies a new centre and resolution (kept within the scale limits), telling the zoom listener. */
	private void setView(double x, double y, double res) {
		if (maxScale > 0)
			res = Math.max(res, maxScale * METRES_PER_INCH / DPI);
		if (minScale > 0)
			res = Math.min(res, minScale * METRES_PER_INCH / DPI);
		double factor = resolution / res;
		float px = getWidth() / 2f, py = getHeight() / 2f;
		OnZoomListener zoom = factor != 1 ? onZoomListener : null;
		if (zoom != null)
			zoom.preAction(px, py, factor);
		centerX = x;
		centerY = y;
		resolution = res;
		callout.refresh();
		invalidate();
		if (zoom != null)
			zoom.postAction(px, py, factor);
	}

	/** Screen pixels to map coordinates. */
	public Point toMapPoint(float x, float y) {
		double a = Math.toRadians(rotation), dx = x - getWidth() / 2.0, dy = getHeight() / 2.0 - y;
		return new Point(centerX + resolution * (dx * Math.cos(a) + dy * Math.sin(a)), centerY + resolution * (dy * Math.cos(a) - dx * Math.sin(a)));
	}

	/** Map coordinates to screen pixels. */
	public Point toScreenPoint(Point p) {
		double a = Math.toRadians(rotation), mx = (p.getX() - centerX) / resolution, my = (p.getY() - centerY) / resolution;
		return new Point(getWidth() / 2.0 + mx * Math.cos(a) - my * Math.sin(a), getHeight() / 2.0 - mx * Math.sin(a) - my * Math.cos(a));
	}

	public OnSingleTapListener getOnSingleTapListener() {
		return onSingleTapListener;
	}

	public void setOnSingleTapListener(OnSingleTapListener listener) {
		onSingleTapListener = listener;
	}

	public OnLongPressListener getOnLongPressListener() {
		return onLongPressListener;
	}

	public void setOnLongPressListener(OnLongPressListener listener) {
		onLongPressListener = listener;
	}

	/** The listener hears INITIALIZED once the map has a size, at once if it already has. */
	public void setOnStatusChangedListener(OnStatusChangedListener listener) {
		onStatusChangedListener = listener;
		if (initialized && listener != null)
			listener.onStatusChanged(this, OnStatusChangedListener.STATUS.INITIALIZED);
	}

	public void setOnZoomListener(OnZoomListener listener) {
		onZoomListener = listener;
	}

	/** The extent as "centreX centreY resolution rotation". */
	public String retainState() {
		return centerX + " " + centerY + " " + resolution + " " + rotation;
	}

	public void restoreState(String state) {
		if (state == null)
			return;
		String[] v = state.split(" ");
		rotation = Double.parseDouble(v[3]);
		setView(Double.parseDouble(v[0]), Double.parseDouble(v[1]), Double.parseDouble(v[2]));
	}

	/** Nothing is fetched or animated, so there is nothing to pause. */
	public void pause() {
	}

	public void unpause() {
	}

	/** A touch that stays within the touch slop is a tap, or a long press when held long enough. */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled())
			return false;
		float x = event.getX(), y = event.getY();
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
			downX = x;
			downY = y;
		} else if (event.getActionMasked() == MotionEvent.ACTION_UP
				&& Math.hypot(x - downX, y - downY) <= ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
			if (event.getEventTime() - event.getDownTime() >= ViewConfiguration.getLongPressTimeout()) {
				if (onLongPressListener != null)
					onLongPressListener.onLongPress(x, y);
			} else if (onSingleTapListener != null)
				onSingleTapListener.onSingleTap(x, y);
		}
		return true;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		callout.refresh();
		if (!initialized && r > l && b > t) {
			initialized = true;
			if (onStatusChangedListener != null)
				onStatusChangedListener.onStatusChanged(this, OnStatusChangedListener.STATUS.INITIALIZED);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(background);
		for (Layer layer : layers)
			if (layer.isVisible())
				layer.draw(canvas, this);
	}
}

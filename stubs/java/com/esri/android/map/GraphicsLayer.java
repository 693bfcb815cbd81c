// Stand-in for com.esri.android.map.GraphicsLayer of the ArcGIS Runtime SDK for Android 10.x.
package com.esri.android.map;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.Drawable;

import com.esri.core.geometry.Envelope;
import com.esri.core.geometry.Geometry;
import com.esri.core.geometry.MultiPath;
import com.esri.core.geometry.Point;
import com.esri.core.geometry.Polygon;
import com.esri.core.map.Graphic;
import com.esri.core.symbol.FontWeight;
import com.esri.core.symbol.PictureMarkerSymbol;
import com.esri.core.symbol.SimpleFillSymbol;
import com.esri.core.symbol.SimpleLineSymbol;
import com.esri.core.symbol.SimpleMarkerSymbol;
import com.esri.core.symbol.Symbol;
import com.esri.core.symbol.TextSymbol;

/** Graphics under ids unique across all layers; safe to call from any thread. */
public class GraphicsLayer extends Layer {
	private static final AtomicInteger NEXT_ID = new AtomicInteger();
	private final Map<Integer, Graphic> graphics = new LinkedHashMap<Integer, Graphic>();

	public GraphicsLayer() {
		super(null);
	}

	public synchronized int addGraphic(Graphic graphic) {
		int id = NEXT_ID.getAndIncrement();
		graphics.put(id, graphic);
		repaint();
		return id;
	}

	/** null for an id not in this layer. */
	public synchronized Graphic getGraphic(int id) {
		return graphics.get(id);
	}

	public synchronized int[] getGraphicIDs() {
		return ids(new ArrayList<Integer>(graphics.keySet()));
	}

	public int[] getGraphicIDs(float x, float y, int tolerance) {
		return getGraphicIDs(x, y, tolerance, Integer.MAX_VALUE);
	}

	/**
	 * Ids of at most max graphics drawn within tolerance pixels of the screen point: a marker's
	 * footprint, a line's segments, a polygon's outline or inside. Empty when the layer is not on a map.
	 */
	public int[] getGraphicIDs(float x, float y, int tolerance, int max) {
		MapView m = map;
		List<Integer> hits = new ArrayList<Integer>();
		if (m != null) {
			Point tap = m.toMapPoint(x, y);
			for (Map.Entry<Integer, Graphic> e : snapshot().entrySet())
				if (hits.size() < max && hit(m, e.getValue(), x, y, tap, tolerance))
					hits.add(e.getKey());
		}
		return ids(hits);
	}

	public synchronized int getNumberOfGraphics() {
		return graphics.size();
	}

	public synchronized void removeAll() {
		graphics.clear();
		repaint();
	}

	public synchronized void removeGraphic(int id) {
		graphics.remove(id);
		repaint();
	}

	public synchronized void removeGraphics(int[] ids) {
		for (int id : ids)
			graphics.remove(id);
		repaint();
	}

	/** Gives the graphic a new geometry; an id not in this layer is ignored. */
	public synchronized void updateGraphic(int id, Geometry geometry) {
		Graphic g = graphics.get(id);
		if (g != null)
			graphics.put(id, new Graphic(geometry, g.getSymbol(), g.getAttributes()));
		repaint();
	}

	/** Gives the graphic a new symbol; an id not in this layer is ignored. */
	public synchronized void updateGraphic(int id, Symbol symbol) {
		Graphic g = graphics.get(id);
		if (g != null)
			graphics.put(id, new Graphic(g.getGeometry(), symbol, g.getAttributes()));
		repaint();
	}

	/** The envelope of all graphics (empty when there are none). */
	public Envelope getExtent() {
		Envelope all = new Envelope(), one = new Envelope();
		for (Graphic g : snapshot().values())
			if (g.getGeometry() != null) {
				g.getGeometry().queryEnvelope(one);
				all.merge(one);
			}
		return all;
	}

	private synchronized Map<Integer, Graphic> snapshot() {
		return new LinkedHashMap<Integer, Graphic>(graphics);
	}

	private static int[] ids(List<Integer> list) {
		int[] ids = new int[list.size()];
		for (int i = 0; i < ids.length; i++)
			ids[i] = list.get(i);
		return ids;
	}

	private static boolean hit(MapView m, Graphic g, float x, float y, Point tap, int tol) {
		Geometry geom = g.getGeometry();
		Symbol sym = g.getSymbol();
		if (geom instanceof Point) {
			Point s = m.toScreenPoint((Point) geom);
			double dx = x - s.getX(), dy = y - s.getY();
			if (sym instanceof PictureMarkerSymbol) {
				PictureMarkerSymbol p = (PictureMarkerSymbol) sym;
				return Math.abs(dx) <= p.getWidth() / 2 + tol && Math.abs(dy + p.getOffsetY()) <= p.getHeight() / 2 + tol;
			}
			return Math.hypot(dx, dy) <= tol + (sym instanceof SimpleMarkerSymbol ? ((SimpleMarkerSymbol) sym).getSize() / 2.0 : 0);
		}
		if (!(geom instanceof MultiPath))
			return false;
		MultiPath mp = (MultiPath) geom;
		boolean polygon = geom instanceof Polygon, inside = false;
		for (int p = 0, start = 0; p < mp.getPathCount(); start += mp.getPathSize(p++)) {
			int n = mp.getPathSize(p);
			for (int i = polygon ? 0 : 1; i < n; i++) {
				Point a = mp.getPoint(start + (i + n - 1) % n), b = mp.getPoint(start + i);
				if (polygon && (a.getY() > tap.getY()) != (b.getY() > tap.getY())
						&& tap.getX() < a.getX() + (tap.getY() - a.getY()) * (b.getX() - a.getX()) / (b.getY() - a.getY()))
					inside = !inside;
				if (segmentDistance(m.toScreenPoint(a), m.toScreenPoint(b), x, y) <= tol)
					return true;
			}
		}
		return inside;
	}

	private static double segmentDistance(Point a, Point b, double x, double y) {
		double dx = b.getX() - a.getX(), dy = b.getY() - a.getY(), len = dx * dx + dy * dy;
		double t = len == 0 ? 0 : Math.max(0, Math.min(1, ((x - a.getX()) * dx + (y - a.getY()) * dy) / len));
		return Math.hypot(x - a.getX() - t * dx, y - a.getY() - t * dy);
	}

	@Override
	void draw(Canvas canvas, MapView m) {
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		for (Graphic g : snapshot().values()) {
			Geometry geom = g.getGeometry();
			Symbol sym = g.getSymbol();
			if (geom == null || geom.isEmpty())
				continue;
			Envelope env = new Envelope();
			geom.queryEnvelope(env);
			Point c = m.toScreenPoint(env.getCenter());
			if (sym instanceof TextSymbol && ((TextSymbol) sym).getText() != null) {
				TextSymbol t = (TextSymbol) sym;
				paint.setStyle(Paint.Style.FILL);
				paint.setColor(alpha(t.getColor()));
				paint.setTextSize(t.getSize());
				paint.setFakeBoldText(t.getFontWeight() == FontWeight.BOLD);
				// Any non-null horizontal alignment centres the text, and any non-null vertical
				// alignment centres it on the point, in this stub, whereas the SDK's TextSymbol
				// places the text by the alignment chosen, such as left or bottom.
				paint.setTextAlign(t.getHorizontalAlignment() != null ? Paint.Align.CENTER : Paint.Align.LEFT);
				String[] lines = t.getText().split("\n");
				float lh = paint.getFontSpacing(), y = (float) c.getY();
				if (t.getVerticalAlignment() != null)
					y -= (lines.length - 1) * lh / 2 + (paint.ascent() + paint.descent()) / 2;
				for (int i = 0; i < lines.length; i++)
					canvas.drawText(lines[i], (float) c.getX(), y + i * lh, paint);
			} else if (sym instanceof PictureMarkerSymbol && ((PictureMarkerSymbol) sym).getDrawable() != null) {
				PictureMarkerSymbol p = (PictureMarkerSymbol) sym;
				Drawable d = p.getDrawable();
				// Here the picture's x offset and angle are ignored and only the y offset shifts
				// it, unlike the SDK's marker symbols, which apply both offsets and the rotation.
				int l = (int) (c.getX() - p.getWidth() / 2), t = (int) (c.getY() - p.getOffsetY() - p.getHeight() / 2);
				d.setBounds(l, t, l + (int) p.getWidth(), t + (int) p.getHeight());
				d.setAlpha(Math.round(getOpacity() * 255));
				d.draw(canvas);
			} else if (sym instanceof SimpleMarkerSymbol) {
				SimpleMarkerSymbol s = (SimpleMarkerSymbol) sym;
				paint.setStyle(Paint.Style.FILL);
				paint.setColor(alpha(s.getColor()));
				// In this stub every SimpleMarkerSymbol is drawn as a circle whatever its style,
				// while the SDK draws the style's shape, such as a square, diamond or cross.
				canvas.drawCircle((float) c.getX(), (float) c.getY(), s.getSize() / 2f, paint);
				if (stroke(paint, s.getOutline()))
					canvas.drawCircle((float) c.getX(), (float) c.getY(), s.getSize() / 2f, paint);
			} else if (geom instanceof MultiPath) {
				Path path = path(m, (MultiPath) geom);
				if (sym instanceof SimpleFillSymbol) {
					paint.setStyle(Paint.Style.FILL);
					paint.setColor(alpha(((SimpleFillSymbol) sym).getColor()));
					canvas.drawPath(path, paint);
					if (stroke(paint, ((SimpleFillSymbol) sym).getOutline()))
						canvas.drawPath(path, paint);
				} else if (sym instanceof SimpleLineSymbol && stroke(paint, (SimpleLineSymbol) sym))
					canvas.drawPath(path, paint);
			}
		}
	}

	private boolean stroke(Paint paint, SimpleLineSymbol line) {
		if (line == null)
			return false;
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(alpha(line.getColor()));
		paint.setStrokeWidth(line.getWidth());
		// Only DASH gets a dash pattern here, and DOT, DASHDOT and the other line styles are drawn
		// solid, unlike the SDK, which draws each style's own pattern.
		paint.setPathEffect(line.getStyle() == SimpleLineSymbol.STYLE.DASH ? new DashPathEffect(new float[] { 10, 6 }, 0) : null);
		return true;
	}

	private int alpha(int color) {
		return (color & 0xFFFFFF) | (Math.round((color >>> 24) * getOpacity()) << 24);
	}

	private static Path path(MapView m, MultiPath mp) {
		Path path = new Path();
		for (int p = 0, i = 0; p < mp.getPathCount(); p++) {
			for (int end = i + mp.getPathSize(p), first = i; i < end; i++) {
				Point s = m.toScreenPoint(mp.getPoint(i));
				if (i == first)
					path.moveTo((float) s.getX(), (float) s.getY());
				else
					path.lineTo((float) s.getX(), (float) s.getY());
			}
			if (mp instanceof Polygon)
				path.close();
		}
		return path;
	}
}

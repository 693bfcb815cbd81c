// Stand-in for org.achartengine.GraphicalView (not served): a view that draws a grouped bar chart plainly.
package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

/**
 * Draws, inside the renderer's margins, one bar per series side by side at each x, scaled to the
 * renderer's axis ranges, on a plain x and y axis.
 */
public class GraphicalView extends View {

	private final XYMultipleSeriesDataset dataset;
	private final XYMultipleSeriesRenderer renderer;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public GraphicalView(Context context, XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer) {
		super(context);
		this.dataset = dataset;
		this.renderer = renderer;
	}

	@Override
	protected void onMeasure(int widthSpec, int heightSpec) {
		// In a vertical scroller the height is open, so the chart then takes 3/4 of its width.
		int width = getDefaultSize(getSuggestedMinimumWidth(), widthSpec);
		int height = MeasureSpec.getMode(heightSpec) == MeasureSpec.UNSPECIFIED ? width * 3 / 4
				: getDefaultSize(getSuggestedMinimumHeight(), heightSpec);
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		XYMultipleSeriesRenderer r = renderer;
		int n = dataset.getSeriesCount();
		int[] m = r.getMargins();
		float left = m[1], top = m[0], right = getWidth() - m[3], bottom = getHeight() - m[2];
		if (right <= left || bottom <= top)
			return;
		double xMin = r.getXAxisMin(), yMin = r.getYAxisMin(), yMax = r.getYAxisMax();
		double xUnit = (right - left) / (r.getXAxisMax() > xMin ? r.getXAxisMax() - xMin : 1);
		double yUnit = (bottom - top) / (yMax > yMin ? yMax - yMin : 1);

		// Each x gets a group (1 - bar spacing) units wide, split evenly among the series.
		double barWidth = xUnit * (1 - Math.min(r.getBarSpacing(), 0.9)) / Math.max(n, 1);
		for (int s = 0; s < n; s++) {
			XYSeries series = dataset.getSeriesAt(s);
			paint.setColor(r.getSeriesRenderers().get(s).getColor());
			for (int i = 0; i < series.getItemCount(); i++) {
				float x = (float) (left + (series.getX(i) - xMin) * xUnit - barWidth * n / 2 + barWidth * s);
				float y = (float) (bottom - (series.getY(i) - yMin) * yUnit);
				canvas.drawRect(x, y, (float) (x + barWidth), bottom, paint);
			}
		}
		paint.setColor(r.getAxesColor());
		canvas.drawLine(left, top, left, bottom, paint);
		canvas.drawLine(left, bottom, right, bottom, paint);
	}
}

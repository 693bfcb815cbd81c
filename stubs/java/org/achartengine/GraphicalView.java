// Stand-in for org.achartengine.GraphicalView (not served): a view that draws a grouped bar chart plainly.
package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

import java.util.Map;

/**
 * Draws, inside the renderer's margins, the y axis from its minimum to its maximum with six labels
 * (and grid lines when asked), the x text labels, one bar per series side by side at each x, the
 * titles, and a legend of the series under the chart.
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
		float legendHeight = n > 0 ? r.getLegendTextSize() * 1.5f : 0;
		float left = m[1], top = m[0], right = getWidth() - m[3], bottom = getHeight() - m[2] - legendHeight;
		if (right <= left || bottom <= top)
			return;
		double xMin = r.getXAxisMin(), yMin = r.getYAxisMin(), yMax = r.getYAxisMax();
		double xUnit = (right - left) / (r.getXAxisMax() > xMin ? r.getXAxisMax() - xMin : 1);
		double yUnit = (bottom - top) / (yMax > yMin ? yMax - yMin : 1);
		float labelSize = r.getLabelsTextSize();

		paint.setTextSize(labelSize);
		paint.setTextAlign(Paint.Align.RIGHT);
		for (int i = 0; i <= 5; i++) {
			double value = yMin + (yMax - yMin) * i / 5;
			float y = (float) (bottom - (value - yMin) * yUnit);
			if (r.isShowGrid() && i > 0) {
				paint.setColor(r.getGridColor());
				canvas.drawLine(left, y, right, y, paint);
			}
			paint.setColor(r.getYLabelsColor());
			canvas.drawText(text(value), left - r.getYLabelsPadding(), y + labelSize / 3, paint);
		}
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setColor(r.getXLabelsColor());
		for (Map.Entry<Double, String> label : r.getXTextLabels().entrySet())
			canvas.drawText(label.getValue(), (float) (left + (label.getKey() - xMin) * xUnit),
					bottom + r.getXLabelsPadding() + labelSize, paint);

		// Each x gets a group (1 - bar spacing) units wide, split evenly among the series.
		double barWidth = xUnit * (1 - Math.min(r.getBarSpacing(), 0.9)) / Math.max(n, 1);
		paint.setTextSize(r.getChartValuesTextSize());
		for (int s = 0; s < n; s++) {
			XYSeries series = dataset.getSeriesAt(s);
			XYSeriesRenderer seriesRenderer = r.getSeriesRenderers().get(s);
			paint.setColor(seriesRenderer.getColor());
			for (int i = 0; i < series.getItemCount(); i++) {
				float x = (float) (left + (series.getX(i) - xMin) * xUnit - barWidth * n / 2 + barWidth * s);
				float y = (float) (bottom - (series.getY(i) - yMin) * yUnit);
				canvas.drawRect(x, y, (float) (x + barWidth), bottom, paint);
				if (seriesRenderer.isDisplayChartValues())
					canvas.drawText(text(series.getY(i)), (float) (x + barWidth / 2), y - 5, paint);
			}
		}
		paint.setColor(r.getAxesColor());
		canvas.drawLine(left, top, left, bottom, paint);
		canvas.drawLine(left, bottom, right, bottom, paint);

		paint.setColor(r.getLabelsColor());
		paint.setTextSize(r.getChartTitleTextSize());
		canvas.drawText(r.getChartTitle(), (left + right) / 2, top / 2 + r.getChartTitleTextSize() / 3, paint);
		float titleSize = r.getAxisTitleTextSize();
		paint.setTextSize(titleSize);
		canvas.drawText(r.getXTitle(), (left + right) / 2,
				bottom + r.getXLabelsPadding() + labelSize + titleSize + 10, paint);
		canvas.save();
		canvas.rotate(-90, titleSize, (top + bottom) / 2);
		canvas.drawText(r.getYTitle(), titleSize, (top + bottom) / 2, paint);
		canvas.restore();

		float size = r.getLegendTextSize(), x = left, y = getHeight() - legendHeight / 4;
		paint.setTextSize(size);
		paint.setTextAlign(Paint.Align.LEFT);
		for (int s = 0; s < n; s++) {
			String title = dataset.getSeriesAt(s).getTitle();
			paint.setColor(r.getSeriesRenderers().get(s).getColor());
			canvas.drawRect(x, y - size * 0.8f, x + size * 0.8f, y, paint);
			paint.setColor(r.getLabelsColor());
			canvas.drawText(title, x + size, y, paint);
			x += size * 1.5f + paint.measureText(title);
		}
	}

	/** A value as text, without ".0" when it is whole. */
	private static String text(double value) {
		return value == Math.rint(value) ? String.valueOf((long) value) : String.valueOf(value);
	}
}

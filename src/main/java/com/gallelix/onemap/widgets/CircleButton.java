/*
 * Paints a circle under the image on each draw and redraws on every drawable state change, so
 * pressing and releasing switch the fill colour.
 */
package com.gallelix.onemap.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * A round button: its image drawn over a filled circle, darker while pressed.
 */
public class CircleButton extends ImageView {

	private static final int COLOR = 0xFF1E88E5, PRESSED_COLOR = 0xFF1565C0;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public CircleButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setClickable(true);
	}

	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		paint.setColor(isPressed() ? PRESSED_COLOR : COLOR);
		// The radius is half the shorter side, so 120x80 gives radius 40 centred at (60,40);
		// drawing before super puts the circle beneath the image.
		canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, paint);
		super.onDraw(canvas);
	}
}

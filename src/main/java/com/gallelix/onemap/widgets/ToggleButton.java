package com.gallelix.onemap.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * An on/off switch: a rounded track, grey when off and in the on colour when on, with a white knob
 * at the matching end. A click flips it and tells the listener. The "animate" arguments are taken
 * for the callers; the new state shows at once.
 */
public class ToggleButton extends View {

	public interface OnToggleChanged {
		void onToggle(boolean on);
	}

	private static final int OFF_COLOR = 0xFFD0D0D0;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF track = new RectF();
	private int onColor = 0xFF4CD964;
	private boolean on;
	private OnToggleChanged listener;

	public ToggleButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toggle(true);
			}
		});
	}

	public void setOnToggleChanged(OnToggleChanged listener) {
		this.listener = listener;
	}

	public boolean isOn() {
		return on;
	}

	/** Flips the state and notifies. */
	public void toggle(boolean animate) {
		set(!on, true);
	}

	public void toggleOn() {
		set(true, true);
	}

	public void toggleOff() {
		set(false, true);
	}

	/** Sets the state without notifying. */
	public void setToggleOn(boolean animate) {
		set(true, false);
	}

	public void setToggleOff(boolean animate) {
		set(false, false);
	}

	public void setOnColor(int color) {
		onColor = color;
		invalidate();
	}

	private void set(boolean on, boolean notify) {
		this.on = on;
		invalidate();
		if (notify && listener != null)
			listener.onToggle(on);
	}

	@Override
	protected void onMeasure(int widthSpec, int heightSpec) {
		float density = getResources().getDisplayMetrics().density;
		setMeasuredDimension(resolveSize((int) (50 * density), widthSpec), resolveSize((int) (30 * density), heightSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float radius = getHeight() / 2f;
		track.set(0, 0, getWidth(), getHeight());
		paint.setColor(on ? onColor : OFF_COLOR);
		canvas.drawRoundRect(track, radius, radius, paint);
		paint.setColor(Color.WHITE);
		canvas.drawCircle(on ? getWidth() - radius : radius, radius, radius * 0.8f, paint);
	}
}

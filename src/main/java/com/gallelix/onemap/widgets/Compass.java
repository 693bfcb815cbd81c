/*
 * Turns accelerometer and magnetometer readings into a compass heading in degrees and draws it by
 * rotating two stacked images, a base and a needle. Each sensor event stores the latest reading
 * and, once both kinds exist, computes the azimuth and passes it to setRotationAngle. That method
 * sets the angles that the inner views' onDraw methods read. A click toggles map-rotation mode:
 * while it is on, the base turns with the heading and the listener is told whenever the heading
 * drifts 8 degrees or more from the last reported value. Readings arrive only between enableSensor
 * and disableSensor.
 */
package com.gallelix.onemap.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.gallelix.onemap.R;
import com.gallelix.onemap.utilities.AppUtilities;

public class Compass extends RelativeLayout implements SensorEventListener, View.OnClickListener{
	
	private ImageView base;
	private ImageView needle;
	private Context mContext;
	private SensorManager sensorManager;
	/**
	 * Angles in degrees, shared with the inner views, which rotate their canvas by the negated
	 * value on every draw.
	 */
	private double base_angle = 0;
	private double needle_angle = 0;
	private boolean isMapRotation = false;
	/**
	 * The value -1 means no baseline yet; the first successful reading replaces it.
	 */
	private double mapRotationAngle = -1;
	/**
	 * Latest readings of each sensor, null until that sensor has reported once, so no heading is
	 * computed before both exist.
	 */
	private float[] gravity = null;
	private float[] geomag = null;
	private CompassRotationListener mCallback;
	private double azimuth = 0;
	
	public Compass(Context context) {
		super(context);
		initView(context);
	}
	
	public Compass(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}
	
	private void initView(Context context){
		mContext = context;
		
		base = new CompassBase(context);
		needle = new CompassNeedle(context);
		
		addView(base);
		addView(needle);
		
		setOnClickListener(this);
		
		sensorManager = (SensorManager)mContext.getSystemService(Context.SENSOR_SERVICE);
	}
	
	public void setRotationListener(CompassRotationListener rotateListener){
		mCallback = rotateListener;
	}
	
	/**
	 * The base stays at 0 unless map rotation is on; the needle always follows the heading, drawn
	 * without the glow while map rotation is on.
	 */
	public void setRotationAngle(double angle){
		base_angle = isMapRotation?angle:0;
		needle_angle = angle;
		needle.setImageResource(isMapRotation?R.drawable.compass_needle:R.drawable.compass_needle_glow);
		postInvalidate();
	}
	
	/**
	 * The rotation is applied in each child's own onDraw, so every child is given an invalidate as
	 * well as the layout.
	 */
	@Override
	public void postInvalidate() {
		super.postInvalidate();
		for(int i=0;i<getChildCount();i++){
			getChildAt(i).postInvalidate();
		}
	}
	
	public void enableSensor(){
		sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_UI);
		sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD), SensorManager.SENSOR_DELAY_UI);
	}
	
	public void disableSensor(){
		sensorManager.unregisterListener(this);
	}
	
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		
	}
	
	@Override
	public void onSensorChanged(SensorEvent event) {
		// Inside this method, R is the rotation-matrix array and shadows the resource class.
		float[] R = new float[9];
        float[] I = new float[9];
        float[] orientation = new float[3];
		
		switch (event.sensor.getType()) {
			case Sensor.TYPE_ACCELEROMETER:
				// Copied so that later events cannot alter the stored reading.
				gravity = event.values.clone();
				break;
			case Sensor.TYPE_MAGNETIC_FIELD:
				geomag = event.values.clone();
				break;
		}
		
		if(gravity != null && geomag != null){
            // When this returns false, nothing is updated for this event.
            boolean success = SensorManager.getRotationMatrix(R, I, gravity, geomag); 
            if (success){
                SensorManager.getOrientation(R, orientation);
                // orientation[0] is the azimuth in radians from -π to π, so the heading lies
                // between -180 and 180 degrees.
                azimuth = Math.toDegrees(orientation[0]);
                setRotationAngle(azimuth);
                if(mapRotationAngle == -1){
                	mapRotationAngle = azimuth;
				}
                if(isMapRotation){
                	// only notify when the heading moved by 8 degrees or more
                	double changes = mapRotationAngle - azimuth;
                	// Wraps the difference into -180..180. With a baseline of 175 and a heading of
                	// -178, the raw 353 becomes -7, under the threshold, so no notification.
                	if(changes > 180){
                		changes -= 360;
                	}else if(changes < -180){
                		changes += 360;
                	}
                	if(!(changes < 8 && changes > -8)){
                		if(mCallback != null){
                			mCallback.onRotate(azimuth);
                		}
                		// The baseline moves only when a notification fires, so drift is measured
                		// from the last reported heading.
                		mapRotationAngle = azimuth;
                	}
                }
            }
		}
	}
	
	private class CompassBase extends ImageView{
		public CompassBase(Context context) {
			super(context);
			setImageResource(R.drawable.bg_compass);
		}
		
		@Override
		protected void onDraw(Canvas canvas) {
			int currentHeight = getHeight();
			int currentWidth = getWidth();
			// Rotated about the view's centre; a heading of 90 turns the image 90 degrees
			// counterclockwise.
			canvas.rotate((float)(-base_angle), currentWidth/2f, currentHeight/2f);
			super.onDraw(canvas);
		}
	}
	
	private class CompassNeedle extends ImageView{
		public CompassNeedle(Context context) {
			super(context);
			setImageResource(R.drawable.compass_needle_glow);
		}
		
		@Override
		protected void onDraw(Canvas canvas) {
			int currentHeight = getHeight();
			int currentWidth = getWidth();
			canvas.rotate((float)(-needle_angle), currentWidth/2f, currentHeight/2f);
			super.onDraw(canvas);
		}
	}
	
	/**
	 * Receives a heading in degrees, or 0 when map rotation is switched off.
	 */
	public interface CompassRotationListener{
		public void onRotate(double angle);
	}
	
	@Override
	public void onClick(View v) {
		v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
		double rotate = 0;
		if(!isMapRotation){
			AppUtilities.showToast("Map Rotation is ON");		
			isMapRotation = true;
			rotate = azimuth;			
		}else{
			AppUtilities.showToast("Map Rotation is OFF");
			isMapRotation = false;
		}
		
		if(mCallback!=null){
			mCallback.onRotate(rotate);
		}
	}
	
}

/*
 * Publishes the heading straight from the orientation sensor instead of computing it. Every
 * orientation event gives each listener the first value plus 0, 90, 180 or 270 for the current
 * screen rotation, with no smoothing, threshold or accuracy reporting. hasSensors reports only
 * whether the orientation sensor exists.
 */
package com.weltatro.locationdetector.lib.geo;

import android.annotation.SuppressLint;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class OldApiNorthDirectionPublisherImpl implements NorthDirectionPublisher {

	private List<NorthDirectionListener> listeners = new ArrayList<NorthDirectionListener>();

	private Context context;
	private SensorManager sensorManager;

	private Sensor mSensorOrientation;

	private Display display;

	public OldApiNorthDirectionPublisherImpl(Context context) {
		this.context = context;
		sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		mSensorOrientation = sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
	}

	public void addListener(NorthDirectionListener listener) {
		listeners.add(listener);
	}

	public void startListening() {
		sensorManager.registerListener(sensorEventListener, mSensorOrientation, SensorManager.SENSOR_DELAY_UI);
	}

	public void stopListening() {
		sensorManager.unregisterListener(sensorEventListener);
	}

	@Override
	public boolean hasSensors() {
		return mSensorOrientation != null;
	}

	/**
	 * One listener instance is kept in a field so that the same object is registered and
	 * unregistered.
	 */
	private final SensorEventListener sensorEventListener = new SensorEventListener() {
		// Accuracy changes are ignored, so this publisher never calls onAccuracyChanged on its
		// listeners.
		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {

		}

		public void onSensorChanged(SensorEvent event) {
			if (event.sensor.getType() != Sensor.TYPE_ORIENTATION) {
				return;
			}

			float[] values = event.values.clone();
			// An empty value array is dropped before any listener is called.
			if (values == null || values.length < 1) {
				return;
			}

			for (NorthDirectionListener listener : listeners) {
				// The offset is recomputed for each listener inside the loop; without a display it
				// stays 0.
				int offset = 0;
				if (getDefaultDisplay() != null) {
					switch (getDefaultDisplay().getRotation()) {
						case Surface.ROTATION_0: {
							offset = 0;
							break;
						}
						case Surface.ROTATION_90: {
							offset = 90;
							break;
						}
						case Surface.ROTATION_180: {
							offset = 180;
							break;
						}
						case Surface.ROTATION_270: {
							offset = 270;
							break;
						}
					}

				}
				// The sum is not wrapped, e.g. 350 with ROTATION_90 gives 440.
				listener.northRotationChanged(values[0] + offset);
			}
		}
	};

	/**
	 * The display is looked up once and cached.
	 */
	private Display getDefaultDisplay() {
		if (display == null) {
			WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			display = windowManager != null ? windowManager.getDefaultDisplay() : null;
		}
		return display;
	}
}

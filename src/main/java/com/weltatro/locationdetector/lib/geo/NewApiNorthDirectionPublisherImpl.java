/*
 * Derives the compass heading from accelerometer and magnetometer readings and pushes it to
 * registered listeners. Each sensor's values pass through a low-pass filter; once both have
 * delivered a reading, every event builds a rotation matrix, remaps it for the current screen
 * rotation and turns the azimuth into degrees between 0 and 360. Listeners only hear a heading
 * that differs from the last published one by more than one degree. Sensor accuracy goes into the
 * shared SensorsStorage, and on every event listeners get a low or high flag based on the stored
 * magnetometer accuracy. startListening registers the sensors and stopListening releases them.
 */
package com.weltatro.locationdetector.lib.geo;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;
import android.widget.Toast;

import com.weltatro.locationdetector.lib.R;
import com.weltatro.locationdetector.lib.vo.SensorsStorage;

import java.util.ArrayList;
import java.util.List;

public class NewApiNorthDirectionPublisherImpl implements NorthDirectionPublisher, SensorEventListener {
	/**
	 * Heading changes of up to this many degrees are not published.
	 */
	private static final float ROTATION_ANGLE_TO_IGNORE = 1;
	/**
	 * Each new reading moves the filtered value 3% of the way toward it, e.g. filtered 10 and
	 * input 20 give 10.3.
	 */
	private static final float ALPHA = 0.03f;
	private List<NorthDirectionListener> listeners = new ArrayList<NorthDirectionListener>();

	private SensorsStorage storage;

	/**
	 * Starts at 0, so a first heading within one degree of 0 is not published.
	 */
	private float lastRotation;

	private SensorManager mSensorManager;

	private Sensor accelerometer;
	private Sensor magnetometer;


	private Activity context;


	private Display display;
	private boolean isSensorsChecked;
	private float[] mGravity;
	private float mGeomagnetic[];

	public NewApiNorthDirectionPublisherImpl(Activity context, SensorsStorage storage) {
		this.storage = storage;
		this.context = context;

		mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);

		accelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		magnetometer = mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
	}

	public void addListener(NorthDirectionListener listener) {
		listeners.add(listener);
	}

	public void startListening() {
		isSensorsChecked = false;
		if (accelerometer != null) {
			mSensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_GAME);
		} else {
			// Each missing sensor shows its own toast, so two toasts appear when both are absent.
			Toast.makeText(context, context.getString(R.string.missingSensors), Toast.LENGTH_LONG).show();
		}
		if (magnetometer != null) {
			mSensorManager.registerListener(this, magnetometer, SensorManager.SENSOR_DELAY_GAME);
		} else {
			Toast.makeText(context, context.getString(R.string.missingSensors), Toast.LENGTH_LONG).show();
		}
	}

	public void stopListening() {
		mSensorManager.unregisterListener(this);
	}

	@Override
	public boolean hasSensors() {
		return accelerometer != null && magnetometer != null;
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		// The accuracy is stored per sensor type, then the low or high flag is sent to listeners
		// at once.
		storage.updateAccuracy(sensor.getType(), accuracy);
		isSensorsChecked = false;
		checkSensors();
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		checkSensors();

		if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
			// Cloning keeps the filter state separate from the event's array, since the first
			// reading is kept as the state itself.
			mGravity = lowPass(event.values.clone(), mGravity);
		}
		if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
			mGeomagnetic = lowPass(event.values.clone(), mGeomagnetic);
		}

		if (mGravity != null && mGeomagnetic != null) {
			float R[] = new float[9];

			float remappedR[] = new float[9];
			float I[] = new float[9];

			// Natural-orientation axes, also used when no display can be obtained.
			int posX = SensorManager.AXIS_X;
			int posY = SensorManager.AXIS_Y;
			if (getDefaultDisplay() != null) {

				switch (getDefaultDisplay().getRotation()) {
					case Surface.ROTATION_0: {
						posX = SensorManager.AXIS_X;
						posY = SensorManager.AXIS_Y;
						break;
					}
					case Surface.ROTATION_90: {
						//landscape
						posX = SensorManager.AXIS_Y;
						posY = SensorManager.AXIS_MINUS_X;
						break;
					}
					case Surface.ROTATION_180: {
						posX = SensorManager.AXIS_MINUS_X;
						posY = SensorManager.AXIS_MINUS_Y;
						break;
					}
					case Surface.ROTATION_270: {
						//landscape
						posX = SensorManager.AXIS_MINUS_Y;
						posY = SensorManager.AXIS_X;
						break;
					}
				}

			}

			boolean success = SensorManager.getRotationMatrix(R, I, mGravity, mGeomagnetic);
			// When the rotation matrix cannot be computed, the event produces no heading.
			if (success) {
				float orientation[] = new float[3];

				SensorManager.remapCoordinateSystem(R, posX, posY, remappedR);
				SensorManager.getOrientation(remappedR, orientation);

				float rotation = (float) Math.toDegrees(orientation[0]);

				// Azimuth arrives in the range -180 to 180; negatives are shifted, e.g. -90
				// becomes 270, and an exact 0 becomes 360.
				rotation = rotation > 0 ? rotation : 360 + rotation;

				// E.g. last 100 and new 100.8 is skipped, while new 101.5 is published and stored.
				if (lastRotation < rotation - ROTATION_ANGLE_TO_IGNORE
						|| lastRotation > rotation + ROTATION_ANGLE_TO_IGNORE) {
					lastRotation = rotation;
					for (NorthDirectionListener listener : listeners) {
						listener.northRotationChanged(lastRotation);
					}
				}
			}
		}
	}

	private void checkSensors() {
		updateAccuracy();
	}

	private void updateAccuracy() {
		// Any stored magnetometer accuracy below medium is reported as low; everything else is
		// reported as high.
		if (storage.getAccuracy(Sensor.TYPE_MAGNETIC_FIELD) < SensorManager.SENSOR_STATUS_ACCURACY_MEDIUM) {
			for (NorthDirectionListener listener : listeners) {
				listener.onAccuracyChanged(SensorManager.SENSOR_STATUS_ACCURACY_LOW);
			}
		} else {
			for (NorthDirectionListener listener : listeners) {
				listener.onAccuracyChanged(SensorManager.SENSOR_STATUS_ACCURACY_HIGH);
			}
		}
	}

	@SuppressWarnings("deprecation")
	private Display getDefaultDisplay() {
		if (display == null) {
			WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			display = windowManager != null ? windowManager.getDefaultDisplay() : null;
		}
		return display;
	}

	/**
	 * A null output means no state yet, so the input array itself becomes the state; otherwise
	 * output is updated in place and returned, and must be at least as long as input.
	 */
	protected float[] lowPass(float[] input, float[] output) {
		if (output == null) return input;

		for (int i = 0; i < input.length; i++) {
			output[i] = output[i] + ALPHA * (input[i] - output[i]);
		}
		return output;
	}
}

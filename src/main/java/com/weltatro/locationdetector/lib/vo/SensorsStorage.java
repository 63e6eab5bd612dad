package com.weltatro.locationdetector.lib.vo;

import android.hardware.SensorManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Last accuracy reported for each sensor type. NorthDirectionPublisherFactory keeps one instance,
 * so the publishers it creates share the readings.
 */
public class SensorsStorage {

	private final Map<Integer, Integer> accuracies = new HashMap<Integer, Integer>();

	public synchronized void updateAccuracy(int sensorType, int accuracy) {
		accuracies.put(sensorType, accuracy);
	}

	/**
	 * A sensor that has reported nothing yet counts as unreliable, as the system itself assumes
	 * before the first accuracy change; the compass then shows its calibration tip.
	 */
	public synchronized int getAccuracy(int sensorType) {
		Integer accuracy = accuracies.get(sensorType);
		return accuracy != null ? accuracy : SensorManager.SENSOR_STATUS_UNRELIABLE;
	}
}

/*
 * Builds accelerometer and magnetometer publishers that all share one static SensorsStorage, so
 * stored accuracy outlives each publisher.
 */
package com.weltatro.locationdetector.lib.geo;

import android.app.Activity;

import com.weltatro.locationdetector.lib.vo.SensorsStorage;

public class NorthDirectionPublisherFactory {
	private static SensorsStorage storage = new SensorsStorage();

	public static NorthDirectionPublisher createPublisher(Activity activity) {
		return new NewApiNorthDirectionPublisherImpl(activity, storage);
	}

}

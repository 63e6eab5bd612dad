/*
 * Implements GeoCalculator through Location.distanceBetween, which writes the distance in meters
 * to index 0 of the results array and, when the array has room, the initial bearing in degrees to
 * index 1.
 */
package com.weltatro.locationdetector.lib.geo;

import android.location.Location;

public class GeoCalculatorAndroidImpl implements GeoCalculator {
	@Override
	public Double getDistance(double startLatitude, double startLongitude, double endLatitude, double endLongitude) {
		float[] results = new float[1];
		Location.distanceBetween(startLatitude, startLongitude, endLatitude, endLongitude, results);
		return (double) results[0];
	}

	@Override
	public Double getRotation(double startLatitude, double startLongitude, double endLatitude, double endLongitude) {
		// Two slots are needed so that index 1, the bearing, gets filled.
		float[] results = new float[2];
		Location.distanceBetween(startLatitude, startLongitude, endLatitude, endLongitude, results);
		return (double) results[1];
	}
}

package com.weltatro.locationdetector.lib.geo;

import android.location.Location;

public class GeoCalculatorAndroidImpl implements GeoCalculator {
	@Override
	public Double getDistance(double a1, double a2, double b1, double b2) {
		float[] results = new float[1];
		// Location.distanceBetween reads latitude then longitude and writes meters into
		// results[0].
		Location.distanceBetween(a1, a2, b1, b2, results);
		return (double) results[0];
	}

	@Override
	public Double getRotation(double a1, double a2, double b1, double b2) {
		// The bearing goes into results[1], so the array needs two slots.
		float[] results = new float[2];
		Location.distanceBetween(a1, a2, b1, b2, results);
		return (double) results[1];
	}
}

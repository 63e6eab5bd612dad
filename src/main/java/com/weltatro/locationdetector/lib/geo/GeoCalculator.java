package com.weltatro.locationdetector.lib.geo;

/**
 * Points are passed as latitude and longitude pairs, the start point first.
 */
public interface GeoCalculator {
	Double getDistance(double startLatitude, double startLongitude, double endLatitude, double endLongitude);

	Double getRotation(double startLatitude, double startLongitude, double endLatitude, double endLongitude);
}

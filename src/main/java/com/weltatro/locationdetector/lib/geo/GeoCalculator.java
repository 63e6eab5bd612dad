package com.weltatro.locationdetector.lib.geo;

/**
 * Points are passed as (a1, a2) and (b1, b2) coordinate pairs.
 */
public interface GeoCalculator {
	Double getDistance(double a1, double a2, double b1, double b2);

	Double getRotation(double a1, double a2, double b1, double b2);
}

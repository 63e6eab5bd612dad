/*
 * Hands out a new Android-backed calculator on every call.
 */
package com.weltatro.locationdetector.lib.geo;

public class GeoCalculatorFactory {
	public static GeoCalculator getDefaultCalculator() {
		return new GeoCalculatorAndroidImpl();
	}
}

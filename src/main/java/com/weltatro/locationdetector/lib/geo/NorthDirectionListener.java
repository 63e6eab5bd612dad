/*
 * Receives heading updates in degrees and sensor accuracy levels.
 */
package com.weltatro.locationdetector.lib.geo;

public interface NorthDirectionListener {
	void northRotationChanged(float rotation);

	void onAccuracyChanged(int accuracy);
}

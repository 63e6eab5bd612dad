/*
 * Sensor source pushing headings to listeners between start and stop.
 */
package com.weltatro.locationdetector.lib.geo;

public interface NorthDirectionPublisher {

	void addListener(NorthDirectionListener listener);

	void startListening();

	void stopListening();

	boolean hasSensors();
}

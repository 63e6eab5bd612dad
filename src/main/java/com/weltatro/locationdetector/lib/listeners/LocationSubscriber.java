/*
 * Callbacks LocationPublisher sends each subscriber: GPS availability and enabling changes, and
 * new fixes.
 */
package com.weltatro.locationdetector.lib.listeners;

import android.location.Location;

public interface LocationSubscriber {
    void onGPSAvailable();

    void onGPSUnavailable();

    void onGPSEnabled();

    void onGPSDisabled();

    void onLocationChanged(Location location);
}

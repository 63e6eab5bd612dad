/*
 * Base for location subscribers that mirrors the publisher's GPS state: the constructor copies the
 * shared LocationPublisher's enabled and available flags, and each GPS callback keeps the
 * protected fields in step, so overriding subclasses should call super.
 */
package com.weltatro.locationdetector.lib.listeners;

import android.location.Location;

public abstract class AbstractLocationSubscriber  implements LocationSubscriber {
    protected boolean gpsEnabled;
    protected boolean gpsAvailable;

    public AbstractLocationSubscriber() {
        // Calling getInstance here creates the shared publisher, and starts its availability
        // timer, if nothing has done so yet.
        gpsEnabled = LocationPublisher.getInstance().getGPSEnabled();
        gpsAvailable = LocationPublisher.getInstance().getGPSAvailable();
    }

    @Override
    public void onGPSAvailable() {
        gpsAvailable = true;
    }

    @Override
    public void onGPSUnavailable() {
        gpsAvailable = false;
    }

    @Override
    public void onGPSEnabled() {
        gpsEnabled = true;
    }

    @Override
    public void onGPSDisabled() {
        gpsEnabled = false;
    }

    @Override
    public void onLocationChanged(Location location) {
    }
}

/*
 * Colors the container's GPS indicator view green while the shared publisher reports a usable GPS
 * signal and red otherwise, refreshing on availability changes and on each fix.
 */
package com.weltatro.locationdetector.lib.listeners;

import android.graphics.Color;
import android.location.Location;

import com.weltatro.locationdetector.lib.activity.GpsIndicatorContainer;

public class GpsIndicatorListener extends AbstractLocationSubscriber {

    /**
     * Last color applied; it starts at 0, which is neither green nor red, so the first update
     * always paints the view.
     */
    private int backgroundColor;
    private GpsIndicatorContainer activity;


    public GpsIndicatorListener(GpsIndicatorContainer activity) {
        this.activity = activity;
        updateIndicator();
    }


    @Override
    public void onGPSAvailable() {
        super.onGPSAvailable();

        updateIndicator();
    }

    @Override
    public void onGPSUnavailable() {
        super.onGPSUnavailable();

        updateIndicator();
    }


    @Override
    public void onLocationChanged(Location location) {
        updateIndicator();
    }

    /**
     * Show GPS state indicator
     */
    private void updateIndicator() {
        // Reads the publisher's state rather than the inherited flag, and touches the view only
        // when the color actually changes.
        if (LocationPublisher.getInstance().getGPSAvailable()) {
            if (backgroundColor != Color.GREEN) {
                backgroundColor = Color.GREEN;
                activity.getGpsIndicator().setBackgroundColor(backgroundColor);
            }
        } else {
            if (backgroundColor != Color.RED) {
                backgroundColor = Color.RED;
                activity.getGpsIndicator().setBackgroundColor(backgroundColor);
            }
        }
    }
}

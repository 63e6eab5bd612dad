package com.weltatro.locationdetector.lib.activity;

import android.view.View;

/**
 * Container which contains gps indicator.<br/>
 */
public interface GpsIndicatorContainer {
    /**
     * The activity implementation returns null when its layout lacks this view.
     */
    View getGpsIndicator();
}

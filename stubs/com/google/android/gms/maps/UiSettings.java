package com.google.android.gms.maps;

/**
 * Stand-in for the Google Maps Android API's UiSettings: the one switch the app sets, whether
 * gestures may move the stand-in map (dragging pans the camera while enabled).
 */
public final class UiSettings {

    private boolean allGesturesEnabled = true;

    public void setAllGesturesEnabled(boolean enabled) {
        this.allGesturesEnabled = enabled;
    }

    boolean isAllGesturesEnabled() {
        return allGesturesEnabled;
    }
}

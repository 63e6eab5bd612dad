package com.google.android.gms.maps.model;

/**
 * Stand-in for the Google Maps Android API's LatLng: an immutable latitude/longitude pair in
 * degrees, as the app's map code builds and reads it.
 */
public final class LatLng {

    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}

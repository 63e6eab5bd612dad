package com.google.android.gms.maps.model;

/**
 * Stand-in for the Google Maps Android API's CameraPosition: the point the stand-in map is
 * centred on, its zoom level, tilt and bearing (degrees), kept as plain immutable fields.
 */
public final class CameraPosition {

    public final LatLng target;
    public final float zoom;
    public final float tilt;
    public final float bearing;

    public CameraPosition(LatLng target, float zoom, float tilt, float bearing) {
        this.target = target;
        this.zoom = zoom;
        this.tilt = tilt;
        this.bearing = bearing;
    }
}

package com.google.android.gms.maps.model;

/**
 * Stand-in for the Google Maps Android API's BitmapDescriptorFactory: builds the descriptors that
 * the stand-in map draws (a drawable resource, or a default marker of a given hue).
 */
public final class BitmapDescriptorFactory {

    public static final float HUE_ORANGE = 30.0F;

    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(resourceId, 0f);
    }

    public static BitmapDescriptor defaultMarker(float hue) {
        return new BitmapDescriptor(0, hue);
    }
}

package com.google.android.gms.maps;

/**
 * Stand-in for the Google Maps Android API's OnMapReadyCallback: told by MapFragment.getMapAsync
 * when the stand-in GoogleMap exists.
 */
public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}

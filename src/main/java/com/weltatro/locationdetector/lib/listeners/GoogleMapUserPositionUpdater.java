/*
 * Draws the user's latest fix as a marker on a Google map and can move the camera there. Each fix
 * replaces the marker and stores the point; losing or disabling GPS clears the stored point, so
 * the next fix counts as a first one again. The two setters choose whether the camera follows
 * every fix or only the first, and take effect from the next fix. navigateToUser can also be
 * called directly and falls back to short toast messages when it has no point to show.
 */
package com.weltatro.locationdetector.lib.listeners;

import android.content.Context;
import android.location.Location;
import android.widget.Toast;

import com.weltatro.locationdetector.lib.R;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

public class GoogleMapUserPositionUpdater extends AbstractLocationSubscriber {

    private GoogleMap map;

    private LatLng lastUserPoint;

    private Context context;

    private Marker marker;

    /**
     * When true, every fix recenters the camera on the user.
     */
    private boolean bindMapToUserLocation;

    /**
     * When true, the first fix after creation or after clearOverlay recenters the camera.
     */
    private boolean navigateToUserWhenInitialized;


    public GoogleMapUserPositionUpdater(Context context, GoogleMap map) {
        this.map = map;
        this.context = context;
    }


    /**
     * Keeps the map's tilt and bearing, changes only target and zoom, and animates over 500 ms. If
     * the GPS provider is off, the stored point is cleared first so a stale position is not
     * reused. Without a stored point it tells the user either that GPS is off or to wait for
     * detection.
     */
    public void navigateToUser(float zoom) {
        if (!LocationPublisher.getInstance().isGPSProviderEnabled()) {
            clearOverlay();
            Toast.makeText(context, context.getString(R.string.messageGPSDisabled), Toast.LENGTH_SHORT).show();
        } else {
            if (lastUserPoint != null) {
                CameraPosition cameraPosition = new CameraPosition(lastUserPoint, zoom, map.getCameraPosition().tilt, map.getCameraPosition().bearing);
                map.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition), 500, null);
            } else {
                if (!LocationPublisher.getInstance().isGPSProviderEnabled() || !LocationPublisher.getInstance().getGPSEnabled()) {
                    Toast.makeText(context, context.getString(R.string.messageGPSDisabled), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(context, context.getString(R.string.messageWaitUntilDetectection), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Binding map to user location
     */
    public void setBindMapToUserLocation(boolean bindMapToUserLocation) {
        this.bindMapToUserLocation = bindMapToUserLocation;
    }

    public void setNavigateToUserWhenInitialized(boolean navigateToUserWhenInitialized) {
        this.navigateToUserWhenInitialized = navigateToUserWhenInitialized;
    }


    @Override
    public void onGPSAvailable() {
        super.onGPSAvailable();


    }

    @Override
    public void onGPSUnavailable() {
        super.onGPSUnavailable();

        clearOverlay();
    }

    @Override
    public void onGPSEnabled() {
        super.onGPSEnabled();


    }

    @Override
    public void onGPSDisabled() {
        super.onGPSDisabled();

        clearOverlay();
    }

    @Override
    public void onLocationChanged(Location location) {
        super.onLocationChanged(location);

        updateLocation(location);
    }

    /**
     * Updating location
     */
    private void updateLocation(Location location) {
        // Only one user marker is kept: the previous one is removed before the new one is added.
        if (marker != null)
            marker.remove();


        // Must be computed before lastUserPoint is overwritten. It is true only for the first fix
        // after creation or after clearOverlay, and only while navigateToUserWhenInitialized is
        // set.
        boolean firstLocationTriggered = lastUserPoint == null && navigateToUserWhenInitialized;
        lastUserPoint = new LatLng(location.getLatitude(), location.getLongitude());

        marker = map.addMarker(
                new MarkerOptions()
                        .position(lastUserPoint)
                        .title("")
                        .snippet(context.getString(R.string.dialogUserText))
                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_android_man)));

        if (bindMapToUserLocation || firstLocationTriggered) {
            // Passing the map's current zoom recenters without changing the user's zoom level.
            navigateToUser(map.getCameraPosition().zoom);
        }
    }

    /**
     * Clearing overlay
     */
    private void clearOverlay() {
        if (marker != null)
            marker.remove();

        lastUserPoint = null;
    }
}

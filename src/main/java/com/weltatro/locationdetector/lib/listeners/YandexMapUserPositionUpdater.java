/*
 * Draws the user's position on a Yandex map as one overlay marker with a balloon and can center
 * the map on it. Each fix replaces the previous overlay, then recenters the map if binding is on,
 * or if this is the first fix and auto-navigation was requested. When GPS becomes unavailable or
 * is disabled, the marker is removed and the last point is forgotten, so the next fix counts as
 * the first again. navigateToUser checks the GPS state through LocationPublisher and shows a toast
 * instead of moving when there is nothing to move to.
 */
package com.weltatro.locationdetector.lib.listeners;

import android.content.Context;
import android.location.Location;
import android.support.v4.content.ContextCompat;
import android.widget.Toast;

import com.weltatro.locationdetector.lib.R;

import ru.yandex.yandexmapkit.MapController;
import ru.yandex.yandexmapkit.MapView;
import ru.yandex.yandexmapkit.OverlayManager;
import ru.yandex.yandexmapkit.overlay.Overlay;
import ru.yandex.yandexmapkit.overlay.OverlayItem;
import ru.yandex.yandexmapkit.overlay.balloon.BalloonItem;
import ru.yandex.yandexmapkit.utils.GeoPoint;

public class YandexMapUserPositionUpdater extends AbstractLocationSubscriber {

    private Context context;

    private Overlay userOverlay;

    /**
     * Null before the first fix and after clearOverlay; navigateToUser treats null as still
     * waiting for a position.
     */
    private GeoPoint lastUserPoint;

    private MapController mMapController;

    private OverlayManager mOverlayManager;

    /**
     * When true, the map recenters on every fix.
     */
    private boolean bindMapToUserLocation;

    /**
     * When true, only the first fix after creation or after clearOverlay recenters the map.
     */
    private boolean navigateToUserWhenInitialized;

    public YandexMapUserPositionUpdater(Context context, MapView mapView) {
        this.mMapController = mapView.getMapController();
        this.mOverlayManager = mMapController.getOverlayManager();
        this.context = context;
    }

    public void navigateToUser(float zoom) {
        // With the provider disabled, the marker is removed and a message is shown even if a point
        // is stored.
        if (!LocationPublisher.getInstance().isGPSProviderEnabled()) {
            clearOverlay();
            Toast.makeText(
                    context,
                    context.getString(R.string.messageGPSDisabled),
                    Toast.LENGTH_SHORT
            ).show();
            return;
        }
        if (lastUserPoint != null) {
            // Zoom is set before the animated move, and a new GeoPoint is built from the stored
            // coordinates.
            mMapController.setZoomCurrent(zoom);
            mMapController.setPositionAnimationTo(
                    new GeoPoint(
                            lastUserPoint.getLat(),
                            lastUserPoint.getLon()
                    )
            );
        } else {
            // With no point yet, an enabled provider and GPS flag mean detection is pending;
            // otherwise the disabled message is shown.
            if (LocationPublisher.getInstance().isGPSProviderEnabled() && LocationPublisher.getInstance().getGPSEnabled()) {
                Toast.makeText(
                        context,
                        context.getString(R.string.messageWaitUntilDetectection),
                        Toast.LENGTH_SHORT
                ).show();
            } else {
                Toast.makeText(
                        context,
                        context.getString(R.string.messageGPSDisabled),
                        Toast.LENGTH_SHORT
                ).show();
            }
        }
    }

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

    private void updateLocation(Location location) {
        if (userOverlay != null) {
            // The old overlay is removed first so that only one user marker stays on the map.
            mOverlayManager.removeOverlay(userOverlay);
        }
        // Read before lastUserPoint is overwritten, so auto-navigation happens only on the first fix
        // since creation or since clearOverlay.
        boolean firstLocationTriggered = this.navigateToUserWhenInitialized && (this.lastUserPoint == null);
        this.lastUserPoint = new GeoPoint(location.getLatitude(), location.getLongitude());
        userOverlay = new Overlay(mMapController);
        OverlayItem userOverlayItem = new OverlayItem(this.lastUserPoint,
                ContextCompat.getDrawable(context, R.drawable.ic_android_man));
        BalloonItem balloon = new BalloonItem(context, userOverlayItem.getGeoPoint());
        balloon.setText(context.getString(R.string.dialogUserText));
        userOverlayItem.setBalloonItem(balloon);
        userOverlay.addOverlayItem(userOverlayItem);
        mOverlayManager.addOverlay(userOverlay);
        if (this.bindMapToUserLocation || firstLocationTriggered) {
            // The current zoom is passed so recentering keeps the zoom level.
            navigateToUser(mMapController.getZoomCurrent());
        }
    }

    private void clearOverlay() {
        if (userOverlay != null) {
            mOverlayManager.removeOverlay(userOverlay);
        }
        // Clearing the point makes the next fix count as the first for auto-navigation, and until
        // then navigateToUser reports waiting.
        lastUserPoint = null;
    }
}

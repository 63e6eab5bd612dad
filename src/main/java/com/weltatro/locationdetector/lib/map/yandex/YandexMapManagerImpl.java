/*
 * Embeds a Yandex MapKit map view in the activity's maps container and turns map-manager calls
 * into MapController and OverlayManager operations. The view is built once in the constructor, and
 * most methods first call checkInitialized, which turns them into no-ops while the view or
 * controller is missing. Three overlays are kept apart: one marker for the base class's current
 * locationInfo, one temporary marker placed by a map touch event, and one overlay for all
 * locations. Balloons in the all-locations overlay are resolved back to their LocationInfo through
 * the mapping field. initMapInfo restores the saved camera, mode, markers and user binding, and
 * subscribes the user-position updater to LocationPublisher; deInitMapInfo hides the markers and
 * unsubscribes it; destroy saves the camera into the shared map state before dropping its
 * references.
 */
package com.weltatro.locationdetector.lib.map.yandex;

import android.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.weltatro.locationdetector.lib.R;
import com.weltatro.locationdetector.lib.config.ApplicationCommonConfiguration;
import com.weltatro.locationdetector.lib.entity.LocationInfo;
import com.weltatro.locationdetector.lib.listeners.LocationPublisher;
import com.weltatro.locationdetector.lib.listeners.YandexMapUserPositionUpdater;
import com.weltatro.locationdetector.lib.map.AbstractMapManager;
import com.weltatro.locationdetector.lib.map.LocationPointCreatorListener;
import com.weltatro.locationdetector.lib.map.MapManager;
import com.weltatro.locationdetector.lib.vo.LatLongVO;
import com.weltatro.locationdetector.lib.vo.SharedMapStateVO;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.yandex.yandexmapkit.MapController;
import ru.yandex.yandexmapkit.MapView;
import ru.yandex.yandexmapkit.OverlayManager;
import ru.yandex.yandexmapkit.map.MapEvent;
import ru.yandex.yandexmapkit.map.MapLayer;
import ru.yandex.yandexmapkit.map.OnMapListener;
import ru.yandex.yandexmapkit.overlay.Overlay;
import ru.yandex.yandexmapkit.overlay.OverlayItem;
import ru.yandex.yandexmapkit.overlay.balloon.BalloonItem;
import ru.yandex.yandexmapkit.overlay.balloon.OnBalloonListener;
import ru.yandex.yandexmapkit.utils.GeoPoint;
import ru.yandex.yandexmapkit.utils.ScreenPoint;

/**
 * Default implementation of basic map integration for Yandex Map
 */
public class YandexMapManagerImpl extends AbstractMapManager {

    /**
     * Zoom level applied by navigateToPoint and passed to the updater by navigateToUser.
     */
    private static final byte MAP_MAX_ZOOM = 15;
    /**
     * Compared with MapLayer.layerId in setMapLayer to pick the traffic layer, or the satellite
     * layer for the next constant.
     */
    private static final int MAP_LAYER_TRAFFIC = 1;
    private static final int MAP_LAYER_SATELLITE = 2;

    private MapView mapView;
    private OverlayManager mOverlayManager;
    private Overlay mainLocationOverlay;
    private Overlay tempLocationOverlay;
    private Overlay allLocationsOverlay;
    /**
     * Links each balloon in allLocationsOverlay to its location so a balloon click can find what
     * was tapped; null while those markers are hidden.
     */
    private Map<BalloonItem, LocationInfo> mapping;
    private MapController mMapController;
    private YandexMapUserPositionUpdater yandexMapUserPositionUpdater;
    /**
     * Makes sure the "not supported" toast appears at most once per instance.
     */
    private boolean isMessageShown;

    /**
     * The fragment must also implement LocationPointCreatorListener, or the cast throws
     * ClassCastException; its activity must already contain the maps container, because setUpMap
     * runs here.
     */
    public YandexMapManagerImpl(Fragment fragment) {
        super(fragment, (LocationPointCreatorListener) fragment);
        setUpMap();
    }

    @Override
    public MapManager.MapAPI getMapId() {
        return MapManager.MapAPI.YANDEX;
    }

    @Override
    public void removeNewLocationMarker() {
        if (!checkInitialized()) {
            return;
        }
        // Overlay changes and the listener callback are posted to the UI thread, and the listener
        // gets null to signal that no new location is selected.
        fragment.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (tempLocationOverlay != null) {
                    mOverlayManager.removeOverlay(tempLocationOverlay);
                }
                listener.onLocationChange(null);
                mMapController.notifyRepaint();
            }
        });
    }

    @Override
    public void changeMode(MapViewMode mode) {
        if (!checkInitialized()) {
            return;
        }
        // A null mode falls back to the configured default, so a fresh state without a saved mode
        // still gets a layer.
        if (mode == null) {
            mode = ApplicationCommonConfiguration.getInstance().getDefaultMapMode();
        }
        switch (mode) {
            case SATELLITE:
                getMapState().setViewMode(MapManager.MapViewMode.SATELLITE);
                setMapLayer(MapViewMode.SATELLITE);
                break;
            case TRAFFIC:
                getMapState().setViewMode(MapManager.MapViewMode.TRAFFIC);
                setMapLayer(MapViewMode.TRAFFIC);
                break;
            // Modes other than satellite and traffic leave both the stored state and the current
            // layer unchanged, matching isSupportViewMode.
            default:
                break;
        }
    }

    @Override
    public void initMapInfo() {
        if (!checkInitialized()) {
            return;
        }
        // A saved center exists only after updateCameraState has stored one, so the zoom is
        // restored before jumping, without animation, to the old center.
        if (getMapState().getCenterMap() != null) {
            mMapController.setZoomCurrent(getMapState().getCurrentZoom());
            mMapController.setPositionNoAnimationTo(getMapState().getCenterMap());
        } else {
            //no center zoom default now
            if (locationInfo == null) {
                // With no saved camera and no location, the current zoom is divided by 5, e.g.
                // zoom 15 becomes 3.0, which shows a wider area.
                mMapController.setZoomCurrent(mMapController.getZoomCurrent() / 5f);
            }
        }
        changeMode(getMapState().getViewMode());
        // Jumps to the location marker only when there is a location and no saved camera; a
        // restored camera is never overridden.
        updateLocationsVisibility(getMapState().getCenterMap() == null && locationInfo != null);
        getYandexMapUserPositionUpdater().setBindMapToUserLocation(getMapState().isBindUser());
        // Must be paired with the removal in deInitMapInfo, or the updater keeps receiving
        // positions after the map is hidden.
        LocationPublisher.getInstance().addLocationSubscriber(getYandexMapUserPositionUpdater());
    }

    @Override
    public void deInitMapInfo() {
        if (!checkInitialized()) {
            return;
        }
        hideMarkers();
        LocationPublisher.getInstance().removeLocationSubscriber(getYandexMapUserPositionUpdater());
    }

    @Override
    public void navigateToPoint(LatLongVO point) {
        if (!checkInitialized()) {
            return;
        }
        // The zoom is set first, so the animated move ends at zoom 15.
        mMapController.setZoomCurrent(MAP_MAX_ZOOM);
        mMapController.setPositionAnimationTo(new GeoPoint(point.getLatitude(), point.getLongitude()));
    }

    @Override
    public void destroy() {
        if (!checkInitialized()) {
            return;
        }
        // Saves the camera while the controller still exists; once the fields below are null,
        // checkInitialized fails and later calls do nothing.
        updateCameraState();
        getMapsContainer().removeAllViews();
        mapView = null;
        mMapController = null;
        mOverlayManager = null;
        yandexMapUserPositionUpdater = null;
    }

    @Override
    public void navigateToUser() {
        if (!checkInitialized()) {
            return;
        }
        getYandexMapUserPositionUpdater().navigateToUser(MAP_MAX_ZOOM);
    }

    @Override
    public void setBindUser(boolean isBind) {
        if (!checkInitialized()) {
            return;
        }
        getMapState().setBindUser(isBind);
        getYandexMapUserPositionUpdater().setBindMapToUserLocation(getMapState().isBindUser());
    }

    @Override
    public boolean isSupportViewMode(MapViewMode mode) {
        switch (mode) {
            case SATELLITE:
                return true;
            case TRAFFIC:
                return true;
            default:
                return false;
        }
    }

    private void updateCameraState() {
        if (!checkInitialized()) {
            return;
        }
        SharedMapStateVO mapStateVO = getMapState();
        // The stored zoom and center are what initMapInfo restores on the next start.
        mapStateVO.setCurrentZoom(mMapController.getZoomCurrent());
        mapStateVO.setCenterMap(mMapController.getMapCenter());
    }

    private void setMapLayer(MapViewMode viewMode) {
        if (!checkInitialized()) {
            return;
        }
        // Scans every layer; if none has the wanted id, the current layer stays as it was.
        List<MapLayer> mapLayers = (List<MapLayer>) mMapController.getListMapLayer();
        for (MapLayer mapLayer : mapLayers) {
            if (MapViewMode.TRAFFIC.equals(viewMode) && mapLayer.layerId == MAP_LAYER_TRAFFIC) {
                mMapController.setCurrentMapLayer(mapLayer);
            } else if (MapViewMode.SATELLITE.equals(viewMode) && mapLayer.layerId == MAP_LAYER_SATELLITE) {
                mMapController.setCurrentMapLayer(mapLayer);
            }
        }
    }

    /**
     * Any exception during setup is only printed, so a failure can leave mapView set but
     * mMapController null, and checkInitialized then reports the map as unavailable.
     */
    private void setUpMap() {
        try {
            mapView = new MapView(fragment.getActivity(), ApplicationCommonConfiguration.getInstance().getYandexMapkitKey());
            mapView.setLayoutParams(new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            getMapsContainer().addView(mapView);
            // получаем MapController
            mMapController = mapView.getMapController();
            mapView.setVisibility(View.VISIBLE);
            // получаем менеджер оверлеев
            mOverlayManager = mMapController.getOverlayManager();
            // Disables the built-in my-location display of the overlay manager.
            mOverlayManager.getMyLocation().setEnabled(false);
            mMapController.addMapListener(new OnMapListener() {
                @Override
                public void onMapActionEvent(MapEvent evt) {
                    // map event 10 places a temporary marker at the touched point
                    if (evt.getMsg() == 10) {
                        // Converts the touch position from screen pixels to a geo point, whose
                        // latitude and longitude are stored as strings in a new LocationInfo.
                        final GeoPoint point = mMapController.getGeoPoint(new ScreenPoint(evt.getX(), evt.getY()));
                        final LocationInfo locationInfo = new LocationInfo();
                        locationInfo.setLatitude(Double.toString(point.getLat()));
                        locationInfo.setLongitude(Double.toString(point.getLon()));
                        // The marker change, the listener notification and the repaint are posted
                        // to the activity's UI thread.
                        fragment.getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showTempMarker(locationInfo);
                                mMapController.notifyRepaint();
                            }
                        });
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs even after a failed setup, so the listener always starts with no selected new
        // location.
        listener.onLocationChange(null);
        // Called only for its side effect: if setup failed, the toast appears right away.
        checkInitialized();
    }

    private LinearLayout getMapsContainer() {
        // Looked up in the activity's view hierarchy, not in the fragment's own view.
        return (LinearLayout) fragment.getActivity().findViewById(R.id.mapsContainer);
    }

    @Override
    protected void updateLocationsVisibility(final boolean isNavigate) {
        if (!checkInitialized()) {
            return;
        }
        fragment.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // With a location, its marker is rebuilt; without one, the old marker is removed
                // and the navigate flag goes to the user-position updater instead.
                if (locationInfo != null) {
                    addLocationMarker(isNavigate);
                } else {
                    if (mainLocationOverlay != null) {
                        mOverlayManager.removeOverlay(mainLocationOverlay);
                    }
                    getYandexMapUserPositionUpdater().setNavigateToUserWhenInitialized(isNavigate);
                }
                // showMarkers hides the previous overlay first, so repeated calls never stack
                // duplicate all-locations overlays.
                if (getMapState().isAllSelected()) {
                    showMarkers(allLocations);
                } else {
                    hideMarkers();
                }
                // Overlay changes appear only after the controller is asked to repaint.
                mMapController.notifyRepaint();
            }
        });
    }

    /**
     * Runs inside the UI-thread runnable of updateLocationsVisibility and needs a non-null
     * locationInfo.
     */
    private void addLocationMarker(boolean isNavigate) {
        if (!checkInitialized()) {
            return;
        }
        // Removing the old overlay keeps at most one main-location marker on the map.
        if (mainLocationOverlay != null) {
            mOverlayManager.removeOverlay(mainLocationOverlay);
        }
        mainLocationOverlay = new Overlay(mMapController);
        //show new Location
        OverlayItem markedLocation = new OverlayItem(
                new GeoPoint(locationInfo.getLatitudeNumValue(), locationInfo.getLongitudeNumValue()),
                ContextCompat.getDrawable(fragment.getActivity(), R.drawable.marker_on));

        BalloonItem balloon = new BalloonItem(fragment.getActivity(), markedLocation.getGeoPoint());
        balloon.setText(generateSnippet(locationInfo));
        markedLocation.setBalloonItem(balloon);

        balloon.setOnBalloonListener(new OnBalloonListener() {
            @Override
            public void onBalloonViewClick(BalloonItem balloonItem, View view) {
                // Reads the locationInfo field at click time, so a tap reports the current
                // location rather than the one present when the marker was built.
                if (locationInfo != null) {
                    listener.onLocationTap(locationInfo);
                }
            }

            @Override
            public void onBalloonShow(BalloonItem balloonItem) {
            }

            @Override
            public void onBalloonHide(BalloonItem balloonItem) {
            }

            @Override
            public void onBalloonAnimationStart(BalloonItem balloonItem) {
            }

            @Override
            public void onBalloonAnimationEnd(BalloonItem balloonItem) {
            }
        });

        mainLocationOverlay.addOverlayItem(markedLocation);
        mOverlayManager.addOverlay(mainLocationOverlay);
        if (isNavigate) {
            // Centers on the marker at zoom 15 through navigateToPoint.
            navigateToPoint(new LatLongVO(locationInfo.getLatitudeNumValue(), locationInfo.getLongitudeNumValue()));
        }
    }

    /**
     * Replaces any earlier temporary marker with one for the given location; its balloon has no
     * text and no click listener. The caller is responsible for the repaint.
     */
    private void showTempMarker(LocationInfo location) {
        if (!checkInitialized()) {
            return;
        }
        //show new Location
        if (tempLocationOverlay != null) {
            mOverlayManager.removeOverlay(tempLocationOverlay);
        }
        tempLocationOverlay = new Overlay(mMapController);

        OverlayItem markedLocation = new OverlayItem(
                new GeoPoint(location.getLatitudeNumValue(), location.getLongitudeNumValue()),
                ContextCompat.getDrawable(fragment.getActivity(), R.drawable.marker_new));
        markedLocation.setBalloonItem(new BalloonItem(fragment.getActivity(), markedLocation.getGeoPoint()));
        tempLocationOverlay.addOverlayItem(markedLocation);
        mOverlayManager.addOverlay(tempLocationOverlay);

        // The listener is notified only after the marker has been added.
        listener.onLocationChange(location);
    }

    /**
     * Builds one overlay holding a marker per location; a null collection just clears the markers,
     * and an empty one adds an empty overlay.
     */
    private void showMarkers(Collection<LocationInfo> locations) {
        if (!checkInitialized()) {
            return;
        }
        hideMarkers();
        if (locations == null) {
            return;
        }
        // overlay with markers for all locations
        mapping = new HashMap<BalloonItem, LocationInfo>();
        allLocationsOverlay = new Overlay(mMapController);
        for (final LocationInfo location : locations) {
            OverlayItem overlayItem = new OverlayItem(
                    new GeoPoint(location.getLatitudeNumValue(), location.getLongitudeNumValue()),
                    ContextCompat.getDrawable(fragment.getActivity(), R.drawable.marker_off));

            BalloonItem balloonItem = new BalloonItem(fragment.getActivity(), overlayItem.getGeoPoint());
            balloonItem.setText(generateSnippet(location));
            mapping.put(balloonItem, location);
            balloonItem.setOnBalloonListener(new OnBalloonListener() {
                @Override
                public void onBalloonViewClick(BalloonItem balloonItem, View view) {
                    LocationInfo info = null;
                    if (mapping != null) {
                        info = mapping.get(balloonItem);
                    }
                    if (info != null) {
                        listener.onLocationTap(info);
                    }
                }

                @Override
                public void onBalloonShow(BalloonItem balloonItem) {
                }

                @Override
                public void onBalloonHide(BalloonItem balloonItem) {
                }

                @Override
                public void onBalloonAnimationStart(BalloonItem balloonItem) {
                }

                @Override
                public void onBalloonAnimationEnd(BalloonItem balloonItem) {
                }
            });

            overlayItem.setBalloonItem(balloonItem);

            allLocationsOverlay.addOverlayItem(overlayItem);
        }
        mOverlayManager.addOverlay(allLocationsOverlay);
    }

    private void hideMarkers() {
        if (!checkInitialized()) {
            return;
        }
        if (allLocationsOverlay != null) {
            mOverlayManager.removeOverlay(allLocationsOverlay);
        }
        // Dropping the mapping disables click lookups for balloons from the removed overlay.
        mapping = null;
    }

    /**
     * Besides returning the result, shows the unsupported-map toast on the first failed check.
     */
    private boolean checkInitialized() {
        if (mapView == null || mMapController == null) {
            if (!isMessageShown) {
                Toast.makeText(fragment.getActivity(), fragment.getActivity()
                        .getString(R.string.message_yandex_not_supported), Toast.LENGTH_LONG).show();
                isMessageShown = true;
            }
            return false;
        }
        return true;
    }

    /**
     * Created on first use and bound to the mapView current at that moment; destroy resets it, so
     * it is rebuilt on the next use.
     */
    private YandexMapUserPositionUpdater getYandexMapUserPositionUpdater() {
        if (yandexMapUserPositionUpdater == null) {
            yandexMapUserPositionUpdater = new YandexMapUserPositionUpdater(fragment.getActivity(), mapView);
        }
        return yandexMapUserPositionUpdater;
    }

}

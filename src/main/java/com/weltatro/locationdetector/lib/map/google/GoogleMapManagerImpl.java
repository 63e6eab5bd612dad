/*
 * Shows locations on a Google map placed inside the host fragment's container. The map arrives
 * asynchronously, so initMapInfo called before it is ready sets a flag, and onMapReady replays it.
 * The main location gets a flag marker, and the other locations get orange markers when
 * all-selected is on. A map click places a temporary marker and reports a new LocationInfo to the
 * listener. An info-window click maps the marker id back to its location. View mode, binding, and
 * camera center and zoom live in the shared state: they are saved on destroy and restored by
 * initMapInfo.
 */
package com.weltatro.locationdetector.lib.map.google;

import android.app.Fragment;
import android.support.annotation.Nullable;

import com.weltatro.locationdetector.lib.R;
import com.weltatro.locationdetector.lib.config.ApplicationCommonConfiguration;
import com.weltatro.locationdetector.lib.entity.LocationInfo;
import com.weltatro.locationdetector.lib.listeners.GoogleMapUserPositionUpdater;
import com.weltatro.locationdetector.lib.listeners.LocationPublisher;
import com.weltatro.locationdetector.lib.map.AbstractMapManager;
import com.weltatro.locationdetector.lib.map.LocationPointCreatorListener;
import com.weltatro.locationdetector.lib.map.MapManager;
import com.weltatro.locationdetector.lib.vo.LatLongVO;
import com.weltatro.locationdetector.lib.vo.SharedMapStateVO;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import ru.yandex.yandexmapkit.utils.GeoPoint;

public class GoogleMapManagerImpl extends AbstractMapManager {

    /**
     * Null until onMapReady runs and again after destroy. Most methods do nothing while it is
     * null.
     */
    private GoogleMap mMap;
    /**
     * Records that initMapInfo was requested before the map was ready. deInitMapInfo clears it, so
     * a late onMapReady will not initialize.
     */
    private boolean initMapFlag;

    private Marker mainLocationMarker;
    private MapFragment mapFragment;

    /**
     * markers and mapping are built together in showMarkers and cleared together in hideMarkers.
     * mapping is keyed by marker id.
     */
    private Collection<Marker> markers;
    private Map<String,LocationInfo> mapping;

    private Marker tempMarker;

    private MarkerOptions tempMarkerOptions;

    private GoogleMapUserPositionUpdater googleMapUserPositionUpdater;
    /**
     * Zoom used for navigation: for example, a maximum zoom of 21 gives 12.6.
     */
    private static final float MAX_ZOOM_FRACTION = 0.6f;

    public GoogleMapManagerImpl(Fragment fragment) {
        // The host fragment must implement LocationPointCreatorListener; otherwise this cast
        // throws ClassCastException.
        super(fragment, (LocationPointCreatorListener) fragment);
        setUpMap();
    }


    @Override
    public MapAPI getMapId() {
        return MapAPI.GOOGLE;
    }

    @Override
    public void removeNewLocationMarker() {
        if (tempMarker != null){
            tempMarker.remove();
        }
        // The listener gets null even when no temporary marker exists, which clears any pending
        // selection.
        listener.onLocationChange(null);
    }

    @Override
    public void changeMode(MapViewMode viewMode) {
        if (mMap != null){
            if (viewMode == null) {
                // A null mode falls back to the configured default mode.
                viewMode = ApplicationCommonConfiguration.getInstance().getDefaultMapMode();
            }
            // Each case records the mode in the shared state and sets the matching map type.
            // TRAFFIC uses the normal map type.
            switch (viewMode) {

                case SATELLITE:
                    getMapState().setViewMode(MapViewMode.SATELLITE);
                    mMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                    break;
                case TOPOGRAPHIC:
                    getMapState().setViewMode(MapViewMode.TOPOGRAPHIC);
                    mMap.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
                    break;
                case TRAFFIC:
                    getMapState().setViewMode(MapViewMode.TRAFFIC);
                    mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                    break;
            }
        }
    }

    @Override
    public void initMapInfo() {
        if (mMap != null){
            // The camera is restored only if a center was saved earlier, e.g. by destroy.
            if (getMapState().getCenterMap() != null) {
                final LatLng latLng = new LatLng(getMapState().getCenterMap().getLat(), getMapState().getCenterMap().getLon());
                mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, getMapState().getCurrentZoom()));
            }

            changeMode(getMapState().getViewMode());
            // Moves to the main location only when there is no saved center, so a restored camera
            // position is not overridden.
            updateLocationsVisibility(getMapState().getCenterMap() == null && locationInfo != null);

            getGoogleMapUserPositionUpdater().setBindMapToUserLocation(getMapState().isBindUser());
            // The updater now gets position updates. deInitMapInfo unsubscribes it.
            LocationPublisher.getInstance().addLocationSubscriber(getGoogleMapUserPositionUpdater());
        }else {
            initMapFlag = true;
        }
    }

    @Override
    public void deInitMapInfo() {
        initMapFlag = false;
        removeLocationMarker();
        hideMarkers();
        // Uses the field directly, which may be null if the updater was never created.
        LocationPublisher.getInstance().removeLocationSubscriber(googleMapUserPositionUpdater);
    }


    @Override
    public void navigateToPoint(LatLongVO latLongVO) {
        if (mMap != null) {
            // Keeps the current tilt and bearing, zooms to MAX_ZOOM_FRACTION of the maximum, and
            // animates over 2000 ms.
            final CameraPosition cameraPosition = new CameraPosition(new LatLng(latLongVO.getLatitude(), latLongVO.getLongitude())
                    , mMap.getMaxZoomLevel() * MAX_ZOOM_FRACTION
                    , mMap.getCameraPosition().tilt
                    , mMap.getCameraPosition().bearing
            );
            // Animates over 2000 ms, with no completion callback.
            mMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition), 2000, null);
        }
    }

    @Override
    public void destroy() {
        // Also tells the listener null, clearing any pending selection.
        removeNewLocationMarker();
        if (mapFragment != null) {
            try {
                fragment.getFragmentManager().beginTransaction().remove(mapFragment).commit();
                // The camera is saved while mMap is still set. If the transaction throws, the
                // camera is not saved, but teardown below still runs.
                updateCameraState();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The map is only obtained in setUpMap, which only the constructor calls. After this,
        // every method guarded on mMap does nothing.
        mMap = null;
        fragment = null;
        mapFragment = null;
        googleMapUserPositionUpdater = null;
    }

    @Override
    public void navigateToUser() {
        if (mMap != null){
            // Zooms to the same fraction of the maximum as navigateToPoint.
            getGoogleMapUserPositionUpdater().navigateToUser(mMap.getMaxZoomLevel() * MAX_ZOOM_FRACTION);
        }
    }

    @Override
    public void setBindUser(boolean isBindUser) {
        // Calls made before the map is ready are dropped; the shared state is not changed.
        if (mMap!=null){
            getMapState().setBindUser(isBindUser);
            getGoogleMapUserPositionUpdater().setBindMapToUserLocation(getMapState().isBindUser());
        }
    }

    @Override
    public boolean isSupportViewMode(MapViewMode viewMode) {
        switch (viewMode){

            case SATELLITE:
            case TOPOGRAPHIC:
            case TRAFFIC:
                return true;
            default:
                return false;
        }
    }

    @Override
    protected void updateLocationsVisibility(boolean navigateToLocation) {
        if (mMap != null) {
            if (locationInfo != null){
                addLocationMarker(navigateToLocation);
            } else {
                // With no location to show (e.g. it was deleted), its marker goes, and the updater
                // is told whether to move to the user once it has a position.
                removeLocationMarker();
                // The updater is created with a non-null map here, because every call to
                // getGoogleMapUserPositionUpdater sits inside an mMap != null check.
                getGoogleMapUserPositionUpdater().setNavigateToUserWhenInitialized(navigateToLocation);
            }

            // allLocations no longer contains the main location, so it does not also get an orange
            // marker.
            if (getMapState().isAllSelected()) {
                showMarkers(allLocations);
            } else {
                hideMarkers();
            }
        }
    }

    private void setUpMap() {
        mapFragment = MapFragment.newInstance();
        try{
            // A failed transaction is only printed. getMapAsync below is still registered.
            fragment.getFragmentManager().beginTransaction().add(R.id.mapsContainer, mapFragment).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
        mapFragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                mMap = googleMap;
                if (mMap != null) {
                    // The options are created once and reused for each click; only the position
                    // changes.
                    tempMarkerOptions = new MarkerOptions();
                    tempMarkerOptions.draggable(false);
                    mMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                        @Override
                        public void onMapClick(LatLng latLng) {
                            // Keeps at most one temporary marker: the previous one is removed
                            // before a new one is added.
                            if (tempMarker != null){
                                tempMarker.remove();
                            }
                            tempMarkerOptions.position(latLng);
                            tempMarker = mMap.addMarker(tempMarkerOptions);
                            LocationInfo locationInfo = new LocationInfo();
                            // Coordinates are stored as text via Double.toString, e.g. 55.75
                            // becomes "55.75".
                            locationInfo.setLatitude(Double.toString(latLng.latitude));
                            locationInfo.setLongitude(Double.toString(latLng.longitude));
                            listener.onLocationChange(locationInfo);
                        }
                    });
                    mMap.getUiSettings().setAllGesturesEnabled(true);
                    mMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {

                        @Override
                        public void onInfoWindowClick(Marker marker) {
                            LocationInfo info = getLocationByMarkerId(marker.getId());
                            if (info != null) {
                                listener.onLocationTap(info);
                            }
                        }
                    });

                    // Runs the initialization that was requested while the map was still loading.
                    if (initMapFlag) {
                        initMapInfo();
                    }
                }
            }
        });

        // Runs in the constructor, before the map is ready, so the listener starts with no
        // selection.
        listener.onLocationChange(null);
    }

    private void addLocationMarker(boolean navigateToMarker) {
        if (mMap != null) {
            // Replaces any existing flag marker, so only one exists at a time.
            removeLocationMarker();
            final LatLongVO latLongVO = new LatLongVO(locationInfo.getLatitudeNumValue(),locationInfo.getLongitudeNumValue());
            mainLocationMarker = mMap.addMarker(
                    new MarkerOptions()
                            .position(new LatLng(latLongVO.getLatitude(), latLongVO.getLongitude()))
                            .title(fragment.getString(R.string.dialogLocationInfoHeader))
                            .snippet(generateSnippet(locationInfo))
                            .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_flag))
            );
            if (navigateToMarker) {
                // Reuses the same coordinates that placed the marker.
                navigateToPoint(latLongVO);
            }
        }
    }

    private void removeLocationMarker(){
        if (mainLocationMarker != null){
            mainLocationMarker.remove();
            mainLocationMarker = null;
        }
    }

    private void showMarkers(Collection<LocationInfo> locations) {
        // The marker set is rebuilt from scratch on each call rather than updated.
        hideMarkers();
        if (locations != null && mMap != null) {
            markers = new ArrayList<>();
            mapping = new HashMap<>();
            Marker marker;
            for (LocationInfo info : locations) {
                LatLng latLng = new LatLng(info.getLatitudeNumValue(),info.getLongitudeNumValue());
                final MarkerOptions markerOptions = new MarkerOptions()
                        .position(latLng)
                        .title(fragment.getString(R.string.dialogLocationInfoHeader))
                        .snippet(generateSnippet(info))
                        .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_ORANGE));
                marker = mMap.addMarker(
                        markerOptions
                );

                markers.add(marker);
                // Lets an info-window click find its location by marker id.
                mapping.put(marker.getId(), info);

            }
        }
    }

    private void hideMarkers() {
        if (markers != null) {
            for (Marker marker : markers) {
                marker.remove();
            }
            markers = null;
            mapping = null;
        }
    }

    @Nullable
    private LocationInfo getLocationByMarkerId(String markerId){
        // The flag marker is checked first. A marker in neither place, such as the temporary
        // marker, returns null, and no tap is reported.
        if (mainLocationMarker != null && markerId.equals(mainLocationMarker.getId())){
            return locationInfo;
        } else if (mapping != null && mapping.containsKey(markerId)){
            return mapping.get(markerId);
        }
        return null;
    }

    private void updateCameraState(){
        if (mMap != null) {
            final SharedMapStateVO mapStateVO = getMapState();
            // Saved as a GeoPoint, which initMapInfo reads back through getLat and getLon.
            mapStateVO.setCenterMap(new GeoPoint(mMap.getCameraPosition().target.latitude, mMap.getCameraPosition().target.longitude));
            mapStateVO.setCurrentZoom(mMap.getCameraPosition().zoom);
        }
    }

    private GoogleMapUserPositionUpdater getGoogleMapUserPositionUpdater() {
        if (googleMapUserPositionUpdater == null){
            // Created lazily with the current map and reused until destroy clears it.
            googleMapUserPositionUpdater = new GoogleMapUserPositionUpdater(fragment.getActivity(),mMap);
        }
        return googleMapUserPositionUpdater;
    }

}

package com.weltatro.locationdetector.lib.map;

import com.weltatro.locationdetector.lib.entity.LocationInfo;
import com.weltatro.locationdetector.lib.vo.LatLongVO;

import java.util.List;

/**
 * MapManager is interface designed to provide common interface for managing mapping functionality for different API - Yandex / Google maps
 */
public interface MapManager {

    /**
     * Enumeration of supported mapping API
     */
    enum MapAPI{
        /**
         * The only value GoogleMapManagerImpl returns from getMapId.
         */
        GOOGLE,
        YANDEX
    }

    /**
     * Enumeration of supported View modes
     */
    enum MapViewMode{
        SATELLITE,
        /**
         * GoogleMapManagerImpl draws this as the normal map type, without a traffic layer.
         */
        TRAFFIC,
        TOPOGRAPHIC,
    }

    /**
     * Get current mapping API
     */
    MapAPI getMapId();

    /**
     * Removes tempary marker which indicates new location selection
     */
    void removeNewLocationMarker();

    /**
     * Changes mapping view mode
     */
    void changeMode(MapViewMode viewMode);

    /**
     * Obtains info about whether mapping view mode is supported by this mapping API
     */
    boolean isSupportViewMode(MapViewMode viewMode);

    /**
     * Initializes map to previous state
     */
    void initMapInfo();

    /**
     * Deinitializes map
     */
    void deInitMapInfo();

    /**
     * Destroyes map
     */
    void destroy();

    /**
     * Updates lists of location which should be displayed on the map
     */
    void updateLocations(LocationInfo toNavigate, List<LocationInfo> locationInfoList);

    /**
     * Navigates to location
     */
    void navigateToPoint(LatLongVO latLongVO);

    /**
     * Navigates to user current position
     */
    void navigateToUser();

    /**
     * Changes parameter of bind to user position.
     * If it is true - anytime user is changing location map is camera is moved to bind to user position
     */
    void setBindUser(boolean isBindUser);

    /**
     * Obtains info about ind to user position
     */
    boolean isBindUser();

    /**
     * Obtains current View mode of map
     */
    MapViewMode getCurrentViewMode();

    /**
     * Updates whether all existing locations must be displayed on map
     */
    void updateAllSelected();
}

package com.weltatro.locationdetector.lib.vo;

import com.weltatro.locationdetector.lib.map.MapManager;

import ru.yandex.yandexmapkit.utils.GeoPoint;

/**
 * Map state shared by the map managers of one fragment class: view mode, camera and toggles. A
 * new state has no view mode and no centre, and both toggles off.
 */
public class SharedMapStateVO {

    private MapManager.MapViewMode viewMode;
    private boolean bindUser;
    private boolean allSelected;
    private GeoPoint centerMap;
    private float currentZoom;

    public MapManager.MapViewMode getViewMode() {
        return viewMode;
    }

    public void setViewMode(MapManager.MapViewMode viewMode) {
        this.viewMode = viewMode;
    }

    public boolean isBindUser() {
        return bindUser;
    }

    public void setBindUser(boolean bindUser) {
        this.bindUser = bindUser;
    }

    public boolean isAllSelected() {
        return allSelected;
    }

    public void setAllSelected(boolean allSelected) {
        this.allSelected = allSelected;
    }

    public GeoPoint getCenterMap() {
        return centerMap;
    }

    public void setCenterMap(GeoPoint centerMap) {
        this.centerMap = centerMap;
    }

    public float getCurrentZoom() {
        return currentZoom;
    }

    public void setCurrentZoom(float currentZoom) {
        this.currentZoom = currentZoom;
    }
}

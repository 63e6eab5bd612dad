package ru.yandex.yandexmapkit.overlay;

import java.util.ArrayList;
import java.util.List;

import ru.yandex.yandexmapkit.MapController;

/**
 * Stand-in for Yandex MapKit's Overlay: a layer of OverlayItems on the stand-in map (the map
 * controller it is made for is not kept). A disabled overlay is neither drawn nor tapped.
 */
public class Overlay {

    private final List<OverlayItem> overlayItems = new ArrayList<>();
    private boolean enabled = true;

    public Overlay(MapController mapController) {
    }

    public void addOverlayItem(OverlayItem item) {
        overlayItems.add(item);
    }

    public List<OverlayItem> getOverlayItems() {
        return overlayItems;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}

package ru.yandex.yandexmapkit;

import java.util.ArrayList;
import java.util.List;

import ru.yandex.yandexmapkit.overlay.Overlay;

/**
 * Stand-in for Yandex MapKit's OverlayManager: the stand-in map's overlays, drawn in the order
 * added (later ones on top). It starts with the "my location" overlay, which holds no items in the
 * stand-in (it does not track the device).
 */
public class OverlayManager {

    private final MapController mapController;
    private final List<Overlay> overlays = new ArrayList<>();
    private final Overlay myLocation;

    OverlayManager(MapController mapController) {
        this.mapController = mapController;
        myLocation = new Overlay(mapController);
        overlays.add(myLocation);
    }

    public Overlay getMyLocation() {
        return myLocation;
    }

    public void addOverlay(Overlay overlay) {
        overlays.add(overlay);
        mapController.notifyRepaint();
    }

    public void removeOverlay(Overlay overlay) {
        overlays.remove(overlay);
        mapController.notifyRepaint();
    }

    public List<Overlay> getOverlays() {
        return overlays;
    }
}

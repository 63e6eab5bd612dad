package ru.yandex.yandexmapkit;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ru.yandex.yandexmapkit.map.MapLayer;
import ru.yandex.yandexmapkit.map.OnMapListener;
import ru.yandex.yandexmapkit.utils.GeoPoint;
import ru.yandex.yandexmapkit.utils.ScreenPoint;

/**
 * Stand-in for Yandex MapKit's MapController: keeps the stand-in map's zoom (15 at first), centre,
 * layers (layerId 1 the road map, 2 satellite), overlays and map listeners, and converts between
 * screen and geo points with a linear projection around the centre: 360 / (256 * 2^zoom) degrees
 * per pixel for both longitude and latitude. Moves happen at once (there is no animation).
 */
public class MapController {

    private final MapView mapView;
    private final OverlayManager overlayManager;
    private final List<MapLayer> mapLayers;
    private final List<OnMapListener> mapListeners = new ArrayList<>();
    private MapLayer currentMapLayer;
    private float zoomCurrent = 15f;
    private GeoPoint mapCenter = new GeoPoint(0, 0);

    MapController(MapView mapView) {
        this.mapView = mapView;
        overlayManager = new OverlayManager(this);
        List<MapLayer> layers = new ArrayList<>();
        layers.add(new MapLayer(1));
        layers.add(new MapLayer(2));
        mapLayers = Collections.unmodifiableList(layers);
        currentMapLayer = layers.get(0);
    }

    public OverlayManager getOverlayManager() {
        return overlayManager;
    }

    public float getZoomCurrent() {
        return zoomCurrent;
    }

    public void setZoomCurrent(float zoom) {
        zoomCurrent = zoom;
        notifyRepaint();
    }

    public GeoPoint getMapCenter() {
        return mapCenter;
    }

    public void setPositionNoAnimationTo(GeoPoint point) {
        mapCenter = point;
        notifyRepaint();
    }

    /** Moves at once, like setPositionNoAnimationTo. */
    public void setPositionAnimationTo(GeoPoint point) {
        setPositionNoAnimationTo(point);
    }

    public List<MapLayer> getListMapLayer() {
        return mapLayers;
    }

    public MapLayer getCurrentMapLayer() {
        return currentMapLayer;
    }

    public void setCurrentMapLayer(MapLayer mapLayer) {
        currentMapLayer = mapLayer;
        notifyRepaint();
    }

    public void addMapListener(OnMapListener listener) {
        mapListeners.add(listener);
    }

    List<OnMapListener> getMapListeners() {
        return mapListeners;
    }

    /** Redraws the map view. */
    public void notifyRepaint() {
        mapView.postInvalidate();
    }

    private double degreesPerPixel() {
        return 360.0 / (256.0 * Math.pow(2, zoomCurrent));
    }

    public GeoPoint getGeoPoint(ScreenPoint screenPoint) {
        double scale = degreesPerPixel();
        return new GeoPoint(mapCenter.getLat() - (screenPoint.getY() - mapView.getHeight() / 2f) * scale,
                mapCenter.getLon() + (screenPoint.getX() - mapView.getWidth() / 2f) * scale);
    }

    public ScreenPoint getScreenPoint(GeoPoint geoPoint) {
        double scale = degreesPerPixel();
        return new ScreenPoint((float) (mapView.getWidth() / 2f + (geoPoint.getLon() - mapCenter.getLon()) / scale),
                (float) (mapView.getHeight() / 2f - (geoPoint.getLat() - mapCenter.getLat()) / scale));
    }
}

package ru.yandex.yandexmapkit.map;

/**
 * Stand-in for Yandex MapKit's MapLayer: one of the stand-in map's layers, told apart by layerId
 * (1 the road map, 2 satellite).
 */
public class MapLayer {

    public final int layerId;

    public MapLayer(int layerId) {
        this.layerId = layerId;
    }
}

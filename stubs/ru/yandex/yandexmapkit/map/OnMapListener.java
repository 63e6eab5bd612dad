package ru.yandex.yandexmapkit.map;

/**
 * Stand-in for Yandex MapKit's OnMapListener: receives the stand-in map's events.
 */
public interface OnMapListener {
    void onMapActionEvent(MapEvent event);
}

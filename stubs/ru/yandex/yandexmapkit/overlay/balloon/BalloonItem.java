package ru.yandex.yandexmapkit.overlay.balloon;

import android.content.Context;

import ru.yandex.yandexmapkit.utils.GeoPoint;

/**
 * Stand-in for Yandex MapKit's BalloonItem: the text bubble of an overlay item, with its text, its
 * point and the listener the stand-in map calls when the item is tapped. The stand-in shows no
 * bubble, so the context is not kept.
 */
public class BalloonItem {

    private final GeoPoint geoPoint;
    private CharSequence text;
    private OnBalloonListener onBalloonListener;

    public BalloonItem(Context context, GeoPoint geoPoint) {
        this.geoPoint = geoPoint;
    }

    public GeoPoint getGeoPoint() {
        return geoPoint;
    }

    public void setText(CharSequence text) {
        this.text = text;
    }

    public CharSequence getText() {
        return text;
    }

    public void setOnBalloonListener(OnBalloonListener listener) {
        this.onBalloonListener = listener;
    }

    public OnBalloonListener getOnBalloonListener() {
        return onBalloonListener;
    }
}

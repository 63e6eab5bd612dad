package ru.yandex.yandexmapkit.overlay.balloon;

import android.content.Context;

import ru.yandex.yandexmapkit.utils.GeoPoint;

/**
 * Stand-in for Yandex MapKit's BalloonItem: the text bubble of an overlay item, holding the
 * listener the stand-in map calls when the item is tapped. The stand-in shows no bubble, so the
 * context, point and text are not kept.
 */
public class BalloonItem {

    private OnBalloonListener onBalloonListener;

    public BalloonItem(Context context, GeoPoint geoPoint) {
    }

    public void setText(CharSequence text) {
    }

    public void setOnBalloonListener(OnBalloonListener listener) {
        this.onBalloonListener = listener;
    }

    public OnBalloonListener getOnBalloonListener() {
        return onBalloonListener;
    }
}

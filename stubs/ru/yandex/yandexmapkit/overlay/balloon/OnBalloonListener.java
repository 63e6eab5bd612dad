package ru.yandex.yandexmapkit.overlay.balloon;

import android.view.View;

/**
 * Stand-in for Yandex MapKit's OnBalloonListener: told about a balloon. The stand-in map calls
 * only onBalloonViewClick, when a tap hits the balloon's overlay item; it shows no balloons.
 */
public interface OnBalloonListener {
    void onBalloonViewClick(BalloonItem balloonItem, View view);

    void onBalloonShow(BalloonItem balloonItem);

    void onBalloonHide(BalloonItem balloonItem);

    void onBalloonAnimationStart(BalloonItem balloonItem);

    void onBalloonAnimationEnd(BalloonItem balloonItem);
}

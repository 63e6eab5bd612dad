/*
 * Only one-finger gestures are handled here: a drag pans and a tap hits an item or the map, while
 * multi-touch actions go to View's default handling, so pinch does not zoom. The Yandex MapKit
 * view zooms on a pinch; in this stub the zoom changes only through MapController.setZoomCurrent.
 */
package ru.yandex.yandexmapkit;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.ArrayList;
import java.util.List;

import ru.yandex.yandexmapkit.map.MapEvent;
import ru.yandex.yandexmapkit.map.OnMapListener;
import ru.yandex.yandexmapkit.overlay.Overlay;
import ru.yandex.yandexmapkit.overlay.OverlayItem;
import ru.yandex.yandexmapkit.overlay.balloon.BalloonItem;
import ru.yandex.yandexmapkit.utils.GeoPoint;
import ru.yandex.yandexmapkit.utils.ScreenPoint;

/**
 * Stand-in for Yandex MapKit's MapView: a plain renderer stand-in. It fills itself with one colour
 * per map layer and draws each enabled overlay's items with their drawables; there are no tiles
 * and the API key is accepted unchecked. A tap within ITEM_HIT_RADIUS_PX of an item that has a
 * balloon calls that balloon's OnBalloonListener.onBalloonViewClick (if it has one); any other tap
 * sends each OnMapListener a MapEvent MSG_TAP with the tap's x and y. A drag pans the map.
 */
public class MapView extends View {

    static final float ITEM_HIT_RADIUS_PX = 24f;

    private final MapController mapController;
    private final int touchSlop;
    private float downX;
    private float downY;
    private float lastX;
    private float lastY;
    private boolean dragging;
    private float tapX = Float.NaN;
    private float tapY = Float.NaN;

    public MapView(Context context, String apiKey) {
        super(context);
        mapController = new MapController(this);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        setClickable(true);
    }

    public MapController getMapController() {
        return mapController;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(mapController.getCurrentMapLayer().layerId == 2
                ? Color.rgb(59, 74, 53) : Color.rgb(245, 241, 230));
        for (Overlay overlay : mapController.getOverlayManager().getOverlays()) {
            if (!overlay.isEnabled()) {
                continue;
            }
            for (OverlayItem item : overlay.getOverlayItems()) {
                Drawable drawable = item.getDrawable();
                if (drawable == null) {
                    continue;
                }
                ScreenPoint point = mapController.getScreenPoint(item.getGeoPoint());
                int w = Math.max(drawable.getIntrinsicWidth(), 1);
                int h = Math.max(drawable.getIntrinsicHeight(), 1);
                drawable.setBounds((int) point.getX() - w / 2, (int) point.getY() - h / 2,
                        (int) point.getX() + w - w / 2, (int) point.getY() + h - h / 2);
                drawable.draw(canvas);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = event.getX();
                downY = lastY = event.getY();
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (Math.hypot(event.getX() - downX, event.getY() - downY) > touchSlop) {
                    dragging = true;
                }
                if (dragging) {
                    ScreenPoint centre = new ScreenPoint(getWidth() / 2f - (event.getX() - lastX),
                            getHeight() / 2f - (event.getY() - lastY));
                    mapController.setPositionNoAnimationTo(mapController.getGeoPoint(centre));
                }
                lastX = event.getX();
                lastY = event.getY();
                return true;
            case MotionEvent.ACTION_UP:
                if (!dragging) {
                    tapX = event.getX();
                    tapY = event.getY();
                    performClick();
                }
                dragging = false;
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    /** A click without a touch (e.g. from accessibility) taps the centre of the map. */
    @Override
    public boolean performClick() {
        super.performClick();
        float x = Float.isNaN(tapX) ? getWidth() / 2f : tapX;
        float y = Float.isNaN(tapY) ? getHeight() / 2f : tapY;
        tapX = Float.NaN;
        tapY = Float.NaN;
        onTap(x, y);
        return true;
    }

    private void onTap(float x, float y) {
        BalloonItem balloon = balloonAt(x, y);
        if (balloon != null) {
            if (balloon.getOnBalloonListener() != null) {
                balloon.getOnBalloonListener().onBalloonViewClick(balloon, this);
            }
            return;
        }
        MapEvent event = new MapEvent(MapEvent.MSG_TAP, x, y);
        for (OnMapListener listener : new ArrayList<>(mapController.getMapListeners())) {
            listener.onMapActionEvent(event);
        }
    }

    /** The balloon of the topmost item nearest to (x, y) within the hit radius, or null. */
    private BalloonItem balloonAt(float x, float y) {
        BalloonItem hit = null;
        double best = ITEM_HIT_RADIUS_PX;
        List<Overlay> overlays = mapController.getOverlayManager().getOverlays();
        for (int i = overlays.size() - 1; i >= 0; i--) {
            Overlay overlay = overlays.get(i);
            if (!overlay.isEnabled()) {
                continue;
            }
            List<OverlayItem> items = overlay.getOverlayItems();
            for (int j = items.size() - 1; j >= 0; j--) {
                OverlayItem item = items.get(j);
                if (item.getBalloonItem() == null) {
                    continue;
                }
                GeoPoint geoPoint = item.getGeoPoint();
                ScreenPoint point = mapController.getScreenPoint(geoPoint);
                double distance = Math.hypot(point.getX() - x, point.getY() - y);
                if (distance < best || (hit == null && distance <= best)) {
                    hit = item.getBalloonItem();
                    best = distance;
                }
            }
        }
        return hit;
    }
}

/*
 * Imitates GoogleMap with a plain View that keeps markers, camera and map type, and passes taps
 * and drags to the app's listeners and the camera.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Google Maps Android API's GoogleMap: a plain renderer stand-in that keeps
 * markers, camera and map type. Its view fills itself with one colour per map type and draws each
 * marker's icon (or a dot of the marker's hue) at the marker's position; there are no tiles.
 * Screen and geo points are related by a linear projection around the camera target, with
 * 360 / (256 * 2^zoom) degrees per pixel for both longitude and latitude. A tap within
 * MARKER_HIT_RADIUS_PX of a marker calls the info-window-click listener with it, any other tap the
 * map-click listener with the LatLng under the finger; a drag pans the camera while gestures are
 * enabled. Camera animations finish at once.
 */
public class GoogleMap {

    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;
    public static final int MAP_TYPE_TERRAIN = 3;

    static final float MARKER_HIT_RADIUS_PX = 24f;
    private static final float MAX_ZOOM_LEVEL = 21f;

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    /** Told when a camera animation has ended. */
    public interface CancelableCallback {
        void onFinish();
    }

    private final MapSurface view;
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<>();
    private int nextMarkerId;
    private int mapType = MAP_TYPE_NORMAL;
    private CameraPosition cameraPosition = new CameraPosition(new LatLng(0, 0), 2f, 0f, 0f);
    private OnMapClickListener onMapClickListener;
    private OnInfoWindowClickListener onInfoWindowClickListener;

    GoogleMap(Context context) {
        view = new MapSurface(context);
    }

    View getView() {
        return view;
    }

    public void setMapType(int type) {
        mapType = type;
        view.invalidate();
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    /**
     * Always 21 here, whereas the real GoogleMap reports a maximum that depends on the camera
     * position and map type.
     */
    public float getMaxZoomLevel() {
        return MAX_ZOOM_LEVEL;
    }

    /**
     * The zoom from an update is kept as given, whereas the real map clamps it between its minimum
     * and maximum zoom levels.
     */
    public void moveCamera(CameraUpdate update) {
        cameraPosition = update.applyTo(cameraPosition);
        view.invalidate();
    }

    /** Moves the camera at once (there is no animation) and then tells the callback, if any. */
    public void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
        moveCamera(update);
        if (callback != null) {
            callback.onFinish();
        }
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker("m" + nextMarkerId++, options, new Marker.Owner() {
            @Override
            public void onMarkerRemoved(Marker removed) {
                markers.remove(removed);
                view.invalidate();
            }
        });
        markers.add(marker);
        view.invalidate();
        return marker;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        onMapClickListener = listener;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        onInfoWindowClickListener = listener;
    }

    private double degreesPerPixel() {
        return 360.0 / (256.0 * Math.pow(2, cameraPosition.zoom));
    }

    private LatLng toLatLng(float x, float y) {
        double scale = degreesPerPixel();
        return new LatLng(cameraPosition.target.latitude - (y - view.getHeight() / 2f) * scale,
                cameraPosition.target.longitude + (x - view.getWidth() / 2f) * scale);
    }

    private float[] toScreen(LatLng latLng) {
        double scale = degreesPerPixel();
        return new float[]{
                (float) (view.getWidth() / 2f + (latLng.longitude - cameraPosition.target.longitude) / scale),
                (float) (view.getHeight() / 2f - (latLng.latitude - cameraPosition.target.latitude) / scale)};
    }

    /** The topmost marker nearest to (x, y) within the hit radius, or null. */
    private Marker markerAt(float x, float y) {
        Marker hit = null;
        double best = MARKER_HIT_RADIUS_PX;
        for (int i = markers.size() - 1; i >= 0; i--) {
            float[] point = toScreen(markers.get(i).getPosition());
            double distance = Math.hypot(point[0] - x, point[1] - y);
            if (distance <= best && (hit == null || distance < best)) {
                hit = markers.get(i);
                best = distance;
            }
        }
        return hit;
    }

    private void onTap(float x, float y) {
        Marker marker = markerAt(x, y);
        if (marker != null) {
            if (onInfoWindowClickListener != null) {
                onInfoWindowClickListener.onInfoWindowClick(marker);
            }
        } else if (onMapClickListener != null) {
            onMapClickListener.onMapClick(toLatLng(x, y));
        }
    }

    /** The map's view: draws the markers and turns touches into taps and pans. */
    private class MapSurface extends View {

        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final int touchSlop;
        private float downX;
        private float downY;
        private float lastX;
        private float lastY;
        private boolean dragging;
        private float tapX = Float.NaN;
        private float tapY = Float.NaN;

        MapSurface(Context context) {
            super(context);
            touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
            setClickable(true);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            switch (mapType) {
                case MAP_TYPE_SATELLITE:
                    canvas.drawColor(Color.rgb(46, 74, 46));
                    break;
                case MAP_TYPE_TERRAIN:
                    canvas.drawColor(Color.rgb(220, 232, 200));
                    break;
                default:
                    canvas.drawColor(Color.rgb(242, 239, 233));
                    break;
            }
            for (Marker marker : markers) {
                float[] point = toScreen(marker.getPosition());
                BitmapDescriptor icon = marker.getIcon();
                Drawable drawable = icon != null && icon.getResourceId() != 0
                        ? getContext().getDrawable(icon.getResourceId()) : null;
                if (drawable != null) {
                    int w = Math.max(drawable.getIntrinsicWidth(), 1);
                    int h = Math.max(drawable.getIntrinsicHeight(), 1);
                    drawable.setBounds((int) point[0] - w / 2, (int) point[1] - h / 2,
                            (int) point[0] + w - w / 2, (int) point[1] + h - h / 2);
                    drawable.draw(canvas);
                } else {
                    paint.setColor(Color.HSVToColor(new float[]{icon != null ? icon.getHue() : 0f, 1f, 0.9f}));
                    canvas.drawCircle(point[0], point[1], MARKER_HIT_RADIUS_PX / 2, paint);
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
                    if (!dragging && Math.hypot(event.getX() - downX, event.getY() - downY) > touchSlop) {
                        dragging = uiSettings.isAllGesturesEnabled();
                    }
                    if (dragging) {
                        double scale = degreesPerPixel();
                        LatLng target = new LatLng(
                                cameraPosition.target.latitude + (event.getY() - lastY) * scale,
                                cameraPosition.target.longitude - (event.getX() - lastX) * scale);
                        cameraPosition = new CameraPosition(target, cameraPosition.zoom,
                                cameraPosition.tilt, cameraPosition.bearing);
                        invalidate();
                    }
                    lastX = event.getX();
                    lastY = event.getY();
                    return true;
                case MotionEvent.ACTION_UP:
                    if (!dragging && Math.hypot(event.getX() - downX, event.getY() - downY) <= touchSlop) {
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
            boolean handled = super.performClick();
            float x = Float.isNaN(tapX) ? getWidth() / 2f : tapX;
            float y = Float.isNaN(tapY) ? getHeight() / 2f : tapY;
            tapX = Float.NaN;
            tapY = Float.NaN;
            onTap(x, y);
            return true;
        }
    }
}

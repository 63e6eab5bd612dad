package ru.yandex.yandexmapkit.map;

/**
 * Stand-in for Yandex MapKit's MapEvent: what the stand-in map tells its OnMapListeners, a message
 * code and the screen point it happened at. The stand-in sends only MSG_TAP.
 */
public class MapEvent {

    /** A tap on the map away from any balloon-bearing overlay item. */
    public static final int MSG_TAP = 10;

    private final int msg;
    private final float x;
    private final float y;

    public MapEvent(int msg, float x, float y) {
        this.msg = msg;
        this.x = x;
        this.y = y;
    }

    public int getMsg() {
        return msg;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }
}

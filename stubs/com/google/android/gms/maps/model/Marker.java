package com.google.android.gms.maps.model;

/**
 * Stand-in for the Google Maps Android API's Marker: a marker placed on the stand-in GoogleMap,
 * with a unique id ("m0", "m1", ...) and the position and icon of the MarkerOptions it was added
 * with.
 * remove() takes it off its map.
 */
public final class Marker {

    /** Called by remove(); the map that owns the marker drops it and redraws. */
    public interface Owner {
        void onMarkerRemoved(Marker marker);
    }

    private final String id;
    private final LatLng position;
    private final BitmapDescriptor icon;
    private Owner owner;

    public Marker(String id, MarkerOptions options, Owner owner) {
        this.id = id;
        this.position = options.getPosition();
        this.icon = options.getIcon();
        this.owner = owner;
    }

    public String getId() {
        return id;
    }

    public LatLng getPosition() {
        return position;
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }

    /** Removes the marker from its map; a second call does nothing. */
    public void remove() {
        if (owner != null) {
            Owner removedFrom = owner;
            owner = null;
            removedFrom.onMarkerRemoved(this);
        }
    }
}

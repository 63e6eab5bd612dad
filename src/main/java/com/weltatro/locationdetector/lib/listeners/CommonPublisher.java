/*
 * Broadcasts a no-argument "location list changed" signal through a lazily created shared
 * instance: listeners are added, removed or cleared, and notifyLocationsChanged calls each in
 * turn.
 */
package com.weltatro.locationdetector.lib.listeners;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class CommonPublisher {


    /**
     * Instance
     */
    private static CommonPublisher instance;

    private List<LocationsChangedListener> locationsListeners;

    public CommonPublisher() {
        // Iteration walks a copy-on-write snapshot, so a listener may add or remove listeners
        // while being notified.
        locationsListeners = new CopyOnWriteArrayList<>();
    }

    /**
     * The public constructor can still build separate instances with their own lists.
     */
    public static synchronized CommonPublisher getInstance() {
        if(instance == null)
            instance = new CommonPublisher();
        return instance;
    }


    public void addLocationsChangedListener(LocationsChangedListener listener){
        locationsListeners.add(listener);
    }

    public void removeLocationsChangedListener(LocationsChangedListener listener){
        locationsListeners.remove(listener);
    }

    public void clearLocationsChangedListeners(){
        locationsListeners.clear();
    }

    public void notifyLocationsChanged() {
        for (LocationsChangedListener listener : locationsListeners) {
            listener.onLocationListChanged();
        }
    }

}

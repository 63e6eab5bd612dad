/*
 * Callback CommonPublisher invokes when it broadcasts a location list change.
 */
package com.weltatro.locationdetector.lib.listeners;

public interface LocationsChangedListener {
    void onLocationListChanged();
}

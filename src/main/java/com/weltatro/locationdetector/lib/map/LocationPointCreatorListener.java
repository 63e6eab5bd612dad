/*
 * Receives a newly picked point, or null when cleared, and a tapped marker's location.
 */
package com.weltatro.locationdetector.lib.map;

import com.weltatro.locationdetector.lib.entity.LocationInfo;

public interface LocationPointCreatorListener {

    void onLocationChange(LocationInfo locationInfo);
    void onLocationTap(LocationInfo locationInfo);
}

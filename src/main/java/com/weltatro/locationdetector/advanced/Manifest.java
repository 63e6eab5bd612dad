/*
 * Holds the app's custom permission names as string constants, grouped in a nested permission
 * class for lookup.
 */
package com.weltatro.locationdetector.advanced;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.weltatro.locationdetector.advanced.permission.C2D_MESSAGE";
        public static final String MAPS_RECEIVE = "com.weltatro.locationdetector.advanced.permission.MAPS_RECEIVE";
    }
}

/*
 * Puts the app back into a fresh-process state and drives it under Robolectric. reset clears
 * singleton instance fields by reflection and gives the north-direction factory a new sensor
 * storage. startController then grants location permission and builds MainActivity. selectTab and
 * fix act on the running activity, and each ends with idle so that posted work has run before the
 * test checks anything. Running reset before start makes the new activity build its singletons
 * afresh instead of reusing a previous test's.
 */
package com.weltatro.locationdetector.advanced.activity;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActionBar;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import com.weltatro.locationdetector.lib.config.ApplicationCommonConfiguration;
import com.weltatro.locationdetector.lib.geo.NorthDirectionPublisherFactory;
import com.weltatro.locationdetector.lib.listeners.CommonPublisher;
import com.weltatro.locationdetector.lib.listeners.LocationPublisher;
import com.weltatro.locationdetector.lib.utils.ActionBarTabManager;
import com.weltatro.locationdetector.lib.utils.ActivitiesManager;
import com.weltatro.locationdetector.lib.vo.SensorsStorage;

import java.time.Duration;
import java.util.List;
import java.util.Timer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/**
 * Drops the app's singletons, which outlive a test in the shared sandbox, as a new process would;
 * starts MainActivity and feeds it GPS fixes.
 */
public final class AppStateReset {

    public static void reset() {
        // The old publisher's timer is cancelled first, because once the instance field is cleared
        // nothing here can reach it to stop its scheduled checks.
        Object publisher = ReflectionHelpers.getStaticField(LocationPublisher.class, "instance");
        if (publisher != null) {
            ((Timer) ReflectionHelpers.getField(publisher, "availabilityChecker")).cancel();
        }
        for (Class<?> c : new Class<?>[]{LocationPublisher.class, ActionBarTabManager.class,
                ApplicationCommonConfiguration.class, CommonPublisher.class, ActivitiesManager.class}) {
            // Each listed class must declare a static field named instance, or ReflectionHelpers
            // throws.
            ReflectionHelpers.setStaticField(c, "instance", null);
        }
        // A new storage holds no readings, so every sensor reads as unreliable until it reports
        // again.
        ReflectionHelpers.setStaticField(NorthDirectionPublisherFactory.class, "storage", new SensorsStorage());
    }

    /** Starts MainActivity with location permission granted, as after the user allowed it. */
    static ActivityController<MainActivity> startController() {
        // Granted before the activity is built, so it already finds the permissions when it is
        // created.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        return controller;
    }

    static MainActivity start() {
        return startController().get();
    }

    static void selectTab(MainActivity activity, int nameId) {
        ActionBar bar = activity.getActionBar();
        for (int i = 0; i < bar.getTabCount(); i++) {
            // Tabs are matched by their shown text; when none matches, nothing is selected but the
            // looper is still drained.
            if (activity.getString(nameId).equals(bar.getTabAt(i).getText())) {
                bar.selectTab(bar.getTabAt(i));
            }
        }
        idle();
    }

    /** A GPS fix from the location manager a second after the last, stamped now. */
    public static void fix(double latitude, double longitude, float accuracy) {
        // Advancing the clock first gives each fix a later elapsed time: two calls in a row are at
        // least one second apart.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAccuracy(accuracy);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        idle();
    }

    /** How many subscribers the location publisher holds. */
    public static int subscribers() {
        // Reads the private subscribers list; the cast fails if that field is not a List.
        return ((List<?>) ReflectionHelpers.getField(LocationPublisher.getInstance(), "subscribers")).size();
    }

    public static void idle() {
        // Runs the tasks already due on the main looper without moving the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }
}

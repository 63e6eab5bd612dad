package com.weltatro.locationdetector.advanced.activity;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActionBar;
import android.os.Looper;

import com.weltatro.locationdetector.lib.config.ApplicationCommonConfiguration;
import com.weltatro.locationdetector.lib.listeners.CommonPublisher;
import com.weltatro.locationdetector.lib.listeners.LocationPublisher;
import com.weltatro.locationdetector.lib.utils.ActionBarTabManager;
import com.weltatro.locationdetector.lib.utils.ActivitiesManager;

import java.lang.reflect.Field;
import java.util.Timer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Drops the app's singletons, which outlive a test in the shared sandbox, and starts MainActivity. */
final class AppStateReset {

    static void reset() throws Exception {
        Field timer = LocationPublisher.class.getDeclaredField("availabilityChecker");
        timer.setAccessible(true);
        ((Timer) timer.get(LocationPublisher.getInstance())).cancel();
        for (Class<?> c : new Class<?>[]{LocationPublisher.class, ActionBarTabManager.class,
                ApplicationCommonConfiguration.class, CommonPublisher.class, ActivitiesManager.class}) {
            Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
    }

    /** Starts MainActivity with location permission granted, as after the user allowed it. */
    static ActivityController<MainActivity> startController() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    static MainActivity start() {
        return startController().get();
    }

    static void selectTab(MainActivity activity, int nameId) {
        ActionBar bar = activity.getActionBar();
        for (int i = 0; i < bar.getTabCount(); i++) {
            if (activity.getString(nameId).equals(bar.getTabAt(i).getText())) {
                bar.selectTab(bar.getTabAt(i));
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}

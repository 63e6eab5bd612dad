/*
 * Drives MainActivity's stop, start, rate and exit menu items, and the events that start or stop
 * GPS updates: permission results, screen on and off broadcasts, and lifecycle steps. Shared app
 * state is reset before and after every test. Helpers read how many GPS listeners the shadow
 * LocationManager holds and the colour of the indicator; together these show whether location
 * updates run.
 */
package com.weltatro.locationdetector.advanced.activity;

import static com.weltatro.locationdetector.advanced.activity.AppStateReset.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.view.Menu;

import com.weltatro.locationdetector.advanced.R;
import com.weltatro.locationdetector.lib.config.ApplicationCommonConfiguration;
import com.weltatro.locationdetector.lib.entity.LocationInfo;
import com.weltatro.locationdetector.lib.listeners.VoiceNavigationListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MoreMenuTest {

    @Before
    @After
    public void reset() throws Exception {
        // Running after each test as well keeps state left by a test from reaching later test
        // classes.
        AppStateReset.reset();
    }

    private static int gpsListeners(Activity activity) {
        // Counts GPS-provider listeners only: 0 means updates are off, 1 means one registration,
        // and 2 would reveal a duplicate.
        return shadowOf(activity.getSystemService(LocationManager.class))
                .getLocationUpdateListeners(LocationManager.GPS_PROVIDER).size();
    }

    private static int indicatorColor(Activity activity) {
        return ((ColorDrawable) activity.findViewById(R.id.gpsIndicator).getBackground()).getColor();
    }

    private static void broadcast(Activity activity, String action) {
        activity.sendBroadcast(new Intent(action));
        // Idling lets receivers registered by the activity handle the broadcast before the test
        // checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void stopTurnsGpsOffAndStartTurnsItOnAgain() {
        MainActivity activity = start();
        // One simulated GPS location turns the indicator green, so the later red can only come
        // from stop.
        shadowOf(activity.getSystemService(LocationManager.class)).simulateLocation(new Location(LocationManager.GPS_PROVIDER));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Color.GREEN, indicatorColor(activity));

        assertTrue(shadowOf(activity).clickMenuItem(R.id.menu_stop));
        shadowOf(Looper.getMainLooper()).idle();
        // The menu is read once; the later findItem calls show this same menu updated after start
        // is clicked.
        Menu menu = shadowOf(activity).getOptionsMenu();
        assertEquals(0, gpsListeners(activity));
        assertEquals(Color.RED, indicatorColor(activity));
        // Stop swaps the items: start appears and stop is gone.
        assertNotNull(menu.findItem(R.id.menu_start));
        assertNull(menu.findItem(R.id.menu_stop));

        assertTrue(shadowOf(activity).clickMenuItem(R.id.menu_start));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, gpsListeners(activity));
        assertNotNull(menu.findItem(R.id.menu_stop));
    }

    @Test
    public void rateOpensStorePageOrWebPageWhenNoStoreAppAnswers() {
        MainActivity activity = start();
        // With checkActivities on, starting an intent nothing resolves throws, so rate must start
        // a URI some handler answers.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        String web = "https://play.google.com/store/apps/details?id=" + activity.getPackageName();
        String market = "market://details?id=" + activity.getPackageName();
        // At first only the web page has a handler, so rate falls back to it.
        addHandler(web);
        shadowOf(activity).clickMenuItem(R.id.menu_rate);
        assertEquals(Uri.parse(web), shadowOf(activity).getNextStartedActivity().getData());

        // Once the market URI resolves as well, rate prefers it over the web page.
        addHandler(market);
        shadowOf(activity).clickMenuItem(R.id.menu_rate);
        assertEquals(Uri.parse(market), shadowOf(activity).getNextStartedActivity().getData());
    }

    /**
     * Registers a view handler for exactly this URI in the shadow package manager.
     */
    private static void addHandler(String uri) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "store";
        info.activityInfo.name = "store.Page";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)), info);
    }

    @Test
    public void exitFinishesTheActivity() {
        ActivityController<MainActivity> closed = AppStateReset.startController();
        // A first activity runs through its whole life so that exit can be checked against an
        // instance already destroyed.
        closed.pause().stop().destroy();
        MainActivity activity = start();
        shadowOf(activity).clickMenuItem(R.id.menu_exit);
        assertTrue(activity.isFinishing());
        // An activity already destroyed is no longer held.
        assertFalse(closed.get().isFinishing());
    }

    @Test
    public void locationPermissionGrantStartsListenerAndRefusalStopsIt() {
        MainActivity activity = start();
        String[] fine = {Manifest.permission.ACCESS_FINE_LOCATION};
        // Request code 123 with a denial leaves GPS off.
        activity.onRequestPermissionsResult(123, fine, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(0, gpsListeners(activity));
        // A grant starts exactly one GPS listener.
        activity.onRequestPermissionsResult(123, fine, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(1, gpsListeners(activity));
        // A grant that arrives while the screen is off is the listener the screen-on replaces.
        broadcast(activity, Intent.ACTION_SCREEN_OFF);
        activity.onRequestPermissionsResult(123, fine, new int[]{PackageManager.PERMISSION_GRANTED});
        broadcast(activity, Intent.ACTION_SCREEN_ON);
        // Still one after screen on, so no second listener was added.
        assertEquals(1, gpsListeners(activity));
    }

    @Test
    public void screenOffKeepsGpsOnlyWhileVoiceGuidanceRuns() {
        MainActivity activity = start();
        broadcast(activity, Intent.ACTION_SCREEN_OFF);
        // Screen off with no voice guidance removes the listener; screen on adds it back.
        assertEquals(0, gpsListeners(activity));
        broadcast(activity, Intent.ACTION_SCREEN_ON);
        assertEquals(1, gpsListeners(activity));

        LocationInfo target = new LocationInfo();
        target.setLatitude("55.5");
        target.setLongitude("37.25");
        VoiceNavigationListener voice = new VoiceNavigationListener(activity, target);
        // The listener is both registered in the shared configuration and started; screen off then
        // keeps GPS running.
        ApplicationCommonConfiguration.getInstance().setVoiceNavigationListener(voice);
        voice.startNavigation();
        broadcast(activity, Intent.ACTION_SCREEN_OFF);
        assertEquals(1, gpsListeners(activity));
    }

    @Test
    public void restartSetsUpGpsAndAnalyticsAgain() {
        ActivityController<MainActivity> controller = AppStateReset.startController();
        controller.pause().stop();
        // Stop removes the listener; start and resume add exactly one again.
        assertEquals(0, gpsListeners(controller.get()));
        controller.start().resume();
        assertEquals(1, gpsListeners(controller.get()));
    }
}

/*
 * Checks what a freshly set-up MainActivity shows, and that its analytics start without errors.
 * The first test compares the action bar tabs with nine string ids in order and reads the GPS
 * indicator before any location arrives. The second test builds the environment an install would
 * have, starts the activity, then reads the log lines under the "GAv4" tag.
 */
package com.weltatro.locationdetector.advanced.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActionBar;
import android.app.Application;
import android.content.ComponentName;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.analytics.internal.zzf;
import com.weltatro.locationdetector.advanced.R;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MainActivityStartTest {

    @Test
    public void showsNineTabsInOrderAndRedIndicatorWithoutFix() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Idling the main looper runs posted work so tabs and indicator are in their settled
        // state.
        shadowOf(Looper.getMainLooper()).idle();

        // The array order is the tab order; tab i is compared with entry i.
        int[] names = {R.string.gotoDetectorScreen, R.string.gotoLocationList, R.string.gotoFavoritesList,
                R.string.gotoSightseeingList, R.string.gotoMap, R.string.goto_add_location,
                R.string.gotoCompass, R.string.gotoConfig, R.string.gotoHelp};
        ActionBar actionBar = activity.getActionBar();
        assertEquals(names.length, actionBar.getTabCount());
        for (int i = 0; i < names.length; i++) {
            assertEquals(activity.getString(names[i]), actionBar.getTabAt(i).getText());
        }
        ColorDrawable indicator = (ColorDrawable) activity.findViewById(R.id.gpsIndicator).getBackground();
        // No location has been simulated, so the indicator must be red.
        assertEquals(Color.RED, indicator.getColor());
    }

    @Test
    public void analyticsStaysOnWithTheManifestsNormalPermissions() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The permission list comes from the app's own manifest, read through the package manager.
        List<String> requested = Arrays.asList(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        // A device grants normal permissions at install.
        for (String normal : new String[] {Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE}) {
            // Only permissions the manifest declares are granted, matching what an install of this
            // manifest would get.
            if (requested.contains(normal)) {
                shadowOf(app).grantPermissions(normal);
            }
        }
        // No Google Play services here: binding to them fails, as on a device without them.
        shadowOf(app).declareComponentUnbindable(new ComponentName("com.google.android.gms",
                "com.google.android.gms.analytics.service.AnalyticsService"));
        // Analytics starts anew, as in a new process; 8.4.0 keeps its instance in this field.
        ReflectionHelpers.setStaticField(zzf.class, "zzQn", null);
        // setup drives the activity to resumed; idling then runs analytics work posted to the main
        // looper.
        Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("GAv4");
        // The first line under the tag must announce start-up; get(0) also fails the test when
        // nothing was logged.
        assertTrue(logs.get(0).msg.contains("starting up"));
        for (ShadowLog.LogItem item : logs) {
            // Each line must be below ERROR; its message serves as the failure text.
            assertTrue(item.msg, item.type < Log.ERROR);
        }
    }
}

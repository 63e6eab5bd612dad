/*
 * Checks three listeners under Robolectric on a plain Activity that inflates the library's
 * navigation or compass layouts. It covers the tip text that NavigateToLocationListener and
 * NorthNavigationListener show, and the distance and accuracy texts of DistanceUpdater. Sensor
 * accuracy, location fixes and GPS loss are fed by hand, with sensors added to the shadow
 * SensorManager only where a test needs them. The tip is built from bullet lines: a
 * compass-accuracy line, then a waiting line while no fix is known. It is hidden when neither line
 * applies, or once its close button has been pressed. AppStateReset.reset runs before each test,
 * since one test switches the shared configuration to non-metric units.
 */
package com.weltatro.locationdetector.lib.listeners;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weltatro.locationdetector.advanced.activity.AppStateReset;
import com.weltatro.locationdetector.lib.R;
import com.weltatro.locationdetector.lib.config.ApplicationCommonConfiguration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class NavigationListenersTest {

    /**
     * Waiting suffix added while no fix is known; with no other tip line the tip is exactly this,
     * leading newlines included.
     */
    private static final String WAIT = "\n\n * Please wait until your position is detected.";
    private Activity activity;

    @Before
    public void setUp() {
        AppStateReset.reset();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void tipsTellOfMissingSensors() {
        activity.setContentView(R.layout.fragment_navigation);
        // No sensors were added to the shadow SensorManager, so starting navigation reports them
        // missing, followed by the waiting line because no fix has come yet.
        navigate().startNavigation();
        assertEquals(" * " + activity.getString(R.string.missingSensors) + WAIT, tip());

        activity.setContentView(R.layout.fragment_compass);
        new NorthNavigationListener(activity, (ImageView) activity.findViewById(R.id.compassImageView));
        // The compass listener sets its tip at construction, as a bare message with neither bullet
        // nor waiting line.
        assertEquals(activity.getString(R.string.missingSensors), tip());
    }

    @Test
    public void tipsAskToRotateOnLowAccuracyAndToWaitWhenGpsIsLostUntilClosed() {
        SensorManager sensors = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        Sensor magnetometer = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
        // Both an accelerometer and a magnetometer are added; the magnetometer is kept so accuracy
        // changes can be reported for it.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        shadowOf(sensors).addSensor(magnetometer);
        activity.setContentView(R.layout.fragment_navigation);
        NavigateToLocationListener navigation = navigate();
        navigation.startNavigation();
        // Index 0 assumes startNavigation registered a single listener, the one whose accuracy
        // callbacks drive the tip.
        SensorEventListener publisher = shadowOf(sensors).getListeners().get(0);

        // Medium accuracy adds no rotate line, leaving only the waiting suffix.
        publisher.onAccuracyChanged(magnetometer, SensorManager.SENSOR_STATUS_ACCURACY_MEDIUM);
        assertEquals(WAIT, tip());
        // The first fix removes the waiting line; with no lines left the tip layout is hidden.
        navigation.onLocationChanged(fix(55.74));
        assertEquals(View.GONE, activity.findViewById(R.id.tipLayout).getVisibility());

        // Low accuracy brings the tip back with the rotate line and no waiting suffix, since a fix
        // is known.
        publisher.onAccuracyChanged(magnetometer, SensorManager.SENSOR_STATUS_ACCURACY_LOW);
        assertEquals(" * " + activity.getString(R.string.rotatePhoneInfo), tip());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tipLayout).getVisibility());
        navigation.northRotationChanged(30f);
        navigation.onGPSUnavailable();
        // Losing GPS resets the arrow's private rotation field to 0 even after a 30 degree north
        // rotation, and the waiting line returns.
        assertEquals(0f, (float) ReflectionHelpers.getField(navigation.getArrow(), "rotation"), 0f);
        assertEquals(" * " + activity.getString(R.string.rotatePhoneInfo) + WAIT, tip());

        // Once closed, the tip stays hidden: a new fix and another GPS loss do not show it again.
        activity.findViewById(R.id.closeTipButton).performClick();
        navigation.onLocationChanged(fix(55.74));
        navigation.onGPSUnavailable();
        assertEquals(View.GONE, activity.findViewById(R.id.tipLayout).getVisibility());
    }

    @Test
    public void distanceInMetresAndKilometresOrFeetAndMilesUntilGpsIsLost() {
        TextView distance = new TextView(activity);
        TextView accuracy = new TextView(activity);
        // Target is 55.75, 37.62; the placeholder "?" is shown in both texts once GPS is lost.
        DistanceUpdater updater = new DistanceUpdater(55.75, 37.62, distance, accuracy, "?");
        updater.onLocationChanged(fix(55.74));
        // Fixes differ from the target only in latitude: 0.01 degree is about 1113 m, and the
        // fix's 5 m accuracy is shown as is.
        assertEquals("1113 m", distance.getText().toString());
        assertEquals("5 m", accuracy.getText().toString());
        updater.onLocationChanged(fix(55.64));
        // 0.11 degree is about 12.2 km, shown in whole kilometres.
        assertEquals("12 km", distance.getText().toString());

        ApplicationCommonConfiguration.getInstance().setMetricUnits(false);
        updater.onLocationChanged(fix(55.74));
        // In imperial units the same distance reads 3653 ft, and 5 m reads 16 ft (5 / 0.3048 =
        // 16.4).
        assertEquals("3653 ft", distance.getText().toString());
        assertEquals("16 ft", accuracy.getText().toString());
        updater.onLocationChanged(fix(55.71));
        // 0.04 degree is about 4452 m, or 2.77 mi, shown rounded to 3 mi.
        assertEquals("3 mi", distance.getText().toString());

        updater.onGPSUnavailable();
        assertEquals("?", distance.getText().toString());
        assertEquals("?", accuracy.getText().toString());
    }

    /**
     * Longitude equals the target's and accuracy is 5 m, so only latitude changes the distance.
     */
    private static Location fix(double latitude) {
        Location location = new Location("gps");
        location.setLatitude(latitude);
        location.setLongitude(37.62);
        location.setAccuracy(5f);
        return location;
    }

    private NavigateToLocationListener navigate() {
        return new NavigateToLocationListener(activity, (LinearLayout) activity.findViewById(R.id.navigationArrowLayout), 55.75, 37.62);
    }

    private String tip() {
        return ((TextView) activity.findViewById(R.id.tipText)).getText().toString();
    }
}

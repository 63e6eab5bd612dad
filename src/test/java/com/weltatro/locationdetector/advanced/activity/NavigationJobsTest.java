/*
 * Tests MainActivity's navigation and compass screens using a fake battery, an accelerometer, a
 * magnetometer and one saved place named Home. setUp seeds that place through a DAO before
 * building the activity. Tests reach navigation by picking Home in the locations list and choosing
 * an operation in its dialog. Sensor events from headingEast and fixes from AppStateReset.fix then
 * drive the distance, the arrow, the compass image and the voice guidance. The tests read these
 * back from views and from the shadow TextToSpeech.
 */
package com.weltatro.locationdetector.advanced.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.weltatro.locationdetector.advanced.activity.AppStateReset.fix;
import static com.weltatro.locationdetector.advanced.activity.AppStateReset.idle;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActionBar;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.BatteryManager;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.weltatro.locationdetector.advanced.R;
import com.weltatro.locationdetector.lib.config.ApplicationCommonConfiguration;
import com.weltatro.locationdetector.lib.dao.LocationInfoDAO;
import com.weltatro.locationdetector.lib.entity.LocationInfo;
import com.weltatro.locationdetector.lib.utils.ActionBarTabManager;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.util.ReflectionHelpers;


@RunWith(RobolectricTestRunner.class)
public class NavigationJobsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Sensors are created with each test instance but are only added to the manager in setUp,
     * after the reset.
     */
    private final SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
    private final Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
    private final Sensor magnetometer = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
    /**
     * Built in setUp once Home is stored, so the list already holds it.
     */
    private MainActivity activity;

    /** The sticky battery broadcast that a device always holds. */
    public static void battery(int percent) {
        // Level over a scale of 100, so battery(80) reports 80 percent.
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, percent).putExtra(BatteryManager.EXTRA_SCALE, 100));
    }

    @Before
    public void setUp() {
        AppStateReset.reset();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // Sent before the activity is built, so the sticky value is already in place when it
        // starts.
        battery(80);
        shadowOf(sensors).addSensor(accelerometer);
        shadowOf(sensors).addSensor(magnetometer);
        LocationInfoDAO dao = new LocationInfoDAO(app);
        dao.open();
        LocationInfo home = new LocationInfo();
        home.setLatitude("55.75");
        home.setLongitude("37.62");
        home.setName("Home");
        // Accuracy 8 is what the navigation screen later shows as "8 m".
        home.setAccuracy(8f);
        dao.saveLocation(home);
        dao.close();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
    }

    @Test
    public void navigateShowsTargetDistanceAndArrowAndHidesTips() {
        openNavigation();
        assertEquals("Home", text(R.id.nameFieldNavigation));
        assertEquals("8 m", text(R.id.locationAccuracy));
        // Before any fix the distance is not defined, and the tip holds both the rotation hint and
        // the wait hint.
        assertEquals(activity.getString(R.string.notDefined), text(R.id.distanceField));
        assertTrue(text(R.id.tipText).contains(activity.getString(R.string.rotatePhoneInfo)));
        assertTrue(text(R.id.tipText).contains(activity.getString(R.string.messageWaitUntilDetectection)));

        headingEast();
        fix(55.74, 37.62, 5f);
        // Worked number: target 55.75 and fix 55.74 on the same longitude differ by 0.01 degree of
        // latitude, about 0.01 × 111.3 km, shown rounded as 1113 m.
        assertEquals("1113 m", text(R.id.distanceField));
        assertEquals("5 m", text(R.id.currentAccuracy));
        View arrow = ((LinearLayout) activity.findViewById(R.id.navigationArrowLayout)).getChildAt(0);
        // The target lies due north (bearing 0) and the phone faces east (heading 90), so the
        // arrow turns by 0 − 90 = −90 degrees; rotation is read reflectively from the view field.
        assertEquals(-90f, (float) ReflectionHelpers.getField(arrow, "rotation"), 0.5f);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tipLayout).getVisibility());

        for (SensorEventListener listener : shadowOf(sensors).getListeners()) {
            // Reporting high magnetometer accuracy to every registered listener is what hides the
            // tip.
            listener.onAccuracyChanged(magnetometer, SensorManager.SENSOR_STATUS_ACCURACY_HIGH);
        }
        assertEquals(View.GONE, activity.findViewById(R.id.tipLayout).getVisibility());
    }

    @Test
    public void voiceSpeaksGuidanceUntilToggledOffOrAnotherTab() {
        // A 1 ms minimum delay keeps throttling from dropping the distance message that comes
        // right after the GPS message.
        ApplicationCommonConfiguration.getInstance().setVoiceMinDelayMillis(1);
        openNavigation();
        View toggle = activity.findViewById(R.id.useVoiceButton);
        toggle.performClick();
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // The shadow does not call onInit by itself, so the test reports success to let speech
        // begin.
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        fix(55.74, 37.62, 5f);
        // An equal copy of the Navigation tab's text names the same tab.
        ActionBarTabManager.getInstance().onTabSelected(new String(activity.getString(R.string.gotoNavigation)));
        // Reselecting the current tab must leave guidance running.
        assertTrue(ApplicationCommonConfiguration.getInstance().getVoiceNavigationListener().isStarted());

        toggle.performClick();
        // This fix comes after toggling off; the final spoken list holds no second distance, so it
        // was not spoken.
        fix(55.70, 37.62, 5f);
        assertTrue(shadowOf(tts).isStopped());
        toggle.performClick();
        ActionBar bar = activity.getActionBar();
        // Tab 6 is the compass; leaving navigation stops speech even with the toggle on.
        bar.selectTab(bar.getTabAt(6));
        idle();
        fix(55.74, 37.62, 5f);
        assertTrue(shadowOf(tts).isStopped());
        String on = activity.getString(R.string.voiceTurnOn);
        // Expected speech: turn-on, GPS available on the first fix, the 1113 m distance, then the
        // second turn-on; nothing after switching off or leaving the tab.
        assertEquals(Arrays.asList(on, activity.getString(R.string.messageGPSAvailable), "Distance to target: 1113 m. ", on),
                shadowOf(tts).getSpokenTextList());
    }

    @Test
    public void compassTurnsAgainstHeadingAndCloseHidesTip() {
        ActionBar bar = activity.getActionBar();
        // Tab 6 holds the compass, whose tip shows only the rotation hint.
        bar.selectTab(bar.getTabAt(6));
        idle();
        assertEquals(activity.getString(R.string.rotatePhoneInfo), text(R.id.tipText));

        headingEast();
        float[] m = new float[9];
        ((ImageView) activity.findViewById(R.id.compassImageView)).getImageMatrix().getValues(m);
        // m[0] and m[3] hold the cosine and sine of the image matrix's rotation, so atan2 gives
        // its angle; a heading of 90 turns the dial by −90.
        assertEquals(-90.0, Math.toDegrees(Math.atan2(m[3], m[0])), 0.5);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tipLayout).getVisibility());

        activity.findViewById(R.id.closeTipButton).performClick();
        // After the tip is closed it stays hidden even when new sensor events arrive.
        headingEast();
        assertEquals(View.GONE, activity.findViewById(R.id.tipLayout).getVisibility());
    }

    private void openNavigation() {
        ActionBar bar = activity.getActionBar();
        // Tab 1 is the locations list; item 0 is Home, the only place, and dialog item 3 is the
        // navigation operation, which the last line confirms by tab title.
        bar.selectTab(bar.getTabAt(1));
        idle();
        ListView list = activity.findViewById(R.id.locationsList);
        shadowOf(list).performItemClick(0);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
        idle();
        assertEquals(activity.getString(R.string.gotoNavigation), bar.getSelectedTab().getText());
    }

    /** Phone lying flat with its top towards east: a heading of 90 degrees. */
    private void headingEast() {
        // Both events share timestamp 1; gravity along z alone means the phone lies flat.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] {0, 0, 9.81f}).setTimestamp(1).build());
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(magnetometer, new float[] {-30, 0, -40}).setTimestamp(1).build());
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}

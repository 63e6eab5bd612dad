/*
 * Checks the Settings tab from the outside: each control is clicked on a started MainActivity, the
 * stored configuration row is read back through AppCommonConfigDAO, and after a reset and a fresh
 * start the ApplicationCommonConfiguration singleton, the window flags and the formatted location
 * fields must show the new choices. A second test covers the voice delay range and the defaults
 * used for invalid stored values. A third checks that the Help tab renders its text. AppStateReset
 * runs before and after every test, so no test sees another's settings.
 */
package com.weltatro.locationdetector.advanced.activity;

import static com.weltatro.locationdetector.advanced.activity.AppStateReset.selectTab;
import static com.weltatro.locationdetector.advanced.activity.AppStateReset.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.SeekBar;
import android.widget.TextView;

import com.weltatro.locationdetector.advanced.R;
import com.weltatro.locationdetector.lib.config.ApplicationCommonConfiguration;
import com.weltatro.locationdetector.lib.dao.AppCommonConfigDAO;
import com.weltatro.locationdetector.lib.entity.AppCommonConfigEntity;
import com.weltatro.locationdetector.lib.map.MapManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingsAndHelpTest {

    /**
     * Runs both before and after each test, so a test starts from the app's initial state and
     * leaves none of its changes for the next one.
     */
    @Before
    @After
    public void reset() throws Exception {
        AppStateReset.reset();
    }

    @Test
    public void settingsAreStoredAtOnceAndAppliedByNextStart() throws Exception {
        MainActivity activity = start();
        selectTab(activity, R.string.gotoConfig);
        // Each click either ticks a checkbox or selects a radio option, so one click per id is
        // enough to move every setting away from its default.
        int[] controls = {R.id.metricsCheckBox, R.id.mapYandex, R.id.mapModeSatellite, R.id.datePattern2,
                R.id.coordinatePattern2, R.id.screenOnCheckBox};
        for (int id : controls) {
            activity.findViewById(id).performClick();
        }
        ((SeekBar) activity.findViewById(R.id.voiceDelaySeekBar)).setProgress(100);
        // The GPS settings button only starts the system location-settings screen; Robolectric
        // records the intent rather than running it.
        activity.findViewById(R.id.gpsSettings).performClick();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());

        // The configuration is read straight from the database before any restart, which proves
        // that each control writes its change immediately.
        AppCommonConfigDAO dao = new AppCommonConfigDAO(activity);
        dao.open();
        AppCommonConfigEntity stored = dao.getConfiguration();
        dao.close();
        assertEquals(AppCommonConfigEntity.FOOTS_MEASUREMENTS, stored.getMeasurementFormat());
        assertEquals("YANDEX", stored.getMapApi());
        assertEquals("SATELLITE", stored.getMapMode());
        assertEquals("dd-MM-yyyy HH:mm:ss", stored.getDateFormat());
        assertEquals(AppCommonConfigEntity.DEGREES_COORDINATES, stored.getCoordinatesFormat());
        assertTrue(stored.isKeepScreenOn());
        // Progress 100 is the top of the seek bar and maps to 120000 ms, the upper end of the
        // range.
        assertEquals(120000, stored.getVoiceDelayMillis().intValue());

        // The reset clears the in-memory state, so the following start has to load every value
        // from the stored row.
        reset();
        MainActivity next = start();
        ApplicationCommonConfiguration config = ApplicationCommonConfiguration.getInstance();
        assertEquals(MapManager.MapAPI.YANDEX, config.getDefaultMapApi());
        assertEquals(MapManager.MapViewMode.SATELLITE, config.getDefaultMapMode());
        assertEquals("dd-MM-yyyy HH:mm:ss", config.getDatePattern());
        assertEquals(120000, config.getVoiceMinDelayMillis());
        assertTrue((next.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        // A simulated GPS fix at latitude 55.5 with 10 m accuracy exercises the display formats
        // chosen above.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(55.5);
        fix.setLongitude(37.25);
        fix.setAccuracy(10);
        shadowOf((LocationManager) next.getSystemService(LocationManager.class)).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();
        // With the degrees pattern, 55.5° becomes 55° and 0.5 × 60 = 30 minutes with no seconds
        // left over.
        assertEquals("55°30′0″", ((TextView) next.findViewById(R.id.latitudeField)).getText().toString());
        // With the feet setting, 10 m ÷ 0.3048 ≈ 32.8 ft, shown rounded as 33.
        assertEquals("33 ft", ((TextView) next.findViewById(R.id.accuracyField)).getText().toString());
    }

    @Test
    public void voiceDelaySpansFiveTo120SecondsAndBadStoredDelayKeepsDefault() throws Exception {
        MainActivity activity = start();
        selectTab(activity, R.string.gotoConfig);
        ((SeekBar) activity.findViewById(R.id.voiceDelaySeekBar)).setProgress(0);
        // Progress 0 is the bottom of the seek bar, 5000 ms, and the label shows the same value in
        // seconds.
        assertEquals(5000, ApplicationCommonConfiguration.getInstance().getVoiceMinDelayMillis());
        assertEquals(activity.getString(R.string.configVoiceDelayLabel, 5),
                ((TextView) activity.findViewById(R.id.configVoiceDelayLabel)).getText().toString());

        AppCommonConfigDAO dao = new AppCommonConfigDAO(activity);
        dao.open();
        AppCommonConfigEntity stored = dao.getConfiguration();
        // A zero delay and an unknown map API name are written on purpose, so the next start must
        // fall back to its defaults.
        stored.setVoiceDelayMillis(0);
        stored.setMapApi("OTHER");
        dao.updateConfiguration(stored);
        dao.close();
        reset();
        start();
        // The invalid delay is replaced by 30000 ms and the unknown API by GOOGLE, rather than
        // being loaded as stored.
        assertEquals(30000, ApplicationCommonConfiguration.getInstance().getVoiceMinDelayMillis());
        assertEquals(MapManager.MapAPI.GOOGLE, ApplicationCommonConfiguration.getInstance().getDefaultMapApi());
    }

    @Test
    public void helpTabShowsItsText() {
        MainActivity activity = start();
        selectTab(activity, R.string.gotoHelp);
        ViewGroup container = (ViewGroup) activity.findViewById(R.id.fragmentContainer);
        assertEquals(1, container.getChildCount());
        // Only the first 30 characters are compared, which keeps the check independent of how the
        // view wraps or splits the rest of the help text.
        assertTrue(shadowOf(container).innerText().contains(activity.getString(R.string.helpText).substring(0, 30)));
    }
}

/*
 * Tests the spoken guidance of VoiceNavigationListener through Robolectric's TextToSpeech shadow.
 * setUp resets app state, sets the battery to 80 % and starts navigation toward 55.75, 37.62. It
 * then reports successful engine initialisation and sets the minimum delay between announcements
 * to 1 ms, which the 5 ms sleeps in tests exceed. Tests feed fixes and compare the spoken list,
 * after its first entry, with texts built from the app's string resources.
 */
package com.weltatro.locationdetector.lib.listeners;

import static com.weltatro.locationdetector.advanced.activity.NavigationJobsTest.battery;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.location.Location;
import android.speech.tts.TextToSpeech;

import com.weltatro.locationdetector.advanced.activity.AppStateReset;
import com.weltatro.locationdetector.lib.R;
import com.weltatro.locationdetector.lib.config.ApplicationCommonConfiguration;
import com.weltatro.locationdetector.lib.entity.LocationInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VoiceNavigationListenerTest {

    private Activity activity;
    private VoiceNavigationListener voice;
    private TextToSpeech tts;

    @Before
    public void setUp() {
        AppStateReset.reset();
        battery(80);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        LocationInfo target = new LocationInfo();
        target.setLatitude("55.75");
        target.setLongitude("37.62");
        voice = new VoiceNavigationListener(activity, target);
        voice.startNavigation();
        tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // Calls the engine's init callback with SUCCESS by hand, then clears the last spoken text.
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        shadowOf(tts).clearLastSpokenText();
        delay(1);
    }

    @Test
    public void guidanceWaitsForDelayAndMoveOfThreeTimesAccuracy() throws Exception {
        delay(1000);
        // 55.70 is 5567 m from the target; the fix at 55.71 comes within the 1000 ms delay and is
        // not spoken.
        fix(55.70, 37.62, 10f);
        fix(55.71, 37.62, 10f);
        assertSpoken(general(5567));
        Thread.sleep(1100);
        // After the delay, 55.7002 is only about 22 m from the last spoken fix at 55.70, under
        // three times the 10 m accuracy, so nothing is said.
        fix(55.7002, 37.62, 10f);
        assertSpoken(general(5567));
        // 55.72 is 2226 m north of 55.70, so guidance is spoken: 3340 m left, heading straight at
        // the target.
        fix(55.72, 37.62, 10f);
        assertSpoken(general(5567), general(3340) + say(R.string.voiceStraightForward));
    }

    @Test
    public void tellsWhichWayToTurn() throws Exception {
        fix(55.70, 37.62, 10f);
        // Each 5 ms sleep exceeds the 1 ms delay set in setUp, so every fix may speak.
        Thread.sleep(5);
        fix(55.70, 37.63, 10f);
        Thread.sleep(5);
        fix(55.70, 37.62, 10f);
        List<String> spoken = shadowOf(tts).getSpokenTextList();
        // Moving east, with the target almost due north and 0.01 degree west, gives a left turn;
        // moving back west gives a right turn of 90 degrees. These expected texts are literal
        // English.
        assertEquals("Distance to target: 5602 m. Turn left by 102 degrees.", spoken.get(2));
        assertEquals("Distance to target: 5567 m. Turn right by 90 degrees.", spoken.get(3));
    }

    @Test
    public void announcesArrivalWithinAccuracyAndTwentyMetres() {
        delay(60000);
        // With a 60 s delay only the arrival can follow the first announcement. 11 m at 10 m
        // accuracy is outside the accuracy, and 22 m at 30 m accuracy is beyond 20 m. 11 m at 15 m
        // accuracy meets both conditions.
        fix(55.7499, 37.62, 10f);
        fix(55.7498, 37.62, 30f);
        fix(55.7499, 37.62, 15f);
        assertSpoken(general(11), say(R.string.voiceArrived));
    }

    @Test
    public void warnsOfLowBatteryOnEachDropAndOfPoorAccuracy() throws Exception {
        battery(10);
        fix(55.70, 37.62, 25f);
        Thread.sleep(5);
        fix(55.70, 37.62, 5f);
        battery(3);
        Thread.sleep(5);
        fix(55.70, 37.62, 5f);
        Thread.sleep(5);
        fix(55.70, 37.62, 5f);
        // Expected order: low battery and low accuracy for the first fix at 10 % and 25 m, the
        // distance for the 5 m fix, then low battery again for each fix after the level drops to 3
        // %.
        assertSpoken(say(R.string.voiceLowBattery), say(R.string.voiceLowAccuracy), general(5567),
                say(R.string.voiceLowBattery), say(R.string.voiceLowBattery));
    }

    @Test
    public void saysWhenGpsIsLostAndBack() {
        voice.onGPSUnavailable();
        assertEquals(say(R.string.messageGPSTempUnavailable), shadowOf(tts).getLastSpokenText());
        voice.onGPSAvailable();
        assertEquals(say(R.string.messageGPSAvailable), shadowOf(tts).getLastSpokenText());
    }

    private void delay(int millis) {
        ApplicationCommonConfiguration.getInstance().setVoiceMinDelayMillis(millis);
    }

    private void fix(double latitude, double longitude, float accuracy) {
        Location location = new Location("gps");
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAccuracy(accuracy);
        voice.onLocationChanged(location);
    }

    private String say(int id, Object... args) {
        return activity.getString(id, args);
    }

    private String general(int metres) {
        // General info with the distance formatted as the metres followed by " m".
        return say(R.string.voiceGeneralInfo, metres + " m");
    }

    private void assertSpoken(String... texts) {
        List<String> spoken = shadowOf(tts).getSpokenTextList();
        // Skips the first spoken entry, which comes before the test's own fixes; in
        // tellsWhichWayToTurn the three fixes are entries 1 to 3.
        assertEquals(Arrays.asList(texts), spoken.subList(1, spoken.size()));
    }
}

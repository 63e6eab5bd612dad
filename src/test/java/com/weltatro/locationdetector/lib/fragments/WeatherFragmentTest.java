/*
 * Drives MainActivity's weather screen under Robolectric against a local HTTP stub that serves
 * weather JSON and an icon from the stubs folder. Each test starts the stub and points the app at
 * it through the weather.api.url system property. It also makes background tasks run inline and
 * builds a fresh activity, and tearDown stops the server and clears the property again. One test
 * reaches the weather tab from a saved place's dialog and checks the filled list and its icon. The
 * other stops the stub first and expects an error toast with the loading layout hidden.
 */
package com.weltatro.locationdetector.lib.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.weltatro.locationdetector.advanced.R;
import com.weltatro.locationdetector.advanced.activity.MainActivity;
import com.weltatro.locationdetector.lib.commands.LibCommandFactory;
import com.weltatro.locationdetector.lib.dao.LocationInfoDAO;
import com.weltatro.locationdetector.lib.entity.LocationInfo;
import com.weltatro.locationdetector.lib.utils.ActionBarTabManager;
import com.weltatro.locationdetector.lib.weather.dto.WeatherData;
import com.worldweatheronline.stub.WeatherStubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class WeatherFragmentTest {

    private WeatherStubServer server;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        // The port is given as 0 and the URL is read back from the server after start, so nothing
        // here depends on a fixed port.
        server = new WeatherStubServer(0, new File("stubs/weather-data.json"), new File("stubs/weather-icon.png"));
        server.start();
        // Set before the activity is built, so weather requests made by anything the activity
        // starts go to the stub.
        System.setProperty("weather.api.url", server.getBaseUrl());
        // Background loads run at once; their results still wait for the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        ActionBarTabManager.getInstance().onTabSelected(null);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs work that activity setup posted to the main looper before a test begins.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() {
        server.stop();
        // Cleared so the stub's URL does not leak into other tests run in the same JVM.
        System.clearProperty("weather.api.url");
    }

    private LocationInfo place() {
        LocationInfo place = new LocationInfo();
        place.setName("Office");
        place.setLatitude("48.87");
        place.setLongitude("2.33");
        return place;
    }

    @Test
    public void weatherEntryOfLocationsDialogShowsCurrentWeatherAndForecastDays() {
        LocationInfoDAO dao = new LocationInfoDAO(RuntimeEnvironment.getApplication());
        dao.open();
        dao.saveLocation(place());
        ActionBar actionBar = activity.getActionBar();
        // Tab 1 holds the saved-locations list that the next lines click into, so the place must
        // be saved before the tab builds its view.
        actionBar.selectTab(actionBar.getTabAt(1));
        shadowOf(Looper.getMainLooper()).idle();
        ListView locations = (ListView) activity.findViewById(R.id.locationsList);
        // performItemClick needs a row view, so one is made from the adapter for position 0, the
        // place saved above.
        locations.performItemClick(locations.getAdapter().getView(0, null, locations), 0, 0);
        CharSequence[] items = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems();
        // The weather entry is looked up by its label, so the test does not depend on where the
        // dialog lists it.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(
                Arrays.asList(items).indexOf(activity.getString(R.string.dialogOperationWeather)));
        // The fetch ran inline on the executor, but its result is delivered on the main looper,
        // which must be idled before the list is read.
        shadowOf(Looper.getMainLooper()).idle();

        // Choosing the entry must also switch the action bar to the weather tab.
        assertEquals(activity.getString(R.string.gotoWeather), actionBar.getSelectedTab().getText());
        ListView list = (ListView) activity.findViewById(R.id.weatherList);
        ListAdapter adapter = list.getAdapter();
        // Paris, the nearest city of the data, now and five days.
        assertEquals(6, adapter.getCount());
        // Values come from stubs/weather-data.json: item 0 is the current weather, item 2 the
        // second forecast day.
        assertEquals(9, ((WeatherData) adapter.getItem(0)).getTempC());
        assertEquals(11, ((WeatherData) adapter.getItem(2)).getTempMaxC());
        View current = adapter.getView(0, null, list);
        // Building the row starts the icon load, whose result again waits for the main looper
        // before the drawable is set.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(((ImageView) current.findViewById(R.id.weatherIcon)).getDrawable());
    }

    @Test
    public void unreachableServiceShowsErrorInsteadOfLoading() {
        // Stopped before navigating, so the weather request meets no server.
        server.stop();
        // Stores the place for WeatherFragment directly in the tab manager instead of going
        // through the locations dialog.
        ActionBarTabManager.getInstance().setData(ActionBarTabManager.SELECTED_LOCATION, place(), WeatherFragment.class);
        LibCommandFactory.createGotoTabCommand(R.string.gotoWeather).execute();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(activity.getString(R.string.errorHappend), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, activity.findViewById(R.id.loadingWeatherLayout).getVisibility());
    }
}

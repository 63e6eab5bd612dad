/*
 * Drives the map tab of MainActivity through its menu items and screen taps, once with the Google
 * map and once with the Yandex map, which is picked on the settings tab during setup. Two stored
 * places share a longitude, with B 0.007° south of A. Most tests first open A on the map through
 * showAOnMap and then tap at a computed latitude with tapAt, which turns degrees into pixels from
 * the current zoom. camera() reads the centre from whichever map view is in the container, so the
 * assertions work for both providers. Results are read from the latest AlertDialog, the options
 * menu, the selected action-bar tab and the database.
 */
package com.weltatro.locationdetector.lib.fragments;

import static com.weltatro.locationdetector.advanced.activity.AppStateReset.fix;
import static com.weltatro.locationdetector.advanced.activity.AppStateReset.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActionBar;
import android.app.AlertDialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.weltatro.locationdetector.advanced.R;
import com.weltatro.locationdetector.advanced.activity.AppStateReset;
import com.weltatro.locationdetector.advanced.activity.MainActivity;
import com.weltatro.locationdetector.lib.dao.LocationInfoDAO;
import com.weltatro.locationdetector.lib.entity.LocationInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.ParameterizedRobolectricTestRunner.Parameters;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import ru.yandex.yandexmapkit.MapView;
import ru.yandex.yandexmapkit.overlay.Overlay;

/** The map jobs, run from MainActivity on each map provider (Yandex chosen in Settings). */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class ShowOnMapFragmentTest {

    /**
     * B differs from A only in latitude, so a tap at B lands on the centre column directly below
     * A.
     */
    private static final double A_LAT = 50.0, A_LON = 30.0, B_LAT = 49.993;

    @Parameters(name = "{0}")
    public static List<Object[]> providers() {
        // Each array is one constructor argument; the value is also the test-name suffix.
        return Arrays.asList(new Object[]{"google"}, new Object[]{"yandex"});
    }

    private final boolean yandex;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    public ShowOnMapFragmentTest(String provider) {
        // Any value other than "yandex" keeps the default Google map.
        yandex = provider.equals("yandex");
    }

    @Before
    public void setUp() throws Exception {
        AppStateReset.reset();
        // Location permissions are granted before the activity starts, so location updates and the
        // user-following features are not blocked.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // Points the catalogue loader at the sample JSON read by the sightseeing test.
        System.setProperty("firebase.database.file", "stubs/sightseeing-sample.json");
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        if (yandex) {
            // Tab 7 holds the map-provider setting; clicking the Yandex option saves it before any
            // map is shown.
            selectTab(7);
            activity.findViewById(R.id.mapYandex).performClick();
        }
        LocationInfoDAO dao = new LocationInfoDAO(activity);
        dao.open();
        // Both places are saved after startup, so the map and list tabs opened later read them
        // from the database.
        dao.saveLocation(place("A", A_LAT));
        dao.saveLocation(place("B", B_LAT));
        dao.close();
    }

    @Test
    public void showOnMapDrawsPlaceTogglesAllChangesModeAndProvider() {
        showAOnMap();
        assertCamera(A_LAT, A_LON);
        // Only A is drawn at first, so a tap at B's spot hits empty map and opens the empty-map
        // panel rather than a place dialog.
        tapAt(B_LAT);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.mapMenu).getVisibility());
        activity.findViewById(R.id.removeButton).performClick();
        shadowOf(activity).clickMenuItem(R.id.menu_all_locations);
        tapAt(B_LAT);
        // Once all places are shown, B is drawn too, and a tap on it opens the four-item
        // operations dialog for a stored place.
        assertEquals(4, dialogItems().length);

        shadowOf(activity).clickMenuItem(R.id.menu_map_satellite);
        // The menu offers only modes other than the current one; topographic exists only on the
        // Google map.
        assertOffered(false, true, !yandex);
        if (!yandex) {
            shadowOf(activity).clickMenuItem(R.id.menu_map_topographic);
            assertOffered(true, true, false);
            shadowOf(activity).clickMenuItem(R.id.menu_map_satellite);
        }
        // The menu offers switching to the other provider. Afterwards the container holds the
        // Yandex MapView exactly when the test began on Google.
        shadowOf(activity).clickMenuItem(yandex ? R.id.menu_google_map : R.id.menu_yandex_map);
        idle();
        assertEquals(!yandex, mapView() instanceof MapView);
        // The satellite mode survives the switch, and topographic is now offered only when the new
        // map is Google.
        assertOffered(false, true, yandex);
        // The dialog from the earlier tap is cleared, so dialogItems reads the one from the tap on
        // the new map.
        ShadowAlertDialog.reset();
        tapAt(B_LAT);
        assertEquals(4, dialogItems().length);
    }

    @Test
    public void navigateAndBindFollowTheUserOrToast() {
        showAOnMap();
        shadowOf(activity).clickMenuItem(R.id.menu_navigate_user);
        // Before any fix there is no user position, so following the user only shows a toast.
        assertEquals(activity.getString(R.string.messageWaitUntilDetectection), ShadowToast.getTextOfLatestToast());
        fix(10, 20, 5f);
        shadowOf(activity).clickMenuItem(R.id.menu_navigate_user);
        assertCamera(10, 20);
        shadowOf(activity).clickMenuItem(R.id.menu_navigate_location);
        assertCamera(A_LAT, A_LON);
        shadowOf(activity).clickMenuItem(R.id.menu_navigate_bind_user);
        fix(11, 21, 5f);
        assertCamera(11, 21);
        // After unbinding, the fix at 12, 22 must leave the camera where the last bound fix put
        // it.
        shadowOf(activity).clickMenuItem(R.id.menu_navigate_unbind_user);
        fix(12, 22, 5f);
        assertCamera(11, 21);

        // Once updates are stopped, following the user toasts that GPS is disabled rather than
        // moving the camera.
        shadowOf(activity).clickMenuItem(R.id.menu_stop);
        shadowOf(activity).clickMenuItem(R.id.menu_navigate_user);
        assertEquals(activity.getString(R.string.messageGPSDisabled), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tapOnEmptyMapOffersAddNavigateAndRemove() {
        selectTab(4);
        View panel = activity.findViewById(R.id.mapMenu);
        // Tab 4 is opened with no selected place, and (10, 10) is near the top-left corner, where
        // no marker is drawn.
        tap(10, 10);
        assertEquals(View.VISIBLE, panel.getVisibility());
        activity.findViewById(R.id.removeButton).performClick();
        idle();
        assertEquals(View.GONE, panel.getVisibility());

        tap(10, 10);
        double[] camera = camera();
        activity.findViewById(R.id.addButton).performClick();
        idle();
        assertEquals(activity.getString(R.string.goto_add_location), activity.getActionBar().getSelectedTab().getText());
        String latitude = ((TextView) activity.findViewById(R.id.latitudeFieldModify)).getText().toString();
        // The tap was above the centre, which is further north, so the prefilled latitude is
        // greater than the centre latitude.
        assertTrue(Double.parseDouble(latitude) > camera[0]);

        selectTab(4);
        tap(10, 10);
        activity.findViewById(R.id.navigateButton).performClick();
        idle();
        assertEquals(activity.getString(R.string.gotoNavigation), activity.getActionBar().getSelectedTab().getText());
    }

    @Test
    public void tapOnPlaceMarkerOffersOperationsAndRemoveDeletesIt() {
        showAOnMap();
        tapAt(A_LAT);
        // Item 0 of a stored place's dialog switches to the modify tab.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        idle();
        assertEquals(activity.getString(R.string.gotoModify), activity.getActionBar().getSelectedTab().getText());

        selectTab(4);
        tapAt(A_LAT);
        // Remove is the fourth item; it asks for confirmation, and only the positive button
        // deletes the place.
        assertEquals(activity.getString(R.string.dialogOperationRemove), dialogItems()[3]);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
        idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        LocationInfoDAO dao = new LocationInfoDAO(activity);
        dao.open();
        assertNull(dao.findLocationByName("A"));
        dao.close();
        tapAt(A_LAT);
        // With A deleted, its spot is empty map again and opens the panel.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.mapMenu).getVisibility());
    }

    @Test
    public void placeFromSightseeingCatalogueIsReadOnly() {
        selectTab(3);
        ListView list = activity.findViewById(R.id.sightseeingList);
        shadowOf(list).performItemClick(0); // Europe
        idle();
        shadowOf(list).performItemClick(1); // France
        idle();
        shadowOf(list).performItemClick(1); // Eiffel Tower
        idle();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        idle();
        // The read-only catalogue place is centred on the map, so a tap at the centre hits it. Its
        // dialog offers only navigate and send.
        tap(mapView().getWidth() / 2f, mapView().getHeight() / 2f);
        assertEquals(Arrays.asList(activity.getString(R.string.dialogOperationNavigate),
                activity.getString(R.string.dialogOperationSend)), Arrays.asList(dialogItems()));
    }

    @Test
    public void modeBindingAllPlacesAndCameraComeBackOnTheMapTab() {
        showAOnMap();
        shadowOf(activity).clickMenuItem(R.id.menu_map_satellite);
        shadowOf(activity).clickMenuItem(R.id.menu_navigate_bind_user);
        shadowOf(activity).clickMenuItem(R.id.menu_all_locations);
        fix(10, 20, 5f);
        // Leaving the map tab and coming back must restore mode, binding, all-places and the
        // camera. The fix made meanwhile has to move the camera when the tab returns.
        selectTab(0);
        selectTab(4);
        assertCamera(10, 20);
        assertOffered(false, true, !yandex);
        assertNotNull(shadowOf(activity).getOptionsMenu().findItem(R.id.menu_navigate_unbind_user));
        fix(11, 21, 5f);
        assertCamera(11, 21);
        shadowOf(activity).clickMenuItem(R.id.menu_navigate_location);
        tapAt(B_LAT);
        assertEquals(4, dialogItems().length);
    }

    /** The map stopped before it was ready must not keep a map-less position updater. */
    @Test
    public void stopBeforeMapIsReadyThenFixesStillFollowTheUser() {
        // The tab is selected without idling, so the map's asynchronous setup has not run when
        // pause and stop arrive.
        activity.getActionBar().selectTab(activity.getActionBar().getTabAt(4));
        activity.getFragmentManager().executePendingTransactions();
        controller.pause().stop();
        idle();
        // After the restart the activity must again follow the user, which the camera check below
        // confirms.
        controller.start().resume();
        idle();
        fix(10, 20, 5f);
        shadowOf(activity).clickMenuItem(R.id.menu_navigate_user);
        assertCamera(10, 20);
    }

    /** The selected place equals its copy from the database, so it is drawn once, not twice. */
    @Test
    public void selectedPlaceIsLeftOutOfAllPlaces() {
        if (!yandex) {
            // Only the Yandex map gives access to its overlay items, so the Google run passes
            // without checking.
            return; // the Google stand-in offers no list of its markers
        }
        showAOnMap();
        shadowOf(activity).clickMenuItem(R.id.menu_all_locations);
        idle();
        int items = 0;
        for (Overlay overlay : ((MapView) mapView()).getMapController().getOverlayManager().getOverlays()) {
            items += overlay.getOverlayItems().size();
        }
        // A is shown as the selected place and B as one of all places. A's own database copy is
        // not drawn a second time, so the total is 2, not 3.
        assertEquals(2, items);
    }

    private static LocationInfo place(String name, double latitude) {
        LocationInfo place = new LocationInfo();
        place.setName(name);
        place.setLatitude(Double.toString(latitude));
        // All places share A_LON, so tapAt only has to move vertically.
        place.setLongitude(Double.toString(A_LON));
        return place;
    }

    private void showAOnMap() {
        selectTab(1);
        // Tab 1 lists the stored places; position 0 is A, and item 2 of its dialog shows it on the
        // map.
        shadowOf((ListView) activity.findViewById(R.id.locationsList)).performItemClick(0);
        idle();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        idle();
        // The operations dialog is cleared, so the next dialogItems or getLatestAlertDialog call
        // reads only dialogs opened later.
        ShadowAlertDialog.reset();
    }

    private void selectTab(int index) {
        ActionBar bar = activity.getActionBar();
        bar.selectTab(bar.getTabAt(index));
        idle();
    }

    private View mapView() {
        // The map view is the container's first child, either a Yandex MapView or the view of a
        // Google MapFragment.
        return ((ViewGroup) activity.findViewById(R.id.mapsContainer)).getChildAt(0);
    }

    /** Latitude, longitude and zoom of the map's centre. */
    private double[] camera() {
        if (mapView() instanceof MapView) {
            ru.yandex.yandexmapkit.MapController map = ((MapView) mapView()).getMapController();
            return new double[]{map.getMapCenter().getLat(), map.getMapCenter().getLon(), map.getZoomCurrent()};
        }
        // The one-element array lets the callback store the map, because a lambda can only capture
        // effectively final locals. Idling runs getMapAsync's callback before the array is read.
        final GoogleMap[] map = new GoogleMap[1];
        ((MapFragment) activity.getFragmentManager().findFragmentById(R.id.mapsContainer)).getMapAsync(m -> map[0] = m);
        idle();
        return new double[]{map[0].getCameraPosition().target.latitude,
                map[0].getCameraPosition().target.longitude, map[0].getCameraPosition().zoom};
    }

    private void assertCamera(double latitude, double longitude) {
        double[] camera = camera();
        assertEquals(latitude, camera[0], 1e-9);
        assertEquals(longitude, camera[1], 1e-9);
    }

    /** Taps the map at the given latitude on the centre's longitude. */
    private void tapAt(double latitude) {
        double[] camera = camera();
        // One world width is 256 × 2^zoom pixels. For example, at zoom 15 that is about 4.29e-5
        // degrees per pixel, so B, 0.007° south of A, lies about 163 pixels below the centre.
        double degreesPerPixel = 360.0 / (256.0 * Math.pow(2, camera[2]));
        // Screen y grows downward, so a latitude south of the centre gives a positive offset that
        // is added to half the height.
        tap(mapView().getWidth() / 2f, (float) (mapView().getHeight() / 2f - (latitude - camera[0]) / degreesPerPixel));
    }

    private void tap(float x, float y) {
        long now = SystemClock.uptimeMillis();
        mapView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // Down and up at the same point, 50 ms apart, form a short tap rather than a drag or a
        // long press.
        mapView().dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    private CharSequence[] dialogItems() {
        ListView items = ShadowAlertDialog.getLatestAlertDialog().getListView();
        // The labels come from the adapter, so they can be read even where ListView has laid out
        // no rows.
        CharSequence[] texts = new CharSequence[items.getAdapter().getCount()];
        for (int i = 0; i < texts.length; i++) {
            texts[i] = (CharSequence) items.getAdapter().getItem(i);
        }
        return texts;
    }

    /** Whether the More menu offers satellite, roads and topographic. */
    private void assertOffered(boolean satellite, boolean roads, boolean topographic) {
        // Idling first lets any menu rebuild queued by a mode or provider change run before the
        // items are checked.
        idle();
        assertEquals(satellite, shadowOf(activity).getOptionsMenu().findItem(R.id.menu_map_satellite) != null);
        assertEquals(roads, shadowOf(activity).getOptionsMenu().findItem(R.id.menu_map_roads) != null);
        assertEquals(topographic, shadowOf(activity).getOptionsMenu().findItem(R.id.menu_map_topographic) != null);
    }
}

/*
 * Tests places work done through MainActivity: saving detected positions on the detector tab, and
 * the sorted locations list with its item dialog. It also covers modifying a place in degree form,
 * adding one by hand, and the show-location command. Each test seeds places through its own DAO,
 * starts the activity with start and moves between tabs with tab. It presses views or dialog
 * buttons with click, choose and answer, and each of these idles the main looper so results are
 * visible to the next assertion. Results are read from views, the latest toast, the latest dialog,
 * chooser intents and the DAO.
 */
package com.weltatro.locationdetector.advanced.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.weltatro.locationdetector.advanced.activity.AppStateReset.fix;
import static com.weltatro.locationdetector.advanced.activity.AppStateReset.idle;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.weltatro.locationdetector.advanced.R;
import com.weltatro.locationdetector.lib.commands.LibCommandFactory;
import com.weltatro.locationdetector.lib.config.ApplicationCommonConfiguration;
import com.weltatro.locationdetector.lib.dao.LocationInfoDAO;
import com.weltatro.locationdetector.lib.entity.LocationInfo;
import com.weltatro.locationdetector.lib.listeners.LocationPublisher;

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

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.Locale;

/** The places jobs, driven through MainActivity's tabs, buttons and dialogs. */
@RunWith(RobolectricTestRunner.class)
public class PlacesJobsTest {
    /**
     * The activity under test, set by start; null until a test calls it.
     */
    private MainActivity a;
    /**
     * Opened in setUp on the application context; tests use it to seed places before start and to
     * check what the UI stored.
     */
    private LocationInfoDAO dao;

    /** Also after each test, so later test classes in this sandbox start from fresh singletons. */
    @Before
    @After
    public void resetSingletons() throws Exception {
        AppStateReset.reset();
    }

    @Before
    public void setUp() {
        // Runnable::run executes each AsyncTask where it is submitted, so its result exists before
        // the next assertion.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        dao = new LocationInfoDAO(RuntimeEnvironment.getApplication());
        dao.open();
    }

    @Test
    public void detectorShowsFixAndNameSavesAndTurnsRedWhenFixesStop() throws Exception {
        // Set before start; it switches coordinate display to degrees, minutes and seconds.
        ApplicationCommonConfiguration.getInstance().setCoordinatesInDegrees(true);
        start();
        // Fragments are tagged with their tab title string.
        Object detector = a.getFragmentManager().findFragmentByTag(a.getString(R.string.gotoDetectorScreen));
        Address address = new Address(Locale.US);
        address.setLocality("Springfield");
        address.setThoroughfare("Main St");
        // The detector's private geocoder is reached reflectively and set to return this one
        // address for any lookup.
        shadowOf((Geocoder) field(detector, "geocoder")).setFromLocation(Collections.singletonList(address));
        ((CheckBox) a.findViewById(R.id.detectedNameCB)).setChecked(true);
        fix(51.5, -0.25, 5f);
        // Worked numbers: 51.5 is 51 degrees and 0.5 × 60 = 30 minutes; −0.25 gives −0 degrees and
        // 15 minutes. The name joins locality and thoroughfare with a comma because detectedNameCB
        // is checked.
        assertEquals("51°30′0″ -0°15′0″ 5 m Springfield, Main St", text(R.id.latitudeField) + " "
                + text(R.id.longitudeField) + " " + text(R.id.accuracyField) + " " + text(R.id.nameField));
        assertEquals(View.GONE, a.findViewById(R.id.tipLayout).getVisibility());
        assertEquals(Color.GREEN, indicator());
        click(R.id.saveCoordinateButton);
        assertEquals(a.getString(R.string.messageSaveSuccess), ShadowToast.getTextOfLatestToast());
        // Stored coordinates stay decimal strings even while the screen shows degrees.
        assertEquals("-0.25", dao.findLocationByName("Springfield, Main St").getLongitude());

        Field fixTime = LocationPublisher.class.getDeclaredField("systemLastFixTime");
        fixTime.setAccessible(true);
        // Setting the last fix time to 0 makes the latest fix look long past, which should turn
        // the indicator red.
        fixTime.setLong(LocationPublisher.getInstance(), 0);
        // Polls up to 30 times, 100 ms apart and idling each time, and stops as soon as the
        // indicator is red.
        for (int i = 0; i < 30 && indicator() != Color.RED; i++) {
            Thread.sleep(100);
            idle();
        }
        assertEquals(Color.RED, indicator());
        // Without GPS it asks first; saving anyway then meets the existing name.
        click(R.id.saveCoordinateButton);
        answer(DialogInterface.BUTTON_POSITIVE, R.string.messageNoGPSSignal);
        assertEquals(a.getString(R.string.messageLocationExist, "Springfield, Main St"), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void detectorRefusesNoFixEmptyNameAndWeakSignalAndAutoNamesWithDate() {
        start();
        click(R.id.saveCoordinateButton);
        // With no fix at all, saving is refused with the wait message.
        assertEquals(a.getString(R.string.messageWaitUntilDetectection), ShadowToast.getTextOfLatestToast());
        // Accuracy 25 m is what makes each later save prompt with the no-GPS message.
        fix(10.5, 20.25, 25f);
        click(R.id.saveCoordinateButton);
        // An empty name is refused before any signal prompt appears.
        assertEquals(a.getString(R.string.messageEmptyName), ShadowToast.getTextOfLatestToast());
        ((CheckBox) a.findViewById(R.id.autoName)).setChecked(true);
        // Auto naming supplies a name, so the signal prompt now shows.
        click(R.id.saveCoordinateButton);
        answer(DialogInterface.BUTTON_NEGATIVE, R.string.messageNoGPSSignal);
        // Answering negative saves nothing.
        assertTrue(dao.getAllLocations().isEmpty());
        click(R.id.saveCoordinateButton);
        answer(DialogInterface.BUTTON_POSITIVE, R.string.messageNoGPSSignal);
        ((TextView) a.findViewById(R.id.nameField)).setText("Home");
        click(R.id.saveCoordinateButton);
        answer(DialogInterface.BUTTON_POSITIVE, R.string.messageNoGPSSignal);
        String date = "\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d";
        assertTrue(dao.getAllLocations().get(0).getName().matches(date));
        // The auto name is the date alone when the field is empty, and "Home_" plus the date when
        // a name was typed; indexes follow the order the DAO returns the two saves.
        assertTrue(dao.getAllLocations().get(1).getName().matches("Home_" + date));
    }

    @Test
    public void locationsListSortedAndItemDialogFavoriteSendRequestRemove() {
        dao.saveLocation(place("Zoo", "10.5", "20.25"));
        dao.saveLocation(place("Alpha", "-33.75", "151.5"));
        start();
        tab(1);
        fix(10.5, 20.3, 5f);
        // Baseline count, taken once the list tab is shown and has a fix, for the last assertion.
        int subscribers = AppStateReset.subscribers();
        ListView list = a.findViewById(R.id.locationsList);
        // Alpha comes first though Zoo was saved first, so the list orders by name.
        assertEquals("Alpha", ((LocationInfo) list.getItemAtPosition(0)).getName());
        View row = list.getAdapter().getView(1, null, list);
        String date = ApplicationCommonConfiguration.getInstance().getDateFormat()
                .format(dao.findLocationByName("Zoo").getCreationDate());
        // Worked row: 7 m comes from place(). The fix at 10.5, 20.3 and Zoo at 10.5, 20.25 differ
        // by 0.05 degree of longitude, and 0.05 × 111.3 km × cos 10.5° ≈ 5473 m.
        assertEquals("Zoo 10.5 20.25 " + date + " 7 m 5473 m", rowText(row, R.id.nameFieldViewItem,
                R.id.latitudeFieldViewItem, R.id.longitudeFieldViewItem, R.id.creationDateFieldViewItem,
                R.id.accuracyFieldViewItem, R.id.distanceFieldViewItem));

        // Position 0 is Alpha after sorting.
        choose(0, R.string.dialogOperationFavoriteAdd);
        tab(2);
        ListView favorites = a.findViewById(R.id.locationsListFavorite);
        assertEquals(1, favorites.getCount());
        assertEquals("Alpha", ((LocationInfo) favorites.getItemAtPosition(0)).getName());
        tab(1);
        choose(0, R.string.dialogOperationSend);
        // Send opens a chooser whose text fills the SMS template with name, latitude and
        // longitude.
        assertEquals(a.getString(R.string.smsTemplate, "Alpha", "-33.75", "151.5"), chosenText());
        choose(0, R.string.dialogOperationRequestSightseeing);
        assertEquals(a.getString(R.string.claimSightText, dao.findLocationByName("Alpha").toString()), chosenText());
        // Position 1 is Zoo; removal asks for confirmation, answered here without checking its
        // message.
        choose(1, R.string.dialogOperationRemove);
        answer(DialogInterface.BUTTON_POSITIVE, 0);
        assertEquals(a.getString(R.string.messageLocationRemoved, "Zoo"), ShadowToast.getTextOfLatestToast());
        assertNull(dao.findLocationByName("Zoo"));
        // One row left shows the list reloaded after removal.
        assertEquals(1, ((ListView) a.findViewById(R.id.locationsList)).getCount());
        // Lists replaced or hidden no longer follow the position.
        assertEquals(subscribers, AppStateReset.subscribers());
    }

    @Test
    public void modifyFromDialogShowsDegreesRejectsBadInputAndStores() {
        ApplicationCommonConfiguration.getInstance().setCoordinatesInDegrees(true);
        dao.saveLocation(place("Alpha", "51.5", "-0.25"));
        start();
        tab(1);
        choose(0, R.string.dialogOperationModify);
        // 51.5 splits into 51, 30, 0 and −0.25 into −0, 15, 0, one field each for degrees, minutes
        // and seconds.
        assertEquals("Alpha 51 30 0 -0 15 0", text(R.id.nameFieldModify) + " " + text(R.id.latitudeDegField)
                + " " + text(R.id.latitudeMinField) + " " + text(R.id.latitudeSecField) + " "
                + text(R.id.longitudeDegField) + " " + text(R.id.longitudeMinField) + " " + text(R.id.longitudeSecField));
        // 91 is outside the latitude range and x is not a number; both give the same
        // invalid-values toast.
        for (String bad : new String[]{"91", "x"}) {
            ((TextView) a.findViewById(R.id.latitudeDegField)).setText(bad);
            click(R.id.saveCoordinateButtonModify);
            assertEquals(a.getString(R.string.not_valid_values), ShadowToast.getTextOfLatestToast());
        }
        ((TextView) a.findViewById(R.id.latitudeDegField)).setText("51");
        ((TextView) a.findViewById(R.id.latitudeMinField)).setText("45");
        ((TextView) a.findViewById(R.id.nameFieldModify)).setText("");
        // The fields are now valid but the name is empty, so the save is refused and the stored
        // latitude stays 51.5.
        click(R.id.saveCoordinateButtonModify);
        assertEquals(a.getString(R.string.messageEmptyName), ShadowToast.getTextOfLatestToast());
        assertEquals("51.5", dao.findLocationByName("Alpha").getLatitude());
        ((TextView) a.findViewById(R.id.nameFieldModify)).setText("Beta");
        click(R.id.saveCoordinateButtonModify);
        assertEquals(a.getString(R.string.messageUpdateSuccess), ShadowToast.getTextOfLatestToast());
        LocationInfo stored = dao.findLocationByName("Beta");
        // Worked number: 51 degrees 45 minutes 0 seconds is 51 + 45/60 = 51.75; the longitude
        // keeps −0.25.
        assertEquals("51.75 -0.25", stored.getLatitude() + " " + stored.getLongitude());
    }

    @Test
    public void addTabSavesTypedPlaceAndRefusesExistingName() {
        dao.saveLocation(place("Alpha", "1.0", "2.0"));
        start();
        // Tab 5 is the add screen; it shares the modify name field id but takes decimal coordinate
        // fields.
        tab(5);
        ((TextView) a.findViewById(R.id.nameFieldModify)).setText("Gamma");
        ((TextView) a.findViewById(R.id.latitudeFieldModify)).setText("1.5");
        ((TextView) a.findViewById(R.id.longitudeFieldModify)).setText("-2.5");
        click(R.id.saveCoordinateButtonModify);
        assertEquals(a.getString(R.string.messageSaveSuccess), ShadowToast.getTextOfLatestToast());
        assertEquals("-2.5", dao.findLocationByName("Gamma").getLongitude());
        ((TextView) a.findViewById(R.id.nameFieldModify)).setText("alpha");
        click(R.id.saveCoordinateButtonModify);
        // "alpha" differs from the stored Alpha only by case and is still refused, so the name
        // check ignores case; the count of 2 shows nothing was added.
        assertEquals(a.getString(R.string.messageLocationExist, "alpha"), ShadowToast.getTextOfLatestToast());
        assertEquals(2, dao.getAllLocations().size());
    }

    @Test
    public void showLocationCommandShowsLatitudeLongitudeAndName() {
        start();
        LibCommandFactory.createShowLocationCommand(a, place("Alpha", "1.5", "-2.5")).execute();
        // The message lists latitude, longitude and name on separate lines.
        assertEquals("Latitude: 1.5\nLongitude: -2.5\nName: Alpha",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    private void start() {
        a = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
    }

    private static Object field(Object owner, String name) throws Exception {
        // getDeclaredField looks only at the owner's own class, not its superclasses.
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    private static LocationInfo place(String name, String latitude, String longitude) {
        LocationInfo info = new LocationInfo();
        info.setName(name);
        info.setLatitude(latitude);
        info.setLongitude(longitude);
        // Fixed accuracy 7 shows up as "7 m" in list rows.
        info.setAccuracy(7f);
        return info;
    }

    private void tab(int index) {
        a.getActionBar().selectTab(a.getActionBar().getTabAt(index));
        idle();
    }

    private void click(int id) {
        a.findViewById(id).performClick();
        idle();
    }

    private String text(int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private int indicator() {
        return ((ColorDrawable) a.findViewById(R.id.gpsIndicator).getBackground()).getColor();
    }

    private static String rowText(View row, int... ids) {
        StringBuilder b = new StringBuilder();
        for (int id : ids) {
            // Joins the texts with single spaces and none before the first.
            b.append(b.length() > 0 ? " " : "").append(((TextView) row.findViewById(id)).getText());
        }
        return b.toString();
    }

    /** Opens the item dialog of the row at position and picks the operation with that label. */
    private void choose(int position, int operation) {
        ListView list = a.findViewById(R.id.locationsList);
        // Clicking through the ListView itself lets the activity's item listener open the
        // operations dialog.
        list.performItemClick(null, position, 0);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ListView items = dialog.getListView();
        for (int i = 0; i < items.getCount(); i++) {
            // Compares the label with each entry; if none matches, nothing is clicked and no
            // operation runs.
            if (a.getString(operation).equals(items.getItemAtPosition(i))) {
                shadowOf(dialog).clickOnItem(i);
            }
        }
        idle();
    }

    /** Presses a button of the latest dialog, after checking its message when one is given. */
    private void answer(int button, int message) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // A message of 0 skips the check, for dialogs whose text the caller does not test.
        if (message != 0) {
            assertEquals(a.getString(message), shadowOf(dialog).getMessage().toString());
        }
        dialog.getButton(button).performClick();
        idle();
    }

    private String chosenText() {
        Intent chooser = shadowOf(a).getNextStartedActivity();
        // Send and sightseeing request both go through a chooser, and the text sits in the wrapped
        // intent.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
    }
}

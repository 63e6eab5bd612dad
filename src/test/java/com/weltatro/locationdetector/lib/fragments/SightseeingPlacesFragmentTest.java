/*
 * Checks the sightseeing tab (index 3). Its catalogue is loaded from the JSON file named by the
 * firebase.database.file property and shown as a folder list with a "..." back link. Each test
 * builds a fresh MainActivity through openTab. click finds a row by its label, and labels reads
 * the adapter's LocationFileInfo labels. Opening an enabled place hands it to ShowOnMapFragment
 * through ActionBarTabManager, and a disabled place only shows a toast. A catalogue file that
 * cannot be read leaves the loading view up.
 */
package com.weltatro.locationdetector.lib.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.weltatro.locationdetector.advanced.R;
import com.weltatro.locationdetector.advanced.activity.AppStateReset;
import com.weltatro.locationdetector.advanced.activity.MainActivity;
import com.weltatro.locationdetector.lib.config.ApplicationCommonConfiguration;
import com.weltatro.locationdetector.lib.entity.LocationInfo;
import com.weltatro.locationdetector.lib.utils.ActionBarTabManager;
import com.weltatro.locationdetector.lib.vo.LocationFileInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SightseeingPlacesFragmentTest {

    private MainActivity activity;

    @Before
    public void setUp() {
        // Clearing the configured root stops a catalogue loaded by an earlier test from being
        // reused.
        ApplicationCommonConfiguration.getInstance().setSightseeingRoot(null);
        // The start restores the last selected tab; begin on the first one.
        ActionBarTabManager.getInstance().onTabSelected(null);
        System.setProperty("firebase.database.file", "stubs/sightseeing-sample.json");
    }

    @After
    public void tearDown() {
        // The property is global to the JVM, so it is cleared to keep later test classes from
        // inheriting the file.
        System.clearProperty("firebase.database.file");
    }

    private ListView openTab() {
        // The activity is built inside openTab, so a test can change the catalogue property first,
        // as the missing-file test does.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ActionBar actionBar = activity.getActionBar();
        actionBar.selectTab(actionBar.getTabAt(3));
        shadowOf(Looper.getMainLooper()).idle();
        return (ListView) activity.findViewById(R.id.sightseeingList);
    }

    private List<String> labels(ListView list) {
        List<String> labels = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            labels.add(((LocationFileInfo) list.getAdapter().getItem(i)).getLabel());
        }
        return labels;
    }

    private String names(List<?> locations) {
        List<String> names = new ArrayList<String>();
        for (Object location : locations) {
            names.add(((LocationInfo) location).getName());
        }
        return names.toString();
    }

    private void click(ListView list, String label) {
        // The row is found by label, so the checks do not depend on where the back link shifts
        // positions.
        int position = labels(list).indexOf(label);
        // The row view is built through the adapter and passed to performItemClick, so the list's
        // click listener gets the same arguments as a real tap.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void catalogueFromDatabaseOpensFoldersAndShowsPlaceOnMap() {
        ListView list = openTab();
        // The sample loads synchronously within the idle, so the loading view is already hidden
        // and the root shows its single folder.
        assertEquals(View.GONE, activity.findViewById(R.id.sightseeingLoading).getVisibility());
        assertEquals("[Europe]", labels(list).toString());
        click(list, "Europe");
        click(list, "France");
        // Inside a folder the first row is the "..." back link, followed by the places in
        // catalogue order.
        assertEquals("[..., Eiffel Tower, Louvre Museum, Notre-Dame de Paris, Arc de Triomphe, Musee d'Orsay]",
                labels(list).toString());

        View row = list.getAdapter().getView(1, null, list);
        assertEquals("Eiffel Tower", ((TextView) row.findViewById(R.id.nameFieldSightseeingItem)).getText().toString());
        // Only the leading digits of the latitude are checked, which leaves its exact format free.
        assertTrue(((TextView) row.findViewById(R.id.latitudeFieldSightseeingItem)).getText().toString().startsWith("48"));

        click(list, "Eiffel Tower");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // An enabled place opens a three-item dialog; item 0 shows it on the map.
        assertEquals(3, shadowOf(dialog).getItems().length);
        shadowOf(dialog).clickOnItem(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.gotoMap), activity.getActionBar().getSelectedTab().getText());
        // The map shows the place itself and, as others, the enabled places of its folder.
        assertEquals("Eiffel Tower", ActionBarTabManager.getInstance().getData(ActionBarTabManager.SELECTED_LOCATION,
                LocationInfo.class, ShowOnMapFragment.class).getName());
        // The other places exclude both the selected place and the disabled Musee d'Orsay, which
        // leaves three.
        assertEquals("[Louvre Museum, Notre-Dame de Paris, Arc de Triomphe]", names(ActionBarTabManager.getInstance()
                .getData(ActionBarTabManager.ALL_LOCATIONS, List.class, ShowOnMapFragment.class)));
        assertEquals(true, ActionBarTabManager.getInstance().getData(ActionBarTabManager.READ_ONLY,
                Boolean.class, ShowOnMapFragment.class));
    }

    @Test
    public void backLinkGoesUpOneLevelAtEveryDepthAndDisabledPlaceOnlyToasts() {
        ListView list = openTab();
        // The subscriber count is taken once the list is showing, to compare it with the count
        // after several folder changes.
        int subscribers = AppStateReset.subscribers();
        click(list, "Europe");
        click(list, "France");
        click(list, "Musee d'Orsay");
        // Musee d'Orsay is disabled, so clicking it only shows a toast and opens no dialog.
        assertEquals(activity.getString(R.string.onlyAdvancedVersion), ShadowToast.getTextOfLatestToast());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        click(list, "...");
        // The back link from France goes up to the Europe folder, which has its own back link.
        assertEquals("[..., France, Italy]", labels(list).toString());
        click(list, "...");
        assertEquals("[Europe]", labels(list).toString());
        // Only the list shown follows the position.
        assertEquals(subscribers, AppStateReset.subscribers());
    }

    @Test
    public void withoutCatalogueTabKeepsLoadingView() {
        // Set after setUp, so openTab loads from a file that does not exist.
        System.setProperty("firebase.database.file", "stubs/missing.json");
        openTab();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.sightseeingLoading).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.sightseeingList).getVisibility());
    }
}

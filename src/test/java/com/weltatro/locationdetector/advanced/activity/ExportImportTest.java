/*
 * Exercises MainActivity's export and import menu commands under Robolectric. It checks the files
 * written to or read from the LocationDetector folder on external storage, and the messages the
 * dialogs show. setUp resets shared state, starts the activity, grants storage permissions and
 * mounts storage. It also opens a DAO that tests use to seed places and to read back what an
 * import stored. Every test drives the real UI through run: a menu click, then a format pick in
 * the chooser dialog, then the text of the dialog that follows.
 */
package com.weltatro.locationdetector.advanced.activity;

import static com.weltatro.locationdetector.advanced.activity.AppStateReset.selectTab;
import static com.weltatro.locationdetector.advanced.activity.AppStateReset.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.os.Environment;
import android.widget.ListView;

import com.weltatro.locationdetector.advanced.R;
import com.weltatro.locationdetector.lib.dao.LocationInfoDAO;
import com.weltatro.locationdetector.lib.entity.LocationInfo;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ExportImportTest {

    private MainActivity activity;
    private LocationInfoDAO dao;
    /**
     * Export target and import source; tests that write fixture files here call mkdirs first.
     */
    private File folder;

    @Before
    public void setUp() throws Exception {
        AppStateReset.reset();
        activity = start();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Storage must be mounted for export to reach the file step; one test later switches it to
        // unmounted to get the storage error.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        folder = new File(Environment.getExternalStorageDirectory(), "LocationDetector");
        dao = new LocationInfoDAO(activity);
        dao.open();
    }

    /** Picks entry {@code item} of the menu command's format list and returns the message shown. */
    private String run(int menuId, int item) {
        // item is a position in the format chooser: export pairs positions 0 to 3 with json, kml,
        // gpx and txt, and import uses 0 for json and 1 for txt.
        shadowOf(activity).clickMenuItem(menuId);
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(item);
        // After the click the latest dialog is the result dialog opened by the command, not the
        // chooser.
        return shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getMessage().toString();
    }

    private void save(String name) {
        LocationInfo place = new LocationInfo();
        place.setName(name);
        place.setLatitude("55.5");
        place.setLongitude("37.25");
        dao.saveLocation(place);
    }

    private List<String> names() {
        List<String> names = new ArrayList<>();
        for (LocationInfo place : dao.getAllLocations()) {
            names.add(place.getName());
        }
        return names;
    }

    @Test
    public void exportWritesEachFormatIntoTheFolderAndSaysWhere() throws Exception {
        save("Home");
        // The order must match the export chooser's items, because i is both the clicked position
        // and the extension whose file is checked.
        String[] extensions = {"json", "kml", "gpx", "txt"};
        for (int i = 0; i < extensions.length; i++) {
            File file = new File(folder, "locations." + extensions[i]);
            assertEquals(activity.getString(R.string.exportSuccessfull, file.getAbsolutePath()), run(R.id.menu_export, i));
            // Reading the file back proves the saved name was written, not only that the message
            // named the path.
            assertTrue(new String(Files.readAllBytes(file.toPath())).contains("Home"));
        }
    }

    @Test
    public void exportAsksForStorageThenReportsNothingToExportOrUnmountedStorage() {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf(activity).clickMenuItem(R.id.menu_export);
        // Index 1 of the last request is the write permission, so the export request carries at
        // least two permissions.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[1]);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // With permission granted but no places saved, export reports nothingToExport.
        assertEquals(activity.getString(R.string.nothingToExport), run(R.id.menu_export, 0));
        save("Home");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        // Once a place exists, the unmounted state gives the storage message instead.
        assertEquals(activity.getString(R.string.externalStorageNotAvailable), run(R.id.menu_export, 0));
    }

    @Test
    public void importSavesPlacesWithNumberedNamesAndRefreshesTheList() throws Exception {
        selectTab(activity, R.string.gotoLocationList);
        save("Home");
        folder.mkdirs();
        // JSON places use the keys name, lat and long; Home clashes with the saved place, Park
        // does not.
        Files.write(new File(folder, "locations.json").toPath(),
                "{\"locations\":[{\"name\":\"Home\",\"lat\":\"1.5\",\"long\":\"2.5\"},{\"name\":\"Park\",\"lat\":\"3\",\"long\":\"4\"}]}".getBytes());
        // One comma-separated line: name, latitude, longitude.
        Files.write(new File(folder, "locations.txt").toPath(), "Home,5,6\n".getBytes());

        assertEquals(activity.getString(R.string.importSuccessfull), run(R.id.menu_import, 0));
        assertEquals(activity.getString(R.string.importSuccessfull), run(R.id.menu_import, 1));
        // Worked trace: the saved Home stays, the JSON Home becomes Home(1), Park is kept, and the
        // text file's Home becomes Home(2), giving four places in this order.
        assertEquals(List.of("Home", "Home(1)", "Home(2)", "Park"), names());
        // Four rows on the list tab, selected at the start, show the import refreshed its adapter.
        assertEquals(4, ((ListView) activity.findViewById(R.id.locationsList)).getAdapter().getCount());
    }

    @Test
    public void importReportsMissingOrMalformedFileAndSavesNothing() throws Exception {
        File json = new File(folder, "locations.json");
        // No file exists yet, so the message carries the absolute JSON path.
        assertEquals(activity.getString(R.string.fileNotExist, json.getAbsolutePath()), run(R.id.menu_import, 0));
        Files.write(new File(folder, "locations.txt").toPath(), "Home,5,6\nbroken line\n".getBytes());
        // The first line parses but the second does not; the empty list afterwards shows that a
        // malformed file stores none of its lines.
        assertEquals(activity.getString(R.string.operationFailed), run(R.id.menu_import, 1));
        assertTrue(names().isEmpty());
    }
}

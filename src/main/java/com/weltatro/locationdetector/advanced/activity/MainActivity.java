/*
 * Main screen of the advanced build. On creation it flags advanced mode, copies stored settings
 * into the shared configuration singleton, and registers nine indexed action bar tabs plus three
 * extra ones with the tab manager. A tab-selection hook stops voice navigation whenever a tab
 * other than navigation is chosen. It then subscribes to the sightseeing_data node in Firebase,
 * links each node of the received tree to its parent, and publishes the tree to the configuration.
 * The overflow submenu is rebuilt on every preparation so start or stop matches the GPS flag, and
 * menu items run commands or toggle the location listener inherited from the base class.
 */
package com.weltatro.locationdetector.advanced.activity;

import android.app.ActionBar;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;

import com.weltatro.locationdetector.advanced.R;
import com.weltatro.locationdetector.advanced.commands.CommandFactory;
import com.weltatro.locationdetector.lib.activity.AbstractGPSIndicatorActivity;
import com.weltatro.locationdetector.lib.config.ApplicationCommonConfiguration;
import com.weltatro.locationdetector.lib.dao.AppCommonConfigDAO;
import com.weltatro.locationdetector.lib.entity.AppCommonConfigEntity;
import com.weltatro.locationdetector.lib.fragments.AddLocationFragment;
import com.weltatro.locationdetector.lib.fragments.AppConfigurationFragment;
import com.weltatro.locationdetector.lib.fragments.CompassFragment;
import com.weltatro.locationdetector.lib.fragments.FavoritesLocationsFragment;
import com.weltatro.locationdetector.lib.fragments.InformationFragment;
import com.weltatro.locationdetector.lib.fragments.ListLocationsFragment;
import com.weltatro.locationdetector.lib.fragments.LocationDetectorFragment;
import com.weltatro.locationdetector.lib.fragments.ModifyLocationFragment;
import com.weltatro.locationdetector.lib.fragments.NavigationFragment;
import com.weltatro.locationdetector.lib.fragments.ShowOnMapFragment;
import com.weltatro.locationdetector.lib.fragments.SightseeingPlacesFragment;
import com.weltatro.locationdetector.lib.fragments.WeatherFragment;
import com.weltatro.locationdetector.lib.listeners.LocationPublisher;
import com.weltatro.locationdetector.lib.map.MapManager;
import com.weltatro.locationdetector.lib.utils.ActionBarTabManager;
import com.weltatro.locationdetector.lib.utils.ProcessTabSelection;
import com.weltatro.locationdetector.lib.vo.LocationFileInfo;
import com.google.firebase.FirebaseApp;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

public class MainActivity extends AbstractGPSIndicatorActivity {
    @Override
    protected void doOnCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_main);

        // Flags the shared configuration as advanced before settings are loaded and tabs are
        // registered.
        ApplicationCommonConfiguration.getInstance().setAdvancedVersion(true);
        initAppConfiguration();
        final ActionBar actionBar = getActionBar();
        // Tab navigation mode lets the tabs registered below show in the action bar.
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
        actionBar.setDisplayHomeAsUpEnabled(false);

        // The last argument runs 0 to 8 across these nine tabs; the extra tabs below pass null
        // instead.
        ActionBarTabManager.getInstance().addTab(R.string.gotoDetectorScreen,
                LocationDetectorFragment.class, true, false, 0);
        ActionBarTabManager.getInstance().addTab(R.string.gotoLocationList,
                ListLocationsFragment.class, true, false, 1);
        ActionBarTabManager.getInstance().addTab(R.string.gotoFavoritesList,
                FavoritesLocationsFragment.class, true, false, 2);
        ActionBarTabManager.getInstance().addTab(R.string.gotoSightseeingList,
                SightseeingPlacesFragment.class, true, false, 3);
        ActionBarTabManager.getInstance().addTab(R.string.gotoMap,
                ShowOnMapFragment.class, true, false, 4);
        ActionBarTabManager.getInstance().addTab(R.string.goto_add_location,
                AddLocationFragment.class, true, false, 5);
        ActionBarTabManager.getInstance().addTab(R.string.gotoCompass,
                CompassFragment.class, true, false, 6);
        ActionBarTabManager.getInstance().addTab(R.string.gotoConfig,
                AppConfigurationFragment.class, true, false, 7);
        ActionBarTabManager.getInstance().addTab(R.string.gotoHelp,
                InformationFragment.class, true, false, 8);

        // Create tabs for other menu items
        ActionBarTabManager.getInstance().addTab(R.string.gotoNavigation,
                NavigationFragment.class, false, true, null);
        // Like the navigation tab above, these pass false then true for the two flags, the reverse
        // of the nine indexed tabs, and no index.
        ActionBarTabManager.getInstance().addTab(R.string.gotoModify,
                ModifyLocationFragment.class, false, true, null);
        ActionBarTabManager.getInstance().addTab(R.string.gotoWeather,
                WeatherFragment.class, false, true, null);
        // The label is resolved once and captured by the hook below, so each selection is compared
        // against the same localized text.
        final String navigationTab = getString(R.string.gotoNavigation);
        ActionBarTabManager.getInstance().setProcessTabSelection(new ProcessTabSelection() {
            @Override
            public void onTabSelected(String text) {
                // Selecting any tab other than navigation halts voice navigation, while selecting
                // navigation leaves it running; the null check covers the case where no voice
                // listener has been set.
                if (!navigationTab.equals(text) && ApplicationCommonConfiguration.getInstance().getVoiceNavigationListener() != null) {
                    ApplicationCommonConfiguration.getInstance().getVoiceNavigationListener().stopNavigation();
                }
            }
        });
        listenForConfigurationUpdates();
    }

    /**
     * Initializes Firebase with this activity and listens on the sightseeing_data child of the
     * database root. On every change the whole snapshot is mapped to a LocationFileInfo tree,
     * parent links are filled in, and the tree replaces the sightseeing root in the shared
     * configuration. Failures in setup or mapping are only printed, so a failed update leaves the
     * earlier root in place.
     */
    private void listenForConfigurationUpdates() {
        try {
            FirebaseApp.initializeApp(this);
            FirebaseDatabase.getInstance().getReference().child("sightseeing_data").addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot snapshot) {
                    try {
                        // getValue returns null when the node has no data; updateParents then
                        // throws on it, the catch prints the exception and the root is not
                        // replaced.
                        LocationFileInfo info = snapshot.getValue(LocationFileInfo.class);
                        // Parent links are set before the tree is handed to the configuration.
                        updateParents(info);
                        ApplicationCommonConfiguration.getInstance().setSightseeingRoot(info);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Walks the tree depth first, setting each child's parent to the node that holds it; a null
     * children list marks a leaf and ends that branch. For root A with children B and C, where B
     * holds D: B gets A, then D gets B, then C gets A. Recursion goes one call deeper per tree
     * level.
     */
    private void updateParents(LocationFileInfo info) {
        if (info.getChildren() == null) {
            return;
        }
        for (LocationFileInfo child : info.getChildren()) {
            child.setParent(info);
            updateParents(child);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates the shared menu; the overflow submenu is adjusted afterwards in
        // onPrepareOptionsMenu.
        getMenuInflater().inflate(R.menu.common_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Android runs this before showing the menu and after invalidateOptionsMenu, so the six
        // items are first removed and then added back with orders 10 to 14; repeated calls
        // therefore never duplicate them.
        MenuItem moreItem = menu.findItem(R.id.menu_more);
        if (moreItem != null && moreItem.getSubMenu() != null) {
            SubMenu subMenu = moreItem.getSubMenu();
            subMenu.removeItem(R.id.menu_start);
            subMenu.removeItem(R.id.menu_stop);
            subMenu.removeItem(R.id.menu_rate);
            subMenu.removeItem(R.id.menu_export);
            subMenu.removeItem(R.id.menu_import);
            subMenu.removeItem(R.id.menu_exit);
            // Only one of start and stop is offered, chosen by the GPS flag, and both use order
            // 10. With GPS on the submenu reads stop, rate, export, import, exit.
            if (LocationPublisher.getInstance().getGPSEnabled()){
                subMenu.add(moreItem.getGroupId(), R.id.menu_stop, 10, getString(R.string.menu_stop));
            } else {
                subMenu.add(moreItem.getGroupId(), R.id.menu_start, 10, getString(R.string.menu_start));
            }
            subMenu.add(moreItem.getGroupId(), R.id.menu_rate, 11, getString(R.string.menu_rate));
            subMenu.add(moreItem.getGroupId(), R.id.menu_export, 12, getString(R.string.menu_export));
            subMenu.add(moreItem.getGroupId(), R.id.menu_import, 13, getString(R.string.menu_import));
            subMenu.add(moreItem.getGroupId(), R.id.menu_exit, 14, getString(R.string.menu_exit));
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Commands run immediately; rate, export and import receive this activity, exit takes no
        // argument.
        switch (item.getItemId()) {
            case R.id.menu_exit:
                CommandFactory.createExitCommand().execute();
                return true;
            case R.id.menu_rate:
                CommandFactory.createRateApplicationCommand(this).execute();
                return true;
            case R.id.menu_export:
                CommandFactory.createExportCommand(this).execute();
                return true;
            case R.id.menu_import:
                CommandFactory.createImportCommand(this).execute();
                return true;
            case R.id.menu_start:
                // The flag is set before starting so the menu rebuilt by invalidateOptionsMenu
                // shows stop; the returned listener goes into the inherited field so stop and the
                // lifecycle code can release it.
                LocationPublisher.getInstance().setGpsEnabled(true);
                listener = LocationPublisher.getInstance().startListener();
                invalidateOptionsMenu();
                return true;
            case R.id.menu_stop:
                // Stops just the listener this activity holds, then refreshes the menu to offer
                // start again.
                LocationPublisher.getInstance().setGpsEnabled(false);
                LocationPublisher.getInstance().stopListener(listener);
                invalidateOptionsMenu();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Copies the stored settings row into the shared configuration; with no row the configuration
     * keeps its defaults. Map mode falls back to TRAFFIC and map API to GOOGLE for any stored
     * string that does not equal the SATELLITE or YANDEX constant's toString.
     */
    private void initAppConfiguration(){
        AppCommonConfigDAO dao = new AppCommonConfigDAO(this);
        dao.open();
        AppCommonConfigEntity entity = dao.getConfiguration();
        if (entity != null) {
            ApplicationCommonConfiguration.getInstance().setMetricUnits(entity.getMeasurementFormat()
                    == AppCommonConfigEntity.METRICS_MEASUREMENTS);
            ApplicationCommonConfiguration.getInstance().setDatePattern(entity.getDateFormat());
            ApplicationCommonConfiguration.getInstance().setKeepScreenEnabled(entity.isKeepScreenOn());
            ApplicationCommonConfiguration.getInstance().setCoordinatesInDegrees(entity.getCoordinatesFormat()
                    == AppCommonConfigEntity.DEGREES_COORDINATES);
            ApplicationCommonConfiguration.getInstance().setDefaultMapMode
                    (MapManager.MapViewMode.SATELLITE.toString().equals(entity.getMapMode()) ?
                            MapManager.MapViewMode.SATELLITE : MapManager.MapViewMode.TRAFFIC);
            ApplicationCommonConfiguration.getInstance().setDefaultMapApi
                    (MapManager.MapAPI.YANDEX.toString().equals(entity.getMapApi()) ?
                            MapManager.MapAPI.YANDEX : MapManager.MapAPI.GOOGLE);
            // Only a positive delay replaces the configured minimum, so a stored null or 0 keeps
            // the existing default.
            if (entity.getVoiceDelayMillis() != null && entity.getVoiceDelayMillis() > 0) {
                ApplicationCommonConfiguration.getInstance().setVoiceMinDelayMillis(entity.getVoiceDelayMillis());
            }
        }
        dao.close();
    }

    @Override
    protected String getTrackerId() {
        return "UA-00000000-0";
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case LocationPublisher.PERMISSION_ACCESS_FINE_LOCATION: {
                if (grantResults.length > 0) {
                    for (int result : grantResults) {
                        if (result == PackageManager.PERMISSION_GRANTED) {
                            listener = LocationPublisher.getInstance().startListener();
                            return;
                        }
                    }
                    LocationPublisher.getInstance().stopAllListeners();
                } else {
                    LocationPublisher.getInstance().stopAllListeners();
                }
                break;
            }
        }
    }
}

/*
 * Shows stored locations on a Google or Yandex map tab and lets the user act on them through the
 * options menu, a button bar over the map and a dialog on each tapped point. onActivityCreated
 * runs init, which creates the DAO, wires the button bar and builds a map manager for the API
 * remembered in ActionBarTabManager. onStart opens the DAO, reads the selected location handed
 * over by another tab, pushes the locations to the map and calls initMapInfo; onStop reverses
 * this. The fragment is handed to each map manager as its LocationPointCreatorListener. Most menu
 * actions call invalidateOptionsMenu so that onPrepareOptionsMenu rebuilds the menu from the new
 * map state.
 */
package com.weltatro.locationdetector.lib.fragments;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.weltatro.locationdetector.lib.R;
import com.weltatro.locationdetector.lib.commands.LibCommandFactory;
import com.weltatro.locationdetector.lib.config.ApplicationCommonConfiguration;
import com.weltatro.locationdetector.lib.dao.LocationInfoDAO;
import com.weltatro.locationdetector.lib.entity.LocationInfo;
import com.weltatro.locationdetector.lib.listeners.GpsIndicatorListener;
import com.weltatro.locationdetector.lib.listeners.LocationPublisher;
import com.weltatro.locationdetector.lib.map.LocationPointCreatorListener;
import com.weltatro.locationdetector.lib.map.MapManager;
import com.weltatro.locationdetector.lib.map.google.GoogleMapManagerImpl;
import com.weltatro.locationdetector.lib.map.yandex.YandexMapManagerImpl;
import com.weltatro.locationdetector.lib.utils.ActionBarTabManager;
import com.weltatro.locationdetector.lib.vo.LatLongVO;

import java.util.List;

public class ShowOnMapFragment extends Fragment implements LocationPointCreatorListener {
    /**
     * Current map implementation, replaced by createMap and set to null in onDestroyView;
     * onPrepareOptionsMenu checks it for null, but the other handlers assume it exists.
     */
    private MapManager mapManager;
    private GpsIndicatorListener indicatorListener;
    private LocationInfoDAO locationInfoDAO;
    private LinearLayout mapMenuLayout;
    /**
     * Last location passed to onLocationChange; the add and navigate buttons act on it, and its
     * being null hides the button bar.
     */
    private LocationInfo tempLocation;
    /**
     * Location selected by another tab, read in onStart and refreshed from the DAO in
     * refreshLocation; when it is non-null the menu offers a "navigate to location" item.
     */
    private LocationInfo locationInfo;


    public ShowOnMapFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        return layoutInflater.inflate(R.layout.fragment_map, viewGroup, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        init();
    }

    @Override
    public void onDestroyView() {
        // The manager is released before the view goes, and the field is cleared so that a later
        // menu preparation takes its no-manager branches.
        mapManager.destroy();
        mapManager = null;
        super.onDestroyView();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Without this flag the fragment's onPrepareOptionsMenu and onOptionsItemSelected are
        // never called.
        setHasOptionsMenu(true);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        MenuItem moreMenu = menu.findItem(R.id.menu_more);
        if (moreMenu!=null && moreMenu.getSubMenu()!=null){
            SubMenu subMenu = moreMenu.getSubMenu();
            // Every map item is removed first because this runs again after each
            // invalidateOptionsMenu; without the removal the items would be added twice.
            subMenu.removeItem(R.id.menu_google_map);
            subMenu.removeItem(R.id.menu_yandex_map);
            subMenu.removeItem(R.id.menu_navigate_user);
            subMenu.removeItem(R.id.menu_navigate_location);
            subMenu.removeItem(R.id.menu_navigate_bind_user);
            subMenu.removeItem(R.id.menu_navigate_unbind_user);
            subMenu.removeItem(R.id.menu_all_locations);
            subMenu.removeItem(R.id.menu_map_satellite);
            subMenu.removeItem(R.id.menu_map_roads);
            subMenu.removeItem(R.id.menu_map_topographic);
            // Only the API not in use is offered; with no manager the Google item is shown.
            if (mapManager!=null && mapManager.getMapId() == MapManager.MapAPI.GOOGLE){
                subMenu.add(moreMenu.getGroupId(), R.id.menu_yandex_map, 0, getString(R.string.menu_yandex_map));
            } else {
                subMenu.add(moreMenu.getGroupId(), R.id.menu_google_map, 0, getString(R.string.menu_google_map));
            }
            subMenu.add(moreMenu.getGroupId(), R.id.menu_navigate_user, 0, getString(R.string.menu_navigate_user));
            // i is the order value of the next item. With a selected location and a bound user the
            // order is: navigate user 0, location 1, unbind 2, all locations 3, and view modes
            // from 4.
            int i = 1;
            if (locationInfo!=null){
                subMenu.add(moreMenu.getGroupId(), R.id.menu_navigate_location, 1, getString(R.string.menu_navigate_location));
                i++;
            }
            if (mapManager!=null && mapManager.isBindUser()){
                subMenu.add(moreMenu.getGroupId(), R.id.menu_navigate_unbind_user, i,
                        getString(R.string.menu_navigate_unbind_user));
                i++;
            } else {
                subMenu.add(moreMenu.getGroupId(), R.id.menu_navigate_bind_user, i,
                        getString(R.string.menu_navigate_bind_user));
                i++;
            }
            subMenu.add(moreMenu.getGroupId(), R.id.menu_all_locations, i, getString(R.string.menu_all_locations));
            i++;
            // A null mode passes all three "not current" checks below, but the topographic item
            // still needs a manager that supports that mode.
            MapManager.MapViewMode mode = mapManager==null?null:mapManager.getCurrentViewMode();
            if (!MapManager.MapViewMode.SATELLITE.equals(mode)){
                subMenu.add(moreMenu.getGroupId(), R.id.menu_map_satellite, i, getString(R.string.menu_map_satellite));
                i++;
            }
            if (!MapManager.MapViewMode.TRAFFIC.equals(mode)){
                subMenu.add(moreMenu.getGroupId(), R.id.menu_map_roads, i, getString(R.string.menu_map_roads));
                i++;
            }
            if (!MapManager.MapViewMode.TOPOGRAPHIC.equals(mode)){
                if (mapManager != null && mapManager.isSupportViewMode(MapManager.MapViewMode.TOPOGRAPHIC)){
                    subMenu.add(moreMenu.getGroupId(), R.id.menu_map_topographic, i, getString(R.string.menu_map_topographic));
                }
            }
        }
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // After a state change the handlers invalidate the menu so its labels match the map, for
        // example bind turning into unbind; "all locations" skips this because it changes nothing
        // the menu shows.
        if (item.getItemId() == R.id.menu_navigate_user) {
           mapManager.navigateToUser();
            getActivity().invalidateOptionsMenu();
            return true;
        } else if (item.getItemId() == R.id.menu_navigate_location) {
            // This item is only added when locationInfo is non-null, so the dereference depends on
            // onPrepareOptionsMenu having run for the current state.
            LatLongVO point = new LatLongVO(locationInfo.getLatitudeNumValue(), locationInfo.getLongitudeNumValue());
            mapManager.navigateToPoint(point);
            getActivity().invalidateOptionsMenu();
            return true;
        } else if (item.getItemId() == R.id.menu_navigate_bind_user) {
            mapManager.setBindUser(true);
            getActivity().invalidateOptionsMenu();
            return true;
        } else if (item.getItemId() == R.id.menu_navigate_unbind_user) {
            mapManager.setBindUser(false);
            getActivity().invalidateOptionsMenu();
            return true;
        } else if (item.getItemId() == R.id.menu_all_locations) {
            mapManager.updateAllSelected();
            return true;
        } else if (item.getItemId() == R.id.menu_map_satellite) {
            mapManager.changeMode(MapManager.MapViewMode.SATELLITE);
            getActivity().invalidateOptionsMenu();
            return true;
        } else if (item.getItemId() == R.id.menu_map_roads) {
            mapManager.changeMode(MapManager.MapViewMode.TRAFFIC);
            getActivity().invalidateOptionsMenu();
            return true;
        } else if (item.getItemId() == R.id.menu_map_topographic) {
            mapManager.changeMode(MapManager.MapViewMode.TOPOGRAPHIC);
            getActivity().invalidateOptionsMenu();
            return true;
        } else if (item.getItemId() == R.id.menu_google_map) {
            // Switching APIs leaves the new manager without the setup onStart gave the old one, so
            // locations are pushed again and initMapInfo is repeated here.
            createMap(MapManager.MapAPI.GOOGLE);
            refreshLocation();
            mapManager.initMapInfo();
            getActivity().invalidateOptionsMenu();
            return true;
        } else if (item.getItemId() == R.id.menu_yandex_map) {
            createMap(MapManager.MapAPI.YANDEX);
            refreshLocation();
            mapManager.initMapInfo();
            getActivity().invalidateOptionsMenu();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @SuppressWarnings("unchecked")
    private void init() {
        // The DAO is only created here; it is opened in onStart, before any query.
        locationInfoDAO = new LocationInfoDAO(getActivity());
        initMapMenu();
        // The stored API may be null on first use, and createMap then falls back to the configured
        // default.
        createMap(ActionBarTabManager.getInstance().getData(ActionBarTabManager.MAP_MANAGER,
                MapManager.MapAPI.class, getClass()));
    }

    @SuppressWarnings("unchecked")
    private void refreshLocation() {
        // A list shared by another tab, such as the sightseeing tab's sibling places, takes
        // precedence. Without one, the selected location is reloaded by id and all stored
        // locations are read, so edits and deletions show. The DAO must already be open from
        // onStart.
        List<LocationInfo> locations = ActionBarTabManager.getInstance().getData(ActionBarTabManager.ALL_LOCATIONS, List.class, getClass());
        if (locationInfo != null && locations == null){
            locationInfo = locationInfoDAO.findLocationById(locationInfo.getId());
        }
        mapManager.updateLocations(locationInfo, locations == null? locationInfoDAO.getAllLocations(): locations);
        getActivity().invalidateOptionsMenu();
    }

    @Override
    public void onStart() {
        // Must come before refreshLocation, which queries the DAO.
        locationInfoDAO.open();
        // Entries are keyed by the receiving class, so this reads what another tab stored for this
        // fragment.
        locationInfo = ActionBarTabManager.getInstance().getData(ActionBarTabManager.SELECTED_LOCATION,
                LocationInfo.class, ShowOnMapFragment.class);
        refreshLocation();
        mapManager.initMapInfo();
        super.onStart();
    }

    @Override
    public void onStop() {
        locationInfoDAO.close();
        LocationPublisher.getInstance().removeLocationSubscriber(indicatorListener);
        indicatorListener = null;
        // Pairs with the initMapInfo call in onStart.
        mapManager.deInitMapInfo();
        super.onStop();
    }

    private void createMap(MapManager.MapAPI mapAPI) {
        // Any previous manager is destroyed before its replacement is created, so only one is
        // active at a time.
        if (mapManager != null){
            mapManager.destroy();
        }
        if (mapAPI == null){
            mapAPI = ApplicationCommonConfiguration.getInstance().getDefaultMapApi();
        }
        // Any value other than GOOGLE, including a Yandex default, builds the Yandex manager; the
        // choice is stored so that the next init rebuilds the same API.
        if (MapManager.MapAPI.GOOGLE == mapAPI){
            mapManager = new GoogleMapManagerImpl(this);
            ActionBarTabManager.getInstance().setData(ActionBarTabManager.MAP_MANAGER, MapManager.MapAPI.GOOGLE,
                    getClass());
        } else {
            mapManager = new YandexMapManagerImpl(this);
            ActionBarTabManager.getInstance().setData(ActionBarTabManager.MAP_MANAGER, MapManager.MapAPI.YANDEX,
                    getClass());
        }
    }

    @Override
    public void onLocationChange(LocationInfo newLocation) {
        // Visibility is only changed when it differs from the wanted state: a location shows the
        // button bar and null hides it.
        tempLocation = newLocation;
        if (tempLocation!=null && mapMenuLayout.getVisibility()==View.GONE){
            mapMenuLayout.setVisibility(View.VISIBLE);
        } else if (tempLocation==null && mapMenuLayout.getVisibility()==View.VISIBLE){
            mapMenuLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onLocationTap(final LocationInfo point) {
        // The sightseeing tab sets READ_ONLY; null counts as false and gives the full four-item
        // list.
        Boolean readOnly = ActionBarTabManager.getInstance().getData(ActionBarTabManager.READ_ONLY,
                Boolean.class, getClass());
        final CharSequence[] items;
        if (readOnly != null && readOnly) {
            items = new String[]{getString(R.string.dialogOperationNavigate),
                    getString(R.string.dialogOperationSend)};
        } else {
            items = new String[]{getString(R.string.dialogOperationModify), getString(R.string.dialogOperationNavigate),
                    getString(R.string.dialogOperationSend), getString(R.string.dialogOperationRemove)};
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getString(R.string.dialogChooseOperationHeader));
        builder.setItems(items, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int item)
            {
                // The choice is matched by label rather than index because the two item arrays
                // differ in order and length.
                if (getString(R.string.dialogOperationRemove).equals(items[item]))
                {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setMessage(String.format(getString(R.string.messageConfirmDeleteLocation), point.getName()))
                            .setCancelable(false)
                            .setPositiveButton(getString(R.string.dialogPositiveButtonLabel),
                                    new DialogInterface.OnClickListener()
                                    {
                                        public void onClick(DialogInterface dialog, int id)
                                        {
                                            // After the delete command runs, refreshLocation
                                            // reloads the DAO data so the removed point disappears
                                            // from the map.
                                            LibCommandFactory.createDeleteLocationCommand(getActivity(), point,
                                                    locationInfoDAO, null, -1).execute();
                                            refreshLocation();
                                        }
                                    })
                            .setNegativeButton(getString(R.string.dialogNegativeButtonLabel),
                                    new DialogInterface.OnClickListener()
                                    {
                                        public void onClick(DialogInterface dialog, int id)
                                        {
                                            dialog.cancel();
                                        }
                                    });
                    AlertDialog alert = builder.create();
                    alert.show();
                } else if (getString(R.string.dialogOperationModify).equals(items[item]))
                {
                    // The point is handed to the modify tab under its class key before the tab
                    // switch, so that tab can read it when it starts.
                    ActionBarTabManager.getInstance().setData(ActionBarTabManager.SELECTED_LOCATION, point,
                            ModifyLocationFragment.class);
                    LibCommandFactory.createGotoTabCommand(R.string.gotoModify).execute();
                } else if (getString(R.string.dialogOperationSend).equals(items[item]))
                {
                    LibCommandFactory.createShareLocationInfo(getActivity(), point).execute();
                } else if (getString(R.string.dialogOperationNavigate).equals(items[item])) {
                    ActionBarTabManager.getInstance().setData(ActionBarTabManager.SELECTED_LOCATION, point, NavigationFragment.class);
                    LibCommandFactory.createGotoTabCommand(R.string.gotoNavigation).execute();
                }
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    private void initMapMenu() {
        // The bar is looked up in the activity's view hierarchy, so this must run after the
        // activity view exists, which is why init is called from onActivityCreated.
        mapMenuLayout = (LinearLayout) getActivity().findViewById(R.id.mapMenu);
        Button addButton = (Button) mapMenuLayout.findViewById(R.id.addButton);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without a pending location a tap does nothing; in a version that is not advanced
                // it only shows a toast.
                if (tempLocation!=null){
                    if (ApplicationCommonConfiguration.getInstance().isAdvancedVersion()){
                        ActionBarTabManager.getInstance().setData(ActionBarTabManager.SELECTED_LOCATION,
                                tempLocation, AddLocationFragment.class);
                        LibCommandFactory.createGotoTabCommand(R.string.goto_add_location).execute();
                    } else {
                        Toast.makeText(getActivity(), getString(R.string.onlyAdvancedVersion), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        Button navigateButton = (Button) mapMenuLayout.findViewById(R.id.navigateButton);
        navigateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (tempLocation!=null){
                    if (ApplicationCommonConfiguration.getInstance().isAdvancedVersion()){
                        ActionBarTabManager.getInstance().setData(ActionBarTabManager.SELECTED_LOCATION,
                                tempLocation, NavigationFragment.class);
                        LibCommandFactory.createGotoTabCommand(R.string.gotoNavigation).execute();
                    } else {
                        Toast.makeText(getActivity(), getString(R.string.onlyAdvancedVersion), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        Button removeButton = (Button) mapMenuLayout.findViewById(R.id.removeButton);
        removeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clears the marker of the location being created; unlike the other two buttons it
                // does not check tempLocation.
                mapManager.removeNewLocationMarker();
            }
        });
    }
}

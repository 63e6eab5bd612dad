/*
 * Shows saved locations in a list and opens a per-item operations dialog that edits favorites,
 * deletes or shares the location, or hands it to another tab. The DAO is created and opened in
 * init, closed in onStop and reopened in onStart, where the list is reloaded and the fragment
 * subscribes to location-change notifications that trigger the same reload. Subclasses change what
 * is shown by overriding updateLocationsList and the two view getters, which init and onStart
 * call. Tab switches pass the chosen location through ActionBarTabManager data, keyed by the
 * target fragment class, before a goto-tab command runs.
 */
package com.weltatro.locationdetector.lib.fragments;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.weltatro.locationdetector.lib.R;
import com.weltatro.locationdetector.lib.adapters.LocationArrayAdapter;
import com.weltatro.locationdetector.lib.commands.LibCommandFactory;
import com.weltatro.locationdetector.lib.config.ApplicationCommonConfiguration;
import com.weltatro.locationdetector.lib.dao.LocationInfoDAO;
import com.weltatro.locationdetector.lib.entity.LocationInfo;
import com.weltatro.locationdetector.lib.listeners.CommonPublisher;
import com.weltatro.locationdetector.lib.listeners.LocationsChangedListener;
import com.weltatro.locationdetector.lib.utils.ActionBarTabManager;

/**
 * Lists all locations saved in database
 */
public class ListLocationsFragment extends Fragment implements LocationsChangedListener {
    /**
     * A new adapter replaces this one on each refresh; the delete command receives whichever
     * instance is current when the user confirms.
     */
    protected ArrayAdapter<LocationInfo> adapter;
    /**
     * Created in init, so it is null until onActivityCreated has run.
     */
    protected LocationInfoDAO locationInfoDAO;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_location_list, container, false);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Runs once the activity's views exist, which init needs because it looks views up through
        // the activity rather than through this fragment's own view.
        init();
    }

    @Override
    public void onStart() {
        // need to reopen database connection as onStop() closes it
        locationInfoDAO.open();
        // The reload must follow open() because the list is read from the DAO.
        updateLocationsList();
        Boolean isBannerAvailable = ActionBarTabManager.getInstance().getData(ActionBarTabManager.BANNER_AVAILABLE, Boolean.class, null);
        if (isBannerAvailable != null) {
            if (isBannerAvailable.booleanValue()) {
                // Only TRUE shows the ad view; a null or FALSE value leaves its visibility
                // unchanged.
                getAdView().setVisibility(View.VISIBLE);
            }
        }

        CommonPublisher.getInstance().addLocationsChangedListener(this); // register in listener mechanism so this fragment
        // is notified when the shown locations change
        super.onStart();
    }

    @Override
    public void onStop() {
        // close database connection
        locationInfoDAO.close();
        // This pairs with the subscription in onStart, so change notifications arrive only while
        // the fragment is started and the DAO is open.
        CommonPublisher.getInstance().removeLocationsChangedListener(this); // remove from listener mechanism
        super.onStop();
    }

    protected void updateLocationsList() {
        // Builds a fresh adapter from all stored locations instead of changing the old one; the
        // favorites subclass swaps in its own query.
        adapter = new LocationArrayAdapter(getActivity(), locationInfoDAO.getAllLocations());
        getLocationsListView().setAdapter(adapter);
    }

    /**
     * Gets locations list view object
     */
    protected ListView getLocationsListView() {
        // The lookup goes through the activity, so the id must be in the activity's current view
        // hierarchy; otherwise findViewById yields null.
        return (ListView) getActivity().findViewById(R.id.locationsList);
    }

    /**
     * Gets ad view text object
     */
    protected TextView getAdView() {
        return (TextView) getActivity().findViewById(R.id.adSpaceLocations);
    }


    /**
     * Opens the DAO and attaches the item click handler to whatever list view getLocationsListView
     * returns, so a subclass's list gets the same dialog.
     */
    private void init() {
        locationInfoDAO = new LocationInfoDAO(getActivity());
        locationInfoDAO.open();

        getLocationsListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v,
                                    final int position, long arg3) {
                final Context context = getActivity();
                // show dialog with saved location info
                final LocationInfo locationInfo = (LocationInfo) parent.getItemAtPosition(position);
                // The first entry switches between add and remove according to the item's current
                // favorite flag, so only one of the two favorite branches below can match in a
                // given dialog.
                final CharSequence[] items = {locationInfo.isFavorite() ? getString(R.string.dialogOperationFavoriteRemove) : getString(R.string.dialogOperationFavoriteAdd),
                        getString(R.string.dialogOperationModify), getString(R.string.dialogOperationShowOnMap), getString(R.string.dialogOperationNavigate),
                        getString(R.string.dialogOperationWeather),
                        getString(R.string.dialogOperationSend), getString(R.string.dialogOperationRequestSightseeing), getString(R.string.dialogOperationRemove)};

                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle(getString(R.string.dialogChooseOperationHeader));
                builder.setItems(items, new DialogInterface.OnClickListener() {
                    // Each branch is chosen by comparing the clicked label with freshly resolved
                    // resource strings, not by index, so the item order can change without
                    // touching this chain. If two labels had identical text, the earliest matching
                    // branch would win.
                    public void onClick(DialogInterface dialog, int item) {
                        // delete location
                        if (getString(R.string.dialogOperationRemove).equals(items[item])) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(context);
                            // The location name fills the format placeholder of the confirmation
                            // message, and because the dialog is not cancelable, only its two
                            // buttons close it.
                            builder.setMessage(String.format(getString(R.string.messageConfirmDeleteLocation), locationInfo.getName()))
                                    .setCancelable(false)
                                    .setPositiveButton(context.getString(R.string.dialogPositiveButtonLabel), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            // The position passed on is the one captured when the
                                            // list item was clicked.
                                            LibCommandFactory.createDeleteLocationCommand(getActivity(), locationInfo, locationInfoDAO, adapter, position).execute();
                                        }
                                    })
                                    .setNegativeButton(context.getString(R.string.dialogNegativeButtonLabel), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.cancel();
                                        }
                                    });
                            AlertDialog alert = builder.create();
                            alert.show();
                        } else if (getString(R.string.dialogOperationModify).equals(items[item])) {
                            // modify location
                            ActionBarTabManager.getInstance().setData(ActionBarTabManager.SELECTED_LOCATION, locationInfo, ModifyLocationFragment.class);
                            // The location is stored first, keyed to ModifyLocationFragment, and
                            // only then is the tab switched.
                            LibCommandFactory.createGotoTabCommand(R.string.gotoModify).execute();
                        } else if (getString(R.string.dialogOperationSend).equals(items[item])) {
                            // send location
                            LibCommandFactory.createShareLocationInfo(getActivity(), locationInfo).execute();
                        } else if (getString(R.string.dialogOperationRequestSightseeing).equals(items[item])) {
                            // claim sights
                            LibCommandFactory.createClaimSights(getActivity(), locationInfo).execute();
                        } else if (getString(R.string.dialogOperationShowOnMap).equals(items[item])) {
                            // show on map
                            ActionBarTabManager.getInstance().setData(ActionBarTabManager.SELECTED_LOCATION, locationInfo, ShowOnMapFragment.class);
                            // Besides the selected location, the map fragment's map state and
                            // all-locations entries are set to null and read-only is set to false
                            // before switching to it.
                            ActionBarTabManager.getInstance().setData(ActionBarTabManager.MAP_STATE, null, ShowOnMapFragment.class);
                            ActionBarTabManager.getInstance().setData(ActionBarTabManager.ALL_LOCATIONS, null, ShowOnMapFragment.class);
                            ActionBarTabManager.getInstance().setData(ActionBarTabManager.READ_ONLY, false, ShowOnMapFragment.class);
                            LibCommandFactory.createGotoTabCommand(R.string.gotoMap).execute();
                        } else if (getString(R.string.dialogOperationNavigate).equals(items[item])) {
                            // navigate
                            ActionBarTabManager.getInstance().setData(ActionBarTabManager.SELECTED_LOCATION, locationInfo, NavigationFragment.class);
                            LibCommandFactory.createGotoTabCommand(R.string.gotoNavigation).execute();
                        } else if (getString(R.string.dialogOperationWeather).equals(items[item])) {
                            // Weather follows the same pattern: store the location keyed to
                            // WeatherFragment, then go to its tab.
                            ActionBarTabManager.getInstance().setData(ActionBarTabManager.SELECTED_LOCATION, locationInfo, WeatherFragment.class);
                            LibCommandFactory.createGotoTabCommand(R.string.gotoWeather).execute();
                        } else if (getString(R.string.dialogOperationFavoriteAdd).equals(items[item])) {
                            // Favorite changes are gated on the advanced version; otherwise only a
                            // toast appears and the flag stays as it was.
                            if (ApplicationCommonConfiguration.getInstance().isAdvancedVersion()) {
                                // add to favorites
                                locationInfo.setFavorite(true);
                                // The entity is changed in memory first and then persisted, so the
                                // reload that follows reads the new flag from the DAO.
                                locationInfoDAO.updateLocation(locationInfo);
                                updateLocationsList(); // this update is important as in favorite list we are taking only
                                // those locations which have TRUE for FAVORITE field
                            } else {
                                Toast.makeText(getActivity(), getString(R.string.onlyAdvancedVersion), Toast.LENGTH_SHORT).show();
                            }
                        } else if (getString(R.string.dialogOperationFavoriteRemove).equals(items[item])) {
                            if (ApplicationCommonConfiguration.getInstance().isAdvancedVersion()) {
                                // remove from favorites
                                locationInfo.setFavorite(false);
                                locationInfoDAO.updateLocation(locationInfo);
                                updateLocationsList(); // this update is important as in favorite list we are taking only
                                // those locations which have TRUE for FAVORITE field
                            } else {
                                Toast.makeText(getActivity(), getString(R.string.onlyAdvancedVersion), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                });
                AlertDialog alert = builder.create();
                alert.show();
            }
        });
    }

    @Override
    public void onLocationListChanged() {
        // The publisher only triggers this reload between onStart and onStop, while the DAO is
        // open.
        updateLocationsList();
    }

}

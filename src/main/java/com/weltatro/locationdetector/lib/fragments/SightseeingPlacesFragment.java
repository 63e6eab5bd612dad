/*
 * Lists a tree of LocationFileInfo nodes one level at a time, starting from the configured
 * sightseeing root. A tap on a folder enters it, and a tap on the synthetic "..." entry goes up
 * one level. A tap on a place opens a dialog: show on map, navigate or send. Show on map hands the
 * place, its sibling places and a read-only flag to ShowOnMapFragment through ActionBarTabManager
 * and then switches tabs.
 */
package com.weltatro.locationdetector.lib.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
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
import com.weltatro.locationdetector.lib.adapters.SightseeingArrayAdapter;
import com.weltatro.locationdetector.lib.commands.LibCommandFactory;
import com.weltatro.locationdetector.lib.config.ApplicationCommonConfiguration;
import com.weltatro.locationdetector.lib.entity.LocationInfo;
import com.weltatro.locationdetector.lib.utils.ActionBarTabManager;
import com.weltatro.locationdetector.lib.vo.LocationFileInfo;

import java.util.ArrayList;
import java.util.List;

public class SightseeingPlacesFragment extends Fragment {
    /**
     * Rebuilt on every move between levels; the list view always shows the most recent adapter.
     */
    protected ArrayAdapter<LocationFileInfo> adapter;

    public SightseeingPlacesFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        return layoutInflater.inflate(R.layout.fragment_sightseeing, viewGroup, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        init();
    }

    @Override
    public void onStart() {
        // The root has no parent, so createAdapter with goUp true lists the root's own children
        // without a "..." entry.
        updateLocationsList(ApplicationCommonConfiguration.getInstance().getSightseeingRoot(), true);
        Boolean banner = ActionBarTabManager.getInstance().getData(ActionBarTabManager.BANNER_AVAILABLE,
                Boolean.class, null);
        // A null flag counts as false; the banner is only ever shown here, never hidden.
        if (banner != null && banner) {
            getAdView().setVisibility(View.VISIBLE);
        }
        // Until a root is configured the loading view stays up and the list stays as the layout
        // left it.
        if (ApplicationCommonConfiguration.getInstance().getSightseeingRoot() != null){
            getActivity().findViewById(R.id.sightseeingList).setVisibility(View.VISIBLE);
            getActivity().findViewById(R.id.sightseeingLoading).setVisibility(View.GONE);
        }
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    protected ListView getLocationsListView() {
        return (ListView) getActivity().findViewById(R.id.sightseeingList);
    }

    protected TextView getAdView() {
        return (TextView) getActivity().findViewById(R.id.adSpaceSightseeing);
    }

    protected void updateLocationsList(LocationFileInfo locationFileInfo, boolean gotoRootClicked) {
        adapter = createAdapter(locationFileInfo, gotoRootClicked);
        getLocationsListView().setAdapter(adapter);
    }


    /**
     * goUp=true shows the level above a "..." link's folder, or the root's children when given the
     * root. goUp=false enters a folder.
     */
    private SightseeingArrayAdapter createAdapter(LocationFileInfo locationFileInfo, boolean goUp) {
        List<LocationFileInfo> items = new ArrayList<LocationFileInfo>();
        // For a "..." link the parent is the folder being shown, so the grandparent is the level
        // to show. Example, root R > A > B: inside B, tapping "..." (parent B) lists A's children
        // plus a new "..." with parent A, since R exists; tapping that one lists R's children with
        // no link, because R has no parent.
        if (goUp) {
            if (locationFileInfo != null) {
                if (locationFileInfo.getParent() != null) {
                    if (locationFileInfo.getParent().getParent().getParent() != null) {
                        LocationFileInfo link = new LocationFileInfo();
                        link.setFolder(true);
                        link.setLabel("...");
                        link.setGotoRootItem(true);
                        link.setParent(locationFileInfo.getParent().getParent());
                        items.add(link);
                    }
                    items.addAll(locationFileInfo.getParent().getParent().getChildren());
                } else {
                    // A node without a parent is treated as the root and its own children are
                    // listed.
                    items.addAll(locationFileInfo.getChildren());
                }
            }
        } else {
            // A null node or a folder whose children are null gives an empty list, with no "..."
            // entry.
            if (locationFileInfo != null && locationFileInfo.getChildren() != null) {
                LocationFileInfo link = new LocationFileInfo();
                link.setFolder(true);
                link.setLabel("...");
                link.setGotoRootItem(true);
                link.setParent(locationFileInfo);
                items.add(link);
                items.addAll(locationFileInfo.getChildren());
            }
        }
        return new SightseeingArrayAdapter(getActivity(), items);
    }

    private void init() {
        // Item taps drive all navigation: disabled entries only show a toast, folders rebuild the
        // list, and places open the operation dialog.
        getLocationsListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view,
                                    int position, long id) {
                Activity activity = getActivity();
                final LocationFileInfo locationFileInfo = (LocationFileInfo) parent.getItemAtPosition(position);
                if (locationFileInfo.isDisabled()) {
                    Toast.makeText(activity, getString(R.string.onlyAdvancedVersion), Toast.LENGTH_SHORT).show();
                    return;
                }
                if (!locationFileInfo.isFolder()) {
                    final LocationInfo locationInfo = locationFileInfo.getLocation();
                    final CharSequence[] items = {getString(R.string.dialogOperationShowOnMap), getString(R.string.dialogOperationNavigate),
                            getString(R.string.dialogOperationSend)};

                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setTitle(getString(R.string.dialogChooseOperationHeader));
                    builder.setItems(items, new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int item)
                        {
                            // Dialog choices are matched by label text, as in the map tab.
                            if (getString(R.string.dialogOperationSend).equals(items[item])) {
                                LibCommandFactory.createShareLocationInfo(getActivity(), locationInfo).execute();
                            } else if (getString(R.string.dialogOperationShowOnMap).equals(items[item]))
                            {
                                ActionBarTabManager.getInstance().setData(ActionBarTabManager.SELECTED_LOCATION, locationInfo, ShowOnMapFragment.class);
                                // MAP_STATE is cleared and ALL_LOCATIONS is set so that the map's
                                // refreshLocation uses these siblings instead of the DAO;
                                // READ_ONLY limits the map's tap dialog to navigate and send.
                                ActionBarTabManager.getInstance().setData(ActionBarTabManager.MAP_STATE, null, ShowOnMapFragment.class);
                                ActionBarTabManager.getInstance().setData(ActionBarTabManager.ALL_LOCATIONS, getParentLocations(locationFileInfo), ShowOnMapFragment.class);
                                ActionBarTabManager.getInstance().setData(ActionBarTabManager.READ_ONLY, true, ShowOnMapFragment.class);
                                LibCommandFactory.createGotoTabCommand(R.string.gotoMap).execute();
                            } else if (getString(R.string.dialogOperationNavigate).equals(items[item]))
                            {
                                ActionBarTabManager.getInstance().setData(ActionBarTabManager.SELECTED_LOCATION, locationInfo, NavigationFragment.class);
                                LibCommandFactory.createGotoTabCommand(R.string.gotoNavigation).execute();
                            }
                        }
                    });
                    AlertDialog alert = builder.create();
                    alert.show();
                } else {
                    // Synthetic "..." entries carry gotoRootItem true and move up a level; real
                    // folders carry false and are entered.
                    updateLocationsList(locationFileInfo, locationFileInfo.isGotoRootItem());
                }

            }
        });

    }

    /**
     * Collects the enabled, non-folder siblings that have a location, including the tapped place;
     * the list is empty when the node has no parent.
     */
    private List<LocationInfo> getParentLocations(LocationFileInfo locationFileInfo) {
        List<LocationInfo> locations = new ArrayList<LocationInfo>();
        if (locationFileInfo.getParent()!=null){
            for (LocationFileInfo file: locationFileInfo.getParent().getChildren()){
                if (!file.isFolder() && file.getLocation() != null && !file.isDisabled()){
                    locations.add(file.getLocation());
                }
            }
        }
        return locations;
    }

}

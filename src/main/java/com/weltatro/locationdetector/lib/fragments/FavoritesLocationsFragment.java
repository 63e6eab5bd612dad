/*
 * Narrows the parent's list, dialog and listener behaviour to favorite locations by overriding the
 * layout, the two view lookups and the list refresh. The parent's init and onStart call these
 * overridable methods, so the click handler, banner and adapter all bind to the favorites views.
 */
package com.weltatro.locationdetector.lib.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.weltatro.locationdetector.lib.R;
import com.weltatro.locationdetector.lib.adapters.LocationArrayAdapter;

/**
 * Lists all favorite locations
 */
public class FavoritesLocationsFragment extends ListLocationsFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_favorite_location_list, container, false);
        return view;
    }

    @Override
    protected ListView getLocationsListView() {
        return (ListView) getActivity().findViewById(R.id.locationsListFavorite);
    }

    @Override
    protected TextView getAdView() {
        return (TextView) getActivity().findViewById(R.id.adSpaceFavorite);
    }

    @Override
    protected void updateLocationsList() {
        // The list is rebuilt from the favorites query on every refresh, so a location whose
        // favorite flag was cleared drops out of this list.
        adapter = new LocationArrayAdapter(getActivity(), locationInfoDAO.getFavoriteLocations());
        getLocationsListView().setAdapter(adapter);
    }

}

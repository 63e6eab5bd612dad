/*
 * Shows a static information page and, on start, makes its ad area visible when the shared tab
 * data says a banner is available.
 */
package com.weltatro.locationdetector.lib.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.weltatro.locationdetector.lib.R;
import com.weltatro.locationdetector.lib.utils.ActionBarTabManager;

/**
 * Fragment that holds information about the application
 */
public class InformationFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_information, container, false);
        return view;
    }

    @Override
    public void onStart() {
        // A missing value (the null default) and FALSE both leave the ad area as the layout
        // defines it; only TRUE makes it visible, and nothing here hides it again.
        Boolean isBannerAvailable = ActionBarTabManager.getInstance().getData(ActionBarTabManager.BANNER_AVAILABLE, Boolean.class, null);
        if (isBannerAvailable != null) {
            if (isBannerAvailable.booleanValue()) {
                getActivity().findViewById(R.id.adSpaceInformation).setVisibility(View.VISIBLE);
            }
        }
        super.onStart();
    }

}

/*
 * Shows navigation toward the selected location. NavigateToLocationListener supplies an arrow
 * view, a DistanceUpdater subscribed to LocationPublisher fills the distance and accuracy text,
 * and voice guidance is optional. The voice listener lives in ApplicationCommonConfiguration and
 * is reused across fragments when it belongs to the same activity. onStart reloads the location,
 * rebuilds the arrow and starts all three, and onStop unsubscribes the updater and stops the arrow
 * listener. The updater and listener are built lazily from the location's coordinates and
 * discarded in onDestroyView.
 */
package com.weltatro.locationdetector.lib.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.weltatro.locationdetector.lib.R;
import com.weltatro.locationdetector.lib.config.ApplicationCommonConfiguration;
import com.weltatro.locationdetector.lib.entity.LocationInfo;
import com.weltatro.locationdetector.lib.listeners.DistanceUpdater;
import com.weltatro.locationdetector.lib.listeners.LocationPublisher;
import com.weltatro.locationdetector.lib.listeners.NavigateToLocationListener;
import com.weltatro.locationdetector.lib.listeners.VoiceNavigationListener;
import com.weltatro.locationdetector.lib.utils.ActionBarTabManager;
import com.weltatro.locationdetector.lib.utils.CommonUtils;

/**
 *
 * Navigation fragment.
 *
 */
public class NavigationFragment extends Fragment {

    /**
     * Reloaded from ActionBarTabManager in each onStart. It supplies the target coordinates for
     * the lazily built helpers and for voice guidance.
     */
    private LocationInfo locationInfo;
    private DistanceUpdater distanceUpdater;
    private NavigateToLocationListener navigateToLocationListener;
    /**
     * The toggle's checked state alone decides whether voice guidance runs.
     */
    private ToggleButton useVoiceButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_navigation, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        useVoiceButton = (ToggleButton) getActivity().findViewById(R.id.useVoiceButton);
        // Fires in both directions: checking starts voice guidance and unchecking stops it.
        useVoiceButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                checkForVoice();
            }
        });
    }

    @Override
    public void onDestroyView() {
        // Both helpers hold views from the destroyed layout. Clearing them makes the getters build
        // new ones against the next view.
        distanceUpdater = null;
        navigateToLocationListener = null;
        super.onDestroyView();
    }

    @Override
    public void onStart() {
        // Must run before startNavigation, because the getters read locationInfo's coordinates
        // when they first build the helpers.
        init();
        startNavigation();

        // A missing flag (null) counts as false.
        Boolean bannerAvailable = ActionBarTabManager.getInstance().getData(ActionBarTabManager.BANNER_AVAILABLE, Boolean.class, null);
        if (bannerAvailable != null && bannerAvailable) {
            getActivity().findViewById(R.id.adSpaceNavigation).setVisibility(View.VISIBLE);
        }
        super.onStart();
    }

    @Override
    public void onStop() {
        stopNavigation();
        super.onStop();
    }

    private void startNavigation() {
        // Voice runs first, then the distance subscription, then the arrow listener.
        checkForVoice();
        LocationPublisher.getInstance().addLocationSubscriber(getDistanceUpdater());
        getNavigateToLocationListener().startNavigation();
    }

    private void stopNavigation() {
        // The getter returns the cached instance, so the same object added in startNavigation is
        // removed here.
        LocationPublisher.getInstance().removeLocationSubscriber(getDistanceUpdater());
        getNavigateToLocationListener().stopNavigation();
    }

    private void checkForVoice() {
        if (useVoiceButton.isChecked()) {
            // A new voice listener is built when none exists or when the stored one belongs to a
            // different activity. Otherwise only its target is updated.
            if (ApplicationCommonConfiguration.getInstance().getVoiceNavigationListener() == null ||
                    ApplicationCommonConfiguration.getInstance().getVoiceNavigationListener().getActivity() != getActivity()) {
                ApplicationCommonConfiguration.getInstance().setVoiceNavigationListener(
                        new VoiceNavigationListener(getActivity(), locationInfo));
            } else {
                ApplicationCommonConfiguration.getInstance().getVoiceNavigationListener().setLocationInfo(locationInfo);
            }
            // Started in both cases, so a reused listener resumes toward the current location.
            ApplicationCommonConfiguration.getInstance().getVoiceNavigationListener().startNavigation();
        } else {
            // Only stopped, not removed. The stored listener stays in the configuration for later
            // reuse.
            if (ApplicationCommonConfiguration.getInstance().getVoiceNavigationListener() != null) {
                ApplicationCommonConfiguration.getInstance().getVoiceNavigationListener().stopNavigation();
            }
        }
    }

    private void init() {
        updateLocationInfo();
        final LinearLayout layout = (LinearLayout) getActivity().findViewById(R.id.navigationArrowLayout);

        // Clearing first keeps repeated onStart calls from stacking arrows. It also detaches the
        // cached arrow, since addView rejects a child that already has a parent.
        layout.removeAllViews();

        layout.addView(getNavigateToLocationListener().getArrow());
    }

    private DistanceUpdater getDistanceUpdater() {
        if (distanceUpdater == null) {
            // The views and target coordinates are captured once, on first use after each view
            // creation.
            final TextView distanceField = (TextView) getActivity().findViewById(R.id.distanceField);
            final TextView currentAccuracyView = (TextView) getActivity().findViewById(R.id.currentAccuracy);
            distanceUpdater = new DistanceUpdater(
                    locationInfo.getLatitudeNumValue(), locationInfo.getLongitudeNumValue(),
                    distanceField, currentAccuracyView, getString(R.string.notDefined));
        }
        return distanceUpdater;
    }

    private NavigateToLocationListener getNavigateToLocationListener() {
        if (navigateToLocationListener == null) {
            final LinearLayout layout = (LinearLayout) getActivity().findViewById(R.id.navigationArrowLayout);
            // Built with the arrow layout and the target coordinates of the location loaded by
            // updateLocationInfo.
            navigateToLocationListener = new NavigateToLocationListener(
                    getActivity(), layout,
                    locationInfo.getLatitudeNumValue(), locationInfo.getLongitudeNumValue());
        }
        return navigateToLocationListener;
    }

    private void updateLocationInfo() {
        // Accuracy goes through CommonUtils.getAccuracyLabel with "not defined" as the fallback
        // text. A null name also falls back to that text.
        locationInfo = ActionBarTabManager.getInstance().getData(
                ActionBarTabManager.SELECTED_LOCATION, LocationInfo.class, NavigationFragment.class);

        ((TextView) getActivity().findViewById(R.id.locationAccuracy)).setText(
                CommonUtils.getInstance().getAccuracyLabel(locationInfo.getAccuracy(), getString(R.string.notDefined)));
        ((TextView) getActivity().findViewById(R.id.nameFieldNavigation)).setText(
                locationInfo.getName() != null ? locationInfo.getName() : getString(R.string.notDefined));
    }
}

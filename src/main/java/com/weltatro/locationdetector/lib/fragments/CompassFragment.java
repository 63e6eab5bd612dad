/*
 * Shows a compass image and turns it through a NorthNavigationListener, which is started in
 * onStart and stopped in onStop. The listener is created on first use from the activity's compass
 * ImageView and dropped in onDestroyView. A recreated view therefore gets a listener bound to its
 * new image. When the shared BANNER_AVAILABLE flag is true, onStart also shows the ad space.
 */
package com.weltatro.locationdetector.lib.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.weltatro.locationdetector.lib.R;
import com.weltatro.locationdetector.lib.listeners.NorthNavigationListener;
import com.weltatro.locationdetector.lib.utils.ActionBarTabManager;

/**
 * Fragment for display compass arrow for navigation to north side
 * 
 */
public class CompassFragment extends Fragment {

	private NorthNavigationListener northNavigationListener;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_compass, container, false);
	}

	@Override
	public void onStart() {
		getNorthNavigationListener().startNavigation();
		Boolean isAvailable = ActionBarTabManager.getInstance().getData(
				ActionBarTabManager.BANNER_AVAILABLE, Boolean.class, null);
		if (isAvailable != null && isAvailable) {
			getActivity().findViewById(R.id.adSpaceCompass).setVisibility(
					View.VISIBLE);
		}
		super.onStart();
	}

	@Override
	public void onStop() {
		// Stopping here pairs with starting in onStart, so navigation runs only between those two
		// callbacks.
		getNorthNavigationListener().stopNavigation();
		super.onStop();
	}

	@Override
	public void onDestroyView() {
		// The listener holds the old view's ImageView. Clearing it makes the next getter call
		// build a listener for the current view.
		northNavigationListener = null;
		super.onDestroyView();
	}

	private NorthNavigationListener getNorthNavigationListener() {
		// Built lazily because the image is found through the activity. Callers must only use it
		// while the fragment's view is attached.
		if (northNavigationListener == null) {
			ImageView compassImageView = (ImageView) getActivity()
					.findViewById(R.id.compassImageView);

			northNavigationListener = new NorthNavigationListener(
					getActivity(), compassImageView);
		}
		return northNavigationListener;
	}
}

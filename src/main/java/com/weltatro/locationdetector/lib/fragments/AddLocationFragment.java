/*
 * Sets up the modify-location screen for adding a location. Saving is switched on before the
 * parent's init runs. The location starts as the one passed under SELECTED_LOCATION, or as a new
 * empty LocationInfo when none was passed.
 */
package com.weltatro.locationdetector.lib.fragments;

import com.weltatro.locationdetector.lib.entity.LocationInfo;
import com.weltatro.locationdetector.lib.utils.ActionBarTabManager;

/**
 * Fragment for adding new location
 * 
 */
public class AddLocationFragment extends ModifyLocationFragment {

	@Override
	protected void init() {
		useSaving = true;
		super.init();
	}

	@Override
	protected void locationInit() {
		locationInfo = ActionBarTabManager.getInstance().getData(
				ActionBarTabManager.SELECTED_LOCATION, LocationInfo.class,
				AddLocationFragment.class);
		if (locationInfo == null)
			locationInfo = new LocationInfo();
	}
}

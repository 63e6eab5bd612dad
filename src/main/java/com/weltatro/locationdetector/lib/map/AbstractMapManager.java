/*
 * Base class for map managers. It holds the host fragment, the listener, one main location and the
 * other locations, and keeps view state in a shared object stored per host fragment class.
 * Subclasses supply getMapId and updateLocationsVisibility. The base class calls
 * updateLocationsVisibility after every change to the locations or to the all-selected flag.
 */
package com.weltatro.locationdetector.lib.map;

import android.app.Fragment;

import com.weltatro.locationdetector.lib.R;
import com.weltatro.locationdetector.lib.entity.LocationInfo;
import com.weltatro.locationdetector.lib.utils.ActionBarTabManager;
import com.weltatro.locationdetector.lib.vo.SharedMapStateVO;

import java.util.List;

public abstract class AbstractMapManager implements MapManager {

    protected Fragment fragment;

    protected LocationPointCreatorListener listener;

    /**
     * The main location. updateLocations removes it from allLocations, so it is drawn only once.
     */
    protected LocationInfo locationInfo;
    protected List<LocationInfo> allLocations;

    public AbstractMapManager(Fragment fragment, LocationPointCreatorListener listener) {
        this.fragment = fragment;
        this.listener = listener;
    }

    @Override
    public void updateLocations(LocationInfo locationInfo, List<LocationInfo> allLocations) {
        if (locationInfo != null && allLocations != null) {
            // This changes the caller's own list, not a copy. After this call, the main location
            // is no longer in it.
            allLocations.remove(locationInfo);
        }
        this.locationInfo = locationInfo;
        this.allLocations = allLocations;
        // Passes false, so a location update redraws markers but never moves the camera.
        updateLocationsVisibility(false);

    }

    @Override
    public boolean isBindUser() {
        return getMapState().isBindUser();
    }

    @Override
    public MapViewMode getCurrentViewMode() {
        return getMapState().getViewMode();
    }

    @Override
    public void updateAllSelected() {
        final SharedMapStateVO mapStateVO = getMapState();
        // Toggles the flag: true becomes false, and false becomes true. The subclass then shows or
        // hides the extra markers.
        mapStateVO.setAllSelected(!mapStateVO.isAllSelected());
        updateLocationsVisibility(false);
    }

    protected SharedMapStateVO getMapState() {
        // State is looked up by the MAP_STATE key and the host fragment's class. A new, empty
        // state is stored on first use, so this never returns null.
        SharedMapStateVO mapStateVO = ActionBarTabManager.getInstance().getData(ActionBarTabManager.MAP_STATE,SharedMapStateVO.class,fragment.getClass());
        if (mapStateVO == null) {
            mapStateVO = new SharedMapStateVO();
            ActionBarTabManager.getInstance().setData(ActionBarTabManager.MAP_STATE, mapStateVO,fragment.getClass());
        }
        return mapStateVO;
    }

    protected String generateSnippet(LocationInfo locationInfo) {
        // The label string, then the name, then a newline, e.g. label + "Home" + "\n".
        return fragment.getString(R.string.nameLabel) + locationInfo.getName() + "\n";
    }

    @Override
    public abstract MapAPI getMapId();

    protected abstract void updateLocationsVisibility(boolean navigateToLocation);
}

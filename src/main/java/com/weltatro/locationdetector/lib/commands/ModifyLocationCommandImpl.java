/*
 * Saves the edited fields of an existing location through the given DAO and reports the result
 * with a toast. An empty name is rejected before the DAO is called. Unlike saving a new location,
 * no duplicate-name check is made here.
 */
package com.weltatro.locationdetector.lib.commands;

import android.content.Context;
import android.widget.Toast;

import com.weltatro.locationdetector.lib.R;
import com.weltatro.locationdetector.lib.dao.LocationInfoDAO;
import com.weltatro.locationdetector.lib.entity.LocationInfo;
import com.weltatro.locationdetector.lib.utils.StringUtils;

public class ModifyLocationCommandImpl implements Command {

    private Context context;
    private LocationInfo locationInfo;
    private LocationInfoDAO locationInfoDAO;

    public ModifyLocationCommandImpl(Context context, LocationInfo locationInfo, LocationInfoDAO locationInfoDAO) {
        this.context = context;
        this.locationInfo = locationInfo;
        this.locationInfoDAO = locationInfoDAO;
    }

    @Override
    public void execute() {
        // Only the name is checked; the coordinates are passed to the DAO as they are.
        if (StringUtils.isEmpty(locationInfo.getName())) {
            Toast.makeText(context, context.getString(R.string.messageEmptyName),
                    Toast.LENGTH_SHORT).show();
        } else {
            updateLocation();
        }
    }

    /**
     * LocationInfo saving logic
     */
    private void updateLocation() {
        // The DAO result is read as a count of updated rows, so zero means no matching row was
        // changed.
        if (locationInfoDAO.updateLocation(locationInfo) > 0) {
            Toast.makeText(context, context.getString(R.string.messageUpdateSuccess),
                    Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(context, context.getString(R.string.messageUpdateFailed),
                    Toast.LENGTH_SHORT).show();
        }
    }
}

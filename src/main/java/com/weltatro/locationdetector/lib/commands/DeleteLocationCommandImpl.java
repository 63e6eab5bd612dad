/*
 * Deletes one stored location through the DAO it is given, then reports the outcome with a short
 * toast naming the location. The row is removed from the list adapter only when the DAO reports
 * that at least one row was deleted. The caller owns the DAO and must have it ready before calling
 * execute, since this class never opens or closes it.
 */
package com.weltatro.locationdetector.lib.commands;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import com.weltatro.locationdetector.lib.R;
import com.weltatro.locationdetector.lib.dao.LocationInfoDAO;
import com.weltatro.locationdetector.lib.entity.LocationInfo;

public class DeleteLocationCommandImpl implements Command {

    private Context context;
    private LocationInfo locationInfo;
    private LocationInfoDAO locationInfoDAO;
    private ArrayAdapter<LocationInfo> adapter;
    /**
     * Index of the location in the adapter, or -1 when the location is not shown in a list.
     */
    private int position;

    public DeleteLocationCommandImpl(Context context, LocationInfo locationInfo, LocationInfoDAO locationInfoDAO,
                                     ArrayAdapter<LocationInfo> adapter, int position) {
        this.context = context;
        this.locationInfo = locationInfo;
        this.locationInfoDAO = locationInfoDAO;
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void execute() {
        // The DAO result is read as a count of deleted rows, so zero or less means nothing was
        // removed and the adapter is left untouched.
        if (locationInfoDAO.deleteLocation(locationInfo.getId()) > 0) {
            notifyView();
            Toast.makeText(context, String.format(
                    context.getString(R.string.messageLocationRemoved), locationInfo.getName()),
                    Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(context, String.format(
                    context.getString(R.string.messageLocationNotRemoved), locationInfo.getName()),
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Remove element if it is visible in view
     */
    private void notifyView() {
        // Skips the list update when there is no adapter or the position is -1, so the command
        // also works outside a list view.
        if (adapter != null && position != -1) {
            adapter.remove(adapter.getItem(position));
            adapter.notifyDataSetChanged();
        }
    }
}

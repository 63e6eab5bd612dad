/*
 * Static factory that builds each command type of this package from its arguments, so callers
 * depend only on the Command interface.
 */
package com.weltatro.locationdetector.lib.commands;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.weltatro.locationdetector.lib.dao.LocationInfoDAO;
import com.weltatro.locationdetector.lib.entity.LocationInfo;

/**
 * Factory to generate user commands
 */
public class LibCommandFactory {

    /**
     * When checkSignal is true, a missing GPS fix or poor accuracy makes the command ask the user
     * before saving.
     */
    public static Command createSaveLocationCommand(Context context, LocationInfo locationInfo,
                                                    LocationInfoDAO locationInfoDAO, boolean checkSignal) {
        return new SaveLocationCommandImpl(context, locationInfo, locationInfoDAO, checkSignal);
    }

    public static Command createShowLocationCommand(Context context, LocationInfo locationInfo) {
        return new ShowLocationInfoDialogCommandImpl(context, locationInfo);
    }

    /**
     * Pass a null adapter or position -1 when the location is not shown in a list.
     */
    public static Command createDeleteLocationCommand(Context context, LocationInfo locationInfo, LocationInfoDAO locationInfoDAO,
                                                      ArrayAdapter<LocationInfo> adapter, int position) {
        return new DeleteLocationCommandImpl(context, locationInfo, locationInfoDAO, adapter, position);
    }

    public static Command createModifyLocationCommand(Context context, LocationInfo locationInfo, LocationInfoDAO locationInfoDAO) {
        return new ModifyLocationCommandImpl(context, locationInfo, locationInfoDAO);
    }

    public static Command createShareLocationInfo(Context context, LocationInfo locationInfo) {
        return new ShareLocationInfoCommandImpl(context, locationInfo);
    }

    /**
     * Builds a command that opens an email chooser carrying a sightseeing request for the
     * location.
     */
    public static Command createClaimSights(Context context, LocationInfo locationInfo) {
        return new RequestLocationSightseeing(context, locationInfo);
    }

    public static Command createExitCommand() {
        return new ExitCommandImpl();
    }

    /**
     * The argument is a string resource id for the tab title.
     */
    public static Command createGotoTabCommand(int tabNameResId) {
        return new GotoTabCommandImpl(tabNameResId);
    }

    public static Command createExportCommand(Context context) {
        return new ExportCommandImpl(context);
    }

    public static Command createImportCommand(Context context) {
        return new ImportCommandImpl(context);
    }


}

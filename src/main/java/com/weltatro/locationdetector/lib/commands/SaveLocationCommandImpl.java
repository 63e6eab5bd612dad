/*
 * Validates a location and saves it as a new entry through the given DAO, with toast messages for
 * every outcome. Checks run in order: missing coordinates, then an empty name, then an optional
 * signal-quality check that can ask the user first, and finally a duplicate-name check inside
 * saveLocation. The DAO is supplied and kept open by the caller. When the confirm dialog appears,
 * the save runs later in its click handler, after execute has already returned.
 */
package com.weltatro.locationdetector.lib.commands;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import com.weltatro.locationdetector.lib.R;
import com.weltatro.locationdetector.lib.config.LibApplicationConfiguration;
import com.weltatro.locationdetector.lib.dao.LocationInfoDAO;
import com.weltatro.locationdetector.lib.entity.LocationInfo;
import com.weltatro.locationdetector.lib.listeners.LocationPublisher;
import com.weltatro.locationdetector.lib.utils.StringUtils;

public class SaveLocationCommandImpl implements Command {

    private Context context;
    private LocationInfo locationInfo;
    private LocationInfoDAO locationInfoDAO;
    /**
     * Enables the GPS quality check; when false, a weak or missing signal never blocks the save.
     */
    private boolean checkSignal;

    public SaveLocationCommandImpl(Context context, LocationInfo locationInfo,
                                   LocationInfoDAO locationInfoDAO, boolean checkSignal) {
        this.context = context;
        this.locationInfo = locationInfo;
        this.locationInfoDAO = locationInfoDAO;
        this.checkSignal = checkSignal;
    }

    @Override
    public void execute() {
        // Either coordinate empty means no fix yet; the message shown depends on whether GPS is
        // switched on.
        if (StringUtils.isEmpty(locationInfo.getLatitude()) || StringUtils.isEmpty(locationInfo.getLongitude())) {
            // Both the device GPS provider and the app's own GPS flag must be on for the
            // wait-for-detection message; otherwise the user is told GPS is disabled.
            if (LocationPublisher.getInstance().isGPSProviderEnabled() && LocationPublisher.getInstance().getGPSEnabled()) {
                Toast.makeText(context, context.getString(R.string.messageWaitUntilDetectection),
                        Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(context, context.getString(R.string.messageEmptyCoordinateWithGPSDisabled),
                        Toast.LENGTH_SHORT).show();
            }

        } else if (StringUtils.isEmpty(locationInfo.getName())) {
            Toast.makeText(context, context.getString(R.string.messageEmptyName),
                    Toast.LENGTH_SHORT).show();
        } else if(checkSignal && (!LocationPublisher.getInstance().getGPSAvailable() || locationInfo.getAccuracy() > LibApplicationConfiguration.GPS_MAX_ACCURACY)) {
            // Weak or missing GPS signal: ask before saving
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setMessage(context.getString(R.string.messageNoGPSSignal))
                    .setCancelable(false)
                    .setPositiveButton(context.getString(R.string.dialogPositiveButtonLabel), new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, final int id) {
                            // The positive answer runs the same path as a direct save, including
                            // the duplicate-name check.
                            saveLocation();
                        }
                    })
                    .setNegativeButton(context.getString(R.string.dialogNegativeButtonLabel), new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, final int id) {
                            dialog.cancel();
                        }
                    });
            AlertDialog alert = builder.create();
            alert.show();
        } else {
            saveLocation();
        }
    }

    /**
     * LocationInfo saving logic
     */
    private void saveLocation() {
        // A name that already exists is refused with a message naming it; nothing is overwritten.
        if (locationInfoDAO.findLocationByName(locationInfo.getName()) == null) {
            // The insert result counts as success when it is greater than -1, so only -1 or lower
            // is a failure.
            if (locationInfoDAO.saveLocation(locationInfo) > -1) {
                Toast.makeText(context, context.getString(R.string.messageSaveSuccess),
                        Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(context, context.getString(R.string.messageSaveFailed),
                        Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(context,
                    String.format(context.getString(R.string.messageLocationExist), locationInfo.getName()),
                    Toast.LENGTH_SHORT).show();
        }
    }
}

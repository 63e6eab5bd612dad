/*
 * Shows a modal dialog with a location's latitude, longitude and name; the coordinates use the
 * configured display format.
 */
package com.weltatro.locationdetector.lib.commands;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.weltatro.locationdetector.lib.R;
import com.weltatro.locationdetector.lib.config.ApplicationCommonConfiguration;
import com.weltatro.locationdetector.lib.entity.LocationInfo;
import com.weltatro.locationdetector.lib.utils.CommonUtils;

public class ShowLocationInfoDialogCommandImpl implements Command {

    private Context context;
    private LocationInfo locationInfo;

    public ShowLocationInfoDialogCommandImpl(Context context, LocationInfo locationInfo) {
        this.context = context;
        this.locationInfo = locationInfo;
    }

    @Override
    public void execute() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // The message is built as label, value pairs in a fixed order: latitude, then longitude,
        // then name. Any separators must come from the label strings, since none are added here.
        final StringBuffer message = new StringBuffer(context.getString(R.string.latitudeLabel));
        message.append(CommonUtils.getInstance().getCoordinateLabel(locationInfo.getLatitudeNumValue(),
                ApplicationCommonConfiguration.getInstance().isCoordinatesInDegrees()));
        message.append(context.getString(R.string.longitudeLabel));
        message.append(CommonUtils.getInstance().getCoordinateLabel(locationInfo.getLongitudeNumValue(),
                ApplicationCommonConfiguration.getInstance().isCoordinatesInDegrees()));
        message.append(context.getString(R.string.nameLabel)).append(locationInfo.getName());
        // Not cancelable, so only the OK button closes it.
        builder.setMessage(message).setCancelable(false)
                .setNeutralButton(context.getString(R.string.dialogOkButtonLabel), new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

}

/*
 * Shares a location as plain text through the system chooser, with both coordinates formatted as
 * configured.
 */
package com.weltatro.locationdetector.lib.commands;

import android.content.Context;
import android.content.Intent;

import com.weltatro.locationdetector.lib.R;
import com.weltatro.locationdetector.lib.config.ApplicationCommonConfiguration;
import com.weltatro.locationdetector.lib.entity.LocationInfo;
import com.weltatro.locationdetector.lib.utils.CommonUtils;

public class ShareLocationInfoCommandImpl implements Command {

    private Context context;
    private LocationInfo locationInfo;

    public ShareLocationInfoCommandImpl(Context context, LocationInfo locationInfo) {
        this.context = context;
        this.locationInfo = locationInfo;
    }

    @Override
    public void execute() {
        // Degrees or the other coordinate format is chosen from the shared configuration, so the
        // text matches the rest of the UI.
        String lblLongitude = CommonUtils.getInstance().getCoordinateLabel(locationInfo.getLongitudeNumValue(),
                ApplicationCommonConfiguration.getInstance().isCoordinatesInDegrees());
        String lblLatitude = CommonUtils.getInstance().getCoordinateLabel(locationInfo.getLatitudeNumValue(),
                ApplicationCommonConfiguration.getInstance().isCoordinatesInDegrees());
        // The template takes name, latitude and longitude in that order.
        String dataToShare = context.getString(R.string.smsTemplate,
                locationInfo.getName(), lblLatitude, lblLongitude);
        // ACTION_SEND with text/plain lets any text-sharing app receive the subject and body.
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.shareSubject));
        shareIntent.putExtra(Intent.EXTRA_TEXT, dataToShare);
        context.startActivity(Intent.createChooser(shareIntent, context.getString(R.string.shareSubject)));
    }
}

/*
 * Shows each new location fix as latitude, longitude and accuracy text in three supplied fields,
 * and keeps the fix so getCurrentLocation can return it. The coordinate format follows the degrees
 * setting in the global configuration, which is read again on every update, so a changed setting
 * takes effect on the next fix.
 */
package com.weltatro.locationdetector.lib.listeners;

import android.content.Context;
import android.location.Location;
import android.widget.TextView;

import com.weltatro.locationdetector.lib.R;
import com.weltatro.locationdetector.lib.config.ApplicationCommonConfiguration;
import com.weltatro.locationdetector.lib.utils.CommonUtils;

public class SimpleLocationUpdater extends AbstractLocationSubscriber {

    /**
     * Stays null until the first onLocationChanged call, so callers of getCurrentLocation must
     * handle null.
     */
    private Location savedLocation;

    private Context context;

    private TextView latitudeField;

    private TextView longitudeField;

    private TextView accuracyField;

    public SimpleLocationUpdater(Context context, TextView latitudeField, TextView longitudeField, TextView accuracyField) {
        this.context = context;
        this.latitudeField = latitudeField;
        this.longitudeField = longitudeField;
        this.accuracyField = accuracyField;
    }

    @Override
    public void onLocationChanged(Location location) {
        // The parent's handling runs first; only then are the fix stored and the fields rewritten.
        super.onLocationChanged(location);
        this.savedLocation = location;
        latitudeField.setText(
                CommonUtils.getInstance().getCoordinateLabel(
                        location.getLatitude(),
                        ApplicationCommonConfiguration.getInstance().isCoordinatesInDegrees()
                )
        );
        longitudeField.setText(
                CommonUtils.getInstance().getCoordinateLabel(
                        location.getLongitude(),
                        ApplicationCommonConfiguration.getInstance().isCoordinatesInDegrees()
                )
        );
        // The notDefined string is passed to the accuracy formatter along with the accuracy value.
        accuracyField.setText(
                CommonUtils.getInstance().getAccuracyLabel(location.getAccuracy(), context.getString(R.string.notDefined))
        );

    }

    public Location getCurrentLocation() {
        return this.savedLocation;
    }

}

/*
 * Shows the distance from the latest fix to a fixed target point, plus that fix's accuracy, in two
 * text views. Each fix is stored and the views redrawn; losing or disabling GPS forgets the fix so
 * both views show the supplied placeholder text. Nothing here registers the object, so a caller
 * must add it to LocationPublisher for it to receive updates.
 */
package com.weltatro.locationdetector.lib.listeners;

import android.location.Location;
import android.widget.TextView;

import com.weltatro.locationdetector.lib.geo.GeoCalculatorFactory;
import com.weltatro.locationdetector.lib.utils.CommonUtils;

public class DistanceUpdater extends AbstractLocationSubscriber {

    /**
     * Boxed so null can mean no fix yet; updateDistance uses that to pick the placeholder branch,
     * and resetFromPoint clears all three together.
     */
    private Double fromPointLatitude;
    private Double fromPointLongitude;
    private Float accuracy;
    private double toPointLatitude;
    private double toPointLongitude;
    private TextView distanceField;
    private TextView currentAccuracyField;
    private String notDefineMessage;


    public DistanceUpdater(double toPointLatitude, double toPointLongitude,
                           TextView distanceField, TextView currentAccuracyField,
                           String notDefineMessage) {
        this.distanceField = distanceField;
        this.currentAccuracyField = currentAccuracyField;
        this.toPointLatitude = toPointLatitude;
        this.toPointLongitude = toPointLongitude;
        this.notDefineMessage = notDefineMessage;
        resetFromPoint();
        // Filling the views at once means they show the placeholder before the first fix rather
        // than whatever the layout held.
        updateDistance();
    }


    @Override
    public void onGPSUnavailable() {
        super.onGPSUnavailable();
        resetFromPoint();
        updateDistance();
    }

    @Override
    public void onGPSDisabled() {
        super.onGPSDisabled();
        resetFromPoint();
        updateDistance();
    }

    @Override
    public void onLocationChanged(Location location) {
        super.onLocationChanged(location);

        fromPointLatitude = location.getLatitude();
        fromPointLongitude = location.getLongitude();
        accuracy = location.getAccuracy();
        updateDistance();
    }

    private void updateDistance() {
        if (fromPointLatitude != null && fromPointLongitude != null) {
            // The target is passed first and the current fix second.
            Double distance = GeoCalculatorFactory.getDefaultCalculator().getDistance(toPointLatitude, toPointLongitude, fromPointLatitude, fromPointLongitude);
            distanceField.setText(CommonUtils.getInstance().getDistanceLabel(distance));
            currentAccuracyField.setText(CommonUtils.getInstance().getAccuracyLabel(accuracy, notDefineMessage));
        } else {
            distanceField.setText(notDefineMessage);
            currentAccuracyField.setText(notDefineMessage);
        }
    }

    private void resetFromPoint() {
        this.fromPointLatitude = null;
        this.fromPointLongitude = null;
        this.accuracy = null;
    }
}

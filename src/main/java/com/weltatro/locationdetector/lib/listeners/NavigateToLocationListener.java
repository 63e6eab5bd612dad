/*
 * Combines the compass heading from a NorthDirectionPublisher with fixes from the shared
 * LocationPublisher to point an arrow at a target. Each heading change or fix recomputes the
 * bearing to the target and rotates the arrow, then refreshes a tip panel; losing or disabling GPS
 * forgets the fix and resets the arrow to zero. startNavigation and stopNavigation start and stop
 * both the sensors and the location subscription, so they are meant to be paired.
 */
package com.weltatro.locationdetector.lib.listeners;

import android.app.Activity;
import android.hardware.SensorManager;
import android.location.Location;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weltatro.locationdetector.lib.R;
import com.weltatro.locationdetector.lib.geo.GeoCalculatorFactory;
import com.weltatro.locationdetector.lib.geo.NorthDirectionListener;
import com.weltatro.locationdetector.lib.geo.NorthDirectionPublisher;
import com.weltatro.locationdetector.lib.geo.NorthDirectionPublisherFactory;
import com.weltatro.locationdetector.lib.views.NavigationArrow;

/**
 * Turns an arrow toward a fixed target using the compass heading and the current fix, and shows
 * tips while the position is unknown or heading accuracy is not high. It receives no locations until
 * startNavigation.
 */
public class NavigateToLocationListener extends AbstractLocationSubscriber implements NorthDirectionListener {


    /**
     * Location coordinates
     */
    private Double fromLatitude;
    /**
     * Null, like fromLatitude, while no fix is known; invalidateValues then skips the rotation and
     * updateTip shows the wait tip.
     */
    private Double fromLongitude;
    private double toLatitude;
    private double toLongitude;

    /**
     * Latest heading from the compass publisher, combined with the bearing in invalidateValues.
     */
    private float northRotation;

    private Activity context;

    /**
     * Arrow view
     */
    private NavigationArrow arrow;

    /**
     * North direction publisher
     */
    private NorthDirectionPublisher northPublisher;
    /**
     * Last value from onAccuracyChanged. Any value other than high shows the rotate-phone tip when
     * sensors exist.
     */
    private int accuracy;


    /**
     * Once the close button sets this to false nothing sets it back, so the tip panel stays hidden
     * for the life of this listener.
     */
    private boolean showTips = true;

    public NavigateToLocationListener(Activity context, View arrowView, double toLatitude, double toLongitude) {
        this.context = context;
        this.toLatitude = toLatitude;
        this.toLongitude = toLongitude;
        arrow = new NavigationArrow(context, arrowView);
        northPublisher = NorthDirectionPublisherFactory.createPublisher(context);
        // Only subscribes to heading events; the sensors start in startNavigation.
        northPublisher.addListener(this);
        // This starting value is not high accuracy, so the rotate-phone tip shows until the
        // sensors report high accuracy.
        this.accuracy = 0;
        resetFromPoint();

        // The activity's layout is expected to contain closeTipButton; pressing it hides the tips
        // at once.
        ImageView buttonCloseTip = (ImageView) context.findViewById(R.id.closeTipButton);
        buttonCloseTip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showTips = false;
                updateTip();
            }
        });

        updateTip();
    }

    @Override
    public void northRotationChanged(float rotation) {
        this.northRotation = rotation;

        invalidateValues();
    }

    @Override
    public void onLocationChanged(Location location) {
        super.onLocationChanged(location);

        fromLatitude = location.getLatitude();
        fromLongitude = location.getLongitude();

        invalidateValues();
    }

    @Override
    public void onGPSAvailable() {
        super.onGPSAvailable();
    }

    @Override
    public void onGPSUnavailable() {
        super.onGPSUnavailable();
        resetFromPoint();
    }

    @Override
    public void onGPSEnabled() {
        super.onGPSEnabled();
    }

    @Override
    public void onGPSDisabled() {
        super.onGPSDisabled();
        resetFromPoint();
    }


    /**
     * Start navigation listener
     */
    public void startNavigation() {
        northPublisher.startListening();
        LocationPublisher.getInstance().addLocationSubscriber(this);
    }

    /**
     * Stopping navigation
     */
    public void stopNavigation() {
        northPublisher.stopListening();
        LocationPublisher.getInstance().removeLocationSubscriber(this);
    }


    public NavigationArrow getArrow() {
        return arrow;
    }


    private void invalidateValues() {
        if (fromLatitude != null && fromLongitude != null) {

            double angle = GeoCalculatorFactory.getDefaultCalculator().getRotation(fromLatitude, fromLongitude, toLatitude, toLongitude);

            // The arrow turns by the bearing minus the heading: a bearing of 90 with a heading of
            // 30 gives 60, and equal values give 0.
            arrow.applyRotation((float) -(northRotation - angle));
        }

        // Runs even without a fix so the wait tip stays current.
        updateTip();
    }


    private void resetFromPoint() {
        this.fromLatitude = null;
        this.fromLongitude = null;
        // Zero rotation leaves the arrow neutral while the direction to the target is unknown.
        arrow.applyRotation(0);
        updateTip();
    }

    @Override
    public void onAccuracyChanged(int accuracy) {
        this.accuracy = accuracy;

        updateTip();
    }

    /**
     * Updating tip
     */
    private void updateTip() {
        TextView tipTextField = (TextView) context.findViewById(R.id.tipText);

        // Returns quietly when the current layout has no tip text view.
        if (tipTextField == null)
            return;

        String accuracyTip = "";
        // With sensors present, any accuracy other than high asks the user to rotate the phone.
        // Without sensors, a missing-sensors tip appears instead.
        if (northPublisher.hasSensors() && accuracy != SensorManager.SENSOR_STATUS_ACCURACY_HIGH) {
            accuracyTip = " * " + context.getString(R.string.rotatePhoneInfo);
        } else if (!northPublisher.hasSensors()) {
            accuracyTip = " * " + context.getString(R.string.missingSensors);
        }

        String locationTip = "";
        if (fromLatitude == null || fromLongitude == null) {
            locationTip = "\n\n * " + context.getString(R.string.messageWaitUntilDetectection);
        }

        String tipsText = accuracyTip + locationTip;

        tipTextField.setText(tipsText);

        RelativeLayout tipLayout = (RelativeLayout) context.findViewById(R.id.tipLayout);

        // Hides the panel when tips were dismissed or there is nothing to say, shows it when there
        // is text, and calls setVisibility only on a change; high accuracy plus a known fix gives
        // empty text and a hidden panel.
        if (!showTips || (tipsText.isEmpty() && tipLayout.getVisibility() != View.GONE)) {
            tipLayout.setVisibility(View.GONE);
        } else if (!tipsText.isEmpty() && tipLayout.getVisibility() != View.VISIBLE) {
            tipLayout.setVisibility(View.VISIBLE);
        }
    }
}

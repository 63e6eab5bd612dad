/*
 * Turns a compass image so it points north and shows or hides a tip panel as sensor accuracy
 * changes. The constructor gets a publisher from the factory, registers this object as its
 * listener, and fills the tip text according to whether the device has the needed sensors. The
 * publisher then calls northRotationChanged and onAccuracyChanged, and startNavigation and
 * stopNavigation only start and stop its listening. The close button clears showTips and reuses
 * onAccuracyChanged to hide the panel.
 */
package com.weltatro.locationdetector.lib.listeners;

import android.app.Activity;
import android.graphics.Matrix;
import android.hardware.SensorManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weltatro.locationdetector.lib.R;
import com.weltatro.locationdetector.lib.geo.NorthDirectionListener;
import com.weltatro.locationdetector.lib.geo.NorthDirectionPublisher;
import com.weltatro.locationdetector.lib.geo.NorthDirectionPublisherFactory;

public class NorthNavigationListener implements NorthDirectionListener {

    /**
     * Once the close button sets this to false, nothing sets it back, so tips stay hidden for the
     * life of this object.
     */
    private boolean showTips = true;

    private Activity context;

    private Matrix matrix;

    private ImageView image;

    private NorthDirectionPublisher northPublisher;

    public NorthNavigationListener(Activity context, ImageView image) {
        this.context = context;
        this.image = image;
        this.matrix = new Matrix();
        this.northPublisher = NorthDirectionPublisherFactory.createPublisher(context);
        this.northPublisher.addListener(this);
        ((TextView) context.findViewById(R.id.tipText)).setText(
                context.getString(
                        this.northPublisher.hasSensors()
                                ? R.string.rotatePhoneInfo
                                : R.string.missingSensors
                )
        );

        ImageView closeTip = (ImageView) context.findViewById(R.id.closeTipButton);
        closeTip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTips = false;
                // Passing high accuracy with showTips now false always reaches the hide branch of
                // onAccuracyChanged.
                onAccuracyChanged(SensorManager.SENSOR_STATUS_ACCURACY_HIGH);
            }
        });
    }

    @Override
    public void northRotationChanged(float newDegrees) {
        // The angle is negated so the image turns against the phone's heading, and the pivot is
        // half the drawable's minimum size; for example, a 200x200 drawable turns around (100,
        // 100).
        matrix.setRotate(-newDegrees,
                image.getDrawable().getMinimumWidth() / 2,
                image.getDrawable().getMinimumHeight() / 2);
        image.setImageMatrix(matrix);
    }

    public void startNavigation() {
        this.northPublisher.startListening();
    }

    public void stopNavigation() {
        this.northPublisher.stopListening();
    }

    @Override
    public void onAccuracyChanged(int newAccuracy) {

        RelativeLayout tipLayout = ((RelativeLayout) context.findViewById(R.id.tipLayout));
        // If the current activity has no tip layout, accuracy changes are ignored.
        if (tipLayout == null) {
            return;
        }
        // The panel hides when tips are off or accuracy is high, and it reappears for any lower
        // accuracy only if it is currently gone.
        if (!showTips || (newAccuracy == SensorManager.SENSOR_STATUS_ACCURACY_HIGH && tipLayout.getVisibility() != View.GONE)) {
            tipLayout.setVisibility(View.GONE);
        } else if (newAccuracy != SensorManager.SENSOR_STATUS_ACCURACY_HIGH &&
                tipLayout.getVisibility() == View.GONE) {
            tipLayout.setVisibility(View.VISIBLE);
        }

    }

}

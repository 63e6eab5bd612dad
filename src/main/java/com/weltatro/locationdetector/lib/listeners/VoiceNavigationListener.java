/*
 * Speaks guidance toward a target LocationInfo through TextToSpeech, driven by fixes from
 * LocationPublisher. startNavigation subscribes this object and creates or reuses the speech
 * engine, stopNavigation unsubscribes it and resets the tracking state, and destroy also shuts the
 * engine down. On each fix the code either announces arrival or re-arms it. Otherwise, once the
 * configured minimum delay since the last speech has passed, it speaks battery and accuracy
 * warnings and then the distance with a turn direction. The turn direction is the angle at the
 * current point between the last announced point and the target.
 */
package com.weltatro.locationdetector.lib.listeners;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.os.BatteryManager;
import android.speech.tts.TextToSpeech;
import android.widget.Toast;

import com.weltatro.locationdetector.lib.R;
import com.weltatro.locationdetector.lib.config.ApplicationCommonConfiguration;
import com.weltatro.locationdetector.lib.entity.LocationInfo;
import com.weltatro.locationdetector.lib.geo.GeoCalculatorFactory;
import com.weltatro.locationdetector.lib.utils.CommonUtils;

import java.util.Locale;

public class VoiceNavigationListener extends AbstractLocationSubscriber {

    private Activity activity;

    private TextToSpeech textToSpeech;

    private LocationInfo locationInfo;

    /**
     * Set only by a successful init callback, and every speak call checks it, so nothing is spoken
     * before the engine is ready.
     */
    private boolean speechInitialized;

    private boolean isStarted;

    /**
     * Point where navigation info was last spoken; it serves as the "came from" end of the turn
     * angle.
     */
    private Location previousLocationPoint;

    /**
     * Newest point far enough from the previous one; during quiet periods it moves into
     * previousLocationPoint so the heading reference stays recent.
     */
    private Location backupLocationPoint;

    private boolean arrived;

    /**
     * Starts at 0, so the first fix that is not an arrival passes the delay check at once.
     */
    private long lastSpeechTime;

    private IntentFilter batteryFilter;

    /**
     * Last battery level warned about; starts just above the warn level so the first drop to 10 or
     * below is announced.
     */
    private byte batteryLevel;

    private static final byte BATTERY_WARN_LEVEL = 10;

    private static final byte BATTERY_CRITICAL_LEVEL = 4;

    /**
     * Turns of 5 degrees or less either way are spoken as straight forward.
     */
    private static final byte STRAIGHT_FORWARD_DEGREES = 5;

    /**
     * A move counts only if it is more than three times the fix's accuracy radius; with 10 m
     * accuracy that means more than 30 m.
     */
    private static final byte DISTANCE_FACTOR = 3;

    public VoiceNavigationListener(Activity activity, LocationInfo locationInfo) {
        this.activity = activity;
        this.locationInfo = locationInfo;
        batteryFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        batteryLevel = BATTERY_WARN_LEVEL + 1;
    }

    public Activity getActivity() {
        return activity;
    }

    public void setLocationInfo(LocationInfo locationInfo) {
        this.locationInfo = locationInfo;
        // A new target re-arms the arrival announcement.
        arrived = false;
    }

    public boolean isStarted() {
        return isStarted;
    }

    @Override
    public void onLocationChanged(Location location) {
        double distanceToTarget = GeoCalculatorFactory.getDefaultCalculator().getDistance(location.getLatitude(), location.getLongitude(),
                locationInfo.getLatitudeNumValue(), locationInfo.getLongitudeNumValue());
        // Arrival needs the distance to be within the accuracy radius and under 20 m; for example,
        // 15 m with 16 m accuracy arrives, but 15 m with 10 m accuracy does not.
        if (!arrived && (distanceToTarget <= location.getAccuracy()) && distanceToTarget < 20) {
            arrived = true;
            lastSpeechTime = System.currentTimeMillis();
            speakArrivedInfo();
        } else if (arrived) {
            // While arrived, nothing else is spoken; leaving either bound clears the flag so a
            // later fix can announce arrival again.
            if ((distanceToTarget > location.getAccuracy()) || distanceToTarget > 20) {
                arrived = false;
            }
        } else if (System.currentTimeMillis() - lastSpeechTime > ApplicationCommonConfiguration.getInstance().getVoiceMinDelayMillis()) {
            byte batteryPercentage = getBatteryPercentage();
            if (batteryPercentage > BATTERY_WARN_LEVEL) {
                // Charge above the warn level resets the last-warned level, so a later drop is
                // announced again.
                batteryLevel = BATTERY_WARN_LEVEL + 1;
            } else {
                batteryWarning(batteryPercentage);
                lastSpeechTime = System.currentTimeMillis();
            }
            if (location.getAccuracy() > 20) {
                accuracyWarning();
                lastSpeechTime = System.currentTimeMillis();
            }
            // Navigation info is spoken on the first fix or after enough movement.
            // speakNavigationInfo still sees the old previousLocationPoint, so the turn angle uses
            // the point before this one.
            if (previousLocationPoint == null || GeoCalculatorFactory.getDefaultCalculator().getDistance(previousLocationPoint.getLatitude(), previousLocationPoint.getLongitude(),
                    location.getLatitude(), location.getLongitude()) > location.getAccuracy() * DISTANCE_FACTOR) {
                speakNavigationInfo(location);
                lastSpeechTime = System.currentTimeMillis();
                previousLocationPoint = location;
                backupLocationPoint = location;
            }
        } else if (backupLocationPoint != null) {
            // Between announcements, movement is still tracked so that the next turn angle uses a
            // fresh reference point.
            if (GeoCalculatorFactory.getDefaultCalculator().getDistance(backupLocationPoint.getLatitude(), backupLocationPoint.getLongitude(),
                    location.getLatitude(), location.getLongitude()) > location.getAccuracy() * DISTANCE_FACTOR) {
                previousLocationPoint = backupLocationPoint;
                backupLocationPoint = location;
            }
        }
    }

    @Override
    public void onGPSAvailable() {
        super.onGPSAvailable();
        // Both reference points are cleared so positions from before the GPS change are not used
        // for direction.
        previousLocationPoint = null;
        backupLocationPoint = null;
        arrived = false;
        if (speechInitialized) {
            textToSpeech.speak(
                    activity.getString(R.string.messageGPSAvailable),
                    TextToSpeech.QUEUE_FLUSH,
                    null
            );
        }
    }

    @Override
    public void onGPSUnavailable() {
        super.onGPSUnavailable();
        previousLocationPoint = null;
        backupLocationPoint = null;
        arrived = false;
        if (speechInitialized) {
            textToSpeech.speak(
                    activity.getString(R.string.messageGPSTempUnavailable),
                    TextToSpeech.QUEUE_FLUSH,
                    null
            );
        }
    }

    public void startNavigation() {
        // Stopping first prevents a double subscription and resets state, so calling start again
        // is harmless.
        stopNavigation();
        LocationPublisher.getInstance().addLocationSubscriber(this);
        if (textToSpeech == null) {
            textToSpeech = new TextToSpeech(activity, new TextToSpeech.OnInitListener() {
                @Override
                public void onInit(int status) {
                    if (status != TextToSpeech.ERROR) {
                        speechInitialized = true;
                        textToSpeech.setLanguage(Locale.getDefault());
                        textToSpeech.speak(
                                activity.getString(R.string.voiceTurnOn),
                                TextToSpeech.QUEUE_FLUSH,
                                null
                        );
                    } else {
                        // Dropping the failed engine lets the next startNavigation create a new
                        // one; speechInitialized stays false.
                        textToSpeech = null;
                    }
                }
            });
        } else {
            if (speechInitialized) {
                textToSpeech.speak(
                        activity.getString(R.string.voiceTurnOn),
                        TextToSpeech.QUEUE_FLUSH,
                        null
                );
            }
        }
        isStarted = true;
    }

    public void stopNavigation() {
        try {
            LocationPublisher.getInstance().removeLocationSubscriber(this);
            previousLocationPoint = null;
            backupLocationPoint = null;
            isStarted = false;
            arrived = false;
            if (speechInitialized) {
                textToSpeech.stop();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void destroy() {
        try {
            stopNavigation();
            if (textToSpeech != null) {
                textToSpeech.shutdown();
                textToSpeech = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void speakNavigationInfo(Location location) {
        if (speechInitialized) {
            double distance = GeoCalculatorFactory.getDefaultCalculator().getDistance(location.getLatitude(), location.getLongitude(),
                    locationInfo.getLatitudeNumValue(), locationInfo.getLongitudeNumValue());
            StringBuilder stringBuilder = new StringBuilder(activity.getString(R.string.voiceGeneralInfo,
                    CommonUtils.getInstance().getDistanceLabel(distance)));
            if (previousLocationPoint != null) {
                Double angle = angleBetween(locationInfo, location, previousLocationPoint);
                // Normalizes the angle to the range -180 to 180; for example, 270 becomes -90.
                while (angle > 180) {
                    angle -= 360;
                }
                while (angle < -180) {
                    angle += 360;
                }
                boolean mustTurnRight = false;
                if (angle < 0) {
                    mustTurnRight = true;
                }
                // An angle of 180 means the target lies straight away from the previous point. For
                // example, -150 gives a right turn of 30, and 170 gives a left turn of 10.
                // intValue truncates toward zero.
                Integer angleValue = mustTurnRight ? angle.intValue() + 180 : 180 - angle.intValue();
                if (Math.abs(angleValue) <= STRAIGHT_FORWARD_DEGREES) {
                    stringBuilder.append(activity.getString(R.string.voiceStraightForward));
                } else {
                    if (mustTurnRight) {
                        stringBuilder.append(activity.getString(R.string.voiceTurnRight, angleValue.toString()));
                    } else {
                        stringBuilder.append(activity.getString(R.string.voiceTurnLeft, angleValue.toString()));
                    }
                }
            }
            // Queued rather than flushed, so it follows any warnings spoken during the same
            // update.
            textToSpeech.speak(stringBuilder.toString(), TextToSpeech.QUEUE_ADD, null);
        } else {
            Toast.makeText(activity, "Voice engine is not initialized!", Toast.LENGTH_SHORT).show();
        }
    }

    private void speakArrivedInfo() {
        if (speechInitialized) {
            textToSpeech.speak(
                    activity.getString(R.string.voiceArrived),
                    TextToSpeech.QUEUE_FLUSH,
                    null
            );
        }
    }

    private void batteryWarning(byte lowBatteryLevel) {
        // Speaks only when the charge is below the last warned level, or on every check below the
        // critical level. For example, with the level at 11, a reading of 9 warns and stores 9,
        // another 9 is silent, and 3 warns every time.
        if (batteryLevel > lowBatteryLevel || lowBatteryLevel < BATTERY_CRITICAL_LEVEL) {
            batteryLevel = lowBatteryLevel;
            if (speechInitialized) {
                textToSpeech.speak(
                        activity.getString(R.string.voiceLowBattery),
                        TextToSpeech.QUEUE_ADD,
                        null
                );
            }
        }
    }

    private void accuracyWarning() {
        if (speechInitialized) {
            textToSpeech.speak(
                    activity.getString(R.string.voiceLowAccuracy),
                    TextToSpeech.QUEUE_ADD,
                    null
            );
        }
    }

    private byte getBatteryPercentage() {
        Intent batteryStatus = activity.registerReceiver(null, batteryFilter);

        int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1);

        // For example, a level of 45 on a scale of 50 gives 90; the cast truncates any fraction.
        return (byte) ((level / (float) scale) * 100);
    }

    /**
     * Treats latitude and longitude differences as flat coordinates. atan2 with the longitude
     * difference first gives an angle measured from north, and the difference of the two bearings
     * is returned in degrees, possibly outside -180 to 180.
     */
    private double angleBetween(LocationInfo target, Location current, Location previous) {
        return Math.toDegrees(
                Math.atan2(
                        target.getLongitudeNumValue().doubleValue() -
                                current.getLongitude(),
                        target.getLatitudeNumValue().doubleValue() -
                                current.getLatitude()
                ) - Math.atan2(
                        previous.getLongitude() -
                                current.getLongitude(),
                        previous.getLatitude() -
                                current.getLatitude()
                )
        );
    }

}

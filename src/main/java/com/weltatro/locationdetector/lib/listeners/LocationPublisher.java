/*
 * Turns Android location services into subscriber callbacks. startListener registers a GPS
 * listener and, while any such listener exists, a network listener whose fixes are passed on only
 * while GPS is unavailable, as a coarse fallback. A one-second timer marks the GPS fix stale after
 * more than four seconds without one, and checkSignalAvailability turns changes into
 * onGPSAvailable or onGPSUnavailable calls. setContext must be called with an activity before
 * anything that reaches the location manager, dialogs or toasts, and shared state is guarded by
 * the instance lock.
 */
package com.weltatro.locationdetector.lib.listeners;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.widget.Toast;

import com.weltatro.locationdetector.lib.R;
import com.weltatro.locationdetector.lib.config.ApplicationCommonConfiguration;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

public class LocationPublisher {

    private static LocationPublisher instance;

    /**
     * Network-provider listener, registered and removed by checkLocationServiceEnabling.
     */
    private LocationListener locationServiceListener;

    private Activity context;

    private boolean gpsEnabled = true;

    /**
     * Changes only in checkSignalAvailability, which notifies subscribers of every change.
     */
    private boolean gpsAvailable = false;

    /**
     * Set once the enable-GPS dialog has been shown so startListener asks only once;
     * setAskingToEnableGPS clears it.
     */
    private boolean noGPSaskedAlready;

    private Timer availabilityChecker;

    /**
     * Wall-clock millis of the last GPS fix; 0 makes the timer treat the fix as stale on its next
     * tick.
     */
    private long systemLastFixTime;

    /**
     * Whether a GPS fix is recent enough; together with gpsEnabled it decides gpsAvailable.
     */
    private boolean fixAvailable;

    private List<LocationSubscriber> subscribers;

    /**
     * GPS listeners handed out by startListener; while this is non-empty the network listener
     * stays registered.
     */
    private List<LocationListener> listeners;


    private LocationPublisher() {
        subscribers = new CopyOnWriteArrayList<>();
        listeners = new CopyOnWriteArrayList<>();
        // Starting here means the first getInstance call begins the one-second checks even before
        // any listener exists.
        startTimer();


        locationServiceListener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                // Network fixes are forwarded only as a fallback; once GPS counts as available
                // they are dropped.
                if (!gpsAvailable)
                    notifyLocationChanges(location);
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {

            }

            @Override
            public void onProviderEnabled(String provider) {

            }

            @Override
            public void onProviderDisabled(String provider) {

            }
        };
    }

    public static synchronized LocationPublisher getInstance() {
        if (instance == null)
            instance = new LocationPublisher();

        return instance;
    }


    /**
     * Enabling warns when a network provider exists but is off, then notifies onGPSEnabled;
     * disabling zeroes the fix state and unregisters every listener before notifying
     * onGPSDisabled. The final check then updates availability, so on disable subscribers see
     * onGPSDisabled before any onGPSUnavailable.
     */
    public synchronized void setGpsEnabled(boolean gpsEnabled) {
        this.gpsEnabled = gpsEnabled;

        if (gpsEnabled) {
            if (getLocationManager().getAllProviders().contains(LocationManager.NETWORK_PROVIDER) && !getLocationManager().isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                Toast.makeText(context, context.getString(R.string.messageNetworkProviderDisabled), Toast.LENGTH_SHORT).show();
            }

            for (LocationSubscriber locationSubscriber : subscribers) {
                locationSubscriber.onGPSEnabled();
            }
        } else {
            systemLastFixTime = 0;
            fixAvailable = false;
            // With the list emptied, this also unregisters the network fallback.
            stopAllListeners();

            for (LocationSubscriber locationSubscriber : subscribers) {
                locationSubscriber.onGPSDisabled();
            }
        }

        checkSignalAvailability();
    }

    public synchronized boolean getGPSEnabled() {
        return gpsEnabled;
    }

    public synchronized boolean getGPSAvailable() {
        return gpsAvailable;
    }


    /**
     * The returned listener must be kept and later passed to stopListener.
     */
    public synchronized LocationListener startListener() {
        if (getLocationManager().getAllProviders().contains(LocationManager.GPS_PROVIDER)) {

            // The settings dialog appears only on a device that has a GPS provider switched off,
            // and only once until setAskingToEnableGPS is called.
            if (!isGPSProviderEnabled() && !noGPSaskedAlready)
                buildAlertMessageNoGps();
        }


        final LocationListener gpsListener = new LocationListener() {
            public void onLocationChanged(Location location) {
                // Recording the fix and checking availability first means subscribers get
                // onGPSAvailable before the first GPS location, and the network fallback stops
                // forwarding from that point.
                synchronized (LocationPublisher.this) {
                    systemLastFixTime = System.currentTimeMillis();
                    fixAvailable = true;
                    checkSignalAvailability();
                }


                notifyLocationChanges(location);
            }

            public void onProviderDisabled(String provider) {
                Toast.makeText(context, context.getString(R.string.messageGPSDisabled), Toast.LENGTH_SHORT).show();
            }

            public void onProviderEnabled(String provider) {
                Toast.makeText(context, context.getString(R.string.messageGPSEnabled), Toast.LENGTH_SHORT).show();
            }

            public void onStatusChanged(String provider, int status, Bundle extras) {
                switch (status) {
                    case LocationProvider.AVAILABLE:
                        checkSignalAvailability();
                        break;
                    case LocationProvider.OUT_OF_SERVICE:
                    case LocationProvider.TEMPORARILY_UNAVAILABLE:
                    default:
                        // Zeroing the time does not change fixAvailable itself; the next timer
                        // tick, within about a second, marks the fix stale and the availability
                        // change follows.
                        systemLastFixTime = 0;
                        checkSignalAvailability();
                        break;
                }
            }
        };

        // Added before the permission check, so the listener counts as active and keeps the
        // network fallback on even when GPS updates were not requested in this call.
        listeners.add(gpsListener);

        if (getLocationManager().getAllProviders().contains(LocationManager.GPS_PROVIDER)) {
            if (ApplicationCommonConfiguration.getInstance().isRestricted()) {
                Toast.makeText(context, context.getString(R.string.messageApplicationNotValid), Toast.LENGTH_SHORT).show();
            } else {

                if (ActivityCompat.checkSelfPermission(getContext() , android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(getContext(), android.Manifest.permission.ACCESS_FINE_LOCATION)== PackageManager.PERMISSION_GRANTED){
                    // At most every 100 ms, with no minimum distance.
                    getLocationManager().requestLocationUpdates(LocationManager.GPS_PROVIDER, 100, 0, gpsListener);
                }
                else {
                    // Without permission the system prompt is shown and no GPS request is made in
                    // this call; the result reaches the activity under
                    // PERMISSION_ACCESS_FINE_LOCATION.
                    ActivityCompat.requestPermissions(
                        getContext(), new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_FINE_LOCATION}, PERMISSION_ACCESS_FINE_LOCATION);
                }
            }
        }

        // Re-evaluated after each change to the listener list so the network fallback follows it.
        checkLocationServiceEnabling();


        return gpsListener;
    }

    /**
     * Tolerates null and unknown listeners; any non-null listener is also removed from the
     * location manager.
     */
    public synchronized void stopListener(LocationListener listener) {
        if (listener != null && listeners.contains(listener))
            listeners.remove(listener);

        if (listener != null)
            getLocationManager().removeUpdates(listener);

        checkLocationServiceEnabling();
    }

    public synchronized void stopAllListeners() {
        while (listeners.size() > 0) {
            LocationListener tempListener = listeners.get(0);
            if (tempListener != null)
                getLocationManager().removeUpdates(tempListener);

            listeners.remove(0);
        }
        checkLocationServiceEnabling();
    }

    public synchronized void setContext(Activity context) {
        this.context = context;
    }

    public synchronized Activity getContext() {
        return context;
    }

    public synchronized void setAskingToEnableGPS() {
        noGPSaskedAlready = false;
    }

    public synchronized boolean isGPSProviderEnabled() {
        return getLocationManager().getAllProviders().contains(LocationManager.GPS_PROVIDER) && getLocationManager().isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    public synchronized void addLocationSubscriber(LocationSubscriber locationSubscriber) {
        // Ignores null and duplicates, so a subscriber gets each callback once.
        if (locationSubscriber != null && !subscribers.contains(locationSubscriber))
            subscribers.add(locationSubscriber);
    }

    public synchronized void removeLocationSubscriber(LocationSubscriber locationSubscriber) {
        if (locationSubscriber != null && subscribers.contains(locationSubscriber))
            subscribers.remove(locationSubscriber);
    }

    private synchronized LocationManager getLocationManager() {
        // Looked up from the current context on every call, so a null context throws here.
        return (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Enabling GPS in dialog
     */
    private synchronized void buildAlertMessageNoGps() {
        // Marked before showing so later startListener calls do not stack more dialogs.
        noGPSaskedAlready = true;
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(context.getString(R.string.messageAskToEnableGPS))
                .setCancelable(false)
                .setPositiveButton(context.getString(R.string.dialogPositiveButtonLabel), new DialogInterface.OnClickListener() {
                    public void onClick(@SuppressWarnings("unused") final DialogInterface dialog, @SuppressWarnings("unused") final int id) {
                        context.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }
                })
                .setNegativeButton(context.getString(R.string.dialogNegativeButtonLabel), new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, @SuppressWarnings("unused") final int id) {
                        dialog.cancel();
                    }
                });


        builder.create().show();
    }

    private synchronized void checkSignalAvailability() {
        // Availability needs both a recent fix and the feature enabled, and subscribers hear only
        // about changes: a fix two seconds old with GPS enabled gives available, and disabling
        // then gives one onGPSUnavailable.
        if (fixAvailable && gpsEnabled) {
            if (!gpsAvailable) {
                gpsAvailable = true;

                for (LocationSubscriber locationSubscriber : subscribers) {
                    locationSubscriber.onGPSAvailable();
                }
            }
        } else {
            if (gpsAvailable) {
                gpsAvailable = false;

                for (LocationSubscriber locationSubscriber : subscribers) {
                    locationSubscriber.onGPSUnavailable();
                }
            }
        }
    }

    private synchronized void startTimer() {
        if (availabilityChecker != null)
            try {
                availabilityChecker.cancel();
            } catch (Exception e) {
                e.printStackTrace();
            }

        availabilityChecker = new Timer();
        availabilityChecker.schedule(new TimerTask() {
            @Override
            public void run() {
                try {
                    synchronized (LocationPublisher.this) {
                        // Example: a fix 4500 ms ago is stale and one 3000 ms ago is fresh; a
                        // zeroed time always counts as stale.
                        if (System.currentTimeMillis() - systemLastFixTime > 4000) {
                            fixAvailable = false;
                        } else {
                            fixAvailable = true;
                        }
                    }

                    // Timer ticks run on a background thread, so the check and its subscriber
                    // callbacks, which update views, are posted to the UI thread.
                    checkSignalAvailabilityInUI();
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any error replaces the timer: startTimer cancels this one and schedules a
                    // fresh one.
                    startTimer();
                }
            }

        }, 1000, 1000);
    }

    private synchronized void checkSignalAvailabilityInUI() {
        // Without a context the tick only updates fixAvailable, which the next check picks up.
        if (context != null) {
            context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    checkSignalAvailability();
                }
            });
        }
    }

    /**
     * Notifying subscribers
     */
    private synchronized void notifyLocationChanges(Location location) {
        for (LocationSubscriber locationSubscriber : subscribers) {
            locationSubscriber.onLocationChanged(location);
        }
    }

    /**
     * Triggering location service listener on/off
     */
    private synchronized void checkLocationServiceEnabling() {
        // Requests network updates every 100 ms with no minimum distance while any GPS listener
        // exists, and removes them once the list is empty.
        if (listeners.size() > 0) {
            if (getLocationManager().getAllProviders().contains(LocationManager.NETWORK_PROVIDER)) {
                if (ApplicationCommonConfiguration.getInstance().isRestricted()) {
                    Toast.makeText(context, context.getString(R.string.messageApplicationNotValid), Toast.LENGTH_SHORT).show();
                } else {
                    if (ActivityCompat.checkSelfPermission(getContext(), android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                    ActivityCompat.checkSelfPermission(getContext(), android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                        getLocationManager().requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 100, 0, locationServiceListener);
                    }
                    else{
                        ActivityCompat.requestPermissions( getContext(), new String[]{android.Manifest.permission.ACCESS_COARSE_LOCATION,
                                Manifest.permission.ACCESS_COARSE_LOCATION}, PERMISSION_ACCESS_FINE_LOCATION);
                    }
                }
            }
        } else {
            getLocationManager().removeUpdates(locationServiceListener);
        }
    }


    /**
     * Request code sent with both the fine and the coarse permission requests.
     */
    public static final int PERMISSION_ACCESS_FINE_LOCATION = 123;
}

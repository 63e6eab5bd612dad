/*
 * Base activity that ties each screen to the shared location publisher and keeps a GPS indicator
 * subscribed while the activity is started and the screen is on. onCreate registers the activity
 * with the activity stack and tab manager, gives the publisher a context if it has none, and then
 * hands off to the subclass's doOnCreate. onStart and screen-on broadcasts run initListeners,
 * while onStop and screen-off run deinitListeners, which keeps the location listener only while
 * voice navigation is started. The protected listener field is shared with subclasses that start
 * and stop the listener from menus or permission results.
 */
package com.weltatro.locationdetector.lib.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationListener;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import com.weltatro.locationdetector.lib.R;
import com.weltatro.locationdetector.lib.config.ApplicationCommonConfiguration;
import com.weltatro.locationdetector.lib.listeners.GpsIndicatorListener;
import com.weltatro.locationdetector.lib.listeners.LocationPublisher;
import com.weltatro.locationdetector.lib.utils.ActionBarTabManager;
import com.weltatro.locationdetector.lib.utils.ActivitiesManager;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

public abstract class AbstractGPSIndicatorActivity extends Activity implements GpsIndicatorContainer {
    private View gpsIndicator;
    private GpsIndicatorListener indicatorListener;
    private ScreenBroadcastReceiver screenBroadcastReceiver;

    protected LocationListener listener;

    @Override
    public View getGpsIndicator() {
        // A null lookup result is not cached, so the search repeats until a layout holding the
        // indicator is set.
        if (gpsIndicator == null) {
            gpsIndicator = findViewById(R.id.gpsIndicator);
        }
        return gpsIndicator;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivitiesManager.getInstance().addActivityToStack(this);
        // Only the first activity created supplies the publisher's context; later ones leave it
        // unchanged.
        if (LocationPublisher.getInstance().getContext() == null) {
            LocationPublisher.getInstance().setContext(this);
        }
        ActionBarTabManager.getInstance().setActivity(this);
        // Runs after the shared setup, so a subclass adds tabs to a manager already bound to this
        // activity.
        doOnCreate(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Tabs are removed before state is saved; onResume builds them again.
        ActionBarTabManager.getInstance().cleanUpTabs(this);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onResume() {
        ActionBarTabManager.getInstance().build(true);
        super.onResume();
    }

    @Override
    protected void onStart() {
        initListeners();
        screenBroadcastSubscribe();
        initAnalytics();
        // The flag is applied on each start from the current setting and cleared in onStop, so a
        // changed setting takes effect at the next start.
        if (ApplicationCommonConfiguration.getInstance().getKeepScreenEnabled()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        super.onStart();
    }

    @Override
    protected void onStop() {
        deinitListeners();
        screenBroadcastUnsubscribe();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onStop();
    }

    protected abstract void doOnCreate(Bundle savedInstanceState);

    @Override
    protected void onDestroy() {
        if (ApplicationCommonConfiguration.getInstance().getVoiceNavigationListener() != null) {
            ApplicationCommonConfiguration.getInstance().getVoiceNavigationListener().destroy();
        }

        listener = null;
        LocationPublisher.getInstance().stopAllListeners();
        ActivitiesManager.getInstance().removeActivityFromStack(this);
        super.onDestroy();
    }

    /**
     * Reattaches the GPS indicator and reconciles the location listener with the GPS flag. Because
     * && binds tighter than ||, listeners stop when GPS is disabled, or when a listener exists
     * while voice navigation is absent or not started; a listener kept for running navigation
     * survives. If GPS is enabled and no listener remains, a new one starts, so screen-on replaces
     * a listener that screen-off dropped.
     */
    private void initListeners(){
        /*remove if already assigned so far*/
        if (indicatorListener != null) {
            LocationPublisher.getInstance().removeLocationSubscriber(indicatorListener);
            indicatorListener = null;
        }
        // stop listeners when GPS is off, or when a listener runs without active voice navigation
        if (!LocationPublisher.getInstance().getGPSEnabled() || listener != null
                && (ApplicationCommonConfiguration.getInstance().getVoiceNavigationListener() == null
                || !ApplicationCommonConfiguration.getInstance().getVoiceNavigationListener().isStarted())) {
            LocationPublisher.getInstance().stopAllListeners();
            listener = null;
        }
        // A new indicator listener is built on each call, replacing the one removed above.
        indicatorListener = new GpsIndicatorListener(this);
        LocationPublisher.getInstance().addLocationSubscriber(indicatorListener);
        if (listener == null && LocationPublisher.getInstance().getGPSEnabled()) {
            listener = LocationPublisher.getInstance().startListener();
        }
    }
    private void deinitListeners() {
        LocationPublisher.getInstance().removeLocationSubscriber(indicatorListener);
        indicatorListener = null;
        // While voice navigation runs, the location listener is kept so guidance continues with
        // the screen off; only the indicator is detached.
        if (ApplicationCommonConfiguration.getInstance().getVoiceNavigationListener() == null
                || !ApplicationCommonConfiguration.getInstance().getVoiceNavigationListener().isStarted()) {
            listener = null;
            LocationPublisher.getInstance().stopAllListeners();
        }
    }

    private void screenBroadcastSubscribe() {
        // Any earlier receiver is unregistered first, so repeated starts never leave two
        // registered.
        screenBroadcastUnsubscribe();
        screenBroadcastReceiver = new ScreenBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        registerReceiver(screenBroadcastReceiver, intentFilter);
    }
    private void screenBroadcastUnsubscribe() {
        if (screenBroadcastReceiver != null) {
            unregisterReceiver(screenBroadcastReceiver);
            screenBroadcastReceiver = null;
        }
    }

    private class ScreenBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Screen on and off repeat the attach and detach steps of onStart and onStop while the
            // activity stays started.
            if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
                initListeners();
            } else if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                deinitListeners();
            }
        }
    }

    private void initAnalytics() {
        GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
        // The period is in seconds, so stored hits are sent every 30 minutes.
        analytics.setLocalDispatchPeriod(1800);

        // A new tracker is created on each start, using the id supplied by the subclass.
        Tracker tracker = analytics.newTracker(getTrackerId());
        tracker.enableExceptionReporting(true);
        tracker.enableAdvertisingIdCollection(true);
        tracker.enableAutoActivityTracking(true);
    }

    protected abstract String getTrackerId();
}

/*
 * Displays live coordinates, derives a place name for them in the background and saves the current
 * position as a named location. A SimpleLocationUpdater fills the coordinate fields and holds the
 * current location. This fragment subscribes alongside it between onStart and onStop, hides the
 * tip once coordinates appear and starts a reverse-geocoding task on each change. The task's
 * result goes through updateDetectedLocationName, which writes the checkbox label and, when that
 * checkbox is checked, the name field. The advanced version gates the detected-name and auto-name
 * options.
 */
package com.weltatro.locationdetector.lib.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.weltatro.locationdetector.lib.R;
import com.weltatro.locationdetector.lib.commands.LibCommandFactory;
import com.weltatro.locationdetector.lib.config.ApplicationCommonConfiguration;
import com.weltatro.locationdetector.lib.dao.LocationInfoDAO;
import com.weltatro.locationdetector.lib.entity.LocationInfo;
import com.weltatro.locationdetector.lib.listeners.LocationPublisher;
import com.weltatro.locationdetector.lib.listeners.LocationSubscriber;
import com.weltatro.locationdetector.lib.listeners.SimpleLocationUpdater;
import com.weltatro.locationdetector.lib.utils.ActionBarTabManager;
import com.weltatro.locationdetector.lib.utils.CommonUtils;
import com.weltatro.locationdetector.lib.utils.StringUtils;

import java.io.IOException;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Shows the current location, its detected name and lets the user save it
 */
public class LocationDetectorFragment extends Fragment implements LocationSubscriber {
    /**
     * Refreshed in onStart and used by the listeners and the background task for view lookups and
     * strings.
     */
    private Activity activity;
    private LocationInfoDAO locationInfoDAO;
    private SimpleLocationUpdater simpleLocationUpdater;
    /**
     * Set in onStop and cleared in onStart; it is checked before any name update and at the start
     * of each background lookup.
     */
    private boolean isStopped;
    private boolean taskPending; // True if Geocoder and AsyncTask are still processing
    /**
     * Created in init even when no geocoder backend is present; the task also checks
     * Geocoder.isPresent before using it.
     */
    private Geocoder geocoder;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_location_detector, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        init();
    }

    @Override
    public void onDestroyView() {
        simpleLocationUpdater = null; // recreated with the new views on next use
        super.onDestroyView();
    }

    /**
     * Wires up the tip, the detected-name and auto-name checkboxes and the save button, and starts
     * a first name lookup right away when a geocoder is present.
     */
    private void init() {
        activity = getActivity();
        locationInfoDAO = new LocationInfoDAO(activity);
        locationInfoDAO.open();

        final ImageView closeButton = (ImageView) activity.findViewById(R.id.closeTipButton);
        // The tip starts without a close button, so it only disappears once onLocationChanged sees
        // coordinates.
        closeButton.setVisibility(View.GONE);
        final TextView tipText = (TextView) activity.findViewById(R.id.tipText);
        tipText.setText(getString(R.string.mainTip));
        Button saveLocationButton = (Button) activity.findViewById(R.id.saveCoordinateButton);
        final CheckBox detectedNameCheckbox = (CheckBox) activity.findViewById(R.id.detectedNameCB);
        geocoder = new Geocoder(activity, Locale.getDefault());
        if (Geocoder.isPresent()) {
            detectedNameCheckbox.setVisibility(View.VISIBLE);
            detectedNameCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Outside the advanced version the checkbox is forced back off and a toast is
                    // shown, so checking it has no other effect.
                    if (!ApplicationCommonConfiguration.getInstance().isAdvancedVersion()) {
                        detectedNameCheckbox.setChecked(false);
                        Toast.makeText(activity, getString(R.string.onlyAdvancedVersion), Toast.LENGTH_SHORT).show();
                    } else {
                        // While the box is checked the name field is disabled because it is filled
                        // from the detected name; the label resets to the undefined text until a
                        // new lookup finishes.
                        activity.findViewById(R.id.nameField).setEnabled(!detectedNameCheckbox.isChecked());
                        updateDetectedLocationName(activity.getString(R.string.notDefined));
                        new GetLocationNameTask().execute(getSimpleLocationUpdater().getCurrentLocation());
                    }
                }
            });
            updateDetectedLocationName(activity.getString(R.string.notDefined));
            // This is the initial lookup; if the current location is still null, the task reports
            // the undefined name.
            new GetLocationNameTask().execute(getSimpleLocationUpdater().getCurrentLocation());
        } else {
            detectedNameCheckbox.setVisibility(View.GONE);
        }

        final CheckBox autoNameCheckbox = (CheckBox) activity.findViewById(R.id.autoName);
        autoNameCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!ApplicationCommonConfiguration.getInstance().isAdvancedVersion()) {
                    autoNameCheckbox.setChecked(false);
                    Toast.makeText(activity, getString(R.string.onlyAdvancedVersion), Toast.LENGTH_SHORT).show();
                }
            }
        });

        saveLocationButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                EditText nameField = (EditText) activity.findViewById(R.id.nameField);
                String locationName = nameField.getText().toString();

                LocationInfo locationEntity = new LocationInfo();
                Location location = getSimpleLocationUpdater().getCurrentLocation();
                // With no current location, the coordinates and accuracy are saved as null rather
                // than the save being skipped.
                locationEntity.setLatitude(location != null ? Double.toString(location.getLatitude()) : null);
                locationEntity.setLongitude(location != null ? Double.toString(location.getLongitude()) : null);
                locationEntity.setAccuracy(location != null ? Float.valueOf(location.getAccuracy()) : null);
                if (ApplicationCommonConfiguration.getInstance().isAdvancedVersion()) {
                    if (autoNameCheckbox.isChecked()) {
                        // Auto-naming applies only in the advanced version: an empty name becomes
                        // the formatted current date, and a name such as Home becomes Home, an
                        // underscore, then that date.
                        locationName = StringUtils.isEmpty(locationName) ? CommonUtils.getInstance().formatDate(new Date()) :
                                locationName + "_" + CommonUtils.getInstance().formatDate(new Date());
                    }
                }
                locationEntity.setName(locationName);

                LibCommandFactory.createSaveLocationCommand(activity, locationEntity, locationInfoDAO, true).execute();
            }
        });
    }

    @Override
    public void onStart() {
        isStopped = false;
        activity = getActivity();
        locationInfoDAO.open();
        // Both subscribers are added on each start and removed in onStop, so location callbacks
        // reach this fragment only while it is started.
        LocationPublisher.getInstance().addLocationSubscriber(getSimpleLocationUpdater()); // register in listener mechanism so location fields are updated
        LocationPublisher.getInstance().addLocationSubscriber(this); // register in listener mechanism so this fragment is notified of
        // location changes and can query the location name in background
        Boolean isBannerAvailable = ActionBarTabManager.getInstance().getData(ActionBarTabManager.BANNER_AVAILABLE, Boolean.class, null);
        if (isBannerAvailable != null) {
            if (isBannerAvailable.booleanValue()) {
                activity.findViewById(R.id.adSpaceMain).setVisibility(View.VISIBLE);
            }
        }
        // Reset on each start so that a name from before the stop is not shown until a new lookup
        // completes.
        updateDetectedLocationName(activity.getString(R.string.notDefined));
        super.onStart();
    }

    @Override
    public void onStop() {
        // Set before the subscriptions are removed so that a lookup finishing afterwards leaves
        // the views untouched.
        isStopped = true;
        locationInfoDAO.close();
        LocationPublisher.getInstance().removeLocationSubscriber(getSimpleLocationUpdater()); // remove from listener mechanism
        LocationPublisher.getInstance().removeLocationSubscriber(this);
        super.onStop();
    }

    /**
     * Built lazily from the coordinate views; after onDestroyView nulls it, the next call binds to
     * the views present at that time.
     */
    private SimpleLocationUpdater getSimpleLocationUpdater() {
        if (simpleLocationUpdater == null) {
            simpleLocationUpdater = new SimpleLocationUpdater(activity, (TextView) activity.findViewById(R.id.latitudeField),
                    (TextView) activity.findViewById(R.id.longitudeField), (TextView) activity.findViewById(R.id.accuracyField));
        }
        return simpleLocationUpdater;
    }

    /**
     * LocationSubscriber requires the GPS status callbacks, but this fragment does nothing with
     * them.
     */
    @Override
    public void onGPSEnabled() {

    }

    @Override
    public void onGPSUnavailable() {

    }

    @Override
    public void onGPSAvailable() {

    }

    @Override
    public void onGPSDisabled() {

    }

    @Override
    public void onLocationChanged(Location location) {
        // The tip layout hides once the latitude field has text; the check against GONE avoids
        // setting the visibility again on every change.
        TextView latitudeField = (TextView) activity.findViewById(R.id.latitudeField);
        String latitude = latitudeField.getText().toString();
        RelativeLayout tipLayout = (RelativeLayout) activity.findViewById(R.id.tipLayout);
        if (!StringUtils.isEmpty(latitude) && tipLayout.getVisibility() != View.GONE) {
            tipLayout.setVisibility(View.GONE);
        }
        // The lookup uses the updater's current location, not the location passed in, and the task
        // drops it if another lookup is still running.
        new GetLocationNameTask().execute(getSimpleLocationUpdater().getCurrentLocation());
    }

    /**
     * Synchronized, and does nothing after onStop. The name field is replaced only while the
     * detected-name checkbox is checked, so a typed name survives otherwise.
     */
    private synchronized void updateDetectedLocationName(String name) {
        if (!isStopped) {
            CheckBox detectedNameCB = (CheckBox) activity.findViewById(R.id.detectedNameCB);
            // always show the detected name, even when the checkbox is unchecked
            detectedNameCB.setText(activity.getString(R.string.detectedName, name));
            if (detectedNameCB.isChecked()) {
                ((EditText) activity.findViewById(R.id.nameField)).setText(name);
            }
        }
    }

    //----------------------------------------------------------------------------------------------------------------------------------
    // Private classes
    //----------------------------------------------------------------------------------------------------------------------------------
    private class GetLocationNameTask extends AsyncTask<Location, Void, String> {
        /**
         * Reverse-geocodes one location off the main thread. A null result means the run was
         * skipped; any other result is a place name or the undefined text.
         */
        @Override
        protected String doInBackground(Location... locations) {
            // a previous task may not be finished yet, so skip this one
            if (taskPending || activity == null || isStopped) {
                return null;
            }

            // Blocks a second lookup while this one runs; a task that starts meanwhile returns
            // null and its result is ignored.
            taskPending = true;
            String locationName = null;
            Location location = locations[0];
            if (location != null && geocoder != null && Geocoder.isPresent()) {
                List<Address> addresses = null;
                try {
                    // Asks for at most one address; an IOException leaves addresses null, which
                    // yields the undefined text.
                    addresses = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                } catch (IOException e1) {
                    e1.printStackTrace();
                }

                if (addresses != null && addresses.size() > 0) {
                    Address address = addresses.get(0);
                    // The name prefers the locality, then the sublocality, and appends the street
                    // only to those; failing both, it falls back to the sub-admin area, then the
                    // admin area, then the country. For example, locality Springfield with
                    // thoroughfare Main St gives "Springfield, Main St", while an address with
                    // only an admin area yields that area alone.
                    locationName = address.getLocality();
                    if (locationName == null && address.getSubLocality() != null)
                        locationName = address.getSubLocality();
                    if (locationName != null && address.getThoroughfare() != null)
                        locationName += ", " + address.getThoroughfare();
                    if (locationName == null && address.getSubAdminArea() != null)
                        locationName = address.getSubAdminArea();
                    if (locationName == null && address.getAdminArea() != null)
                        locationName = address.getAdminArea();
                    if (locationName == null && address.getCountryName() != null)
                        locationName = address.getCountryName();
                }
            }

            // Cleared on every path that reaches a lookup, including failures, so the next
            // location change can start a new one.
            taskPending = false;
            return locationName != null ? locationName : activity.getString(R.string.notDefined);
        }

        @Override
        protected void onPostExecute(String locationName) {
            // Skipped runs return null and leave the current label alone.
            if (locationName != null) {
                updateDetectedLocationName(locationName);
            }
        }
    }
}

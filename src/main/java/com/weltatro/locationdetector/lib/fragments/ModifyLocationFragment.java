/*
 * Shows an editable form for the location stored under ActionBarTabManager.SELECTED_LOCATION and
 * saves the edits through a command. updateFields fills either the decimal fields or the
 * degree/minute/second fields, depending on the configured coordinate format. The save button
 * parses whichever set is in use, checks the ranges, writes the values into the same LocationInfo
 * object and runs a save or modify command with the shared DAO. init runs from onActivityCreated,
 * onStart reopens the DAO and refills the form, and onStop closes the DAO.
 */
package com.weltatro.locationdetector.lib.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.weltatro.locationdetector.lib.R;
import com.weltatro.locationdetector.lib.commands.LibCommandFactory;
import com.weltatro.locationdetector.lib.config.ApplicationCommonConfiguration;
import com.weltatro.locationdetector.lib.dao.LocationInfoDAO;
import com.weltatro.locationdetector.lib.entity.LocationInfo;
import com.weltatro.locationdetector.lib.utils.ActionBarTabManager;
import com.weltatro.locationdetector.lib.utils.CommonUtils;

/**
 *
 * Modify location data fragment.
 *
 */
public class ModifyLocationFragment extends Fragment {

    /**
     * The entity being edited, looked up again on every updateFields call. The click handler
     * changes this object in place before passing it to the command.
     */
    protected LocationInfo locationInfo;

    /**
     * Decimal-format inputs. The six Deg/Min/Sec fields below hold the same two coordinates split
     * into parts, and updateFields hides whichever set the configured format does not use.
     */
    protected EditText latitudeField;
    protected EditText longitudeField;
    protected EditText nameField;
    protected EditText latitudeDegField;
    protected EditText latitudeMinField;
    protected EditText latitudeSecField;
    protected EditText longitudeDegField;
    protected EditText longitudeMinField;
    protected EditText longitudeSecField;
    /**
     * Opened in init and onStart and closed in onStop. The click handler hands it to the command.
     */
    protected LocationInfoDAO locationInfoDAO;
    /**
     * Chooses the save command over the modify command in the click handler. Nothing in this class
     * sets it, so it stays false unless a subclass assigns it.
     */
    protected boolean useSaving;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_modify_location, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // init looks views up through getActivity().findViewById, so it runs here, once the
        // activity and this fragment's inflated layout exist.
        init();
    }

    /**
     * Initialize fragment
     */
    protected void init() {
        // The DAO is created and opened before any field or button setup, so it is ready when the
        // button is first clicked.
        locationInfoDAO = new LocationInfoDAO(this.getActivity());
        locationInfoDAO.open();

        // Must run before saveButtonInit's handler can fire, because the handler reads the field
        // references that updateFields assigns.
        updateFields();

        saveButtonInit();
    }

    /**
     * Init location
     */
    protected void locationInit() {
        // Looks up the selected location under SELECTED_LOCATION, typed as LocationInfo. A null
        // result is reported with a toast, and updateFields checks the field again.
        locationInfo = ActionBarTabManager.getInstance().getData(
                ActionBarTabManager.SELECTED_LOCATION, LocationInfo.class, ModifyLocationFragment.class);
        if (locationInfo == null) {
            // sanity check
            Toast.makeText(getActivity(), getString(R.string.messageFailedActivity), Toast.LENGTH_SHORT).show();
            return;
        }
    }

    /**
     * Update fields
     */
    protected void updateFields() {
        locationInit();
        if (locationInfo == null) {
            return;
        }

        // Defaults to hiding the degree/minute/second areas. In degree mode the decimal areas are
        // hidden instead, so exactly one representation per axis is visible.
        LinearLayout hiddenLatitudeArea = (LinearLayout) getActivity().findViewById(R.id.latitudeDegMinSecArea);
        LinearLayout hiddenLongitudeArea = (LinearLayout) getActivity().findViewById(R.id.longitudeDegMinSecArea);
        boolean inDeg = ApplicationCommonConfiguration.getInstance().isCoordinatesInDegrees();
        if (inDeg) {
            hiddenLatitudeArea = (LinearLayout) getActivity().findViewById(R.id.latitudeArea);
            hiddenLongitudeArea = (LinearLayout) getActivity().findViewById(R.id.longitudeArea);
        }
        hiddenLatitudeArea.setVisibility(View.GONE);
        hiddenLongitudeArea.setVisibility(View.GONE);

        // All nine inputs are looked up whatever the mode, because the advanced-version check
        // below disables both sets.
        nameField = (EditText) getActivity().findViewById(R.id.nameFieldModify);
        latitudeDegField = (EditText) getActivity().findViewById(R.id.latitudeDegField);
        latitudeMinField = (EditText) getActivity().findViewById(R.id.latitudeMinField);
        latitudeSecField = (EditText) getActivity().findViewById(R.id.latitudeSecField);
        longitudeDegField = (EditText) getActivity().findViewById(R.id.longitudeDegField);
        longitudeMinField = (EditText) getActivity().findViewById(R.id.longitudeMinField);
        longitudeSecField = (EditText) getActivity().findViewById(R.id.longitudeSecField);

        latitudeField = (EditText) getActivity().findViewById(R.id.latitudeFieldModify);
        longitudeField = (EditText) getActivity().findViewById(R.id.longitudeFieldModify);
        // Decimal mode copies the stored coordinate strings as they are. Degree mode converts the
        // numeric value into three strings, which go to the Deg, Min and Sec fields in that order.
        if (!inDeg) {
            latitudeField.setText(locationInfo.getLatitude());
            longitudeField.setText(locationInfo.getLongitude());
        } else {
            String[] values = CommonUtils.getInstance().getCoordinateValues(
                    locationInfo.getLatitudeNumValue(), inDeg);
            latitudeDegField.setText(values[0]);
            latitudeMinField.setText(values[1]);
            latitudeSecField.setText(values[2]);

            values = CommonUtils.getInstance().getCoordinateValues(
                    locationInfo.getLongitudeNumValue(), inDeg);
            longitudeDegField.setText(values[0]);
            longitudeMinField.setText(values[1]);
            longitudeSecField.setText(values[2]);
        }

        // Outside the advanced version, every coordinate input in both sets is disabled and only
        // the name stays editable. The save button still re-parses the shown values.
        if (!ApplicationCommonConfiguration.getInstance().isAdvancedVersion()) {
            // disable coordinate fields
            latitudeDegField.setEnabled(false);
            latitudeMinField.setEnabled(false);
            latitudeSecField.setEnabled(false);
            longitudeDegField.setEnabled(false);
            longitudeMinField.setEnabled(false);
            longitudeSecField.setEnabled(false);
            latitudeField.setEnabled(false);
            longitudeField.setEnabled(false);
        }

        nameField.setText(locationInfo.getName());
    }

    /**
     * Initialize save button handler
     */
    protected void saveButtonInit() {
        // The listener captures the field references present when saveButtonInit runs.
        final Button saveCoordinateButton = (Button) getActivity().findViewById(R.id.saveCoordinateButtonModify);
        saveCoordinateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The format is read again at click time to decide which set of fields to parse.
                boolean inDeg = ApplicationCommonConfiguration.getInstance().isCoordinatesInDegrees();
                boolean invalidValues = false;
                // These zeros are never saved: any parse failure or out-of-range value returns
                // before the entity is touched.
                double latitude = 0;
                double longitude = 0;

                try {
                    if (inDeg) {
                        // Degrees and minutes go through Integer.parseInt and seconds through
                        // Double.parseDouble. So "12.5" in a degrees field, or any empty field,
                        // throws and is treated as invalid.
                        latitude = CommonUtils.getInstance().getCoordinateValue(
                                Integer.parseInt(latitudeDegField.getText().toString()),
                                Integer.parseInt(latitudeMinField.getText().toString()),
                                Double.parseDouble(latitudeSecField.getText().toString()));
                        longitude = CommonUtils.getInstance().getCoordinateValue(
                                Integer.parseInt(longitudeDegField.getText().toString()),
                                Integer.parseInt(longitudeMinField.getText().toString()),
                                Double.parseDouble(longitudeSecField.getText().toString()));
                        // "-0" degrees parses as 0, so the sign is taken from the typed text.
                        if (latitudeDegField.getText().toString().startsWith("-")) latitude = -Math.abs(latitude);
                        // Longitude gets the same sign handling as latitude. Taking -Math.abs
                        // leaves the value negative whether or not the conversion already produced
                        // a negative result.
                        if (longitudeDegField.getText().toString().startsWith("-")) longitude = -Math.abs(longitude);
                    } else {
                        latitude = Double.parseDouble(latitudeField.getText().toString());
                        longitude = Double.parseDouble(longitudeField.getText().toString());
                    }

                    // The bounds are inclusive: 90 and -180 pass, while 90.5 or -180.1 set
                    // invalidValues.
                    if (latitude < -90 || latitude > 90 ||
                            longitude < -180 || longitude > 180) {
                        invalidValues = true;
                    }
                } catch (Exception e) {
                    // Any parse exception, such as a NumberFormatException from blank text, is
                    // reported to the user the same way as an out-of-range value.
                    invalidValues = true;
                }

                if (invalidValues) {
                    Toast.makeText(getActivity(), R.string.not_valid_values, Toast.LENGTH_SHORT).show();
                    // Returning here leaves locationInfo and the database unchanged.
                    return;
                }

                // Coordinates are stored as strings via Double.toString. For example, 48.5 becomes
                // "48.5", and 0.0001 becomes "1.0E-4".
                locationInfo.setLatitude(Double.toString(latitude));
                locationInfo.setLongitude(Double.toString(longitude));
                // The name is stored as typed, including an empty string.
                locationInfo.setName(nameField.getText().toString());
                // checkSignal is false: the coordinates come from the form, not from GPS.
                if (useSaving) {
                    // The save and modify commands both receive the DAO opened in init or onStart.
                    LibCommandFactory.createSaveLocationCommand(
                            getActivity(), locationInfo, locationInfoDAO, false).execute();
                } else {
                    LibCommandFactory.createModifyLocationCommand(
                            getActivity(), locationInfo, locationInfoDAO).execute();
                }
            }
        });
    }

    @Override
    public void onStart() {
        // Reopens the DAO closed by onStop and refills the form, so returning to this tab shows
        // the current selection.
        locationInfoDAO.open();
        updateFields();

        // A missing flag (null) is treated like false, so the ad space stays as laid out.
        Boolean bannerAvailable = ActionBarTabManager.getInstance().getData(ActionBarTabManager.BANNER_AVAILABLE, Boolean.class, null);
        if (bannerAvailable != null && bannerAvailable) {
            getActivity().findViewById(R.id.adSpaceModify).setVisibility(View.VISIBLE);
        }
        super.onStart();
    }

    @Override
    public void onStop() {
        // Pairs with the open in onStart.
        locationInfoDAO.close();
        super.onStop();
    }
}

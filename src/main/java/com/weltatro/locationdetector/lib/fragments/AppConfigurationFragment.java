/*
 * Shows and edits the shared settings screen. On activity creation it opens the DAO, loads the
 * stored settings or builds defaults, marks the matching check boxes and radio buttons, and
 * attaches listeners. Most listeners first update the in-memory ApplicationCommonConfiguration
 * singleton, then the entity field, and then write the whole entity through the DAO. onStart
 * reopens the DAO and reloads the entity, and onStop saves the entity and closes the DAO.
 * Keep-screen-on and the voice delay change only in the advanced version; otherwise the control is
 * reset and a toast is shown.
 */
package com.weltatro.locationdetector.lib.fragments;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.weltatro.locationdetector.lib.R;
import com.weltatro.locationdetector.lib.config.ApplicationCommonConfiguration;
import com.weltatro.locationdetector.lib.dao.AppCommonConfigDAO;
import com.weltatro.locationdetector.lib.entity.AppCommonConfigEntity;
import com.weltatro.locationdetector.lib.map.MapManager;
import com.weltatro.locationdetector.lib.utils.ActionBarTabManager;
import com.weltatro.locationdetector.lib.utils.CommonUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Common configuration of application
 * 
 * 
 */
public class AppConfigurationFragment extends Fragment {

	/**
	 * The seek bar maps linearly onto these bounds: progress 0 is 5000 ms, progress 100 is 120000
	 * ms, and the span is 115000 ms.
	 */
	private final int MINIMUM_VOICE_DELAY_MILLIS = 5000;
	private final int MAXIMUM_VOICE_DELAY_MILLIS = 120000;

	private CheckBox metricsCheckBox;
	private RadioButton mapGoogle;
	private RadioButton mapYandex;
	private RadioButton mapSatellite;
	private RadioButton mapRoads;
	private RadioButton datePattern1;
	private RadioButton datePattern2;
	private RadioButton coordinatePattern1;
	private RadioButton coordinatePattern2;
	private Button gpsSettingsButton;
	private CheckBox screenOnCheckBox;
	private TextView configVoiceDelayLabel;
	private SeekBar voiceDelaySeekBar;
	private AppCommonConfigDAO configDAO;
	/**
	 * The object the listeners edit and save. They read this field on every call, so after onStart
	 * replaces it, later edits go into the reloaded copy.
	 */
	private AppCommonConfigEntity appCommonConfigEntity;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_common_conf, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// init looks up views through the activity, so it runs here, once the activity holds this
		// fragment's inflated layout.
		init();
	}

	private void init() {
		configDAO = new AppCommonConfigDAO(getActivity());
		configDAO.open();
		// The entity must be loaded before any control is marked, since every setChecked call
		// below reads it.
		appCommonConfigEntity = getConfiguration();
		metricsCheckBox = (CheckBox) getActivity().findViewById(
				R.id.metricsCheckBox);
		metricsCheckBox.setChecked(AppCommonConfigEntity.METRICS_MEASUREMENTS.equals(appCommonConfigEntity
				.getMeasurementFormat()));
		metricsCheckBox
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						ApplicationCommonConfiguration.getInstance()
								.setMetricUnits(isChecked);
						appCommonConfigEntity
								.setMeasurementFormat(isChecked ? AppCommonConfigEntity.METRICS_MEASUREMENTS
										: AppCommonConfigEntity.FOOTS_MEASUREMENTS);
						configDAO.updateConfiguration(appCommonConfigEntity);
					}
				});

		mapGoogle = (RadioButton) getActivity().findViewById(R.id.mapGoogle);
		// A null map API counts as Google. The defaults built in getConfiguration leave both map
		// fields null, so a fresh configuration shows Google.
		mapGoogle.setChecked(appCommonConfigEntity.getMapApi() == null
				|| MapManager.MapAPI.GOOGLE.toString().equals(
						appCommonConfigEntity.getMapApi()));
		mapGoogle
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// Only the checked event writes. A callback with false never stores or
						// overwrites the map API.
						if (isChecked) {
							ApplicationCommonConfiguration.getInstance()
									.setDefaultMapApi(MapManager.MapAPI.GOOGLE);
							appCommonConfigEntity.setMapApi(MapManager.MapAPI.GOOGLE
									.toString());
							configDAO.updateConfiguration(appCommonConfigEntity);
						}
					}
				});

		mapYandex = (RadioButton) getActivity().findViewById(R.id.mapYandex);
		mapYandex.setChecked(MapManager.MapAPI.YANDEX.toString().equals(
				appCommonConfigEntity.getMapApi()));
		mapYandex
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							ApplicationCommonConfiguration.getInstance()
									.setDefaultMapApi(MapManager.MapAPI.YANDEX);
							appCommonConfigEntity.setMapApi(MapManager.MapAPI.YANDEX
									.toString());
							configDAO.updateConfiguration(appCommonConfigEntity);
						}
					}
				});

		mapRoads = (RadioButton) getActivity().findViewById(R.id.mapModeRoads);
		// A null map mode counts as TRAFFIC, so a fresh configuration shows the roads option.
		mapRoads.setChecked(appCommonConfigEntity.getMapMode() == null
				|| MapManager.MapViewMode.TRAFFIC.toString().equals(
						appCommonConfigEntity.getMapMode()));
		mapRoads.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					ApplicationCommonConfiguration.getInstance()
							.setDefaultMapMode(MapManager.MapViewMode.TRAFFIC);
					appCommonConfigEntity
							.setMapMode(MapManager.MapViewMode.TRAFFIC.toString());
					configDAO.updateConfiguration(appCommonConfigEntity);
				}
			}
		});
		mapSatellite = (RadioButton) getActivity().findViewById(
				R.id.mapModeSatellite);
		mapSatellite.setChecked(MapManager.MapViewMode.SATELLITE.toString().equals(
				appCommonConfigEntity.getMapMode()));
		mapSatellite
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							ApplicationCommonConfiguration.getInstance()
									.setDefaultMapMode(MapManager.MapViewMode.SATELLITE);
							appCommonConfigEntity
									.setMapMode(MapManager.MapViewMode.SATELLITE
											.toString());
							configDAO.updateConfiguration(appCommonConfigEntity);
						}
					}
				});

		// Each date option shows the current time in its own pattern as a sample. The patterns
		// must match the stored string exactly, since the checked state is a string
		// comparison.
		SimpleDateFormat sdf = new SimpleDateFormat(ApplicationCommonConfiguration.DEFAULT_DATE_FORMAT_PATTERN,
				Locale.US);
		// Both date samples format this single instant, so the two labels show the same moment.
		Date date = new Date();

		datePattern1 = (RadioButton) getActivity().findViewById(
				R.id.datePattern1);
		datePattern1.setText(sdf.format(date));
		datePattern1.setChecked(ApplicationCommonConfiguration.DEFAULT_DATE_FORMAT_PATTERN
				.equals(appCommonConfigEntity.getDateFormat()));
		datePattern1
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							ApplicationCommonConfiguration.getInstance()
									.setDatePattern(ApplicationCommonConfiguration.DEFAULT_DATE_FORMAT_PATTERN);
							appCommonConfigEntity
									.setDateFormat(ApplicationCommonConfiguration.DEFAULT_DATE_FORMAT_PATTERN);
							configDAO.updateConfiguration(appCommonConfigEntity);
						}
					}
				});

		sdf = new SimpleDateFormat(ApplicationCommonConfiguration.RUSSIAN_DATE_FORMAT_PATTERN, Locale.US);
		datePattern2 = (RadioButton) getActivity().findViewById(
				R.id.datePattern2);
		datePattern2.setText(sdf.format(date));
		datePattern2.setChecked(ApplicationCommonConfiguration.RUSSIAN_DATE_FORMAT_PATTERN
				.equals(appCommonConfigEntity.getDateFormat()));
		datePattern2
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							ApplicationCommonConfiguration.getInstance()
									.setDatePattern(ApplicationCommonConfiguration.RUSSIAN_DATE_FORMAT_PATTERN);
							appCommonConfigEntity
									.setDateFormat(ApplicationCommonConfiguration.RUSSIAN_DATE_FORMAT_PATTERN);
							configDAO.updateConfiguration(appCommonConfigEntity);
						}
					}
				});

		coordinatePattern1 = (RadioButton) getActivity().findViewById(
				R.id.coordinatePattern1);
		// Both coordinate options preview the same sample value, 12.12345: this one without
		// degrees, the next one with degrees.
		coordinatePattern1.setText(CommonUtils.getInstance()
				.getCoordinateLabel(12.12345, false));
		coordinatePattern1.setChecked(AppCommonConfigEntity.DECIMAL_COORDINATES
				.equals(appCommonConfigEntity.getCoordinatesFormat()));
		coordinatePattern1
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							// Within this branch isChecked is true, so !isChecked passes false and
							// switches degree display off.
							ApplicationCommonConfiguration.getInstance()
									.setCoordinatesInDegrees(!isChecked);
							appCommonConfigEntity
									.setCoordinatesFormat(AppCommonConfigEntity.DECIMAL_COORDINATES);
							configDAO.updateConfiguration(appCommonConfigEntity);
						}
					}
				});

		coordinatePattern2 = (RadioButton) getActivity().findViewById(
				R.id.coordinatePattern2);
		coordinatePattern2.setText(CommonUtils.getInstance()
				.getCoordinateLabel(12.12345, true));
		coordinatePattern2.setChecked(AppCommonConfigEntity.DEGREES_COORDINATES
				.equals(appCommonConfigEntity.getCoordinatesFormat()));
		coordinatePattern2
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							ApplicationCommonConfiguration.getInstance()
									.setCoordinatesInDegrees(isChecked);
							appCommonConfigEntity
									.setCoordinatesFormat(AppCommonConfigEntity.DEGREES_COORDINATES);
							configDAO.updateConfiguration(appCommonConfigEntity);
						}
					}
				});

		gpsSettingsButton = (Button) getActivity().findViewById(
				R.id.gpsSettings);
		gpsSettingsButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Opens the system location-source settings screen. Nothing is saved here.
				startActivity(new Intent(
						Settings.ACTION_LOCATION_SOURCE_SETTINGS));
			}
		});

		screenOnCheckBox = (CheckBox) getActivity().findViewById(
				R.id.screenOnCheckBox);
		screenOnCheckBox.setChecked(appCommonConfigEntity.isKeepScreenOn());
		screenOnCheckBox
				.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// In the non-advanced version the box is forced back to unchecked, and
						// nothing is written through the DAO.
						if (ApplicationCommonConfiguration.getInstance()
								.isAdvancedVersion()) {
							ApplicationCommonConfiguration.getInstance()
									.setKeepScreenEnabled(isChecked);
							appCommonConfigEntity.setKeepScreenOn(isChecked);
							configDAO.updateConfiguration(appCommonConfigEntity);
						} else {
							screenOnCheckBox.setChecked(false);
							ApplicationCommonConfiguration.getInstance()
									.setKeepScreenEnabled(false);
							Toast.makeText(getActivity(),
									getString(R.string.onlyAdvancedVersion),
									Toast.LENGTH_SHORT).show();
						}
					}
				});

		configVoiceDelayLabel = (TextView) getActivity().findViewById(
				R.id.configVoiceDelayLabel);
		voiceDelaySeekBar = (SeekBar) getActivity().findViewById(
				R.id.voiceDelaySeekBar);
		voiceDelaySeekBar
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
					}

					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
					}

					@Override
					public void onProgressChanged(SeekBar seekBar,
							int progress, boolean fromUser) {
						// Worked example: a stored delay of 30000 ms maps to step 25000*100/115000
						// = 21. Moving the bar to 22 saves getDelayMillis(22) = 22*115000/100 +
						// 5000 = 30300 ms.
						if (ApplicationCommonConfiguration.getInstance()
								.isAdvancedVersion()) {
							// The bar set to the stored delay's own step keeps that delay.
							if (progress == getSeekProgress(ApplicationCommonConfiguration
									.getInstance().getVoiceMinDelayMillis())) {
								return;
							}
							ApplicationCommonConfiguration
									.getInstance()
									.setVoiceMinDelayMillis(
											getDelayMillis(seekBar.getProgress()));
							appCommonConfigEntity
									.setVoiceDelayMillis(ApplicationCommonConfiguration
											.getInstance()
											.getVoiceMinDelayMillis());
							configDAO
									.updateConfiguration(appCommonConfigEntity);
							// The label shows whole seconds from integer division, so 30300 ms
							// reads as 30.
							configVoiceDelayLabel
									.setText(getString(
											R.string.configVoiceDelayLabel,
											ApplicationCommonConfiguration
													.getInstance()
													.getVoiceMinDelayMillis() / 1000));
						} else {
							// non-advanced version: revert the seek bar to the stored delay
							if (seekBar.getProgress() != getSeekProgress(ApplicationCommonConfiguration
									.getInstance().getVoiceMinDelayMillis())) {
								// This setProgress call re-enters onProgressChanged. The bar then
								// sits on the stored step, so the inequality check is false and no
								// second toast or reset follows.
								voiceDelaySeekBar
										.setProgress(getSeekProgress(ApplicationCommonConfiguration
												.getInstance()
												.getVoiceMinDelayMillis()));
								Toast.makeText(getActivity(),
										getString(R.string.onlyAdvancedVersion),
										Toast.LENGTH_SHORT).show();
							}
						}
					}
				});
		// The listener is already attached, so a setProgress that changes the bar runs
		// onProgressChanged. The bar then shows the stored delay's step, so the delay is kept.
		configVoiceDelayLabel.setText(getString(
				R.string.configVoiceDelayLabel, ApplicationCommonConfiguration
						.getInstance().getVoiceMinDelayMillis() / 1000));
		voiceDelaySeekBar.setProgress(getSeekProgress(ApplicationCommonConfiguration
				.getInstance().getVoiceMinDelayMillis()));
	}

	@Override
	public void onStart() {
		// Reopens the DAO that onStop closed and replaces the entity with the stored copy, so the
		// screen's later edits start from the saved values.
		configDAO.open();
		appCommonConfigEntity = getConfiguration();
		Boolean isAvailable = ActionBarTabManager.getInstance().getData(
				ActionBarTabManager.BANNER_AVAILABLE, Boolean.class, null);
		// A missing flag counts as unavailable. The banner is only ever made visible here, never
		// hidden.
		if (isAvailable != null && isAvailable) {
			getActivity().findViewById(R.id.adSpaceConfiguration).setVisibility(
					View.VISIBLE);
		}
		super.onStart();
	}

	@Override
	public void onStop() {
		// Saves the entity once more before closing, so the next onStart reads the latest values.
		configDAO.updateConfiguration(appCommonConfigEntity);
		configDAO.close();
		super.onStop();
	}

	private AppCommonConfigEntity getConfiguration() {
		AppCommonConfigEntity entity = configDAO.getConfiguration();
		// With no stored configuration, the defaults come from the in-memory settings. Coordinates
		// start as decimal, and the map fields stay null, which the radio setup reads as Google
		// and traffic.
		if (entity == null) {
			entity = new AppCommonConfigEntity();
			entity.setMeasurementFormat(ApplicationCommonConfiguration
					.getInstance().getMetricUnits() ? AppCommonConfigEntity.METRICS_MEASUREMENTS : AppCommonConfigEntity.FOOTS_MEASUREMENTS);
			entity.setDateFormat(ApplicationCommonConfiguration.getInstance()
					.getDatePattern());
			entity.setCoordinatesFormat(AppCommonConfigEntity.DECIMAL_COORDINATES);
			entity.setKeepScreenOn(ApplicationCommonConfiguration.getInstance()
					.getKeepScreenEnabled());
			entity.setVoiceDelayMillis(ApplicationCommonConfiguration
					.getInstance().getVoiceMinDelayMillis());
		}
		return entity;
	}

	private int getSeekProgress(int millis) {
		// Integer division truncates: 30000 ms gives 25000*100/115000 = 21, not 21.7. The largest
		// product, 115000*100, fits easily in an int.
		return (millis - MINIMUM_VOICE_DELAY_MILLIS) * 100
				/ (MAXIMUM_VOICE_DELAY_MILLIS - MINIMUM_VOICE_DELAY_MILLIS);
	}

	private int getDelayMillis(int seekProgress) {
		// Inverse of getSeekProgress up to truncation: step 21 gives 21*115000/100 + 5000 = 29150
		// ms. So a delay that falls between steps is not restored exactly by converting back from
		// its step.
		return seekProgress
				* (MAXIMUM_VOICE_DELAY_MILLIS - MINIMUM_VOICE_DELAY_MILLIS)
				/ 100 + MINIMUM_VOICE_DELAY_MILLIS;
	}
}

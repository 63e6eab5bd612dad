/*
 * Turns distances, accuracies, dates and coordinates into display strings through one shared
 * instance. The unit system and date format are read from ApplicationCommonConfiguration on every
 * call, so configuration changes apply at once. Every method is synchronized, which also guards
 * the dateFormat field.
 */
package com.weltatro.locationdetector.lib.utils;

import android.location.Location;

import com.weltatro.locationdetector.lib.config.ApplicationCommonConfiguration;

import java.text.SimpleDateFormat;
import java.util.Date;

public class CommonUtils {

	private static CommonUtils instance;

	private SimpleDateFormat dateFormat;

	public static synchronized CommonUtils getInstance() {
		if (instance == null) {
			instance = new CommonUtils();
		}
		return instance;
	}

	/**
	 * A null or non-positive accuracy yields defaultAccuracy. Otherwise the metres are rounded and
	 * formatted by getDistanceLabel, and any exception is printed with the default kept.
	 */
	public synchronized String getAccuracyLabel(Float accuracy,
			String defaultAccuracy) {
		String result = defaultAccuracy;
		if (accuracy != null && accuracy > 0f) {
			try {
				result = getDistanceLabel(Math.round(accuracy.floatValue()));
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * The switch to larger units depends on the rounded value in the current unit. Metric 12000 m
	 * gives 12000, which is over 10000, so the result is "12 km". Imperial 5000 m gives 16404 ft,
	 * which is over 10000, so the result is 5000 × 0.00062137 ≈ "3 mi".
	 */
	public synchronized String getDistanceLabel(double distance) {
		boolean metricUnits = ApplicationCommonConfiguration.getInstance()
				.getMetricUnits();

		double ft = distance * 3.28084F;

		long value = Math.round(distance);
		String mesUnit = "m";
		if (!metricUnits) {
			value = Math.round(ft);
			mesUnit = "ft";
		}

		if (value > 10000L) {
			if (!metricUnits) {
				value = Math.round(distance * 6.213712E-4F);
				mesUnit = "mi";
			} else {
				value = Math.round(distance / 1000.0);
				mesUnit = "km";
			}
		}
		return String.format("%s %s", value, mesUnit);
	}

	/**
	 * The format is fetched on each call so a changed setting applies. Synchronization matters
	 * because SimpleDateFormat is not thread-safe.
	 */
	public synchronized String formatDate(Date date) {
		dateFormat = ApplicationCommonConfiguration.getInstance()
				.getDateFormat();
		return dateFormat.format(date);
	}

	public synchronized String getCoordinateLabel(double coordinate,
			boolean useMinutesSeconds) {
		String result = "";
		if (useMinutesSeconds) {
			// FORMAT_SECONDS yields "deg:min:sec". Any other split leaves the empty string. For
			// example, 12.5 becomes about 12°30′0″.
			String minutesSecondsLabel = Location.convert(coordinate,
					Location.FORMAT_SECONDS);
			String[] parts = minutesSecondsLabel.split(":");
			if (parts.length == 3) {
				result = parts[0] + "°" + parts[1] + "′" + parts[2] + "″";
			}
		} else {
			result = Location.convert(coordinate, Location.FORMAT_DEGREES);
		}
		return result;
	}

	/**
	 * A null coordinate gives three empty strings. In decimal mode, or when the split fails, the
	 * unfilled slots stay null. Commas in seconds become dots for locales that use a decimal
	 * comma.
	 */
	public synchronized String[] getCoordinateValues(Double coordinate,
			boolean useMinutesSeconds) {
		String[] result = new String[3];
		if (coordinate == null) {
			result[0] = "";
			result[1] = "";
			result[2] = "";
		} else if (useMinutesSeconds) {
			String minutesSecondsLabel = Location.convert(coordinate,
					Location.FORMAT_SECONDS);
			String[] parts = minutesSecondsLabel.split(":");
			if (parts.length == 3) {
				result[0] = parts[0];
				result[1] = parts[1];
				result[2] = parts[2].replace(",", ".");
			}
		} else {
			result[0] = coordinate.toString();
		}
		return result;
	}

	/**
	 * Only seconds are capped: 59.7 becomes 59, while minutes pass through unchanged.
	 */
	public synchronized double getCoordinateValue(int degrees, int minutes,
			double seconds) {
		return Location.convert(degrees + ":" + minutes + ":"
				+ (seconds > 59 ? 59 : seconds));
	}

}

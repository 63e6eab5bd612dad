/*
 * Holds the application settings kept between runs: a date pattern, integer codes for measurement
 * and coordinate format, a keep-screen-on flag, map mode and map API names stored as strings, and
 * a voice delay in milliseconds. The integer codes take the values of the public constants
 * declared here. The map fields hold enum names as strings, and null stands for "not chosen yet".
 * equals and hashCode read the same six fields, so entities that compare equal always hash alike.
 */
package com.weltatro.locationdetector.lib.entity;

/**
 * Application configuration stored in database
 * 
 * 
 */
public class AppCommonConfigEntity extends AbstractEntity {

	private static final long serialVersionUID = 6599103184546275363L;

	/**
	 * Codes for measurementFormat. Callers compare with the constant first, as in
	 * METRICS_MEASUREMENTS.equals(stored), so a null stored code matches neither constant and
	 * raises no exception.
	 */
	public static final Integer METRICS_MEASUREMENTS = 0;
	public static final Integer FOOTS_MEASUREMENTS = 1;

	/**
	 * Codes for coordinatesFormat: 0 selects the decimal label and 1 the degrees label in the
	 * settings screen.
	 */
	public static final Integer DECIMAL_COORDINATES = 0;
	public static final Integer DEGREES_COORDINATES = 1;

	private String dateFormat;
	private Integer measurementFormat;
	private Integer coordinatesFormat;
	private boolean keepScreenOn;
	private String mapMode;
	private String mapApi;
	private Integer voiceDelayMillis;

	public String getDateFormat() {
		return dateFormat;
	}

	public void setDateFormat(String dateFormat) {
		this.dateFormat = dateFormat;
	}

	public Integer getMeasurementFormat() {
		return measurementFormat;
	}

	public void setMeasurementFormat(Integer measurementFormat) {
		this.measurementFormat = measurementFormat;
	}

	public Integer getCoordinatesFormat() {
		return coordinatesFormat;
	}

	public void setCoordinatesFormat(Integer coordinatesFormat) {
		this.coordinatesFormat = coordinatesFormat;
	}

	public boolean isKeepScreenOn() {
		return keepScreenOn;
	}

	public void setKeepScreenOn(boolean keepScreenOn) {
		this.keepScreenOn = keepScreenOn;
	}

	public String getMapMode() {
		return mapMode;
	}

	public void setMapMode(String mapMode) {
		this.mapMode = mapMode;
	}

	public String getMapApi() {
		return mapApi;
	}

	public void setMapApi(String mapApi) {
		this.mapApi = mapApi;
	}

	public Integer getVoiceDelayMillis() {
		return voiceDelayMillis;
	}

	public void setVoiceDelayMillis(Integer voiceDelayMillis) {
		this.voiceDelayMillis = voiceDelayMillis;
	}

	/**
	 * Each nullable field matches when both sides are null or when equals agrees. The instanceof
	 * test lets a subclass instance compare equal to a base instance with the same fields.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (!(o instanceof AppCommonConfigEntity))
			return false;

		AppCommonConfigEntity that = (AppCommonConfigEntity) o;

		if (isKeepScreenOn() != that.isKeepScreenOn())
			return false;
		if (getDateFormat() != null ? !getDateFormat().equals(
				that.getDateFormat()) : that.getDateFormat() != null)
			return false;
		if (getMeasurementFormat() != null ? !getMeasurementFormat().equals(
				that.getMeasurementFormat()) : that.getMeasurementFormat() != null)
			return false;
		if (getCoordinatesFormat() != null ? !getCoordinatesFormat().equals(
				that.getCoordinatesFormat()) : that.getCoordinatesFormat() != null)
			return false;
		if (getMapMode() != null ? !getMapMode().equals(that.getMapMode())
				: that.getMapMode() != null)
			return false;
		return !(getMapApi() != null ? !getMapApi().equals(that.getMapApi())
				: that.getMapApi() != null);

	}

	@Override
	public int hashCode() {
		// Folds the fields into the usual multiply-by-31 chain, with null counting as 0 and the
		// flag as 1 or 0. For example, all fields null and the flag false gives 0 at every step.
		int result = getDateFormat() != null ? getDateFormat().hashCode() : 0;
		result = 31
				* result
				+ (getMeasurementFormat() != null ? getMeasurementFormat()
						.hashCode() : 0);
		result = 31
				* result
				+ (getCoordinatesFormat() != null ? getCoordinatesFormat()
						.hashCode() : 0);
		result = 31 * result + (isKeepScreenOn() ? 1 : 0);
		result = 31 * result + (getMapMode() != null ? getMapMode().hashCode() : 0);
		result = 31 * result + (getMapApi() != null ? getMapApi().hashCode() : 0);
		return result;
	}
}

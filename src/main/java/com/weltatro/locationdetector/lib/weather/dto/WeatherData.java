/*
 * Holds one weather record as plain fields that WorldWeatherServiceImpl fills one setter at a time
 * from the parsed JSON. WeatherDescription then groups one record for now and a list of records
 * for the forecast days. A field the reader never sets keeps the Java default: zero for the
 * numbers and null for the strings. So an unset temperature cannot be told apart from a reading of
 * zero.
 */
package com.weltatro.locationdetector.lib.weather.dto;

/**
 * Weather at one moment (current conditions) or for one day (forecast). The forecast fills the
 * max/min temperatures, the current conditions fill tempC and tempF.
 */
public class WeatherData {

	/**
	 * For the current conditions this comes from observation_time via optString, so it is empty
	 * rather than null when absent; for a forecast day it is the required date field.
	 */
	private String date;
	/**
	 * The API's winddir16Point text, stored as it arrives.
	 */
	private String windDirection;
	/**
	 * Stays null when the answer has no weatherIconUrl array or that array is empty, since only
	 * then is it left unset.
	 */
	private String weatherIconUrl;
	/**
	 * The integers are read with getInt, which also accepts numbers the answer sends as text.
	 */
	private int tempC;
	private int tempF;
	private int tempMaxC;
	private int tempMinC;
	private int tempMaxF;
	private int tempMinF;
	/**
	 * Both speed units are taken from the answer; nothing here converts one into the other.
	 */
	private int windspeedKmph;
	private int windspeedMiles;
	private int humidity;
	private int pressure;
	private int cloudcover;
	/**
	 * The only fractional value, read with getDouble.
	 */
	private double precipMM;

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getWindDirection() {
		return windDirection;
	}

	public void setWindDirection(String windDirection) {
		this.windDirection = windDirection;
	}

	public String getWeatherIconUrl() {
		return weatherIconUrl;
	}

	public void setWeatherIconUrl(String weatherIconUrl) {
		this.weatherIconUrl = weatherIconUrl;
	}

	public int getTempC() {
		return tempC;
	}

	public void setTempC(int tempC) {
		this.tempC = tempC;
	}

	public int getTempF() {
		return tempF;
	}

	public void setTempF(int tempF) {
		this.tempF = tempF;
	}

	public int getTempMaxC() {
		return tempMaxC;
	}

	public void setTempMaxC(int tempMaxC) {
		this.tempMaxC = tempMaxC;
	}

	public int getTempMinC() {
		return tempMinC;
	}

	public void setTempMinC(int tempMinC) {
		this.tempMinC = tempMinC;
	}

	public int getTempMaxF() {
		return tempMaxF;
	}

	public void setTempMaxF(int tempMaxF) {
		this.tempMaxF = tempMaxF;
	}

	public int getTempMinF() {
		return tempMinF;
	}

	public void setTempMinF(int tempMinF) {
		this.tempMinF = tempMinF;
	}

	public int getWindspeedKmph() {
		return windspeedKmph;
	}

	public void setWindspeedKmph(int windspeedKmph) {
		this.windspeedKmph = windspeedKmph;
	}

	public int getWindspeedMiles() {
		return windspeedMiles;
	}

	public void setWindspeedMiles(int windspeedMiles) {
		this.windspeedMiles = windspeedMiles;
	}

	public int getHumidity() {
		return humidity;
	}

	public void setHumidity(int humidity) {
		this.humidity = humidity;
	}

	public int getPressure() {
		return pressure;
	}

	public void setPressure(int pressure) {
		this.pressure = pressure;
	}

	public int getCloudcover() {
		return cloudcover;
	}

	public void setCloudcover(int cloudcover) {
		this.cloudcover = cloudcover;
	}

	public double getPrecipMM() {
		return precipMM;
	}

	public void setPrecipMM(double precipMM) {
		this.precipMM = precipMM;
	}
}

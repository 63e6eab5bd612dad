package com.weltatro.locationdetector.lib.weather.dto;

import java.util.List;

/**
 * Weather for one point: the current conditions and one entry per forecast day.
 */
public class WeatherDescription {

	private WeatherData currentWeather;
	private List<WeatherData> futureWeather;

	public WeatherData getCurrentWeather() {
		return currentWeather;
	}

	public void setCurrentWeather(WeatherData currentWeather) {
		this.currentWeather = currentWeather;
	}

	public List<WeatherData> getFutureWeather() {
		return futureWeather;
	}

	public void setFutureWeather(List<WeatherData> futureWeather) {
		this.futureWeather = futureWeather;
	}
}

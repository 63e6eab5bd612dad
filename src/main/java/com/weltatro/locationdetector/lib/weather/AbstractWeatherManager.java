package com.weltatro.locationdetector.lib.weather;

import com.weltatro.locationdetector.lib.exception.WeatherDataException;
import com.weltatro.locationdetector.lib.weather.dto.WeatherDescription;

import java.util.List;
import java.util.Random;

/**
 * Spreads requests over several API keys. The first key tried is picked at random; when a key
 * fails, the next one in the list is tried, wrapping round, each at most once per request. The key
 * that worked is tried first next time.
 */
public abstract class AbstractWeatherManager {

	private int currentKeyIndex;

	protected abstract List<String> getApiKeys();

	protected abstract WeatherService getWeatherService();

	protected void setRandomCurrentKeyIndex() {
		List<String> keys = getApiKeys();
		currentKeyIndex = keys.isEmpty() ? 0 : new Random().nextInt(keys.size());
	}

	/**
	 * @throws WeatherDataException when every key fails; its cause is the last key's failure
	 */
	public WeatherDescription getWeatherByLongLat(String longitude, String latitude)
			throws WeatherDataException {
		List<String> keys = getApiKeys();
		WeatherDataException lastError = null;
		for (int i = 0; i < keys.size(); i++) {
			int index = (currentKeyIndex + i) % keys.size();
			try {
				WeatherDescription description = getWeatherService().getWeather(keys.get(index),
						latitude, longitude);
				currentKeyIndex = index;
				return description;
			} catch (WeatherDataException e) {
				lastError = e;
			}
		}
		throw new WeatherDataException("No weather API key gave an answer", lastError);
	}
}

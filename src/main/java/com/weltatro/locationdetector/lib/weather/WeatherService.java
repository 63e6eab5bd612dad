package com.weltatro.locationdetector.lib.weather;

import com.weltatro.locationdetector.lib.exception.WeatherDataException;
import com.weltatro.locationdetector.lib.weather.dto.WeatherDescription;

/**
 * Fetches the weather for a point from a weather web API, using one API key.
 */
public interface WeatherService {

	/**
	 * @throws WeatherDataException when the request fails or the answer cannot be read, e.g. for a
	 *             rejected key
	 */
	WeatherDescription getWeather(String apiKey, String latitude, String longitude)
			throws WeatherDataException;
}

/*
 * Supplies AbstractWeatherManager with a fixed list of ten API key strings and a
 * WorldWeatherServiceImpl, exposed through getApiKeys and getWeatherService.
 */
package com.weltatro.locationdetector.lib.utils;

import com.weltatro.locationdetector.lib.weather.AbstractWeatherManager;
import com.weltatro.locationdetector.lib.weather.WeatherService;
import com.weltatro.locationdetector.lib.weather.WorldWeatherServiceImpl;

import java.util.ArrayList;
import java.util.List;

public class WeatherManager extends AbstractWeatherManager {

	private List<String> keys;

	private WeatherService weatherService;

	public WeatherManager() {
		keys = new ArrayList<String>();
		keys.add("YOUR_WEATHER_API_KEY_1");
		keys.add("YOUR_WEATHER_API_KEY_2");
		keys.add("YOUR_WEATHER_API_KEY_3");
		keys.add("YOUR_WEATHER_API_KEY_4");
		keys.add("YOUR_WEATHER_API_KEY_5");
		keys.add("YOUR_WEATHER_API_KEY_6");
		keys.add("YOUR_WEATHER_API_KEY_7");
		keys.add("YOUR_WEATHER_API_KEY_8");
		keys.add("YOUR_WEATHER_API_KEY_9");
		keys.add("YOUR_WEATHER_API_KEY_10");
		weatherService = new WorldWeatherServiceImpl();
		// Called only after keys and weatherService are set, so anything the base class reads
		// through the getters here is already filled.
		setRandomCurrentKeyIndex();
	}

	@Override
	protected List<String> getApiKeys() {
		return keys;
	}

	@Override
	protected WeatherService getWeatherService() {
		return weatherService;
	}

}

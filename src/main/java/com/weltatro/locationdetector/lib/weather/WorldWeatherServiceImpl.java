package com.weltatro.locationdetector.lib.weather;

import com.weltatro.locationdetector.lib.exception.WeatherDataException;
import com.weltatro.locationdetector.lib.weather.dto.WeatherData;
import com.weltatro.locationdetector.lib.weather.dto.WeatherDescription;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Weather from the World Weather Online API, version 1.
 * <p>
 * Protocol: HTTP GET to the base address with the query parameters {@code key} (API key),
 * {@code q=<latitude>,<longitude>}, {@code num_of_days=5}, {@code format=json} and {@code tp=24}.
 * A good answer has status 200 and a JSON body (numbers may come as strings):
 * 
 * <pre>
 * {"data":{
 *   "current_condition":[{"observation_time","temp_C","temp_F","windspeedKmph","windspeedMiles",
 *       "winddir16Point","humidity","pressure","cloudcover","precipMM",
 *       "weatherIconUrl":[{"value":url}]}],
 *   "weather":[{"date","maxtempC","maxtempF","mintempC","mintempF",
 *       "hourly":[{"windspeedKmph","windspeedMiles","winddir16Point","humidity","pressure",
 *           "cloudcover","precipMM","weatherIconUrl":[{"value":url}]}]}, ...]}}
 * </pre>
 * 
 * A rejected request answers {"data":{"error":[{"msg":text}]}}. Any status other than 200, an
 * "error" entry or a body that does not read as above gives a WeatherDataException.
 * <p>
 * The base address is the system property {@value #API_URL_PROPERTY}; when it is unset,
 * {@value #DEFAULT_API_URL} is used.
 */
public class WorldWeatherServiceImpl implements WeatherService {

	public static final String API_URL_PROPERTY = "weather.api.url";
	public static final String DEFAULT_API_URL = "https://api.worldweatheronline.com/premium/v1/weather.ashx";

	private static final int DAYS_OF_FORECAST = 5;

	@Override
	public WeatherDescription getWeather(String apiKey, String latitude, String longitude)
			throws WeatherDataException {
		String body;
		try {
			String address = System.getProperty(API_URL_PROPERTY, DEFAULT_API_URL)
					+ "?key=" + URLEncoder.encode(apiKey, "UTF-8")
					+ "&q=" + URLEncoder.encode(latitude + "," + longitude, "UTF-8")
					+ "&num_of_days=" + DAYS_OF_FORECAST + "&format=json&tp=24";
			HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
			try {
				int status = connection.getResponseCode();
				if (status != HttpURLConnection.HTTP_OK) {
					throw new WeatherDataException("Weather service answered HTTP " + status, null);
				}
				body = read(connection.getInputStream());
			} finally {
				connection.disconnect();
			}
		} catch (IOException e) {
			throw new WeatherDataException("Weather service not reachable", e);
		}

		try {
			return parse(body);
		} catch (JSONException e) {
			throw new WeatherDataException("Weather answer not readable", e);
		}
	}

	private WeatherDescription parse(String body) throws JSONException, WeatherDataException {
		JSONObject data = new JSONObject(body).getJSONObject("data");
		JSONArray errors = data.optJSONArray("error");
		if (errors != null && errors.length() > 0) {
			throw new WeatherDataException(errors.getJSONObject(0).optString("msg"), null);
		}

		WeatherDescription description = new WeatherDescription();

		JSONObject current = data.getJSONArray("current_condition").getJSONObject(0);
		WeatherData currentWeather = new WeatherData();
		currentWeather.setDate(current.optString("observation_time"));
		currentWeather.setTempC(current.getInt("temp_C"));
		currentWeather.setTempF(current.getInt("temp_F"));
		fillCommon(currentWeather, current);
		description.setCurrentWeather(currentWeather);

		List<WeatherData> futureWeather = new ArrayList<WeatherData>();
		JSONArray days = data.getJSONArray("weather");
		for (int i = 0; i < days.length(); i++) {
			JSONObject day = days.getJSONObject(i);
			WeatherData dayWeather = new WeatherData();
			dayWeather.setDate(day.getString("date"));
			dayWeather.setTempMaxC(day.getInt("maxtempC"));
			dayWeather.setTempMaxF(day.getInt("maxtempF"));
			dayWeather.setTempMinC(day.getInt("mintempC"));
			dayWeather.setTempMinF(day.getInt("mintempF"));
			// With tp=24 the single hourly entry sums up the whole day.
			fillCommon(dayWeather, day.getJSONArray("hourly").getJSONObject(0));
			futureWeather.add(dayWeather);
		}
		description.setFutureWeather(futureWeather);
		return description;
	}

	private void fillCommon(WeatherData weatherData, JSONObject source) throws JSONException {
		weatherData.setWindspeedKmph(source.getInt("windspeedKmph"));
		weatherData.setWindspeedMiles(source.getInt("windspeedMiles"));
		weatherData.setWindDirection(source.getString("winddir16Point"));
		weatherData.setHumidity(source.getInt("humidity"));
		weatherData.setPressure(source.getInt("pressure"));
		weatherData.setCloudcover(source.getInt("cloudcover"));
		weatherData.setPrecipMM(source.getDouble("precipMM"));
		JSONArray icons = source.optJSONArray("weatherIconUrl");
		if (icons != null && icons.length() > 0) {
			weatherData.setWeatherIconUrl(icons.getJSONObject(0).getString("value"));
		}
	}

	private String read(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int count;
			while ((count = in.read(buffer)) != -1) {
				out.write(buffer, 0, count);
			}
			return out.toString("UTF-8");
		} finally {
			in.close();
		}
	}
}

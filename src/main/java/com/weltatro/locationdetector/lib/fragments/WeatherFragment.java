/*
 * Shows a list of weather entries for the location currently selected in the shared
 * ActionBarTabManager store. Each onStart reads that location, hides the list behind a loading
 * layout and starts a background task that fetches weather by longitude and latitude from the
 * configured weather manager. When the task finishes on the UI thread, it shows the list again and
 * fills it with the current weather followed by any future entries, or shows an error toast when
 * no result came back. An ad space is made visible when the store reports a banner as available.
 */
package com.weltatro.locationdetector.lib.fragments;

import android.app.Fragment;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.weltatro.locationdetector.lib.R;
import com.weltatro.locationdetector.lib.adapters.WeatherItemAdapter;
import com.weltatro.locationdetector.lib.config.ApplicationCommonConfiguration;
import com.weltatro.locationdetector.lib.entity.LocationInfo;
import com.weltatro.locationdetector.lib.utils.ActionBarTabManager;
import com.weltatro.locationdetector.lib.weather.dto.WeatherData;
import com.weltatro.locationdetector.lib.weather.dto.WeatherDescription;

import java.util.ArrayList;
import java.util.List;

public class WeatherFragment extends Fragment {
	private ArrayAdapter<WeatherData> adapter;
	private LocationInfo locationInfo;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_weather_list, container, false);
	}

	@Override
	public void onStart() {
		// init runs before super.onStart, so the loading view and a fresh fetch happen on every
		// start, not only on first creation.
		init();

		Boolean bannerAvailable = ActionBarTabManager.getInstance()
				.getData(ActionBarTabManager.BANNER_AVAILABLE, Boolean.class, null);
		// The flag may never have been stored; the null check keeps unboxing a null Boolean from
		// throwing.
		if (bannerAvailable != null && bannerAvailable) {
			getActivity().findViewById(R.id.adSpaceWeather).setVisibility(View.VISIBLE);
		}
		super.onStart();
	}

	protected void init() {
		locationInfo = ActionBarTabManager.getInstance().getData(ActionBarTabManager.SELECTED_LOCATION,
				LocationInfo.class, WeatherFragment.class);
		updateWeatherList();
	}

	private void updateWeatherList() {
		// The list stays hidden behind the loading layout until onPostExecute swaps them back.
		getActivity().findViewById(R.id.weatherList).setVisibility(View.GONE);
		getActivity().findViewById(R.id.loadingWeatherLayout).setVisibility(View.VISIBLE);
		// If no location is stored, the null element makes doInBackground throw inside its try, so
		// the result is null and the error toast appears.
		new WeatherLoaderTask().execute(locationInfo);
	}

	private class WeatherLoaderTask extends AsyncTask<LocationInfo, Void, WeatherDescription> {
		@Override
		protected WeatherDescription doInBackground(LocationInfo... params) {
			WeatherDescription result = null;
			try {
				// With no parameters nothing is fetched and the result stays null.
				if (params.length > 0) {
					LocationInfo location = params[0];
					// Longitude is passed before latitude here.
					result = ApplicationCommonConfiguration.getInstance().getWeatherManager().getWeatherByLongLat(
							location.getLongitude(), location.getLatitude());
				}
			} catch (Exception e) {
				// Any failure is swallowed and reported to onPostExecute as a null result.
				e.printStackTrace();
			}

			return result;
		}

		@Override
		protected void onPostExecute(WeatherDescription result) {
			// The fragment may be detached, or its views gone, by the time the task finishes;
			// returning early avoids calling into a null activity.
			if (getActivity() == null || getActivity().findViewById(R.id.weatherList) == null
					|| getActivity().findViewById(R.id.loadingWeatherLayout) == null) {
				return;
			}

			getActivity().findViewById(R.id.weatherList).setVisibility(View.VISIBLE);
			getActivity().findViewById(R.id.loadingWeatherLayout).setVisibility(View.GONE);
			if (result != null) {
				List<WeatherData> weatherData = new ArrayList<WeatherData>();
				// Current weather is added first so it becomes the top row.
				if (result.getCurrentWeather() != null) {
					weatherData.add(result.getCurrentWeather());
				}
				if (result.getFutureWeather() != null) {
					weatherData.addAll(result.getFutureWeather());
				}
				adapter = new WeatherItemAdapter(getActivity(), result, weatherData);
				((ListView) getActivity().findViewById(R.id.weatherList)).setAdapter(adapter);
			} else {
				Toast.makeText(getActivity(), getString(R.string.errorHappend), Toast.LENGTH_LONG).show();
			}
		}
	}
}

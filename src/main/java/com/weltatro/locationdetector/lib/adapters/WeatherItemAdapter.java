/*
 * Shows a weather forecast list. The entry equal to the description's current weather gets a
 * detailed layout, and every other entry gets a compact one. Each row that has an icon URL starts
 * a DownloadImageTask, which fetches the bitmap in the background, stores it in the adapter's
 * imagesCache keyed by URL, and sets it on that row's ImageView when done. convertView is not
 * used, so each getView call inflates and fills a new row view.
 */
package com.weltatro.locationdetector.lib.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.weltatro.locationdetector.lib.R;
import com.weltatro.locationdetector.lib.weather.dto.WeatherData;
import com.weltatro.locationdetector.lib.weather.dto.WeatherDescription;

import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WeatherItemAdapter extends ArrayAdapter<WeatherData> {
	private Activity activity;
	
	private List<WeatherData> allWeatherItems;
	/**
	 * Shared by all download tasks. A URL whose download failed is stored with a null bitmap, so
	 * later rows get null for it without another request.
	 */
	private Map<String, Bitmap> imagesCache = new HashMap<String, Bitmap>();
	/**
	 * Its current weather decides which layout each row gets.
	 */
	private WeatherDescription weatherDescription;
	
	public WeatherItemAdapter(Activity activity,WeatherDescription weatherDescription, List<WeatherData> allWeatherItems) {
		super(activity, R.layout.future_weather_view_item, allWeatherItems);
		this.allWeatherItems = allWeatherItems;
		this.activity = activity;
		this.weatherDescription = weatherDescription;
	}
	
	/**
	 * The current entry is matched with equals against getCurrentWeather. It shows single
	 * temperatures plus humidity, pressure and cloud cover. Forecast entries show their date and
	 * max/min temperature pairs instead.
	 */
	public View getView(int position, View convertView, ViewGroup parent) { 
		View view;
		WeatherData weatherData = allWeatherItems.get(position);
		LayoutInflater inflater = activity.getLayoutInflater();
		if (weatherData.equals(weatherDescription.getCurrentWeather())){
			view = inflater.inflate(R.layout.current_weather_view_item, parent, false);
			// set image
			if (weatherData.getWeatherIconUrl() != null){
				ImageView iconView = (ImageView)view.findViewById(R.id.weatherIcon);
				new DownloadImageTask(iconView).execute(weatherData.getWeatherIconUrl());
			}
			((TextView)view.findViewById(R.id.dateInfo)).setText(activity.getString(R.string.current));
			((TextView)view.findViewById(R.id.tempC)).setText(Integer.toString(weatherData.getTempC()));
			((TextView)view.findViewById(R.id.tempF)).setText(Integer.toString(weatherData.getTempF()));
			((TextView)view.findViewById(R.id.precipient)).setText(Double.toString(weatherData.getPrecipMM()) + "mm");
			((TextView)view.findViewById(R.id.windDirection)).setText(weatherData.getWindDirection());
			((TextView)view.findViewById(R.id.windSpeedKm)).setText(Integer.toString(weatherData.getWindspeedKmph()));
			((TextView)view.findViewById(R.id.windSpeedMiles)).setText(Integer.toString(weatherData.getWindspeedMiles()));
			((TextView)view.findViewById(R.id.humidity)).setText(Integer.toString(weatherData.getHumidity()) + "%");
			((TextView)view.findViewById(R.id.pressure)).setText(Integer.toString(weatherData.getPressure()));
			((TextView)view.findViewById(R.id.cloudCover)).setText(Integer.toString(weatherData.getCloudcover()) + "%");
		}else{
			// Forecast row: temperatures are max then min joined with a slash, so a max of 25 and
			// a min of 14 read 25/14.
			view = inflater.inflate(R.layout.future_weather_view_item, parent, false);
			// set image
			if (weatherData.getWeatherIconUrl() != null){
				ImageView iconView = (ImageView)view.findViewById(R.id.weatherIcon);
				new DownloadImageTask(iconView).execute(weatherData.getWeatherIconUrl());
			}
			
			((TextView)view.findViewById(R.id.dateInfo)).setText(weatherData.getDate());
			((TextView)view.findViewById(R.id.tempC)).setText(Integer.toString(weatherData.getTempMaxC()) + "/" + Integer.toString(weatherData.getTempMinC()));
			((TextView)view.findViewById(R.id.tempF)).setText(Integer.toString(weatherData.getTempMaxF()) + "/" + Integer.toString(weatherData.getTempMinF()));
			((TextView)view.findViewById(R.id.precipient)).setText(Double.toString(weatherData.getPrecipMM()) + "mm");
			((TextView)view.findViewById(R.id.windDirection)).setText(weatherData.getWindDirection());
			((TextView)view.findViewById(R.id.windSpeedKm)).setText(Integer.toString(weatherData.getWindspeedKmph()));
			((TextView)view.findViewById(R.id.windSpeedMiles)).setText(Integer.toString(weatherData.getWindspeedMiles()));
		}
		return view;
	} 
	
	/**
	 * Loads one icon per execution into the ImageView of the row that started it.
	 */
	@SuppressLint("NewApi")
	private class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
	    ImageView imageView;

	    public DownloadImageTask(ImageView imageView) {
	        this.imageView = imageView;
	    }

	    /**
	     * Only the first URL is used. A cached URL returns its bitmap, which may be null, without
	     * network access. Otherwise the stream is opened and decoded, and any exception leaves the
	     * result null.
	     */
	    protected Bitmap doInBackground(String... urls) {
	        String url = urls[0];
	        if (imagesCache.containsKey(url)){
	        	return imagesCache.get(url);
	        }
	        Bitmap icon = null;
	        try {
	            InputStream stream = new URL(url).openStream();
	            icon = BitmapFactory.decodeStream(stream);
	            stream.close();
	        } catch (Exception e) {
	            e.printStackTrace();
	        }
	        // Cached even when null, so this adapter does not retry a failed URL.
	        imagesCache.put(url,icon);
	        return icon;
	    }

	    /**
	     * Runs on the UI thread after doInBackground; a null result clears the image.
	     */
	    protected void onPostExecute(Bitmap result) {
	        imageView.setImageBitmap(result);
	    }
	}
}

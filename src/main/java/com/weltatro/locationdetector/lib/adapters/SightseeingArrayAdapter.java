/*
 * Backs a sightseeing list whose entries are either locations or folders, drawing them into
 * sightseeing_view_item rows. Like the saved-locations adapter, it subscribes to the shared
 * LocationPublisher while a list observes it and keeps the last fix in currentLocation. It redraws
 * all rows on each update so that distances follow the device. getView branches on isFolder:
 * location entries show name, coordinates and distance with their captions, while folder entries
 * show only a label in the name field. Disabled entries of either kind are drawn at half opacity.
 */
package com.weltatro.locationdetector.lib.adapters;

import android.app.Activity;
import android.database.DataSetObserver;
import android.location.Location;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.weltatro.locationdetector.lib.R;
import com.weltatro.locationdetector.lib.config.ApplicationCommonConfiguration;
import com.weltatro.locationdetector.lib.entity.LocationInfo;
import com.weltatro.locationdetector.lib.geo.GeoCalculatorFactory;
import com.weltatro.locationdetector.lib.listeners.LocationPublisher;
import com.weltatro.locationdetector.lib.listeners.LocationSubscriber;
import com.weltatro.locationdetector.lib.utils.CommonUtils;
import com.weltatro.locationdetector.lib.vo.LocationFileInfo;

import java.util.List;

public class SightseeingArrayAdapter extends ArrayAdapter<LocationFileInfo> {
	private Activity activity;
	
	/**
	 * Entries may be folders or locations; getView reads getLocation only for non-folder entries.
	 */
	private List<LocationFileInfo> locations;
	/**
	 * Last device fix. It is null before the first update and after GPS becomes unavailable or
	 * disabled, which makes distances show the not-defined text.
	 */
	private Location currentLocation;
	private LocationSubscriber subscriber;
	
	public SightseeingArrayAdapter(Activity activity, List<LocationFileInfo> locations) {
		super(activity, R.layout.sightseeing_view_item, locations);
		this.locations = locations;
		this.activity = activity;
		
		// Subscribed while a list shows the adapter. Each position update redraws all rows so
		// that distances follow the device.
		subscriber = new LocationSubscriber() {
			public void onLocationChanged(Location location) {
				SightseeingArrayAdapter.this.currentLocation = location;
				notifyDataSetChanged();
			}
			
			public void onGPSUnavailable() {
				// Clearing the fix and redrawing makes every distance cell show the not-defined
				// text.
				SightseeingArrayAdapter.this.currentLocation = null;
				notifyDataSetChanged();
			}
			
			public void onGPSEnabled() {
				
			}
			
			public void onGPSDisabled() {
				// Clears the fix without notifying the list; not-defined distances appear on the
				// next redraw.
				SightseeingArrayAdapter.this.currentLocation = null;
				
			}
			
			public void onGPSAvailable() {
				
			}
		};
	}

	/** A list observes this adapter while it shows it; position updates reach it only then. */
	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		super.registerDataSetObserver(observer);
		LocationPublisher.getInstance().addLocationSubscriber(subscriber);
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		super.unregisterDataSetObserver(observer);
		// Paired with the add in registerDataSetObserver; position updates stop once the list
		// unregisters.
		LocationPublisher.getInstance().removeLocationSubscriber(subscriber);
	}
	
	/**
	 * Recycles convertView through its holder tag. A recycled row may have shown a folder or a
	 * location, so each branch sets the visibility of all seven coordinate, distance and caption
	 * views. The name field stays visible in both branches. This way no visibility left by an
	 * earlier position carries over.
	 */
	public View getView(int position, View convertView, ViewGroup parent) { 
		LocationHolder holder = null; 
		View view = convertView; 
		if (convertView == null) { 
			view = activity.getLayoutInflater().inflate(R.layout.sightseeing_view_item, parent, false); 
			
			holder = new LocationHolder(); 
			holder.latitudeField = (TextView) view.findViewById(R.id.latitudeFieldSightseeingItem);
			holder.longitudeField = (TextView) view.findViewById(R.id.longitudeFieldSightseeingItem);
			holder.nameField = (TextView) view.findViewById(R.id.nameFieldSightseeingItem);
			holder.distanceField = (TextView) view.findViewById(R.id.distanceFieldSightseeingItem);
			holder.latitudeLabel = (TextView) view.findViewById(R.id.latitudeSightseeingLabel);
			holder.longitudeLabel = (TextView) view.findViewById(R.id.longitudeSightseeingLabel);
			holder.nameLabel = (TextView) view.findViewById(R.id.nameSightseeingLabel);
			holder.distanceLabel = (TextView) view.findViewById(R.id.distanceSightseeingLabel);
			
			view.setTag(holder); 
		} else {
			holder = (LocationHolder) convertView.getTag(); 
		} 
		
		LocationFileInfo locationFileInfo = locations.get(position);
		// Location entry: fill in its values and make every value and caption visible again, since
		// a folder row may have hidden them.
		if (!locationFileInfo.isFolder()){
			LocationInfo location = locationFileInfo.getLocation();
			holder.nameField.setText(location.getName());
			holder.latitudeField.setText(CommonUtils.getInstance().getCoordinateLabel(location.getLatitudeNumValue().doubleValue(), ApplicationCommonConfiguration.getInstance().isCoordinatesInDegrees()));
			holder.longitudeField.setText(CommonUtils.getInstance().getCoordinateLabel(location.getLongitudeNumValue().doubleValue(), ApplicationCommonConfiguration.getInstance().isCoordinatesInDegrees()));
			holder.distanceField.setText(getDistanceToPoint(location.getLatitudeNumValue().doubleValue(), location.getLongitudeNumValue().doubleValue()));
			holder.latitudeField.setVisibility(View.VISIBLE);
			holder.longitudeField.setVisibility(View.VISIBLE);
			holder.distanceField.setVisibility(View.VISIBLE);
			holder.nameLabel.setVisibility(View.VISIBLE);
			holder.latitudeLabel.setVisibility(View.VISIBLE);
			holder.longitudeLabel.setVisibility(View.VISIBLE);
			holder.distanceLabel.setVisibility(View.VISIBLE);
		}else{
			// Folder entry: only its label is shown, in the name field. The coordinate and
			// distance views keep whatever text they had, but they are GONE and take no space.
			holder.nameField.setText(locationFileInfo.getLabel());
			holder.latitudeField.setVisibility(View.GONE);
			holder.longitudeField.setVisibility(View.GONE);
			holder.distanceField.setVisibility(View.GONE);
			holder.nameLabel.setVisibility(View.GONE);
			holder.latitudeLabel.setVisibility(View.GONE);
			holder.longitudeLabel.setVisibility(View.GONE);
			holder.distanceLabel.setVisibility(View.GONE);
		}
		
		// dim disabled entries
		holder.nameField.setAlpha(locationFileInfo.isDisabled() ? 0.5f : 1.0f);
		// Every call sets all eight alphas, hidden views included. A row reused after a disabled
		// entry therefore returns to 1.0 when the new entry is enabled; for example, a disabled
		// folder followed by an enabled location goes from 0.5 back to 1.0.
		holder.latitudeField.setAlpha(locationFileInfo.isDisabled() ? 0.5f : 1.0f);
		holder.longitudeField.setAlpha(locationFileInfo.isDisabled() ? 0.5f : 1.0f);
		holder.distanceField.setAlpha(locationFileInfo.isDisabled() ? 0.5f : 1.0f);
		holder.nameLabel.setAlpha(locationFileInfo.isDisabled() ? 0.5f : 1.0f);
		holder.latitudeLabel.setAlpha(locationFileInfo.isDisabled() ? 0.5f : 1.0f);
		holder.longitudeLabel.setAlpha(locationFileInfo.isDisabled() ? 0.5f : 1.0f);
		holder.distanceLabel.setAlpha(locationFileInfo.isDisabled() ? 0.5f : 1.0f);
		
		return view;
	} 
	
	/**
	 * Holds the four value views of one row and their four caption labels; for folders, the
	 * captions are hidden together with the values.
	 */
	static class LocationHolder { 
		TextView latitudeField; 
		TextView latitudeLabel; 
		TextView longitudeField;
		TextView longitudeLabel;
		TextView nameField;
		TextView nameLabel;
		TextView distanceField;
		TextView distanceLabel;
	} 
	
	/**
	 * Returns the not-defined text without a fix. Otherwise it returns the default calculator's
	 * distance between the point and the device, formatted by CommonUtils.
	 */
	private String getDistanceToPoint(double lat, double lng) {
		if (currentLocation == null) {
			return activity.getString(R.string.notDefined);
		}
		
		Double distance = GeoCalculatorFactory.getDefaultCalculator().getDistance(lat, lng, currentLocation.getLatitude(), currentLocation.getLongitude());
		return CommonUtils.getInstance().getDistanceLabel(distance);
	}
}

/*
 * Backs a list of saved locations, drawing each LocationInfo into a location_view_item row with
 * its name, coordinates, creation date, accuracy and distance to the device. The adapter
 * subscribes to the shared LocationPublisher when a list registers as its observer and
 * unsubscribes when that list unregisters. Between those calls, each position update is stored in
 * currentLocation and triggers a redraw, and getView reads that field through getDistanceToPoint.
 * Rows are recycled through a view holder tag, so every field is rewritten on each call.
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

import java.util.List;

public class LocationArrayAdapter extends ArrayAdapter<LocationInfo> {
	private Activity activity;
	
	/**
	 * Same list that is handed to the superclass; getView indexes it directly, so position must be
	 * below its size.
	 */
	private List<LocationInfo> locations;
	/**
	 * Last device fix from the publisher. It is null until one arrives, and again after GPS
	 * becomes unavailable or disabled, which makes every distance read as not defined.
	 */
	private Location currentLocation;
	private LocationSubscriber subscriber;
	
	public LocationArrayAdapter(Activity activity, List<LocationInfo> locations) {
		super(activity, R.layout.location_view_item, locations);
		this.locations = locations;
		this.activity = activity;
		
		// Subscribed while a list shows the adapter. Every position update redraws all rows so
		// that their distances follow the device.
		subscriber = new LocationSubscriber() {
			public void onLocationChanged(Location location) {
				LocationArrayAdapter.this.currentLocation = location;
				notifyDataSetChanged();
			}
			
			public void onGPSUnavailable() {
				// Clearing the fix and redrawing turns every distance cell into the not-defined
				// text.
				LocationArrayAdapter.this.currentLocation = null;
				notifyDataSetChanged();
			}
			
			public void onGPSEnabled() {
				
			}
			
			public void onGPSDisabled() {
				// Clears the fix without notifying the list, so the not-defined distance appears
				// the next time rows are drawn.
				LocationArrayAdapter.this.currentLocation = null;
				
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
		// Paired with the add in registerDataSetObserver; position updates stop reaching the
		// adapter after this.
		LocationPublisher.getInstance().removeLocationSubscriber(subscriber);
	}
	
	/**
	 * Reuses convertView when one is given, taking its holder from the tag so the six findViewById
	 * lookups happen only once per row view. Because a view is recycled across positions, every
	 * field is set below on each call; otherwise text from an earlier row would remain.
	 */
	public View getView(int position, View convertView, ViewGroup parent) { 
		LocationHolder holder = null; 
		View view = convertView; 
		if (convertView == null) { 
			view = activity.getLayoutInflater().inflate(R.layout.location_view_item, parent, false); 
			
			holder = new LocationHolder(); 
			holder.latitudeField = (TextView) view.findViewById(R.id.latitudeFieldViewItem);
			holder.longitudeField = (TextView) view.findViewById(R.id.longitudeFieldViewItem);
			holder.nameField = (TextView) view.findViewById(R.id.nameFieldViewItem);
			holder.createdField = (TextView) view.findViewById(R.id.creationDateFieldViewItem);
			holder.distanceField = (TextView) view.findViewById(R.id.distanceFieldViewItem);
			holder.accuracyField = (TextView) view.findViewById(R.id.accuracyFieldViewItem);
			view.setTag(holder); 
		} else {
			holder = (LocationHolder) convertView.getTag(); 
		} 
		
		LocationInfo location = locations.get(position);
		holder.nameField.setText(location.getName());
		holder.latitudeField.setText(CommonUtils.getInstance().getCoordinateLabel(location.getLatitudeNumValue().doubleValue(), ApplicationCommonConfiguration.getInstance().isCoordinatesInDegrees()));
		holder.longitudeField.setText(CommonUtils.getInstance().getCoordinateLabel(location.getLongitudeNumValue().doubleValue(), ApplicationCommonConfiguration.getInstance().isCoordinatesInDegrees()));
		// A missing creation date shows the not-defined string instead of being formatted.
		holder.createdField.setText(location.getCreationDate() == null ? activity.getString(R.string.notDefined) : CommonUtils.getInstance().formatDate(location.getCreationDate()));
		holder.distanceField.setText(getDistanceToPoint(location.getLatitudeNumValue().doubleValue(), location.getLongitudeNumValue().doubleValue()));
		holder.accuracyField.setText(CommonUtils.getInstance().getAccuracyLabel(location.getAccuracy(), activity.getString(R.string.notDefined)));

		return view;
	} 
	
	/**
	 * Caches the six text views of one row and is attached to the row view as its tag.
	 */
	static class LocationHolder { 
		TextView latitudeField; 
		TextView longitudeField;
		TextView nameField;
		TextView createdField;
		TextView distanceField;
		TextView accuracyField;
	} 
	
	/**
	 * Returns the not-defined string when no fix is known. Otherwise it asks the default geo
	 * calculator for the distance from the point to the device and formats it through CommonUtils.
	 * For example, after onGPSUnavailable sets currentLocation to null, every row reads not
	 * defined.
	 */
	private String getDistanceToPoint(double lat, double lng) {
		if (currentLocation == null) {
			return activity.getString(R.string.notDefined);
		}
		
		Double distance = GeoCalculatorFactory.getDefaultCalculator().getDistance(lat, lng, currentLocation.getLatitude(), currentLocation.getLongitude());
		return CommonUtils.getInstance().getDistanceLabel(distance);
	}
}

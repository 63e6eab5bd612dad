/*
 * Converts location lists to and from a JSON document. generateData writes a version marker and a
 * "locations" array holding one object per location, and parseData reads that array back into new
 * LocationInfo objects. Accuracy and creation time are written only when present and come back as
 * null when absent. Any org.json error surfaces as a ParsingException that wraps the original
 * exception. Both directions use the platform default charset.
 */
package com.weltatro.locationdetector.lib.converters;

import com.weltatro.locationdetector.lib.entity.LocationInfo;
import com.weltatro.locationdetector.lib.exception.ParsingException;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonConverterImpl implements LocationConverter {

	/**
	 * Written under "ldv" on export; parseData never reads it back.
	 */
	private static final String MARKER_VALUE = "1";
	private static final String MARKER_VERSION_FIELD = "ldv";
	private static final String LOCATIONS_FIELD = "locations";
	private static final String LOCATION_ACCURACY = "accuracy";
	private static final String LOCATION_DATE = "created";
	private static final String LOCATION_LATITUDE = "lat";
	private static final String LOCATION_LONGITUDE = "long";
	private static final String LOCATION_NAME = "name";

	/**
	 * Generate data for LocationInfo
	 * 
	 * @param locations
	 * @throws ParsingException
	 */
	@Override
	public byte[] generateData(List<LocationInfo> locations) throws ParsingException {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put(MARKER_VERSION_FIELD, MARKER_VALUE);
			JSONArray locationsArray = new JSONArray();
			for (LocationInfo location : locations) {
				JSONObject locationObj = new JSONObject();
				// Omitting null values lets parseData tell an absent accuracy apart from zero
				// through has().
				if (location.getAccuracy() != null) {
					locationObj.put(LOCATION_ACCURACY, location.getAccuracy());
				}
				if (location.getCreationDate() != null) {
					// Stored as epoch milliseconds; parseData rebuilds the Date from this number.
					locationObj.put(LOCATION_DATE, location.getCreationDate()
							.getTime());
				}
				locationObj.put(LOCATION_LATITUDE, location.getLatitude());
				locationObj.put(LOCATION_LONGITUDE, location.getLongitude());
				locationObj.put(LOCATION_NAME, location.getName());
				locationsArray.put(locationObj);
			}
			jsonObject.put(LOCATIONS_FIELD, locationsArray);
		} catch (JSONException e) {
			throw new ParsingException(e.getMessage(), e);
		}
		return jsonObject.toString().getBytes();
	}

	/**
	 * Parse byte[] from file input stream and return array of LocationInfo
	 * objects
	 * 
	 * @param data
	 */
	@Override
	public List<LocationInfo> parseData(byte[] data) throws ParsingException {
		List<LocationInfo> locations = new ArrayList<LocationInfo>();
		// Decoded with the platform default charset, the same one generateData uses when encoding.
		String content = new String(data);
		try {
			JSONObject jsonObject = new JSONObject(content);
			// getJSONArray throws when "locations" is missing, so such input fails instead of
			// yielding an empty list; an empty array does yield an empty list.
			JSONArray array = jsonObject.getJSONArray(LOCATIONS_FIELD);
			for (int i = 0; i < array.length(); i++) {
				JSONObject jsonLocationInfo = array.getJSONObject(i);
				LocationInfo locationInfo = new LocationInfo();
				locationInfo.setName(jsonLocationInfo.getString(LOCATION_NAME));
				// The has() check keeps the value null for a missing key, where optDouble alone
				// would return NaN.
				Double accuracy = jsonLocationInfo.has(LOCATION_ACCURACY)
						? jsonLocationInfo.optDouble(LOCATION_ACCURACY) : null;
				locationInfo
						.setAccuracy(accuracy == null ? null : accuracy.floatValue());
				Long creationTime = jsonLocationInfo.has(LOCATION_DATE)
						? jsonLocationInfo.optLong(LOCATION_DATE) : null;
				Date creationDate = creationTime == null ? null : new Date(creationTime.longValue());
				locationInfo.setCreationDate(creationDate);
				// Latitude and longitude are read as strings and handed to the setters unchanged.
				locationInfo.setLatitude(jsonLocationInfo.getString(LOCATION_LATITUDE));
				locationInfo.setLongitude(jsonLocationInfo.getString(LOCATION_LONGITUDE));
				locations.add(locationInfo);
			}
		} catch (JSONException e) {
			throw new ParsingException(e.getMessage(), e);
		}
		return locations;
	}
}

/*
 * Reads and writes plain text with one location per line, laid out as name, latitude, longitude
 * separated by commas. Only those three fields are stored, so an import assigns a fixed accuracy
 * and no creation date.
 */
package com.weltatro.locationdetector.lib.converters;

import com.weltatro.locationdetector.lib.entity.LocationInfo;
import com.weltatro.locationdetector.lib.exception.ParsingException;

import java.util.ArrayList;
import java.util.List;

/**
 * Example:
 * 
 * Point 1, 12.345678, 23.456789
 * 
 */
public class TxtCustomImpl implements LocationConverter {

	private static final String SEPARATOR = ",";
	private static final float DEFAULT_ACCURACY = 10.0f;

	@Override
	public byte[] generateData(List<LocationInfo> locations)
			throws ParsingException {
		StringBuffer buffer = new StringBuffer();
		for (LocationInfo locationInfo : locations) {
			// Commas in the name become underscores so that each line splits into exactly three
			// fields on import; for example "Home, flat 2" is written as "Home_ flat 2".
			buffer.append(locationInfo.getName().replaceAll(SEPARATOR, "_")
					+ SEPARATOR + locationInfo.getLatitude() + SEPARATOR
					+ locationInfo.getLongitude() + "\n");
		}
		return buffer.toString().getBytes();
	}

	@Override
	public List<LocationInfo> parseData(byte[] data) throws ParsingException {
		List<LocationInfo> locations = new ArrayList<LocationInfo>();
		String str = new String(data);
		// String.split drops trailing empty strings, so a final newline adds no line; empty input,
		// or a blank line elsewhere, yields a single field and fails the check below.
		String[] lines = str.split("\n");
		for (String line : lines) {
			String[] params = line.split(SEPARATOR);
			// Any line without exactly three fields aborts the whole parse, and no partial list is
			// returned.
			if (params.length != 3) {
				throw new ParsingException("Invalid data!", null);
			}
			LocationInfo locationInfo = new LocationInfo();
			locationInfo
					.setName(!params[0].trim().isEmpty() ? params[0].trim() : String
							.valueOf(locations.size() + 1));
			locationInfo.setAccuracy(DEFAULT_ACCURACY);
			// Fields are not trimmed, so "Point 1, 12.345678, 23.456789" stores " 12.345678" with
			// its leading space.
			locationInfo.setLatitude(params[1]);
			locationInfo.setLongitude(params[2]);
			locations.add(locationInfo);
		}
		return locations;
	}

}

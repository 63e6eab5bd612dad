package com.weltatro.locationdetector.lib.converters;

import com.weltatro.locationdetector.lib.entity.LocationInfo;
import com.weltatro.locationdetector.lib.exception.ParsingException;
import com.weltatro.locationdetector.lib.utils.StringUtils;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Writes a GPX 1.1 document with one waypoint per location.
 */
public class GPXConverterImpl implements LocationConverter {

	private static final String XML_HEADER = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";
	private static final String OPEN_TAG_GPX = "\n<gpx version=\"1.1\" creator=\"Location export\" xmlns=\"http://www.topografix.com/GPX/1/1\">";
	private static final String CLOSE_TAG_GPX = "\n</gpx>";

	@Override
	public byte[] generateData(List<LocationInfo> locations) throws ParsingException {
		// GPX times are UTC in ISO 8601 form.
		SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
		timeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

		StringBuffer body = new StringBuffer();
		body.append(XML_HEADER).append(OPEN_TAG_GPX);
		for (LocationInfo locationInfo : locations) {
			// Coordinates are written with a dot whatever the device locale, as the schema needs.
			body.append("\n<wpt lat=\"")
					.append(String.format(Locale.US, "%.6f", locationInfo.getLatitudeNumValue()))
					.append("\" lon=\"")
					.append(String.format(Locale.US, "%.6f", locationInfo.getLongitudeNumValue()))
					.append("\">");
			// The time element comes before the name, as the GPX schema orders them.
			if (locationInfo.getCreationDate() != null) {
				body.append("\n<time>").append(timeFormat.format(locationInfo.getCreationDate()))
						.append("</time>");
			}
			body.append("\n<name>").append(StringUtils.escapeXMLChars(locationInfo.getName()))
					.append("</name>");
			body.append("\n</wpt>");
		}
		body.append(CLOSE_TAG_GPX);

		return body.toString().getBytes();
	}

	@Override
	public List<LocationInfo> parseData(byte[] data) throws ParsingException {
		// GPX import is not offered (import reads JSON and TXT only), as with KML.
		return null;
	}
}

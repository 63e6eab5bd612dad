/*
 * Exports locations as a KML 2.2 document. generateData writes the XML header, the kml root and a
 * Document with a fixed name, then appends one Placemark per location built by buildPlacemark.
 * Each Placemark carries the location id, its XML-escaped name and a Point whose coordinates come
 * from CommonUtils labels.
 */
package com.weltatro.locationdetector.lib.converters;

import com.weltatro.locationdetector.lib.entity.LocationInfo;
import com.weltatro.locationdetector.lib.exception.ParsingException;
import com.weltatro.locationdetector.lib.utils.CommonUtils;
import com.weltatro.locationdetector.lib.utils.StringUtils;

import java.util.List;

public class KMLConverterImpl implements LocationConverter {

	private static final String XML_HEADER = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";
	private static final String OPEN_TAG_KML = "\n<kml xmlns=\"http://www.opengis.net/kml/2.2\">";
	private static final String CLOSE_TAG_KML = "\n</kml>";

	@Override
	public byte[] generateData(List<LocationInfo> locations) throws ParsingException {
		StringBuffer kmlBody = new StringBuffer();
		kmlBody.append(XML_HEADER).append(OPEN_TAG_KML);
		kmlBody.append("\n<Document>");
		kmlBody.append("\n<name>Location Detector export</name>");
		for (LocationInfo locationInfo : locations) {
			kmlBody.append(buildPlacemark(locationInfo));
		}
		kmlBody.append("\n</Document>");
		kmlBody.append(CLOSE_TAG_KML);

		return kmlBody.toString().getBytes();
	}

	private String buildPlacemark(LocationInfo location) {
		StringBuffer buffer = new StringBuffer();
		buffer.append("\n<Placemark id=\"" + location.getId() + "\">");
		// The name is escaped because user text containing characters such as < or & would
		// otherwise break the XML.
		buffer.append("\n<name>" + StringUtils.escapeXMLChars(location.getName())
				+ "</name>");
		buffer.append("\n<Point>");
		// KML orders a coordinate as longitude, latitude, altitude, so longitude is written first
		// and the altitude is fixed at 0.
		buffer.append("\n<coordinates>"
				+ CommonUtils.getInstance().getCoordinateLabel(
						location.getLongitudeNumValue(), false)
				+ ","
				+ CommonUtils.getInstance().getCoordinateLabel(
						location.getLatitudeNumValue(), false) + ",0</coordinates>");
		buffer.append("\n</Point>");
		buffer.append("\n</Placemark>");

		return buffer.toString();
	}

	@Override
	public List<LocationInfo> parseData(byte[] data) throws ParsingException {
		// not implemented yet
		return null;
	}
}

package com.weltatro.locationdetector.lib.converters;

import com.weltatro.locationdetector.lib.enums.FileFormatType;

/**
 * Creates objects for a file format import
 * 
 */
public class LocationConverterFactory {

	/**
	 * Creates default object, if there is no implementation for this type of
	 * format
	 * 
	 * @param type
	 *            file format
	 * @return instance of {@link LocationConverter}
	 */
	public static LocationConverter getConverter(FileFormatType type) {
		// A null type throws NullPointerException from the switch. Any enum value without a case
		// falls back to the JSON converter.
		switch (type) {
		case JSON:
			return new JsonConverterImpl();
		case KML:
			return new KMLConverterImpl();
		case GPX:
			return new GPXConverterImpl();
		case TXT:
			return new TxtCustomImpl();
		}
		return new JsonConverterImpl();
	}
}

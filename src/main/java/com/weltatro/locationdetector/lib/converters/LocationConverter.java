package com.weltatro.locationdetector.lib.converters;

import com.weltatro.locationdetector.lib.entity.LocationInfo;
import com.weltatro.locationdetector.lib.exception.ParsingException;

import java.util.List;

/**
 * There is one implementation per FileFormatType, picked by LocationConverterFactory. Errors in
 * both directions are reported as ParsingException.
 */
public interface LocationConverter {

	/**
	 * Generate byte array data from list locations
	 * 
	 * @param locations list of location info
	 * @return byte array data
	 * @throws ParsingException 
	 */
	public byte[] generateData(List<LocationInfo> locations) throws ParsingException;
	
	/**
	 * Parse byte array data and return list of location info
	 * 
	 * @param data byte array data
	 * @return list of location info
	 * @throws ParsingException 
	 */
	public List<LocationInfo> parseData(byte[] data) throws ParsingException; 
}

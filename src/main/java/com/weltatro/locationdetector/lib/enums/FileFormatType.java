/*
 * Lists the supported file formats, each carrying its lowercase extension without a leading dot.
 */
package com.weltatro.locationdetector.lib.enums;

public enum FileFormatType {

	JSON("json"), KML("kml"), GPX("gpx"), TXT("txt");

	private String extension;

	private FileFormatType(String extension) {
		this.extension = extension;
	}

	public String getExtension() {
		return extension;
	}
}

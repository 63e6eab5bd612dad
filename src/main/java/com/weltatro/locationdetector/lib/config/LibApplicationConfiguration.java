package com.weltatro.locationdetector.lib.config;

public interface LibApplicationConfiguration {
	public static final float GPS_MAX_ACCURACY = 20f;// in meters
	/**
	 * 4000 ms without an update spans 40 update intervals of 100 ms.
	 */
	public static final int GPS_MAX_TIME_WITHOUT_UPDATE = 4000;// in
																// milliseconds
	public static final int GPS_UPDATE_FREQUENCY = 100;// in milliseconds
	public static final float GPS_UPDATE_MIN_DISTANCE = 0f;// in meters
	public static final int CHECK_AVAILABILITY_SEQUENCE = 1 * 1000;// 1 second
	
}

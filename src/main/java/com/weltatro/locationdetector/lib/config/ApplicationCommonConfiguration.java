/*
 * Holds the application-wide settings in one lazily created shared instance that callers reach
 * through getInstance. Most settings are plain fields with defaults, read and written through
 * getters and setters. A few setters also maintain dependent state: changing the date pattern
 * rebuilds the cached formatter, and installing a voice listener destroys the previous one. The
 * map kit key is chosen from the advanced-version flag at each call. isRestricted combines a
 * compile-time promo switch with a fixed cutoff moment.
 */
package com.weltatro.locationdetector.lib.config;

import com.weltatro.locationdetector.lib.listeners.VoiceNavigationListener;
import com.weltatro.locationdetector.lib.map.MapManager;
import com.weltatro.locationdetector.lib.utils.WeatherManager;
import com.weltatro.locationdetector.lib.vo.LocationFileInfo;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Configuration parameters. Singleton.
 */
public class ApplicationCommonConfiguration {

	/**
	 * Compile-time switch for the time-limited mode; while it is false, isRestricted returns false
	 * without consulting the clock.
	 */
	private static final Boolean PROMO_VERSION = false;
	
	/**
	 * Year-first pattern used until setDatePattern supplies another, such as the day-first
	 * RUSSIAN_DATE_FORMAT_PATTERN.
	 */
	public static final String DEFAULT_DATE_FORMAT_PATTERN = "yyyy-MM-dd HH:mm:ss";
	public static final String RUSSIAN_DATE_FORMAT_PATTERN = "dd-MM-yyyy HH:mm:ss";
	
	public static final String LOCATIONS_FILE_NAME = "locations."; // filename

	private static final String YANDEX_MAP_KIT_KEY = "YOUR_YANDEX_MAPKIT_KEY";
	private static final String YANDEX_MAP_KIT_ADVANCED_KEY = "YOUR_YANDEX_MAPKIT_ADVANCED_KEY";
	
	private static ApplicationCommonConfiguration instance = null;

	/**
	 * datePattern and dateFormat must describe the same pattern; after construction only
	 * setDatePattern assigns them, and it always assigns both together.
	 */
	private String datePattern = DEFAULT_DATE_FORMAT_PATTERN;
	private SimpleDateFormat dateFormat = new SimpleDateFormat(datePattern,
			Locale.US);
	
	private boolean coordinatesInDegrees;
	
	private boolean metricUnits = true;
	private boolean keepScreenEnabled = false;
	private MapManager.MapViewMode defaultMapMode = MapManager.MapViewMode.TRAFFIC; // by default
	private MapManager.MapAPI defaultMapApi = MapManager.MapAPI.GOOGLE; // by default
	private boolean isAdvancedVersion;
	private VoiceNavigationListener voiceNavigationListener;
	private int voiceMinDelayMillis = 30 * 1000; // 30 sec by default
	private String externalFolder = "LocationDetector";
	private boolean nyTree;
	private LocationFileInfo sightseeingRoot; // sightseeing
	
	private WeatherManager weatherManager = new WeatherManager();

	/**
	 * Get single configuration.
	 */
	public static synchronized ApplicationCommonConfiguration getInstance() {
		// Creation is lazy, and because the method is synchronized, threads racing on the first
		// call all receive the same instance.
		if (instance == null) {
			instance = new ApplicationCommonConfiguration();
		}
		return instance;
	}

	public WeatherManager getWeatherManager() {
		return weatherManager;
	}
	
	public String getYandexMapkitKey(){
		// The key is picked at each call from the advanced flag, so a caller reading it before
		// setAdvancedVersion(true) gets the basic key.
		return isAdvancedVersion()?YANDEX_MAP_KIT_ADVANCED_KEY:YANDEX_MAP_KIT_KEY;
	}
	
	public boolean isAdvancedVersion() {
		return isAdvancedVersion;
	}
	
	public void setAdvancedVersion(boolean advanced){
		isAdvancedVersion = advanced;
	}

	public VoiceNavigationListener getVoiceNavigationListener() {
		return voiceNavigationListener;
	}

	public synchronized void setVoiceNavigationListener(
			VoiceNavigationListener voiceNavigationListener) {
		// The old listener is destroyed before it is replaced, so it does not keep running
		// alongside the new one; passing null destroys the current listener and leaves none
		// installed.
		if (this.voiceNavigationListener != null){
			this.voiceNavigationListener.destroy();
		}
		this.voiceNavigationListener = voiceNavigationListener;
	}

	public boolean getMetricUnits() {
		return metricUnits;
	}

	public void setMetricUnits(boolean metricUnits) {
		this.metricUnits = metricUnits;
	}

	public boolean getKeepScreenEnabled() {
		return keepScreenEnabled;
	}

	public void setKeepScreenEnabled(boolean keepScreenEnabled) {
		this.keepScreenEnabled = keepScreenEnabled;
	}

	public String getDatePattern() {
		return datePattern;
	}

	public void setDatePattern(String newDateFormatPattern) {
		synchronized (datePattern) {
			this.datePattern = newDateFormatPattern;
			// The formatter is rebuilt so that getDateFormat keeps matching getDatePattern;
			// Locale.US keeps the output independent of the device locale.
			this.dateFormat = new SimpleDateFormat(datePattern, Locale.US);
		}
	}

	public SimpleDateFormat getDateFormat() {
		return dateFormat;
	}

	public String getExternalFolder() {
		return externalFolder;
	}
	
	public synchronized boolean isRestricted(){
		// Because && short-circuits, the clock and getValidUntilDate are never read while
		// PROMO_VERSION is false.
		if (PROMO_VERSION && (System.currentTimeMillis() > getValidUntilDate())){
			return true;
		}
		return false;
	}

	public boolean isCoordinatesInDegrees() {
		return coordinatesInDegrees;
	}

	public void setCoordinatesInDegrees(boolean coordinatesInDegrees) {
		this.coordinatesInDegrees = coordinatesInDegrees;
	}

	public MapManager.MapViewMode getDefaultMapMode() {
		return defaultMapMode;
	}

	public void setDefaultMapMode(MapManager.MapViewMode defaultMapMode) {
		synchronized (this.defaultMapMode) {
			this.defaultMapMode = defaultMapMode;
		}
	}

	public MapManager.MapAPI getDefaultMapApi() {
		return defaultMapApi;
	}

	public void setDefaultMapApi(MapManager.MapAPI defaultMapApi) {
		synchronized (this.defaultMapApi) {
			this.defaultMapApi = defaultMapApi;
		}
	}
	
	private long getValidUntilDate(){
		// Calendar.set(year, month, day) leaves the hour, minute, second and millisecond taken
		// from the current moment, so the cutoff falls on a fixed day but at the time of day of
		// the call.
		Calendar cal = Calendar.getInstance();
		cal.set(2014, 5, 1);
		return cal.getTimeInMillis();
	}

	public int getVoiceMinDelayMillis() {
		return voiceMinDelayMillis;
	}

	public void setVoiceMinDelayMillis(int voiceMinDelayMillis) {
		this.voiceMinDelayMillis = voiceMinDelayMillis;
	}

	public boolean isNyTree() {
		return nyTree;
	}

	public void setNyTree(boolean nyTree) {
		this.nyTree = nyTree;
	}

	public LocationFileInfo getSightseeingRoot() {
		return sightseeingRoot;
	}

	public void setSightseeingRoot(LocationFileInfo sightseeingRoot) {
		this.sightseeingRoot = sightseeingRoot;
	}
}

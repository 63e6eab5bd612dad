/*
 * Reads and writes the app's common settings, kept as one row of the common configuration table,
 * through a DBHelper. Callers must call open before any read or write, because the database field
 * is set only there, and close when finished. updateConfiguration first looks up the current row
 * with getConfiguration, then either inserts through saveConfiguration or updates that row by its
 * id. Reading turns the newest row into an entity with cursorToConfig, which relies on the column
 * order in allColumns.
 */
package com.weltatro.locationdetector.lib.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.weltatro.locationdetector.lib.db.DBHelper;
import com.weltatro.locationdetector.lib.entity.AppCommonConfigEntity;

public class AppCommonConfigDAO {
	
	private SQLiteDatabase database;
	private DBHelper dbHelper;
	/**
	 * The order of these columns fixes the indexes that cursorToConfig reads, so the two must
	 * change together.
	 */
	private String[] allColumns;

	public AppCommonConfigDAO(Context context) {
		dbHelper = new DBHelper(context);
		allColumns = new String[] { DBHelper.COLUMN_ID, DBHelper.COLUMN_DATE_FORMAT, DBHelper.COLUMN_MEASUREMENTS_FORMAT,
				DBHelper.COLUMN_COORDINATES_FORMAT, DBHelper.COLUMN_KEEP_SCREEN_ON,
				DBHelper.COLUMN_MAP_MODE, DBHelper.COLUMN_MAP_API, DBHelper.COLUMN_VOICE_FREQUENCY };
	}

	public void open() {
		database = dbHelper.getWritableDatabase();
	}

	public void close() {
		dbHelper.close();
	}
	
	private long saveConfiguration(AppCommonConfigEntity configuration) {
		ContentValues values = new ContentValues();
		values.put(DBHelper.COLUMN_DATE_FORMAT, configuration.getDateFormat());
		values.put(DBHelper.COLUMN_MEASUREMENTS_FORMAT, configuration.getMeasurementFormat());
		values.put(DBHelper.COLUMN_COORDINATES_FORMAT, configuration.getCoordinatesFormat());
		// SQLite has no boolean type, so the flag is stored as 1 or 0, and cursorToConfig reads
		// any value above 0 as true.
		values.put(DBHelper.COLUMN_KEEP_SCREEN_ON, configuration.isKeepScreenOn() ? 1 : 0);
		values.put(DBHelper.COLUMN_MAP_MODE, configuration.getMapMode());
		values.put(DBHelper.COLUMN_MAP_API, configuration.getMapApi());
		values.put(DBHelper.COLUMN_VOICE_FREQUENCY, configuration.getVoiceDelayMillis());

		// Returns the new row id, or -1 if SQLite could not insert the row.
		return database.insert(DBHelper.TABLE_APP_COMMON_CONFIGURATION, null, values);
	}
	
	public int updateConfiguration(AppCommonConfigEntity configuration) {
		AppCommonConfigEntity existConfig = getConfiguration();
		if (existConfig == null) {
			// Turns the insert result into a row count like the update branch gives: a positive
			// row id becomes 1, and a failed insert (-1) becomes 0.
			return saveConfiguration(configuration) > 0 ? 1 : 0;
		}
		ContentValues values = new ContentValues();
		values.put(DBHelper.COLUMN_DATE_FORMAT, configuration.getDateFormat());
		values.put(DBHelper.COLUMN_MEASUREMENTS_FORMAT, configuration.getMeasurementFormat());
		values.put(DBHelper.COLUMN_COORDINATES_FORMAT, configuration.getCoordinatesFormat());
		values.put(DBHelper.COLUMN_KEEP_SCREEN_ON, configuration.isKeepScreenOn() ? 1 : 0);
		values.put(DBHelper.COLUMN_MAP_MODE, configuration.getMapMode());
		values.put(DBHelper.COLUMN_MAP_API, configuration.getMapApi());
		values.put(DBHelper.COLUMN_VOICE_FREQUENCY, configuration.getVoiceDelayMillis());

		// Only the row returned by getConfiguration is changed, matched by its id; the result is
		// the number of rows updated.
		return database.update(DBHelper.TABLE_APP_COMMON_CONFIGURATION, values, 
				String.format("%s = ?", DBHelper.COLUMN_ID), new String[] {existConfig.getId().toString()});
	}
	
	public AppCommonConfigEntity getConfiguration() {
		AppCommonConfigEntity config = null;
		try {
			// Rows come back ordered by ascending id, so moveToLast lands on the newest row and
			// the loop reads just that one. On an empty table the cursor is already past the end,
			// the loop never runs and null is returned.
			Cursor cursor = database.query(DBHelper.TABLE_APP_COMMON_CONFIGURATION, allColumns, null, null, null, null, DBHelper.COLUMN_ID);
			cursor.moveToLast();
			while (!cursor.isAfterLast()) {
				config = cursorToConfig(cursor);
				cursor.moveToNext();
			}
			// make sure to close the cursor
			cursor.close();
		} catch (Exception e) {
			// Any error is printed and swallowed, so the caller gets whatever was read before it,
			// normally null, which updateConfiguration handles by inserting.
			e.printStackTrace();
		}
		return config;
	}

	private AppCommonConfigEntity cursorToConfig(Cursor cursor) {
		AppCommonConfigEntity config = new AppCommonConfigEntity();
		config.setId(cursor.getLong(0));
		config.setDateFormat(cursor.getString(1));
		config.setMeasurementFormat(cursor.getInt(2));
		config.setCoordinatesFormat(cursor.getInt(3));
		config.setKeepScreenOn(cursor.getInt(4) > 0 );
		config.setMapMode(cursor.getString(5));
		config.setMapApi(cursor.getString(6));
		config.setVoiceDelayMillis(cursor.getInt(7));
		return config;
	}

}

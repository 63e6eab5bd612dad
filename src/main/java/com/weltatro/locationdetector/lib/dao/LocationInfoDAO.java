package com.weltatro.locationdetector.lib.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.weltatro.locationdetector.lib.db.DBHelper;
import com.weltatro.locationdetector.lib.entity.LocationInfo;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class LocationInfoDAO {
	private SQLiteDatabase database;
	private DBHelper dbHelper;
	private String[] allColumns;

	public LocationInfoDAO(Context context) {
		// The order here fixes the indexes that cursorToLocation reads. Change both together.
		allColumns = new String[] { DBHelper.COLUMN_ID,	DBHelper.COLUMN_LATITUDE, DBHelper.COLUMN_LONGITUDE, DBHelper.COLUMN_NAME, 
				DBHelper.COLUMN_CREATION_DATE, DBHelper.COLUMN_ACCURACY, DBHelper.COLUMN_FAVORITE };
		dbHelper = new DBHelper(context);
	}

	public void open() {
		database = dbHelper.getWritableDatabase();
	}

	public void close() {
		dbHelper.close();
	}
	
	public long saveLocation(LocationInfo location) {
		// The creation date is always stamped here with the current time, replacing any date the
		// caller set on the entity.
		location.setCreationDate(new Date());
		ContentValues values = new ContentValues();
		values.put(DBHelper.COLUMN_LATITUDE, location.getLatitude());
		values.put(DBHelper.COLUMN_LONGITUDE, location.getLongitude());
		values.put(DBHelper.COLUMN_NAME, location.getName());
		values.put(DBHelper.COLUMN_CREATION_DATE, location.getCreationDate() != null ? location.getCreationDate().getTime() : null );
		values.put(DBHelper.COLUMN_ACCURACY, location.getAccuracy());
		values.put(DBHelper.COLUMN_FAVORITE, location.isFavorite() ? 1 : 0);
		
		// Returns the new row id, or -1 if SQLite could not insert the row.
		return database.insert(DBHelper.TABLE_LOCATIONS, null, values);
	}
		
	public int updateLocation(LocationInfo location) {
		if (location.getId() == null) {
			// -1 means there is no id to match, which keeps it apart from 0, the result when no
			// row has that id.
			return -1;
		}
		ContentValues values = new ContentValues();
		values.put(DBHelper.COLUMN_LATITUDE, location.getLatitude());
		values.put(DBHelper.COLUMN_LONGITUDE, location.getLongitude());
		values.put(DBHelper.COLUMN_NAME, location.getName());
		values.put(DBHelper.COLUMN_CREATION_DATE, location.getCreationDate() != null ? location.getCreationDate().getTime() : null );
		values.put(DBHelper.COLUMN_ACCURACY, location.getAccuracy());
		values.put(DBHelper.COLUMN_FAVORITE, location.isFavorite() ? 1 : 0);
		
		// Every column is overwritten, creation date included, so a null date on the entity clears
		// the stored one.
		return database.update(DBHelper.TABLE_LOCATIONS, values, 
				String.format("%s = ?", DBHelper.COLUMN_ID) , new String[] {location.getId().toString()});
	}

	public int deleteLocation(long id) {
		return database.delete(DBHelper.TABLE_LOCATIONS, String.format("%s = ?", DBHelper.COLUMN_ID), new String[] {String.valueOf(id)});
	}
	
	public LocationInfo findLocationByName(String name) {
		// UPPER on both sides makes the match ignore case, and the name is used as a LIKE pattern,
		// so % and _ in it act as wildcards. If several rows match, the loop keeps the last one;
		// if none match, it returns null.
		Cursor cursor = database.query(DBHelper.TABLE_LOCATIONS, allColumns, String.format("UPPER(%s) like UPPER(?)", DBHelper.COLUMN_NAME), new String[] { name }, null, null, null);
		cursor.moveToFirst();
		LocationInfo loc = null;
		while (!cursor.isAfterLast()) {
			loc = cursorToLocation(cursor);
			cursor.moveToNext();
		}
		// make sure to close the cursor
		cursor.close();
		return loc;
	}

    public LocationInfo findLocationById(long locId) {
        // The id is the primary key, so at most one row matches; null is returned when none does.
        Cursor cursor = database.query(DBHelper.TABLE_LOCATIONS, allColumns, String.format("%s = ?", DBHelper.COLUMN_ID), new String[] { Long.toString(locId) }, null, null, null);
        cursor.moveToFirst();
        LocationInfo loc = null;
        while (!cursor.isAfterLast()) {
            loc = cursorToLocation(cursor);
            cursor.moveToNext();
        }
        // make sure to close the cursor
        cursor.close();
        return loc;
    }

	public List<LocationInfo> getAllLocations() {
		List<LocationInfo> locations = new ArrayList<LocationInfo>();
		Cursor cursor = database.query(DBHelper.TABLE_LOCATIONS, allColumns, null, null, null, null, DBHelper.COLUMN_NAME);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			LocationInfo loc = cursorToLocation(cursor);
			locations.add(loc);
			cursor.moveToNext();
		}
		// make sure to close the cursor
		cursor.close();
		return locations;
	}

    public List<LocationInfo> getFavoriteLocations() {
        List<LocationInfo> locations = new ArrayList<LocationInfo>();
        // Only rows written with favorite = 1 match. Rows that existed before the favorite column
        // was added hold NULL and are never returned.
        Cursor cursor = database.query(DBHelper.TABLE_LOCATIONS, allColumns, String.format("%s = ?", DBHelper.COLUMN_FAVORITE), new String[]{"1"}, null, null, DBHelper.COLUMN_NAME);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            LocationInfo loc = cursorToLocation(cursor);
            locations.add(loc);
            cursor.moveToNext();
        }
        // make sure to close the cursor
        cursor.close();
        return locations;
    }

	private LocationInfo cursorToLocation(Cursor cursor) {
		LocationInfo loc = new LocationInfo();
		loc.setId(cursor.getLong(0));
		loc.setLatitude(cursor.getString(1));
		loc.setLongitude(cursor.getString(2));
		loc.setName(cursor.getString(3));
		// A NULL column reads as 0 here, so a row saved without a date maps back to a null date.
		long creationDate = cursor.getLong(4);
		loc.setCreationDate(creationDate > 0 ? new Date(creationDate) : null);
		float accuracy = cursor.getFloat(5);
		// Zero and NULL both read as 0 and become null; for example, a stored accuracy of 0.0
		// comes back as null.
		loc.setAccuracy(accuracy > 0 ? accuracy : null);
		loc.setFavorite(cursor.getInt(6) > 0);
		return loc;
	}
}

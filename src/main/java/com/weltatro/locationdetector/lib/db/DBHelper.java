/*
 * Names the app's tables and columns and builds or migrates the SQLite schema behind them.
 * SQLiteOpenHelper calls onCreate when the database file is new and onUpgrade when the stored
 * version is below DATABASE_VERSION. The create statements describe the latest schema, while
 * onUpgrade adds the missing pieces to older files step by step. The DAOs use the public name
 * constants for their queries and content values.
 */
package com.weltatro.locationdetector.lib.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {	
	
	// database
	public static final String COLUMN_ID = "id";
	
	public static final String TABLE_LOCATIONS = "locations";
	
	public static final String COLUMN_LATITUDE = "latitude";
	public static final String COLUMN_LONGITUDE = "longitude";
	public static final String COLUMN_NAME = "name";
	public static final String COLUMN_CREATION_DATE = "creation_date";
	public static final String COLUMN_ACCURACY = "accuracy";
	public static final String COLUMN_FAVORITE = "favorite";
	
	/**
	 * Each ALTER adds one column to a table that already exists; rows already in the table get
	 * NULL in it.
	 */
	private static final String ALTER_ADD_ACCURACY = "alter table locations add accuracy float;";
	private static final String ALTER_ADD_CREATION_DATE = "alter table locations add creation_date integer;";
    private static final String ALTER_ADD_FAVORITE = "alter table locations add favorite integer;";
	
	public static final String TABLE_APP_COMMON_CONFIGURATION = "app_common_conf";
	
	public static final String COLUMN_DATE_FORMAT = "date_format";
	public static final String COLUMN_MEASUREMENTS_FORMAT = "measurements_format";
	public static final String COLUMN_COORDINATES_FORMAT = "coordinates_format";
	public static final String COLUMN_KEEP_SCREEN_ON = "screen_on";
    public static final String COLUMN_MAP_MODE = "map_mode";
    public static final String COLUMN_MAP_API = "map_api";
	public static final String COLUMN_VOICE_FREQUENCY = "voice_frequency";
	
	/**
	 * These columns exist in the current create statement, so each ALTER may run only on an
	 * app_common_conf table built before that column was added.
	 */
	private static final String ALTER_ADD_SCREEN_ON = "alter table app_common_conf add screen_on integer;";
    private static final String ALTER_ADD_MAP_MODE = "alter table app_common_conf add map_mode text;";
    private static final String ALTER_ADD_MAP_API = "alter table app_common_conf add map_api text;";
	private static final String ALTER_ADD_VOICE_FREQUENCY = "alter table app_common_conf add voice_frequency integer;";
	
	/**
	 * Columns of the configuration table, which onCreate builds and onUpgrade rebuilds for very
	 * old databases.
	 */
	public static final String TABLE_CONFIGURATION = "configuration";
	
	public static final String COLUMN_AD_TYPE = "adType";
	public static final String COLUMN_LAST_VERSION = "lastVersion";
	public static final String COLUMN_ALERT_TEXT = "alertText";
	public static final String COLUMN_SHOW_COUNT = "showCount";
	public static final String COLUMN_ALERT_URL = "alertUrl";
	
	private static final String DATABASE_NAME = "location_detector.db";
	/**
	 * When the schema changes, raise this value and add a matching step to onUpgrade; a database
	 * already at this version never runs onUpgrade.
	 */
	private static final int DATABASE_VERSION = 13;
	
	/**
	 * A fresh install gets every column at once from this statement, so none of the ALTER steps
	 * are needed for it.
	 */
	private static final String DATABASE_CREATE_LOCATIONS = "create table " + TABLE_LOCATIONS + "(" 
			+ COLUMN_ID + " integer primary key autoincrement, "
			+ COLUMN_LATITUDE	+ " text not null, "
			+ COLUMN_LONGITUDE	+ " text not null, "
			+ COLUMN_NAME		+ " text not null, " 
			+ COLUMN_CREATION_DATE + " integer, " 
			+ COLUMN_ACCURACY + " float, "
            + COLUMN_FAVORITE + " integer" 
			+ ");";
	
	private static final String DATABASE_CREATE_CONFIG = "create table " + TABLE_CONFIGURATION + "(" 
			+ COLUMN_ID + " integer primary key autoincrement, "
			+ COLUMN_AD_TYPE + " text not null, "
			+ COLUMN_LAST_VERSION + " integer, "
			+ COLUMN_ALERT_TEXT + " text, " 
			+ COLUMN_ALERT_URL + " text, " 
			+ COLUMN_SHOW_COUNT + " integer"
			+ ");";
	
	private static final String DATABASE_CREATE_APP_COMMON_CONFIG = "create table " + TABLE_APP_COMMON_CONFIGURATION + "(" 
			+ COLUMN_ID + " integer primary key autoincrement, "
			+ COLUMN_DATE_FORMAT + " text not null, "
			+ COLUMN_MEASUREMENTS_FORMAT + " integer, "
			+ COLUMN_COORDINATES_FORMAT + " integer, "
			+ COLUMN_KEEP_SCREEN_ON + " integer, "
            + COLUMN_MAP_MODE + " text, "
            + COLUMN_MAP_API + " text, "
			+ COLUMN_VOICE_FREQUENCY + " integer"
			+ ");";
	
	/**
	 * IF EXISTS lets the step run even when the table is absent.
	 */
	private static final String DATABASE_DROP_CONFIG = "drop table if exists " + TABLE_CONFIGURATION;
	
	public DBHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(DATABASE_CREATE_LOCATIONS);
		db.execSQL(DATABASE_CREATE_CONFIG);
		db.execSQL(DATABASE_CREATE_APP_COMMON_CONFIG);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
		// Databases older than 6 lose their configuration rows, because the table is dropped and
		// rebuilt, and the locations table gains the creation date column.
		if (oldVersion < 6) {
			db.execSQL(DATABASE_DROP_CONFIG);
			db.execSQL(DATABASE_CREATE_CONFIG);
			db.execSQL(ALTER_ADD_CREATION_DATE);
		}
		
		if (oldVersion < 8) {
			db.execSQL(ALTER_ADD_ACCURACY);
		}

		if (oldVersion < 9) {
			// The table is created with every current column, which is why the later
			// app_common_conf steps skip databases below 9.
			db.execSQL(DATABASE_CREATE_APP_COMMON_CONFIG);
		}

        if (oldVersion < 10) {
            db.execSQL(ALTER_ADD_FAVORITE);
        }

		// Below version 9 the table was just created by the version 9 block above with this
		// column already in place. Adding it again would fail as a duplicate column.
		if (oldVersion < 11 && oldVersion >= 9) {
			db.execSQL(ALTER_ADD_SCREEN_ON);
		}

        // For example, oldVersion 10 runs the screen_on, map mode, map api and voice frequency
        // steps, while oldVersion 8 runs the create at version 9 and skips all four.
        if (oldVersion < 12 && oldVersion >= 9) {
            db.execSQL(ALTER_ADD_MAP_MODE);
            db.execSQL(ALTER_ADD_MAP_API);
        }

		// A database at 12 reaches this step alone among the app_common_conf changes, gaining the
		// voice_frequency column.
		if (oldVersion < 13 && oldVersion >= 9) {
			db.execSQL(ALTER_ADD_VOICE_FREQUENCY);
		}
		
	}

}

/*
 * Names the stations table and its columns, and holds the SQL that creates the table, so code that
 * builds queries can use one shared set of names.
 */
package com.ixriro.scanner911.data.sql.tables.model;

public class StationTable {
	
	public static final String TABLE_NAME = "stations";
	
	// Column Names
	public static final String COLUMN_STATIONID = "stationId";
	public static final String COLUMN_PACKID = "packId";

	public static final String COLUMN_NAME = "name";
	public static final String COLUMN_STATE = "state";
	public static final String COLUMN_STREAM = "stream";
	/**
	 * Both coordinate columns are REAL with a default of 0, so a row inserted without coordinates
	 * reads back as latitude 0 and longitude 0.
	 */
	public static final String COLUMN_LONGITUDE = "longitude";
	public static final String COLUMN_LATITUDE = "latitude";
	
	public static final String COLUMN_COUNTRY = "country";
	
	// Create Statement
	public static final String createTableString = "CREATE TABLE " + TABLE_NAME
			+ " (" + COLUMN_STATIONID + " integer PRIMARY KEY, "
			+ COLUMN_NAME + " TEXT DEFAULT NULL, "
			+ COLUMN_COUNTRY + " TEXT DEFAULT 'United States', "
			+ COLUMN_STATE + " TEXT, "
			+ COLUMN_STREAM + " TEXT, "
			+ COLUMN_LONGITUDE + " REAL DEFAULT 0, "
			+ COLUMN_LATITUDE + " REAL DEFAULT 0, "
			+ COLUMN_PACKID + " TEXT);";
	
}

/*
 * Singleton data access over the stations table of the app database, plus the demo and db_version
 * tables. All reads and writes go through one shared connection, so openConnection must run before
 * any other method, or they fail on a null connection. Station rows are always read in the
 * FULL_QUERY_COLUMNS order and turned into Station objects by getNextStation; the demo and pro
 * methods split stations by whether their id also appears in demo. Writes come from applyAction,
 * which replaces or deletes one row, and from bootDemoStations, with begin/apply/revert for
 * callers that batch actions in one transaction.
 */
package com.ixriro.scanner911.data.sql.tables.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.ixriro.scanner911.data.sql.db.DBHelper;
import com.ixriro.scanner911.data.sql.tables.model.StationTable;
import com.ixriro.scanner911.model.Country;
import com.ixriro.scanner911.model.Region;
import com.ixriro.scanner911.model.Station;
import com.ixriro.scanner911.model.StationAction;
import com.ixriro.scanner911.utils.LogUtils;
import com.ixriro.scanner911.utils.ScannerUtils;

import java.util.ArrayList;
import java.util.List;

@Singleton
public class StationTableHelper {

	Context context;

	DBHelper helper;

	/**
	 * The one connection all methods use; null until openConnection has run.
	 */
	SQLiteDatabase openConnection;

	/**
	 * getNextStation reads columns by index 0 to 7 in exactly this order, so any reordering here
	 * must be mirrored there.
	 */
	public static final String[] FULL_QUERY_COLUMNS = {
		StationTable.COLUMN_STATIONID,
		StationTable.COLUMN_PACKID,
		StationTable.COLUMN_NAME,
		StationTable.COLUMN_STREAM,
		StationTable.COLUMN_COUNTRY,
		StationTable.COLUMN_STATE,
		StationTable.COLUMN_LATITUDE,
		StationTable.COLUMN_LONGITUDE
	};

	@Inject
	public StationTableHelper(DBHelper helper, Context context){
		this.helper = helper;
		this.context = context;
	}

	public void openConnection(){
		// Always opened read-write, which the write methods check for with isReadOnly.
		this.openConnection = helper.getWritableDatabase(context);
	}

	public Station getStation(long stationId){
		// The id is a long concatenated into the clause, so no quoting is needed; returns the
		// first matching row, or null when none matches.
		List<Station> stations = getStations(StationTable.COLUMN_STATIONID + "=" + stationId, null);
        return (stations.size() == 0)? null : stations.get(0);
	}

    /**
     * Runs one query per id so the result follows the order of ids, not table order. The limit
     * counts ids visited, not stations found: for ids [5, 9, 3] and limit 2 only 5 and 9 are
     * queried, and an id with no row still uses a slot. With demo set, the join keeps only ids
     * that also appear in demo.
     */
    public List<Station> getOrderedStations(List<Long> ids, int limit, boolean demo){


        List<Station> stations = new ArrayList<Station>();
        int count = 0;

        for(Long id: ids){

            if(count >= limit)
                break;

            Cursor stationsCursor;
            // Both branches alias the stations table as s, so the "s."-prefixed columns and where
            // clause fit either one.
            String transformationTable = (demo) ? StationTable.TABLE_NAME +
                " s JOIN demo d ON s." + StationTable.COLUMN_STATIONID +
                " = d." + StationTable.COLUMN_STATIONID
               : StationTable.TABLE_NAME + " s";

            stationsCursor = openConnection.query(transformationTable,
            fullQueryColumnsWithPrefix("s."),
                "s." + StationTable.COLUMN_STATIONID + " = ?",
                new String[]{ id + ""},
                null,
                null,
                null
                );
            Station station = getNextStation(stationsCursor);

            while(station != null){
                stations.add(station);
                station = getNextStation(stationsCursor);
            }

            stationsCursor.close();

            count++;
        }

        return stations;
    }

	public List<Station> getAllStations(){
		return getStations(null, null);
	}

	public void beginTransaction(){
		this.openConnection.beginTransaction();
	}

	public void applyTransaction(){
		// Marks success before ending, so everything since beginTransaction is committed.
		this.openConnection.setTransactionSuccessful();
		this.openConnection.endTransaction();
	}

	public void revertTransaction(){
		// Ends without marking success, so changes since beginTransaction are rolled back; each
		// beginTransaction needs exactly one apply or revert.
		this.openConnection.endTransaction();
	}

	public void applyAction(String product, StationAction action){

		// Add writes the whole row built from the action with REPLACE, so an existing station is
		// overwritten; otherwise the row is deleted by id.
		if(action.isAddFlag()){
			insertOrUpdateStation(new Station(action, product));
		}
		else{
			deleteStation(action.getStationId());
		}
	}

	/**
	 * Lists every country except currentCountry, leaving out the music pack, with separate demo
	 * and non-demo station counts; each Country holds a single Country-type Region. A scalar
	 * subquery with no rows yields NULL, which IFNULL turns into 0: a country with 3 stations, 1
	 * of them in demo, gives demoCount 1 and proCount 2.
	 */
	public List<Country> getDemoOtherCountries(String currentCountry){
		StringBuilder sb = new StringBuilder();

		sb.append("SELECT s.country, ");
		sb.append("IFNULL((SELECT count(s1.stationId) ");
		sb.append("FROM stations s1 ");
		sb.append("JOIN demo d1 ON s1.stationId = d1.stationId ");
		sb.append("WHERE s1.country = s.country ");
		sb.append("AND s1.packId != 'music' ");
		sb.append("GROUP BY s1.country), 0) AS demoCount, ");

		sb.append("IFNULL((SELECT count(s2.stationId) ");
		sb.append("FROM stations s2 ");
		sb.append("LEFT JOIN demo d2 ON s2.stationId = d2.stationId ");
		// LEFT JOIN with IS NULL keeps only stations that have no demo row.
		sb.append("WHERE s2.country = s.country AND d2.stationId IS NULL ");
		sb.append("AND s2.packId != 'music' ");
		sb.append("GROUP BY s2.country), 0) AS proCount ");

		sb.append("FROM stations s ");
		sb.append("WHERE s.packId != 'music' ");
		sb.append("GROUP BY s.country ");
		// Applied after grouping, but since it tests the grouped column it drops the same rows a
		// WHERE would.
		sb.append("HAVING s.country != ? ");
		sb.append("ORDER BY s.country");

        Cursor countryCursor = this.openConnection.rawQuery(sb.toString(),
                new String[]{
                        currentCountry
                });
		List<Country> countries = new ArrayList<Country>();

		while(countryCursor.moveToNext()){

			String country = countryCursor.getString(0);
			int demoCount = countryCursor.getInt(1);
			int proCount = countryCursor.getInt(2);

			List<Region> regions = new ArrayList<Region>();

			Region countryRegion = new Region(
					country,
					demoCount,
					proCount,
					country,
					Region.RegionType.Country);

			regions.add(countryRegion);

			Country c = new Country(country, regions);

			countries.add(c);
		}

		countryCursor.close();

		return countries;

	}

	/**
	 * Same demo/non-demo split per state within one country; unlike getDemoOtherCountries the
	 * music pack is not excluded. Region names come from ScannerUtils.stateForCode and the raw
	 * code is kept alongside.
	 */
	public List<Region> getDemoStatesForCountry(String country){

		StringBuilder sb = new StringBuilder();
			sb.append("SELECT state, ");

				//DemoCount
				sb.append("IFNULL((SELECT count(s1.stationId) ");
				sb.append("FROM stations s1 ");
				sb.append("JOIN demo d1 ON s1.stationId = d1.stationId ");
				sb.append("WHERE s1.state = s.state AND s1.country = s.country ");
				sb.append("GROUP BY s1.state), 0) AS demoCount, ");

				//notInDemo
				sb.append("IFNULL((SELECT count(s2.stationId) ");
				sb.append("FROM stations s2 ");
				sb.append("LEFT JOIN demo d2 ON s2.stationId = d2.stationId ");
				sb.append("WHERE s2.state = s.state AND s2.country = s.country AND d2.stationId is NULL ");
				sb.append("GROUP BY s2.state), 0) AS proCount ");

				sb.append("FROM stations s ");
				sb.append("WHERE s.country = ? ");
				sb.append("GROUP BY s.state");

		Cursor c = this.openConnection.rawQuery(sb.toString(),
				new String[]{
						country
				});

		List<Region> regions = new ArrayList<Region>();

		while (c.moveToNext()) {
			String stateCode = c.getString(0);
			int demoCount = c.getInt(1);
			int proCount = c.getInt(2);

			Region r = new Region(
					ScannerUtils.stateForCode(stateCode),
					demoCount,
                    proCount,
					stateCode,
					Region.RegionType.State);

			regions.add(r);
		}

		c.close();

		return regions;
	}

	/**
	 * Counts stations per state for one pack and country; only column 0 (state) and column 1 (the
	 * count) are read from the cursor.
	 */
	public List<Region> getStatesForCountry(String country, String packId){
		String[] groupCols = {
				StationTable.COLUMN_STATE,
				"count(*) how_many",
				StationTable.COLUMN_PACKID,
				StationTable.COLUMN_COUNTRY
		};

		String whereClause = StationTable.COLUMN_PACKID + "= ? AND " + StationTable.COLUMN_COUNTRY + "= ?";

		String[] args = {
			packId,
			country
		};

		String groupBy = StationTable.COLUMN_STATE;

		Cursor c = this.openConnection.query(false,
						StationTable.TABLE_NAME,
						groupCols,
						whereClause,
						args,
						groupBy,
						null, null, null);
	
		List<Region> regions = new ArrayList<Region>();
	
		while (c.moveToNext()) {
			String stateCode = c.getString(0);
			int stationCount = c.getInt(1);

			Region r = new Region(
					ScannerUtils.stateForCode(stateCode),
					stationCount,
					stateCode,
					Region.RegionType.State);
		
			regions.add(r);
		}

		c.close();
	
		return regions;
	}

	/**
	 * Counts one pack's stations per country, skipping currentCountry, and wraps each country in a
	 * Country with a single Country-type Region.
	 */
	public List<Country> getOtherCountries(String currentCountry, String packId){

		String[] groupCols = {
				StationTable.COLUMN_COUNTRY,
				"count(*) how_many",
				StationTable.COLUMN_PACKID
		};

		String whereClause = StationTable.COLUMN_PACKID + "= ? AND " + StationTable.COLUMN_COUNTRY + "!= ?";

		String[] args = {
				packId,
				currentCountry
		};

		String groupBy = StationTable.COLUMN_COUNTRY;

		Cursor countryCursor = this.openConnection.query(false,
				StationTable.TABLE_NAME,
				groupCols,
				whereClause,
				args,
				groupBy,
				null, null, null);

		List<Country> countries = new ArrayList<Country>();

		while(countryCursor.moveToNext()){

			String country = countryCursor.getString(0);
			int stationCount = countryCursor.getInt(1);

			List<Region> regions = new ArrayList<Region>();

			Region countryRegion = new Region(
					country,
					stationCount,
					country,
					Region.RegionType.Country);

			regions.add(countryRegion);

			Country c = new Country(country, regions);

			countries.add(c);
		}

		countryCursor.close();

		return countries;

	} 

	public List<Station> getStationsForState(String state, String country, String packId){

		// Quotes are doubled so values can't break out of the SQL literals
		String whereClause = StationTable.COLUMN_STATE + " = '" + String.valueOf(state).replace("'", "''") + "' " +
				"AND " + StationTable.COLUMN_COUNTRY + " = '" + String.valueOf(country).replace("'", "''") + "' " +
				"AND " + StationTable.COLUMN_PACKID + " = '" + String.valueOf(packId).replace("'", "''") + "'";


		// getStations passes its second argument as the ORDER BY of query, so these results are
		// sorted by name, not grouped.
		return getStations(whereClause, StationTable.COLUMN_NAME);

	}

	/**
	 *  SELECT stationId, packId, name, stream, country, state, latitude, longitude
	 *	FROM stations s
	 *	JOIN demo d
	 *	ON s.stationId = d.stationId
	 *  WHERE s.state = 'AK' AND s.country = 'United States'
	 */
	public List<Station> getDemoStationsForState(String state, String country){
		// The column list ends in a space, which keeps it apart from FROM; UPPER makes the name
		// order ignore case.
		String sql =
				"SELECT " +
				fullQueryColumnsStringWithPrefix("s.") +
				"FROM " + StationTable.TABLE_NAME + " s " +
				"JOIN demo d ON s." + StationTable.COLUMN_STATIONID + " = d." + StationTable.COLUMN_STATIONID +
				" WHERE s." + StationTable.COLUMN_STATE + " = ? AND s." + StationTable.COLUMN_COUNTRY + " = ? ORDER BY UPPER(s." + StationTable.COLUMN_NAME + ")";

		Cursor c = this.openConnection.rawQuery(sql, new String[]{state, country});

		List<Station> stations = getStationsFromQuery(c);

		c.close();

		return stations;
	}

	/**
	 * LEFT JOIN with d.stationId IS NULL returns only the state's stations that are not in demo.
	 */
	public List<Station> getProStationsForState(String state, String country){
		String sql =
				"SELECT " +
				fullQueryColumnsStringWithPrefix("s.") +
				"FROM " + StationTable.TABLE_NAME + " s " +
				"LEFT JOIN demo d ON s." + StationTable.COLUMN_STATIONID + " = d." + StationTable.COLUMN_STATIONID +
				" WHERE s." + StationTable.COLUMN_STATE + " = ? AND s." + StationTable.COLUMN_COUNTRY + " = ? AND d." + StationTable.COLUMN_STATIONID + " IS NULL ORDER BY UPPER(s." + StationTable.COLUMN_NAME + ")";

		Cursor c = this.openConnection.rawQuery(sql, new String[]{state, country});

		List<Station> stations = getStationsFromQuery(c);

		c.close();

		return stations;
	}

	public List<Station> getDemoStationsForCountry(String country){
		String sql =
				"SELECT " +
						fullQueryColumnsStringWithPrefix("s.") +
						"FROM " + StationTable.TABLE_NAME + " s " +
						"JOIN demo d ON s." + StationTable.COLUMN_STATIONID + " = d." + StationTable.COLUMN_STATIONID +
						" WHERE s." + StationTable.COLUMN_COUNTRY + " = ? ORDER BY UPPER(s." + StationTable.COLUMN_NAME + ")";

		// Country-wide version of getDemoStationsForState, ordered by name without regard to case.
		Cursor c = this.openConnection.rawQuery(sql, new String[]{country});

		List<Station> stations = getStationsFromQuery(c);

		c.close();

		return stations;
	}

	public List<Station> getProStationsForCountry(String country){
		String sql =
				"SELECT " +
						fullQueryColumnsStringWithPrefix("s.") +
						"FROM " + StationTable.TABLE_NAME + " s " +
						"LEFT JOIN demo d ON s." + StationTable.COLUMN_STATIONID + " = d." + StationTable.COLUMN_STATIONID +
						" WHERE s." + StationTable.COLUMN_COUNTRY + " = ? AND d." + StationTable.COLUMN_STATIONID + " IS NULL ORDER BY UPPER(s." + StationTable.COLUMN_NAME + ")";

		// Country-wide version of getProStationsForState: stations in the country with no demo
		// row.
		Cursor c = this.openConnection.rawQuery(sql, new String[]{country});

		List<Station> stations = getStationsFromQuery(c);

		c.close();

		return stations;
	}

	/**
	 * Joins the columns as "p.c1, p.c2, … p.c8 ", with a comma after all but the last and a space
	 * after each, so the trailing space keeps the following SQL keyword apart.
	 */
	private String fullQueryColumnsStringWithPrefix(String prefix){

		StringBuilder sb = new StringBuilder();

		int i = 0;
		for(String s: FULL_QUERY_COLUMNS){
			sb.append(prefix);
			sb.append(s);
			if(i < FULL_QUERY_COLUMNS.length - 1){
				sb.append(",");
			}
			sb.append(" ");
			i++;
		}
		return sb.toString();
	}

	private String[] fullQueryColumnsWithPrefix(String prefix){

		// Works on a clone so the public shared column array keeps its unprefixed names.
		String[] s_qc = FULL_QUERY_COLUMNS.clone();
		for(int i = 0; i < s_qc.length; i++) {
			s_qc[i] = prefix + s_qc[i];
		}
		return s_qc;
	}

	public List<Station> getStationsForCountry(String country, String packId){

		// Quotes are doubled so values can't break out of the SQL literals
		String whereClause = StationTable.COLUMN_COUNTRY + " = '" + String.valueOf(country).replace("'", "''") + "' " +
				"AND " + StationTable.COLUMN_PACKID + " = '" + String.valueOf(packId).replace("'", "''") + "'";

		return getStations(whereClause, StationTable.COLUMN_NAME);
	}

	/**
	 * Returns 0 when db_version has no row for packId; if several rows match, only the first is
	 * read.
	 */
	public long getTimestampForPackId(String packId){
		System.out.println("Product: " + packId);
		Cursor c = this.openConnection.rawQuery(
				"SELECT last_updated from db_version where " + StationTable.COLUMN_PACKID + " = ?",
				new String[]{packId});

		Long timestamp = 0L;

		if(c.moveToNext()) {
			timestamp = c.getLong(0);
		}

		c.close();

		return timestamp;
	}

	public void setTimestampForPackId(String packId, long timestamp){
		// Only updates an existing row; when packId has no row nothing is inserted, and
		// getTimestampForPackId keeps returning 0.
		this.openConnection.execSQL("UPDATE db_version SET last_updated = ? where " + StationTable.COLUMN_PACKID + " = ?", new Object[]{timestamp, packId});
	}

	/**
	 * Drains the cursor from its current position; the caller still owns and closes it.
	 */
	private List<Station> getStationsFromQuery(Cursor c){

		List<Station> stations = new ArrayList<Station>();

		Station station = getNextStation(c);

		while(station != null){
			stations.add(station);
			station = getNextStation(c);
		}

		System.out.println("Station count: " + stations.size());
		return stations;
	}

	private List<Station> getStations(String where, String groupBy){

		// A null where returns every row.
		Cursor stationCursor = this.openConnection.query(StationTable.TABLE_NAME,
				FULL_QUERY_COLUMNS,
				where,
				null,
				null,
				null,
				groupBy);

		List<Station> stations = getStationsFromQuery(stationCursor);
	
		stationCursor.close();
	
		return stations;
	}

	private void insertOrUpdateStation(Station station){
		// Writes need the shared connection open and writable; otherwise this throws before
		// touching anything.
		if(openConnection == null || openConnection.isReadOnly())
			throw new RuntimeException("Database is not open for writing.");

		ContentValues values = new ContentValues();
		values.put(StationTable.COLUMN_STATIONID, station.getStationId());
		values.put(StationTable.COLUMN_NAME, station.getName());
		values.put(StationTable.COLUMN_STREAM, station.getStreamUrl());
		values.put(StationTable.COLUMN_COUNTRY, station.getCountry());
		values.put(StationTable.COLUMN_STATE, station.getStateCode());
        values.put(StationTable.COLUMN_PACKID, station.getProductId());
		values.put(StationTable.COLUMN_LATITUDE, station.getLatitude());
		values.put(StationTable.COLUMN_LONGITUDE, station.getLongitude());

		// REPLACE first deletes any row that conflicts on a unique constraint; a failure only
		// returns -1 and is logged, so a batch of actions carries on.
		if(openConnection.replace(StationTable.TABLE_NAME, null, values) == DBHelper.SQL_RESULT_FAILED)
			LogUtils.d(this, "Failed insert/replace of station id: " + station.getStationId());
	}

	private void deleteStation(long stationId){
		if(openConnection == null || openConnection.isReadOnly())
			throw new RuntimeException("Database is not open for writing.");

		// Deleting an id that has no row is not an error; it just affects no rows.
		openConnection.delete(StationTable.TABLE_NAME, StationTable.COLUMN_STATIONID + "=" + stationId, null);
	}

	/**
	 * Returns null once the cursor is exhausted, which is what ends every drain loop; column
	 * indexes follow FULL_QUERY_COLUMNS.
	 */
	private Station getNextStation(Cursor c){
		Station s = null;
		if(c.moveToNext()){
			long stationId = c.getLong(0);
			String packId = c.getString(1);
			String name = c.getString(2);
			String streamUrl = c.getString(3);
			String country = c.getString(4);
			String state = c.getString(5);
			double latitude = c.getDouble(6);
			double longitude = c.getDouble(7);
			s = new Station(stationId, packId, name, streamUrl, country, state, latitude, longitude);
		}

		return s;
	}

	/**
	 * Replaces the whole demo table with the given ids, so the delete and all inserts commit
	 * together in one transaction.
	 */
	public void bootDemoStations(Integer[] stationIds){

        if(openConnection == null || openConnection.isReadOnly())
            throw new RuntimeException("Database is not open for writing.");

        openConnection.beginTransaction();
        openConnection.execSQL("DELETE FROM demo");

        ContentValues values = new ContentValues();

        for(Integer stationId: stationIds) {
            values.put("stationId", stationId);
            openConnection.insert("demo", null, values);
            // The single ContentValues is reused, so it is cleared after each insert to hold
            // exactly one id.
            values.clear();
        }

        openConnection.setTransactionSuccessful();
        openConnection.endTransaction();
    }
}

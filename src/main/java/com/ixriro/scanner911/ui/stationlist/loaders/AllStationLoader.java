/*
 * Loads every station from the station table helper, with no filtering by location, type or
 * product.
 */
package com.ixriro.scanner911.ui.stationlist.loaders;

import com.ixriro.scanner911.model.Station;

import java.util.List;

public class AllStationLoader extends StationLoader {

	@Override
	protected List<Station> loadStations() {
		return stationTableHelper.getAllStations();
	}

}

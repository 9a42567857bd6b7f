/*
 * Loads at most 100 stations whose ids are the keys of the popularity map in the JSON data cache.
 * The ids are passed in the iteration order of the map's key set.
 */
package com.ixriro.scanner911.ui.stationlist.loaders;

import android.app.Activity;

import com.ixriro.scanner911.data.json.JsonDataCache;
import com.ixriro.scanner911.data.json.scanner.popularity.value.PopularityMap;
import com.ixriro.scanner911.data.preferences.ConfigurationService;
import com.ixriro.scanner911.guice.GuiceUtils;
import com.ixriro.scanner911.model.Station;

import java.util.ArrayList;
import java.util.List;

public class Hot100StationLoader extends StationLoader {

	/**
	 * This field is transient, so it is lost on serialization, and prepare must run again to
	 * restore it before reload.
	 */
	transient JsonDataCache jsonDataCache;

	@Override
	public void prepare(Activity activity) {
		super.prepare(activity);

		jsonDataCache = GuiceUtils.getInstance(JsonDataCache.class, activity);
	}

	@Override
	protected List<Station> loadStations() {
		PopularityMap popularity = jsonDataCache.getPopularity();

		ArrayList<Long> ids = new ArrayList<Long>(popularity.keySet());

		// The limit of 100 is what caps the list. The FREE_VERSION flag is passed on to the helper
		// unchanged.
		List<Station> stations = stationTableHelper.getOrderedStations(ids, 100, ConfigurationService.FREE_VERSION);

		return stations;
	}

}

/*
 * Loads the stations whose ids are stored as recents in SettingsService, ordered as those ids are
 * stored.
 */
package com.ixriro.scanner911.ui.stationlist.loaders;

import android.app.Activity;

import com.ixriro.scanner911.data.preferences.ConfigurationService;
import com.ixriro.scanner911.data.preferences.SettingsService;
import com.ixriro.scanner911.guice.GuiceUtils;
import com.ixriro.scanner911.model.Station;

import java.util.ArrayList;
import java.util.List;

public class RecentStationLoader extends StationLoader {

	SettingsService settingsService;

	@Override
	public void prepare(Activity activity) {
		// The super call sets stationTableHelper, and then the settings service needed by
		// loadStations is fetched.
		super.prepare(activity);

		settingsService = GuiceUtils.getInstance(SettingsService.class, activity);
	}

	@Override
	protected List<Station> loadStations() {
		ArrayList<Long> ids = settingsService.getRecents();

		// Integer.MAX_VALUE places no practical limit on how many recents are returned.
		List<Station> stations = stationTableHelper.getOrderedStations(ids, Integer.MAX_VALUE, ConfigurationService.FREE_VERSION);

		return stations;
	}

}

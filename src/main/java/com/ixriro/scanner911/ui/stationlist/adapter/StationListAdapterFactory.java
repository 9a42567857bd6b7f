/*
 * Gets a StationListAdapter from GuiceUtils for the given activity, then hands it the already
 * sorted station list, so the adapter can be bound right away.
 */
package com.ixriro.scanner911.ui.stationlist.adapter;

import android.app.Activity;

import com.ixriro.scanner911.guice.GuiceUtils;
import com.ixriro.scanner911.model.Station;

import java.util.List;

public class StationListAdapterFactory {

	public StationListAdapter create(List<Station> sortedStations, Activity activity) {

		StationListAdapter adapter = GuiceUtils.getInstance(StationListAdapter.class, activity);
		adapter.setStations(sortedStations);

		return adapter;
	}


}

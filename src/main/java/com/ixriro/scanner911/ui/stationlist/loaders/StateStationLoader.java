/*
 * Loads the stations of one state, always within the country "United States". The FREE_VERSION
 * flag picks between the demo query and the full query filtered by productId. The factory sets
 * stateCode and productId before use, and these non-transient fields survive serialization. The
 * go-pro header is shown, counting the state's pro stations and linking to the pro list for that
 * state.
 */
package com.ixriro.scanner911.ui.stationlist.loaders;

import android.app.Activity;
import android.content.Intent;

import com.ixriro.scanner911.data.preferences.ConfigurationService;
import com.ixriro.scanner911.guice.GuiceUtils;
import com.ixriro.scanner911.model.Station;
import com.ixriro.scanner911.ui.prostationlist.ProStationListActivityIntentFactory;

import java.util.List;

public class StateStationLoader extends StationLoader {

	String stateCode;
	String productId;

	@Override
	protected List<Station> loadStations() {

		List<Station> stations = null;

		if (ConfigurationService.FREE_VERSION) {
			// The country name is fixed, so any stateCode given here is looked up only within
			// "United States".
			stations = stationTableHelper.getDemoStationsForState(stateCode, "United States");
		} else {
			stations = stationTableHelper.getStationsForState(stateCode, "United States", productId);
		}

		return stations;
	}

	public String getStateCode() {
		return stateCode;
	}

	public void setStateCode(String stateCode) {
		this.stateCode = stateCode;
	}

	public String getProductId() {
		return productId;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	@Override
	public boolean showGoProHeader() {
		return true;
	}

	@Override
	public String goProHeaderText() {
		List<Station> proStationsForState = stationTableHelper.getProStationsForState(stateCode, "United States");
		// Example: with stateCode "CA" and 120 pro stations found, the text ends with "including
		// 120 more scanners in CA.". The raw code is shown, not a full state name.
		return "Go Pro and get access to thousands more scanners, including " + proStationsForState.size() + " more scanners in " + stateCode
				+ ".";
	}

	@Override
	public Intent goProHeaderButtonIntent(Activity activity) {
		ProStationListActivityIntentFactory activityIntentFactory = GuiceUtils.getInstance(ProStationListActivityIntentFactory.class,
				activity);

		return activityIntentFactory.createProStateStationListActivity(activity, this.stateCode);
	}

}

/*
 * Creates each kind of station loader through GuiceUtils for the given activity. The state and
 * country loaders get their parameters set immediately after creation. None of these methods calls
 * prepare or loads any stations. The caller must call prepare on the returned loader before
 * reading its lists.
 */
package com.ixriro.scanner911.ui.stationlist.loaders;

import android.app.Activity;

import com.ixriro.scanner911.guice.GuiceUtils;

public class StationLoaderFactory {

	public StationLoader createAllStationsLoader(Activity activity) {

		StationLoader stationLoader = GuiceUtils.getInstance(AllStationLoader.class, activity);

		return stationLoader;
	}

	/**
	 * productId is used only in the full-version query. In free mode the state loader reads only
	 * stateCode.
	 */
	public StationLoader createStateStationsLoader(Activity activity, String stateCode, String productId) {

		StateStationLoader stationLoader = GuiceUtils.getInstance(StateStationLoader.class, activity);
		stationLoader.setStateCode(stateCode);
		stationLoader.setProductId(productId);

		return stationLoader;
	}

	/**
	 * As with the state loader, productId affects only the query used when FREE_VERSION is false.
	 */
	public StationLoader createCountryStationsLoader(Activity activity, String country, String productId) {

		CountryStationLoader stationLoader = GuiceUtils.getInstance(CountryStationLoader.class, activity);
		stationLoader.setCountry(country);
		stationLoader.setProductId(productId);

		return stationLoader;
	}

	public StationLoader createHot100StationsLoader(Activity activity) {

		StationLoader stationLoader = GuiceUtils.getInstance(Hot100StationLoader.class, activity);

		return stationLoader;
	}

	public StationLoader createFavoriteStationsLoader(Activity activity) {

		StationLoader stationLoader = GuiceUtils.getInstance(FavoriteStationLoader.class, activity);

		return stationLoader;
	}

	public StationLoader createRecentStationsLoader(Activity activity) {

		StationLoader stationLoader = GuiceUtils.getInstance(RecentStationLoader.class, activity);

		return stationLoader;
	}

	/**
	 * This returns the same loader as the all-stations case. No location filtering happens
	 * anywhere in this path.
	 */
	public StationLoader createNearMeStationsLoader(Activity activity) {

		return createAllStationsLoader(activity);
	}

}

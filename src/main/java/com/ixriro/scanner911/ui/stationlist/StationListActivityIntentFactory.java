/*
 * Builds intents that open StationListActivity, each carrying a different StationLoader from the
 * injected StationLoaderFactory under the activity's STATION_LOADER_INTENT_KEY. The loader chosen
 * here decides which stations the activity lists and what its go-pro header shows. The near-me
 * entry reuses the all-stations intent.
 */
package com.ixriro.scanner911.ui.stationlist;

import android.app.Activity;
import android.content.Intent;

import com.google.inject.Inject;
import com.ixriro.scanner911.ui.dashboard.DashboardActivity;
import com.ixriro.scanner911.ui.stationlist.loaders.StationLoaderFactory;

public class StationListActivityIntentFactory {
    StationLoaderFactory stationLoaderFactory;

    @Inject
    public StationListActivityIntentFactory(StationLoaderFactory initStationLoaderFactory) {
        stationLoaderFactory = initStationLoaderFactory;
    }

    /**
     * The loader travels as an intent extra, and the activity reads it back with
     * getSerializableExtra and a StationLoader cast.
     */
    public Intent createAllStationListActivity(Activity activity) {
        Intent intent = new Intent(activity, StationListActivity.class);
        intent.putExtra(StationListActivity.STATION_LOADER_INTENT_KEY, stationLoaderFactory.createAllStationsLoader(activity));
        return intent;
    }

    /**
     * The state code and product id go only to the loader; the intent itself carries nothing else.
     */
    public Intent createStateStationListActivity(Activity activity, String stateCode, String productId) {
        Intent intent = new Intent(activity, StationListActivity.class);
        intent.putExtra(StationListActivity.STATION_LOADER_INTENT_KEY, stationLoaderFactory.createStateStationsLoader(activity, stateCode, productId));
        return intent;
    }

    /**
     * The same as the state variant, but the loader is created for a whole country.
     */
    public Intent createCountryStationListActivity(Activity activity, String country, String productId) {
        Intent intent = new Intent(activity, StationListActivity.class);
        intent.putExtra(StationListActivity.STATION_LOADER_INTENT_KEY, stationLoaderFactory.createCountryStationsLoader(activity, country, productId));
        return intent;
    }

    public Intent createHot100StationListActivity(Activity activity) {
        Intent intent = new Intent(activity, StationListActivity.class);
        intent.putExtra(StationListActivity.STATION_LOADER_INTENT_KEY, stationLoaderFactory.createHot100StationsLoader(activity));
        return intent;
    }

    public Intent createFavoriteStationListActivity(Activity activity) {
        Intent intent = new Intent(activity, StationListActivity.class);
        intent.putExtra(StationListActivity.STATION_LOADER_INTENT_KEY, stationLoaderFactory.createFavoriteStationsLoader(activity));
        return intent;
    }

    public Intent createRecentStationListActivity(Activity activity) {
        Intent intent = new Intent(activity, StationListActivity.class);
        intent.putExtra(StationListActivity.STATION_LOADER_INTENT_KEY, stationLoaderFactory.createRecentStationsLoader(activity));
        return intent;
    }

    /**
     * Takes a DashboardActivity but builds exactly the intent that createAllStationListActivity
     * returns, with no location input.
     */
    public Intent createNearMeStationListActivity(DashboardActivity dashboardActivity) {
        // shows the all-stations list
        return createAllStationListActivity(dashboardActivity);
    }
}

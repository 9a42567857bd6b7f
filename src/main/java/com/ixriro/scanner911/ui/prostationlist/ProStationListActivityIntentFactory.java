/*
 * Builds Intents that open ProStationListActivity for either a state or a country. Each method
 * asks ProStationLoaderFactory for a loader already set to that region. It stores the loader as a
 * Serializable extra under STATION_LOADER_INTENT_KEY, the key the activity reads back in onCreate.
 */
package com.ixriro.scanner911.ui.prostationlist;

import android.app.Activity;
import android.content.Intent;

import com.google.inject.Inject;
import com.ixriro.scanner911.ui.prostationlist.loaders.ProStationLoader;
import com.ixriro.scanner911.ui.prostationlist.loaders.ProStationLoaderFactory;

public class ProStationListActivityIntentFactory {

    ProStationLoaderFactory proStationLoaderFactory;

    @Inject
    public ProStationListActivityIntentFactory(ProStationLoaderFactory proStationLoaderFactory) {
        this.proStationLoaderFactory = proStationLoaderFactory;
    }

    public Intent createProStateStationListActivity(Activity activity, String stateCode) {
        Intent intent = new Intent(activity, ProStationListActivity.class);
        // The loader travels as a Serializable extra; its transient table helper is restored later
        // by prepare in the activity.
        ProStationLoader stationLoader = proStationLoaderFactory.createStateStationsLoader(activity, stateCode);
        intent.putExtra(ProStationListActivity.STATION_LOADER_INTENT_KEY, stationLoader);
        return intent;
    }

    public Intent createProCountryStationListActivity(Activity activity, String country) {
        Intent intent = new Intent(activity, ProStationListActivity.class);
        ProStationLoader stationLoader = proStationLoaderFactory.createCountryStationsLoader(activity, country);
        intent.putExtra(ProStationListActivity.STATION_LOADER_INTENT_KEY, stationLoader);
        return intent;
    }
}

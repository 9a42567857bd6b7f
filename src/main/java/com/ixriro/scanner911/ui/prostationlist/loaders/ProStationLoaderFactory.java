/*
 * Produces both loader kinds through GuiceUtils and sets the region each one filters by.
 * StateProStationLoader gets a state code and CountryProStationLoader gets a country name. The
 * region is set here, before the loader's first query.
 */
package com.ixriro.scanner911.ui.prostationlist.loaders;

import android.app.Activity;

import com.ixriro.scanner911.guice.GuiceUtils;

public class ProStationLoaderFactory {

    public ProStationLoader createStateStationsLoader(Activity activity, String stateCode) {
        StateProStationLoader loader = GuiceUtils.getInstance(StateProStationLoader.class, activity);
        loader.setStateCode(stateCode);
        return loader;
    }

    public ProStationLoader createCountryStationsLoader(Activity activity, String country) {
        CountryProStationLoader loader = GuiceUtils.getInstance(CountryProStationLoader.class, activity);
        loader.setCountry(country);
        return loader;
    }

}

/*
 * Loads the pro stations of one country through the inherited stationTableHelper; setCountry
 * supplies that country and has to be called before any load.
 */
package com.ixriro.scanner911.ui.prostationlist.loaders;

import com.ixriro.scanner911.model.Station;

import java.util.List;

public class CountryProStationLoader extends ProStationLoader {

    String country;

    @Override
    protected List<Station> loadStations() {
        // country must be set before the first load.
        return this.stationTableHelper.getProStationsForCountry(country);
    }

    public void setCountry(String country) {
        this.country = country;
    }
}

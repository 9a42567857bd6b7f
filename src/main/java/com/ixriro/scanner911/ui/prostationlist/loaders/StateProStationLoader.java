/*
 * Loads pro stations for one state code and always queries with the fixed country "United States".
 * stateCode must be set before loading, as ProStationLoaderFactory does.
 */
package com.ixriro.scanner911.ui.prostationlist.loaders;

import com.ixriro.scanner911.model.Station;

import java.util.List;

public class StateProStationLoader extends ProStationLoader {

    String stateCode;

    @Override
    protected List<Station> loadStations() {
        return this.stationTableHelper.getProStationsForState(stateCode, "United States");
    }

    public String getStateCode() {
        return stateCode;
    }

    public void setStateCode(String stateCode) {
        this.stateCode = stateCode;
    }
}

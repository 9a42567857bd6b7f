/*
 * Gets a ProStationListAdapter through GuiceUtils for the given activity and gives it the station
 * list before returning it, so the caller receives an adapter that already holds the data.
 */
package com.ixriro.scanner911.ui.prostationlist.adapter;

import com.ixriro.scanner911.guice.GuiceUtils;
import com.ixriro.scanner911.model.Station;
import com.ixriro.scanner911.ui.prostationlist.ProStationListActivity;

import java.util.List;

public class ProStationListAdapterFactory {

    public ProStationListAdapter create(List<Station> stations, ProStationListActivity activity) {
        ProStationListAdapter adapter = GuiceUtils.getInstance(ProStationListAdapter.class, activity);
        adapter.setStations(stations);
        return adapter;
    }
}

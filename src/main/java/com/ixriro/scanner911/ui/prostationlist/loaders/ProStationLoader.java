/*
 * Base for loaders that fetch pro stations and keep the result cached between calls.
 */
package com.ixriro.scanner911.ui.prostationlist.loaders;

import android.app.Activity;

import com.ixriro.scanner911.data.sql.tables.helper.StationTableHelper;
import com.ixriro.scanner911.guice.GuiceUtils;
import com.ixriro.scanner911.model.Station;

import java.io.Serializable;
import java.util.List;

public abstract class ProStationLoader implements Serializable {

    /**
     * Transient, so a loader rebuilt from an Intent extra has this set to null until prepare
     * fetches it again.
     */
    transient protected StationTableHelper stationTableHelper;
    transient List<Station> stations;

    public void prepare(Activity activity) {
        if (stationTableHelper == null) {
            stationTableHelper = GuiceUtils.getInstance(StationTableHelper.class, activity);
        }
    }

    public void reload() {
        stations = loadStations();
    }

    protected abstract List<Station> loadStations();

    public List<Station> getAllStations() {
        // A null list means nothing has been loaded yet, so the first call runs the query; reload
        // forces a fresh query.
        if (stations == null) reload();

        return stations;
    }

}

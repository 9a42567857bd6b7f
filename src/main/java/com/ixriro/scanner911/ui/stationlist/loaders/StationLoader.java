/*
 * This is the base for the station list loaders. prepare(activity) has to run before any list is
 * read, because each subclass queries stationTableHelper in loadStations. The getters load lazily:
 * whichever of them finds its own list null calls reload, and reload rebuilds all four lists
 * together. All cached state is transient, so after deserialization the lists are reloaded on
 * first access, once prepare has restored the helper. By default the go-pro header is off, and
 * subclasses override its three methods.
 */
package com.ixriro.scanner911.ui.stationlist.loaders;

import android.app.Activity;
import android.content.Intent;

import com.ixriro.scanner911.data.sql.tables.helper.StationTableHelper;
import com.ixriro.scanner911.guice.GuiceUtils;
import com.ixriro.scanner911.model.Station;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public abstract class StationLoader implements Serializable {

	/**
	 * This field is transient, so it is null after deserialization until prepare is called again.
	 */
	protected transient StationTableHelper stationTableHelper;
	transient List<Station> stations;
	transient List<Station> policeStations;
	transient List<Station> fireStations;
	transient List<Station> emsStations;

	public void prepare(Activity activity) {
		// The null check keeps a helper that is already set and fetches one only when missing.
		if (stationTableHelper == null) {
			stationTableHelper = GuiceUtils.getInstance(StationTableHelper.class, activity);
		}
	}

	protected abstract List<Station> loadStations();

	/**
	 * Replaces the full list and the three type lists with fresh ones, so repeated calls never add
	 * duplicates.
	 */
	public void reload() {
		stations = loadStations();

		policeStations = new ArrayList<Station>();
		fireStations = new ArrayList<Station>();
		emsStations = new ArrayList<Station>();

		// loadStations has to return a non-null list, because this loop iterates over it directly.
		// A station with several type flags is added to each matching list: a police and EMS
		// station appears in both policeStations and emsStations.
		for (Station station : stations) {
			if (station.isTypePolice()) {
				policeStations.add(station);
			}
			if (station.isTypeFire()) {
				fireStations.add(station);
			}
			if (station.isTypeEms()) {
				emsStations.add(station);
			}
		}

	}

	/**
	 * Get the complete list of stations of this loader.
	 * 
	 * @return The list of stations, loaded first if it has not been loaded yet.
	 */
	public List<Station> getAllStations() {
		if (stations == null) {
			reload();
		}
		return stations;
	}

	public List<Station> getPoliceStations() {
		// A null check on one list is enough for all of them, because reload fills all four lists
		// in one pass. After getPoliceStations triggers a load, the other getters return cached
		// lists without querying again.
		if (policeStations == null) {
			reload();
		}

		return policeStations;
	}

	public List<Station> getFireStations() {
		if (fireStations == null) {
			reload();
		}

		return fireStations;
	}

	public List<Station> getEmsStations() {
		if (emsStations == null) {
			reload();
		}

		return emsStations;
	}

	public boolean showGoProHeader() {
		// Subclasses that show the header also override goProHeaderText and
		// goProHeaderButtonIntent, which return null here.
		return false;
	}

	public String goProHeaderText() {
		return null;
	}

	public Intent goProHeaderButtonIntent(Activity activity) {
		return null;
	}

}

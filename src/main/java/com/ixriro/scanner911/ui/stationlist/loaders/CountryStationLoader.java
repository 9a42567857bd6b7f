/*
 * Loads the stations of one country. The FREE_VERSION flag chooses between the demo query and the
 * full query, which is also filtered by productId. The factory sets country and productId right
 * after creating the loader, and both are read only when loading. This loader turns on the go-pro
 * header, whose text counts the country's pro stations and whose button opens the pro station list
 * for that country.
 */
package com.ixriro.scanner911.ui.stationlist.loaders;

import android.app.Activity;
import android.content.Intent;

import com.ixriro.scanner911.data.preferences.ConfigurationService;
import com.ixriro.scanner911.guice.GuiceUtils;
import com.ixriro.scanner911.model.Station;
import com.ixriro.scanner911.ui.prostationlist.ProStationListActivityIntentFactory;

import java.util.List;

public class CountryStationLoader extends StationLoader {

	/**
	 * Unlike the base class's transient lists, these fields are not transient, so they are kept
	 * when the loader is serialized.
	 */
	String country;
	String productId;

	@Override
	protected List<Station> loadStations() {

		List<Station> stations = null;

		if (ConfigurationService.FREE_VERSION) {
			stations = stationTableHelper.getDemoStationsForCountry(country);
		} else {
			stations = stationTableHelper.getStationsForCountry(country, productId);
		}

		return stations;
	}

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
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
		List<Station> proStationsForCountry = stationTableHelper.getProStationsForCountry(country);
		// Example: if 40 pro stations are found for country "Canada", the text ends with
		// "including 40 more scanners in Canada.".
		return "Go Pro and get access to thousands more scanners, including " + proStationsForCountry.size() + " more scanners in " + country
				+ ".";

	}
	
	@Override
	public Intent goProHeaderButtonIntent(Activity activity) {
		ProStationListActivityIntentFactory activityIntentFactory = GuiceUtils.getInstance(ProStationListActivityIntentFactory.class,
				activity);
		
		return activityIntentFactory.createProCountryStationListActivity(activity, this.country);
	}
}

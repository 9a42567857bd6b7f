/*
 * Builds the country list for the region screen, with the United States first, holding its states
 * as regions, followed by the other countries from the station table. The free build uses the demo
 * queries, while other builds filter by the product id. The list is loaded on the first
 * getCountryList call and kept until reload runs; setProductId alone does not reload it.
 */
package com.ixriro.scanner911.ui.regionlist.loader;

import com.google.inject.Inject;
import com.ixriro.scanner911.data.preferences.ConfigurationService;
import com.ixriro.scanner911.data.sql.tables.helper.StationTableHelper;
import com.ixriro.scanner911.model.Country;
import com.ixriro.scanner911.model.Region;

import java.util.List;

public class RegionLoader {
    StationTableHelper stationTableHelper;
    List<Country> countryList;
    /**
     * Passed to the non-free station table queries; reload must run again for a new value to take
     * effect.
     */
    private String productId = "radioreference";

    @Inject
    public RegionLoader(StationTableHelper stationTableHelper) {
        this.stationTableHelper = stationTableHelper;
    }

    public void reload() {
        List<Country> otherCountries;
        List<Region> usStates;
        if (ConfigurationService.FREE_VERSION) {
            otherCountries = stationTableHelper.getDemoOtherCountries("United States");
            usStates = stationTableHelper.getDemoStatesForCountry("United States");
        } else {
            otherCountries = stationTableHelper.getOtherCountries("United States", productId);
            usStates = stationTableHelper.getStatesForCountry("United States", productId);
        }
        // Inserting at index 0 puts the United States ahead of the other countries, and this
        // changes the list the helper returned in place.
        otherCountries.add(0, new Country("United States", usStates));
        countryList = otherCountries;
    }

    public List<Country> getCountryList() {
        if (null == countryList) {
            reload();
        }
        return countryList;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }
}

package com.ixriro.scanner911.model;

import java.util.List;

/**
 * A country with the regions listed under it.
 */
public class Country {

    String name;
    List<Region> regions;

    public Country(String name, List<Region> regions) {
        this.name = name;
        this.regions = regions;
    }

    public List<Region> getRegions() {
        return regions;
    }
}

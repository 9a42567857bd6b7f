/*
 * Holds read-only data for one state or country: a short and a long name, how many stations it has
 * and a pro count, with RegionType saying which kind it is.
 */
package com.ixriro.scanner911.model;

public class Region {

    public static enum RegionType {
        State, Country
    }

    String shortName;
    String longName;
    Integer stationCount;
    Integer proCount;
    RegionType type;

    /**
     * Sets proCount to 0 instead of leaving it null, so getProCount can be unboxed safely for
     * regions built without a pro count.
     */
    public Region(String longName, Integer stationCount, String shortName, RegionType type) {
        this.shortName = shortName;
        this.longName = longName;
        this.stationCount = stationCount;
        this.type = type;
        this.proCount = 0;
    }

    /**
     * The argument order differs from the field order: longName comes first and shortName follows
     * both counts.
     */
    public Region(String longName, Integer stationCount, Integer proCount, String shortName, RegionType type) {
        this.shortName = shortName;
        this.longName = longName;
        this.stationCount = stationCount;
        this.type = type;
        this.proCount = proCount;
    }

    public String getShortName() {
        return shortName;
    }

    public String getLongName() {
        return longName;
    }

    public Integer getStationCount() {
        return stationCount;
    }

    public Integer getProCount() {
        return proCount;
    }

    public RegionType getType() {
        return type;
    }
}

/*
 * Reads one station change from a Jackson JsonNode. addFlag and stationId are always read; the
 * stream URL, name, country, state and coordinates are read only when addFlag is true, and
 * otherwise they keep their defaults of null and 0.
 */
package com.ixriro.scanner911.model;

import org.codehaus.jackson.JsonNode;

public class StationAction {

    boolean addFlag;
    Long stationId;
    String streamUrl;
    String name;
    String country;
    String state;
    double latitude;
    double longitude;

    /**
     * Leaves every field at its Java default: addFlag false, the strings and stationId null, and
     * the coordinates 0.
     */
    public StationAction() {

    }

    /**
     * JsonNode.get returns null for a key that is absent, so a missing addFlag or stationId, or a
     * missing detail key when addFlag is true, makes this constructor throw NullPointerException.
     */
    public StationAction(JsonNode action) {
        this.addFlag = action.get("addFlag").getBooleanValue();
        this.stationId = action.get("stationId").getLongValue();

        // get optional station attributes if we are adding this station
        if (addFlag) {
            this.streamUrl = action.get("streamUrl").getTextValue();
            this.name = action.get("name").getTextValue();
            this.country = action.get("country").getTextValue();
            this.state = action.get("state").getTextValue();
            this.latitude = action.get("latitude").getDoubleValue();
            this.longitude = action.get("longitude").getDoubleValue();
        }
    }

    public boolean isAddFlag() {
        return addFlag;
    }

    public Long getStationId() {
        return stationId;
    }

    public String getStreamUrl() {
        return streamUrl;
    }

    public String getName() {
        return name;
    }

    public String getCountry() {
        return country;
    }

    public String getState() {
        return state;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}

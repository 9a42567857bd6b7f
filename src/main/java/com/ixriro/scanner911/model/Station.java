/*
 * Holds the data for one scanner station: its id, product id, name, location and stream URL. It
 * can be built from raw values or from a parsed StationAction plus a product id. The isType
 * methods sort a station into fire, EMS or police purely by keywords in its name. It implements
 * Serializable, so a whole station can be written out with Java serialization.
 */
package com.ixriro.scanner911.model;

import java.io.Serializable;

public class Station implements Serializable {

    Long stationId;
    String productId;
    String name;
    String stateCode;
    String country;
    String streamUrl;
    double longitude;
    double latitude;

    /**
     * In the argument order streamUrl comes before country and stateCode, and latitude comes
     * before longitude, which is the reverse of how the fields are declared.
     */
    public Station(Long stationId, String productId, String name, String streamUrl, String country, String stateCode, double latitude, double longitude) {
        this.stationId = stationId;
        this.productId = productId;
        this.name = name;
        this.stateCode = stateCode;
        this.country = country;
        this.streamUrl = streamUrl;
        this.longitude = longitude;
        this.latitude = latitude;
    }

    /**
     * StationAction carries no product id, so the caller supplies it; a removal action with
     * addFlag false leaves name and the other detail fields null and the coordinates 0.
     */
    public Station(StationAction stationAction, String productId) {
        stationId = stationAction.getStationId();
        name = stationAction.getName();
        country = stationAction.getCountry();
        stateCode = stationAction.getState();
        streamUrl = stationAction.getStreamUrl();
        longitude = stationAction.getLongitude();
        latitude = stationAction.getLatitude();
        this.productId = productId;
    }

    public boolean isTypeFire() {
        // This is a case-insensitive substring test, so "County FIRE Dispatch" matches; it needs a
        // non-null name, otherwise toLowerCase throws.
        String lowercaseName = name.toLowerCase();
        return lowercaseName.contains("fire") || lowercaseName.contains("ema");
    }

    public boolean isTypeEms() {
        // These checks are independent of the fire and police ones, so a name such as "Fire and
        // EMS" makes both isTypeFire and isTypeEms return true.
        String lowercaseName = name.toLowerCase();
        return lowercaseName.contains("ems") || lowercaseName.contains("ambulance") || lowercaseName.contains("emergency");
    }

    public boolean isTypePolice() {
        String lowercaseName = name.toLowerCase();
        // " law " only matches with a space on each side, so "state law enforcement" matches, but
        // a name that starts or ends with "law" does not.
        return lowercaseName.contains("police") || lowercaseName.contains("sheriff") || lowercaseName.contains("patrol") || lowercaseName.contains("dps") || lowercaseName.contains("public safety") || lowercaseName.contains(" law ");
    }

    public Long getStationId() {
        return stationId;
    }

    public String getProductId() {
        return productId;
    }

    public String getName() {
        return name;
    }

    public String getStateCode() {
        return stateCode;
    }

    public String getCountry() {
        return country;
    }


    public String getStreamUrl() {
        return streamUrl;
    }

    public double getLongitude() {
        return longitude;
    }

    public double getLatitude() {
        return latitude;
    }
}

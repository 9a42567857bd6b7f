/*
 * Holds the build-time settings as constants, plus one fixed Pack object for each station pack.
 * The singleton scope keeps one set of Pack instances per injector, and every getter returns those
 * same objects.
 */
package com.ixriro.scanner911.data.preferences;

import com.google.inject.Singleton;
import com.ixriro.scanner911.model.Pack;

import java.util.Arrays;
import java.util.List;

/**
 * Build settings of this app: the free build, its store, the station packs and the ad unit.
 */
@Singleton
public class ConfigurationService {

    /**
     * A compile-time constant, so branches that test it are fixed when the app is built.
     */
    public static final boolean FREE_VERSION = true;
    public static final boolean AMAZON_DISTRIBUTION = false;

    /**
     * The first argument is the identifier that stations and updates use for this pack.
     */
    private final Pack radioReferencePack = new Pack("radioreference", "Radio Reference");
    private final Pack exclusivePack = new Pack("exclusive", "Exclusive");
    private final Pack extrasPack = new Pack("extras", "Extras");
    private final Pack musicPack = new Pack("music", "Music");

    public List<Pack> getStationPacks() {
        // Builds a new fixed-size list on each call, with the packs in this order.
        return Arrays.asList(radioReferencePack, exclusivePack, extrasPack, musicPack);
    }

    public Pack getRadioReferencePack() {
        return radioReferencePack;
    }

    public Pack getExclusivePack() {
        return exclusivePack;
    }

    public Pack getExtrasPack() {
        return extrasPack;
    }

    public Pack getMusicPack() {
        return musicPack;
    }

    /**
     * The package name of the pro app.
     */
    public String getProVersionPackageName() {
        return "com.ixriro.scanner911";
    }

    public String getMoPubUnitId() {
        return "YOUR_MOPUB_UNIT_ID";
    }
}

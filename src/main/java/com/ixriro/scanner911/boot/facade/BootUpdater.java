/*
 * Starts the app's boot-time background work: five Android services, including the JSON cache
 * service, then one version-update service intent per configured station pack. All dependencies
 * arrive through the injected constructor, and boot only starts services, so the loading itself
 * runs inside those services and none of its results come back to the caller.
 */
package com.ixriro.scanner911.boot.facade;

import android.content.Context;
import android.content.Intent;

import com.google.inject.Inject;
import com.ixriro.scanner911.boot.service.BootJsonCacheService;
import com.ixriro.scanner911.data.json.scanner.bootinformation.BootInformationLoaderService;
import com.ixriro.scanner911.data.json.scanner.offlines.OfflinesLoaderService;
import com.ixriro.scanner911.data.json.scanner.popularity.PopularityLoaderService;
import com.ixriro.scanner911.data.json.scanner.systemmessage.SystemMessageLoaderService;
import com.ixriro.scanner911.data.preferences.ConfigurationService;
import com.ixriro.scanner911.data.preferences.SettingsService;
import com.ixriro.scanner911.data.sql.service.factory.VersionUpdateIntentServiceIntentFactory;
import com.ixriro.scanner911.model.Pack;

import java.util.List;

public class BootUpdater {

    Context context;
    VersionUpdateIntentServiceIntentFactory versionUpdateIntentFactory;
    ConfigurationService configurationService;
    SettingsService settingsService;


    @Inject
    public BootUpdater(Context context,
                       VersionUpdateIntentServiceIntentFactory versionUpdateIntentFactory,
                       ConfigurationService configurationService,
                       SettingsService settingsService) {
        this.context = context;
        this.versionUpdateIntentFactory = versionUpdateIntentFactory;
        this.configurationService = configurationService;
        this.settingsService = settingsService;
    }

    /**
     * startService returns without waiting, so the order of these calls does not fix the order in
     * which the services finish their work.
     */
    public void boot() {
        // Start boot cache service
        context.startService(new Intent(context, BootJsonCacheService.class));

        // System messages
        context.startService(new Intent(context, SystemMessageLoaderService.class));

        // Offlines
        context.startService(new Intent(context, OfflinesLoaderService.class));

        // Popularity data
        context.startService(new Intent(context, PopularityLoaderService.class));

        // Boot information
        context.startService(new Intent(context, BootInformationLoaderService.class));

        // Update the metadata of each station pack
        List<Pack> packList = configurationService.getStationPacks();
        // Each pack's stored update timestamp goes into its own intent, so every pack's update
        // request carries its own last update time; an empty pack list starts no update services.
        for (Pack p : packList) {
            long lastUpdate = settingsService.getUpdateTimestamp(p.getIdentifier());
            context.startService(versionUpdateIntentFactory.create(p.getIdentifier(), lastUpdate, context));
        }
    }
}

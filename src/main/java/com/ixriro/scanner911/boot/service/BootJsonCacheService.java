/*
 * Runs on the IntentService worker thread, reloading four JSON caches in turn and then
 * broadcasting ACTION so receivers learn the caches have been refreshed.
 */
package com.ixriro.scanner911.boot.service;

import android.app.IntentService;
import android.content.Intent;

import com.ixriro.scanner911.data.json.JsonDataCache;
import com.ixriro.scanner911.guice.GuiceUtils;

public class BootJsonCacheService extends IntentService {

    public static final String ACTION = "com.ixriro.scanner911.boot";

    JsonDataCache jsonDataCache;

    public BootJsonCacheService() {
        super(BootJsonCacheService.class.getSimpleName());
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The cache comes from Guice in onCreate, before any intent is handled.
        jsonDataCache = GuiceUtils.getInstance(JsonDataCache.class,this);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        jsonDataCache.reloadBootInformation();
        jsonDataCache.reloadOfflines();
        jsonDataCache.reloadPopularity();
        jsonDataCache.reloadSystemMessage();

        // Now let the system know that caches have been updated
        sendBroadcast(new Intent(ACTION));
    }
}

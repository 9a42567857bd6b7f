/*
 * Downloads the popularity data into a temp file, copies it to FILENAME only when the download
 * worked, then reloads the cached popularity map and broadcasts ACTION. Its FileService,
 * SyncHttpService and JsonDataCache come from Guice in onCreate, which runs before onHandleIntent.
 */
package com.ixriro.scanner911.data.json.scanner.popularity;

import android.app.IntentService;
import android.content.Intent;

import com.ixriro.scanner911.data.json.JsonDataCache;
import com.ixriro.scanner911.data.json.service.FileService;
import com.ixriro.scanner911.data.json.service.SyncHttpService;
import com.ixriro.scanner911.guice.GuiceUtils;

import java.io.File;

public class PopularityLoaderService extends IntentService {

    // Broadcast action to be emitted on popularity change
    public final static String ACTION = "com.ixriro.scanner911.data.popularity";
    // Name of the popularity file
    public final static String FILENAME = "popularity.json";
    // Service URL
    public final static String URL = "http://api.example/stationslist";

    private FileService fileService;
    private SyncHttpService syncHttpService;
    private JsonDataCache jsonDataCache;

    public PopularityLoaderService() {
        super(PopularityLoaderService.class.getSimpleName());
    }

    @Override
    public void onCreate() {
        super.onCreate();
        fileService = GuiceUtils.getInstance(FileService.class, this);
        syncHttpService = GuiceUtils.getInstance(SyncHttpService.class, this);
        jsonDataCache = GuiceUtils.getInstance(JsonDataCache.class, this);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        File tempFile = fileService.openTempFile();
        boolean success = syncHttpService.saveUrlToFile(URL, tempFile);
        if (!success) {
            fileService.delete(tempFile);
            return;
        }
        // The copy runs only after a successful download; the temp file is deleted either way, and
        // a failed copy skips both the reload and the broadcast.
        success = fileService.copyFile(tempFile, FILENAME);
        fileService.delete(tempFile);
        if (!success) {
            return;
        }
        // The broadcast intent carries no data, so the reload comes first to have the new map in
        // the cache by the time receivers are notified.
        jsonDataCache.reloadPopularity();
        sendBroadcast(new Intent(ACTION));
    }

}

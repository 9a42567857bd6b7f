/*
 * Refreshes the offlines file from the network: it downloads into a temp file, copies that to
 * FILENAME on success, reloads the cached offlines and sends ACTION. As an IntentService it
 * handles intents one at a time on a worker thread, so the blocking download runs off the main
 * thread. Its collaborators are looked up through Guice in onCreate.
 */
package com.ixriro.scanner911.data.json.scanner.offlines;

import android.app.IntentService;
import android.content.Intent;

import com.ixriro.scanner911.data.json.JsonDataCache;
import com.ixriro.scanner911.data.json.service.FileService;
import com.ixriro.scanner911.data.json.service.SyncHttpService;
import com.ixriro.scanner911.guice.GuiceUtils;

import java.io.File;

public class OfflinesLoaderService extends IntentService {

    // Broadcast action to be emitted on offlines change
    public final static String ACTION = "com.ixriro.scanner911.data.offlines";
    // Name of the offlines file
    public final static String FILENAME = "offlines.json";
    // Service URL
    public final static String URL = "http://api.example/getofflinestations";

    private FileService fileService;
    private SyncHttpService syncHttpService;
    private JsonDataCache jsonDataCache;

    public OfflinesLoaderService() {
        super(OfflinesLoaderService.class.getSimpleName());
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
        // A failed download ends here once the temp file is removed, so the stored file and the
        // cached list keep their old contents.
        if (!success) {
            fileService.delete(tempFile);
            return;
        }
        success = fileService.copyFile(tempFile, FILENAME);
        fileService.delete(tempFile);
        if (!success) {
            return;
        }
        // The cache is reloaded before the broadcast so listeners see the fresh data.
        jsonDataCache.reloadOfflines();
        sendBroadcast(new Intent(ACTION));
    }

}

package com.ixriro.scanner911.data.json.scanner.systemmessage;

import android.app.IntentService;
import android.content.Intent;

import com.ixriro.scanner911.data.json.JsonDataCache;
import com.ixriro.scanner911.data.json.service.FileService;
import com.ixriro.scanner911.data.json.service.SyncHttpService;
import com.ixriro.scanner911.guice.GuiceUtils;

import java.io.File;

/**
 * Downloads system message to a temp file and copies it over the stored file. It then reloads
 * the cache and broadcasts ACTION.
 */
public class SystemMessageLoaderService extends IntentService {

    // Broadcast action to be emitted on message change
    public final static String ACTION = "com.ixriro.scanner911.data.systemmessage";
    // Name of the system message file
    public final static String FILENAME = "message.json";
    // Service URL
    public final static String URL = "http://api.example/getsystemmessage";

    private FileService fileService;
    private SyncHttpService syncHttpService;
    private JsonDataCache jsonDataCache;

    public SystemMessageLoaderService() {
        super(SystemMessageLoaderService.class.getSimpleName());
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
        // The download goes to a temp file first, so a failed download leaves the stored file
        // untouched.
        File tempFile = fileService.openTempFile();
        boolean success = syncHttpService.saveUrlToFile(URL, tempFile);
        if (!success) {
            fileService.delete(tempFile);
            return;
        }
        success = fileService.copyFile(tempFile, FILENAME);
        // The temp file is deleted whether or not the copy succeeded.
        fileService.delete(tempFile);
        if (!success) {
            return;
        }
        // The cache is reloaded before the broadcast, so receivers read the new value.
        jsonDataCache.reloadSystemMessage();
        sendBroadcast(new Intent(ACTION));
    }

}

/*
 * Background worker that asks a remote version endpoint for one product's changes since a
 * timestamp, parses the response and saves the new timestamp. Collaborators come from GuiceUtils
 * in onCreate, before any intent is handled. The response stream is parsed inside a Runnable
 * posted to the injected Handler, given the StationTableHelper, while this worker thread polls
 * until parsing ends. After every attempt, including failures and non-200 replies, it broadcasts
 * ACTION.
 */
package com.ixriro.scanner911.data.sql.service;

import android.app.IntentService;
import android.content.Intent;
import android.os.Handler;

import com.ixriro.scanner911.data.json.scanner.versioning.VersionStreamParser;
import com.ixriro.scanner911.data.preferences.SettingsService;
import com.ixriro.scanner911.data.sql.tables.helper.StationTableHelper;
import com.ixriro.scanner911.guice.GuiceUtils;
import com.ixriro.scanner911.utils.HTTPUtils;
import com.ixriro.scanner911.utils.LogUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;

public class VersionUpdateLoaderService extends IntentService{

    /**
     * Broadcast sent once per handled intent, whatever the outcome.
     */
    public static String ACTION = "com.ixriro.scanner911.data.getversion";

    public static final String BASEURL = "http://versions.example/getversion";

    private StationTableHelper stationHelper;
    private VersionStreamParser versionStreamParser;
    private SettingsService settingsService;
    private Handler handler;

    public VersionUpdateLoaderService(){
        super(VersionUpdateLoaderService.class.getSimpleName());
    }

    @Override
    public void onCreate() {
        super.onCreate();
        this.stationHelper = GuiceUtils.getInstance(StationTableHelper.class, this);
        this.versionStreamParser = GuiceUtils.getInstance(VersionStreamParser.class, this);
        this.settingsService = GuiceUtils.getInstance(SettingsService.class, this);
        this.handler = GuiceUtils.getInstance(Handler.class, this);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String product = intent.getStringExtra("product");
        // Extras are written by VersionUpdateIntentServiceIntentFactory; a missing timestamp reads
        // as 0, so the request asks for everything from 0.
        long timestamp = intent.getLongExtra("timestamp", 0L);

        LogUtils.d(this, "Updating " + product + ". Timestamp: " + timestamp);

        HttpClient client;
        HttpGet request;
        HttpResponse response;

        try {
            Map<String, String> params = new HashMap<String, String>();
            params.put("from", String.valueOf(timestamp));
            params.put("product", product);
            URI uri = HTTPUtils.createUrl(BASEURL, params);
            LogUtils.d(this, uri.toString());
            request = new HttpGet(uri);
            client = new DefaultHttpClient(new BasicHttpParams());
            response = client.execute(request);


            // Only a 200 reply is parsed; any other status skips straight to the broadcast and
            // leaves the saved timestamp unchanged.
            if(response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {

                HttpEntity entity = response.getEntity();
                InputStream is = entity.getContent();

                VersionUpdateRunnable update = new VersionUpdateRunnable(is, product);
                // Parsing runs on the Handler's looper thread, while this thread keeps the HTTP
                // response, and so the stream, alive until parsing is done.
                handler.post(update);

                // Wait until the update posted to the handler has been parsed
                while(!update.hasFinished()){
                    try {
                        // Polls every 100 ms; an interrupt is only printed and waiting resumes, so
                        // the loop ends only once run sets finished.
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }


            }

        } catch (URISyntaxException e) {
            e.printStackTrace();
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Uses the application context and also runs after the caught exceptions, so listeners
        // learn the attempt ended even when nothing changed.
        getApplicationContext().sendBroadcast(new Intent(ACTION));
    }

    /**
     * Parses on the handler thread and stores the returned timestamp; finished is volatile so the
     * polling worker thread sees its write.
     */
    class VersionUpdateRunnable implements Runnable{

        InputStream is;
        String product;
        volatile boolean finished;

        VersionUpdateRunnable(InputStream is, String product){
            this.is = is;
            this.product = product;
            this.finished = false;
        }

        @Override
        public void run() {
            Long timestamp = versionStreamParser.parse(is, stationHelper, this.product);
            // A null result saves nothing, so the next request sends the previous timestamp again.
            if(timestamp != null){
                settingsService.setUpdateTimestamp(product, timestamp);
            }

            // Set last, so the waiting thread resumes only after the timestamp has been saved.
            this.finished = true;
        }

        public boolean hasFinished(){
            return this.finished;
        }
    }
}

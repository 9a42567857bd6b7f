package com.ixriro.scanner911.data.json.service;

import java.io.FileOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Blocking HTTP GET for the loader services, which call it on their worker threads.
 */
public class SyncHttpService {

    /**
     * True only when a 200 answer was saved whole into the file.
     */
    public boolean saveUrlToFile(String url, File file) {
        if (file == null) {
            return false;
        }
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                connection.disconnect();
                return false;
            }
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(file);
            byte[] buffer = new byte[4096];
            int amount;
            while ((amount = in.read(buffer)) != -1) {
                out.write(buffer, 0, amount);
            }
            out.close();
            in.close();
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}

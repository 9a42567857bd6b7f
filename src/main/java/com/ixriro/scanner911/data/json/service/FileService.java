package com.ixriro.scanner911.data.json.service;

import android.content.Context;

import com.google.inject.Inject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Data files live in the app's files directory; downloads go to temp files in its cache
 * directory first.
 */
public class FileService {

    Context context;

    @Inject
    public FileService(Context context) {
        this.context = context;
    }

    public File openDataFile(String filename) {
        return new File(context.getFilesDir(), filename);
    }

    /**
     * Null when the temp file cannot be created.
     */
    public File openTempFile() {
        try {
            return File.createTempFile("download", ".tmp", context.getCacheDir());
        } catch (IOException e) {
            return null;
        }
    }

    public void delete(File file) {
        if (file != null) {
            file.delete();
        }
    }

    /**
     * Copies the file over the data file of the given name; false when either side fails.
     */
    public boolean copyFile(File source, String filename) {
        try {
            InputStream in = new FileInputStream(source);
            OutputStream out = new FileOutputStream(openDataFile(filename));
            byte[] buffer = new byte[4096];
            int amount;
            while ((amount = in.read(buffer)) != -1) {
                out.write(buffer, 0, amount);
            }
            in.close();
            out.close();
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}

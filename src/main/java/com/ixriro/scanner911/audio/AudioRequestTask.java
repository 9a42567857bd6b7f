package com.ixriro.scanner911.audio;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;

import com.google.inject.Inject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Downloads on the AsyncTask background thread, holding a Wi-Fi lock meanwhile. All listener calls
 * from start() run on that thread; the end of a download that was not stopped is reported once,
 * by onPostExecute on the main thread.
 */
public class AudioRequestTask extends AsyncTask<String, Void, Void> {

	public static interface AudioRequestListener {
		public void audioRequestDidReceiveData(byte[] data, int amount);
		public void audioRequestDidFinish();
		public void audioRequestDidFail();
		public void audioRequestDidReceiveMetadataInterval(int metadataInterval);
	}
	/**
	 * Starts true, so isDownloading() is false until doInBackground runs.
	 */
	volatile boolean cancelled = true;
	Context context;
	AudioRequestListener listener;

    @Inject
	public AudioRequestTask(Context context) {
		this.context = context;
	}

	public boolean isDownloading() {
		return !cancelled;
	}

	public void setListener(AudioRequestListener listener) {
		this.listener = listener;
	}

	private void start(String urlString) {
		WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
	    WifiManager.WifiLock wifiLock = wifiManager.createWifiLock("com.ixriro.scanner911.wifilock");
	    wifiLock.acquire();

        try {
            URL url = null;
            // For .pls playlists, the first line starting with "File" supplies the stream URL
            // after the first "=".
            if (urlString.toLowerCase(Locale.US).contains(".pls")) {
                URL plsURL = new URL(urlString);

                InputStream iStream = plsURL.openStream();
                BufferedReader reader = new BufferedReader(new InputStreamReader(iStream));
                String line = null;
                while ((line = reader.readLine()) != null) {
                    if (line.startsWith("File")) {
                        String[] components = line.split("=", 2);
                        url = new URL(components[1]);
                        break;
                    }
                }
                iStream.close();
            } else {
                url = new URL(urlString);
            }

            // A playlist with no File entry ends the download; onPostExecute reports it.
            if (url == null) {
                wifiLock.release();
                return;
            } else {
                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                // Asks the server to interleave metadata. It then announces the interval in the
                // icy-metaint header.
                urlConnection.addRequestProperty("Icy-MetaData", "1");

                InputStream iStream = urlConnection.getInputStream();
                Map<String, List<String>> headerFields = urlConnection.getHeaderFields();

                // Search for icy-metaint field and send a callback of the value of the field,
                // if it doesn't have the field send 0
                boolean receivedMetadataInterval = false;
                for (String key : headerFields.keySet()) {
                    // HttpURLConnection uses a null key for the status line. Header names are
                    // matched case-insensitively.
                    if (key != null && key.toLowerCase(Locale.US).equals("icy-metaint")) {
                        int metadataInterval = Integer.parseInt(headerFields.get(key).get(0));
                        receivedMetadataInterval = true;
                        listener.audioRequestDidReceiveMetadataInterval(metadataInterval);
                    }
                }
                if (!receivedMetadataInterval) {
                    listener.audioRequestDidReceiveMetadataInterval(0);
                }

                // Read and pass as much data as possible to the listener
                byte[] data = new byte[4096];
                // stop() only sets the flag, so it takes effect once the current blocking read
                // returns.
                try {
                    while (!cancelled) {
                        int amount = iStream.read(data);
                        if (amount == -1) {
                            break;
                        }
                        listener.audioRequestDidReceiveData(data, amount);
                    }
                } finally {
                    iStream.close();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

		wifiLock.release();
	}

	public void stop() {
		this.cancelled = true;
		// A task still queued behind another download would otherwise reset the flag and stream on.
		cancel(false);
	}

	@Override
	protected void onPostExecute(Void nothing) {
		if (this.cancelled) {
			listener.audioRequestDidFinish();
		} else {
			listener.audioRequestDidFail();
		}
	}

	@Override
	protected Void doInBackground(String... params) {
		cancelled = false;
		start(params[0]);
		return null;
	}

}

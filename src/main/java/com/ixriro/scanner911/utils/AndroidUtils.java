/*
 * Static helpers for app-store deep links, connectivity checks and file locations. The store
 * helpers only prefix a package name onto a scheme string. The storage helpers resolve a per-app
 * directory on external storage, falling back to a folder named after the package when the
 * platform call is unavailable or returns null. getExternalStorageFile builds on that directory.
 */
package com.ixriro.scanner911.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;

import java.io.File;

public class AndroidUtils {

	public static String getGooglePlayAppURL(String appPackage) {
		return "market://details?id=" + appPackage;
	}

	public static String getAmazonAppStoreAppURL(String appPackage) {
		return "amzn://apps/android?p=" + appPackage;
	}

	public static boolean isNetworkAvailable(Context c) {
		ConnectivityManager cm = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo returns null when no network is active, so both that case and a
		// network present but not connected give false.
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		if (netInfo != null && netInfo.isConnected()) {
			return true;
		}
		return false;
	}

	public static File getExternalStorageDirectory(Context c) {
		File f = null;

		// getExternalFilesDir exists only from API level 8, so older devices go straight to the
		// fallback.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
			f = c.getExternalFilesDir(null);
		}

		// fall back to a package directory on external storage when no external files dir is available
		if (f == null) {
			File sdcardDir = Environment.getExternalStorageDirectory();
			f = new File(sdcardDir, c.getApplicationContext().getPackageName() + "/");
			File tempDir = new File(f, "tmp");
			// mkdirs creates the package folder together with its tmp child in one call.
			tempDir.mkdirs();
		}

		return f;
	}

	public static File getExternalStorageFile(Context c, String filename) {
		File externalFilesDir = getExternalStorageDirectory(c);
		return new File(externalFilesDir, filename);
	}

	public static File getInternalStoragePathForFile(Context c, String filename) {
		// Unlike the external helpers, this resolves against the app's internal files directory
		// and has no fallback path.
		return new File(c.getFilesDir(), filename);
	}

}

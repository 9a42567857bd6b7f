/*
 * Keeps a launch count in the private "apprater" preferences and, from the fifth counted launch
 * on, shows a rating dialog on each launch until Rate or No thanks sets the stop flag; the
 * dialog's buttons write back to the same preferences.
 */
package com.ixriro.scanner911.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.ixriro.scanner911.data.preferences.ConfigurationService;

/**
 * Counts launches and, after enough of them, asks once for a rating in the store.
 */
public class AppRater {

    public static final int LAUNCHES_UNTIL_PROMPT = 5;

    private static final String PREFERENCES = "apprater";
    private static final String LAUNCH_COUNT = "launchCount";
    private static final String DONT_SHOW_AGAIN = "dontShowAgain";

    public static void appLaunched(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        // Once Rate or No thanks has set this flag, launches are no longer counted and the dialog
        // never shows again.
        if (preferences.getBoolean(DONT_SHOW_AGAIN, false)) {
            return;
        }

        // The count goes up before the check, so with LAUNCHES_UNTIL_PROMPT at 5 a stored 4
        // becomes 5 and that launch is the first to show the dialog.
        int launchCount = preferences.getInt(LAUNCH_COUNT, 0) + 1;
        // The new count is saved even when no dialog follows, so each launch adds one.
        preferences.edit().putInt(LAUNCH_COUNT, launchCount).commit();
        if (launchCount >= LAUNCHES_UNTIL_PROMPT) {
            showRateDialog(context, preferences);
        }
    }

    /**
     * Rate and No thanks end the prompts; Later counts the launches again from zero.
     */
    private static void showRateDialog(final Context context, final SharedPreferences preferences) {
        new AlertDialog.Builder(context)
                .setTitle("Rate this app")
                .setMessage("If you enjoy this app, please take a moment to rate it. Thanks for your support!")
                .setPositiveButton("Rate", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // The flag is committed before the store is opened, so the prompt stays
                        // off even if starting that activity fails.
                        preferences.edit().putBoolean(DONT_SHOW_AGAIN, true).commit();
                        String appDetailsURL;
                        // The distribution flag picks which store page opens; both URLs are built
                        // from this app's package name.
                        if (ConfigurationService.AMAZON_DISTRIBUTION)
                            appDetailsURL = AndroidUtils.getAmazonAppStoreAppURL(context.getPackageName());
                        else
                            appDetailsURL = AndroidUtils.getGooglePlayAppURL(context.getPackageName());
                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(appDetailsURL)));
                    }
                })
                .setNeutralButton("Later", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // Resetting to zero means the dialog comes back after five more launches.
                        preferences.edit().putInt(LAUNCH_COUNT, 0).commit();
                    }
                })
                .setNegativeButton("No thanks", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        preferences.edit().putBoolean(DONT_SHOW_AGAIN, true).commit();
                    }
                })
                .show();
    }
}

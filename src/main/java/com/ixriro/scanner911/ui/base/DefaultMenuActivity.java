/*
 * Serves as the base activity that gives subclasses a shared options menu, analytics session
 * tracking and an update prompt. onCreate gets a web-view intent factory and the JSON data cache
 * from the global injector and builds a receiver for the boot-information broadcast. The receiver
 * is registered only between onResume and onPause, so broadcasts sent while the activity is in the
 * background are missed. When the broadcast arrives, the receiver compares the server version held
 * in the cache with the installed versionCode; if the server's version is higher, it shows a
 * dialog that can open the app's store page.
 */
package com.ixriro.scanner911.ui.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.crittercism.NewFeedbackSpringboardActivity;
import com.flurry.android.FlurryAgent;
import com.ixriro.scanner911.data.json.JsonDataCache;
import com.ixriro.scanner911.data.json.scanner.bootinformation.BootInformationLoaderService;
import com.ixriro.scanner911.data.preferences.ConfigurationService;
import com.ixriro.scanner911.guice.GuiceUtils;
import com.ixriro.scanner911.ui.webview.WebViewActivityIntentFactory;
import com.ixriro.scanner911.utils.AndroidUtils;
import com.ixriro.scanner911free.R;

public class DefaultMenuActivity extends Activity {

    WebViewActivityIntentFactory webViewActivityIntentFactory;

    JsonDataCache jsonDataCache;
    IntentFilter bootInformationFilter;
    BootInformationReceiver bootInformationReceiver;

    /**
     * Flurry sessions are started in onStart and ended in onStop, so a session covers the time the
     * activity is visible.
     */
    @Override
    protected void onStart() {
        super.onStart();
        FlurryAgent.onStartSession(DefaultMenuActivity.this, "YOUR_FLURRY_API_KEY");
    }

    @Override
    protected void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(DefaultMenuActivity.this);
    }

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Subclasses call this before their own setup, which guarantees the factory, the cache and
        // the receiver exist before onResume registers the receiver.
        super.onCreate(savedInstanceState);

        // setup factories
        webViewActivityIntentFactory = GuiceUtils.getInstance(WebViewActivityIntentFactory.class, this);

        jsonDataCache = GuiceUtils.getInstance(JsonDataCache.class, this);

        // initialize our boot information listener
        bootInformationFilter = new IntentFilter(BootInformationLoaderService.ACTION);
        bootInformationReceiver = new BootInformationReceiver();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.main_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Items this menu doesn't handle fall through to the default case, and its result is
        // returned in place of true.
        boolean result = true;

        // Handle item selection
        switch (item.getItemId()) {
            case R.id.menu_item_help:
                Intent i = new Intent(this, NewFeedbackSpringboardActivity.class);
                startActivity(i);
                break;

            case R.id.menu_item_codes:
                // 0L is passed as the second argument to the factory's codes view.
                Intent intent = webViewActivityIntentFactory.createCodesView(this, 0L);
                startActivity(intent);
                break;

            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    /**
     * registerReceiver here is paired with unregisterReceiver in onPause; if a subclass skipped
     * either super call, the pair would become unbalanced and unregistering a receiver that isn't
     * registered would throw.
     */
    @Override
    protected void onResume() {
        super.onResume();

        // register broadcastreceiver for bootinformation
        registerReceiver(bootInformationReceiver, bootInformationFilter);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // unregister boot information receiver
        unregisterReceiver(bootInformationReceiver);
    }

    private class BootInformationReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The version comes from the shared cache rather than from the intent, so the loader
            // must have filled the cache before it sends the broadcast.
            Integer serverVersion = jsonDataCache.getBootInformation().getVersion();
            PackageInfo pinfo = null;
            // Looks up the app's own package; if the lookup fails, the exception is swallowed,
            // pinfo stays null and no prompt is shown.
            try {
                pinfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            } catch (PackageManager.NameNotFoundException e) {
            }

            if (pinfo != null) {
                int currentVersion = pinfo.versionCode;
                // For example, if the server reports 42 and the installed versionCode is 40, the
                // dialog is shown; if the two are equal, nothing happens.
                if (serverVersion > currentVersion)
                    promptUserToUpdate();
            }
        }
    }

    /**
     * Builds and shows the update dialog on this activity. "No" has no listener, so choosing it
     * only closes the dialog.
     */
    private void promptUserToUpdate() {
        new AlertDialog.Builder(this)
                .setTitle("Update Available")
                .setMessage("We've released a new version of Scanner911. Do you want to update now?")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        String appDetailsURL;
                        // The compile-time distribution flag chooses between the Amazon store page
                        // and the Google Play page for the same package name.
                        if (ConfigurationService.AMAZON_DISTRIBUTION)
                            appDetailsURL = AndroidUtils.getAmazonAppStoreAppURL(getApplicationContext().getPackageName());
                        else
                            appDetailsURL = AndroidUtils.getGooglePlayAppURL(getApplicationContext().getPackageName());

                        Uri marketUri = Uri.parse(appDetailsURL);
                        Intent marketIntent = new Intent(Intent.ACTION_VIEW, marketUri);
                        startActivity(marketIntent);
                    }
                })
                .setNegativeButton("No", null)
                .setIcon(R.drawable.icon)
                .show();
    }
}

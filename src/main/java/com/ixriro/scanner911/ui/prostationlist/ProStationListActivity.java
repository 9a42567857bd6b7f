/*
 * Shows a list of pro stations supplied by a ProStationLoader that arrives serialized in the
 * launching Intent. onCreate restores the loader's table helper with prepare. refreshTable then
 * asks the loader for its stations and installs a fresh adapter on the list. While the screen is
 * resumed, a broadcast receiver listens for the version update action, and each broadcast makes
 * the loader query again and the table rebuild. The mini player is bound and the receiver
 * registered in onResume, and onPause undoes both, so the two methods must stay paired.
 */
package com.ixriro.scanner911.ui.prostationlist;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ixriro.scanner911.data.preferences.ConfigurationService;
import com.ixriro.scanner911.data.sql.service.VersionUpdateLoaderService;
import com.ixriro.scanner911.guice.GuiceUtils;
import com.ixriro.scanner911.model.Station;
import com.ixriro.scanner911.ui.base.DefaultMenuActivity;
import com.ixriro.scanner911.ui.miniplayer.MiniPlayerDelegate;
import com.ixriro.scanner911.ui.miniplayer.MiniPlayerDelegateFactory;
import com.ixriro.scanner911.ui.prostationlist.adapter.ProStationListAdapter;
import com.ixriro.scanner911.ui.prostationlist.adapter.ProStationListAdapterFactory;
import com.ixriro.scanner911.ui.prostationlist.loaders.ProStationLoader;
import com.ixriro.scanner911.utils.AndroidUtils;
import com.ixriro.scanner911.utils.UIUtils;
import com.ixriro.scanner911free.R;

import java.util.List;

public class ProStationListActivity extends DefaultMenuActivity {

    public static final String STATION_LOADER_INTENT_KEY = "proStationLoader";

    ProStationListAdapterFactory adapterFactory;
    ConfigurationService configurationService;
    ProStationLoader stationLoader;
    LinearLayout goProHeader;
    TextView goProTextView;
    ListView listView;
    MiniPlayerDelegate miniPlayerDelegate;
    private VersionReceiver versionReceiver;
    private IntentFilter versionFilter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before the findViewById calls below, or they return null.
        setContentView(R.layout.activity_prostation_list);

        adapterFactory = GuiceUtils.getInstance(ProStationListAdapterFactory.class, this);
        configurationService = GuiceUtils.getInstance(ConfigurationService.class, this);

        Intent intent = getIntent();
        // The Intent must carry a ProStationLoader under this key, as
        // ProStationListActivityIntentFactory builds it; the loader's transient fields arrive
        // empty.
        stationLoader = (ProStationLoader) intent.getSerializableExtra(STATION_LOADER_INTENT_KEY);
        // Must run before refreshTable, because the subclasses' loadStations reads the table
        // helper that prepare fills in.
        stationLoader.prepare(this);

        versionReceiver = new VersionReceiver();
        versionFilter = new IntentFilter(VersionUpdateLoaderService.ACTION);
        MiniPlayerDelegateFactory miniPlayerDelegateFactory = GuiceUtils.getInstance(MiniPlayerDelegateFactory.class, this);
        miniPlayerDelegate = miniPlayerDelegateFactory.create(this);
        listView = (ListView) findViewById(R.id.SLList);
        goProHeader = (LinearLayout) findViewById(R.id.SLGoProHeader);
        goProTextView = (TextView) findViewById(R.id.SLGoProTextView);
        refreshTable();
    }

    @Override
    protected void onResume() {
        super.onResume();
        miniPlayerDelegate.bind(this);
        // Registered here and unregistered in onPause, so update broadcasts that arrive while the
        // screen is paused are not seen.
        registerReceiver(versionReceiver, versionFilter);
    }

    public void onHomeClick(View caller) {
        UIUtils.goHome(this);
    }

    public void onGoProClick(View caller) {
        String appDetailsURL;

        // The distribution flag picks which store link to build for the pro package; both branches
        // feed the same ACTION_VIEW launch.
        if (ConfigurationService.AMAZON_DISTRIBUTION) {
            appDetailsURL = AndroidUtils.getAmazonAppStoreAppURL(configurationService.getProVersionPackageName());
        } else {
            appDetailsURL = AndroidUtils.getGooglePlayAppURL(configurationService.getProVersionPackageName());
        }

        Uri marketUri = Uri.parse(appDetailsURL);
        Intent marketIntent = new Intent(Intent.ACTION_VIEW, marketUri);
        startActivity(marketIntent);

    }

    @Override
    protected void onPause() {
        super.onPause();
        miniPlayerDelegate.unbind();
        unregisterReceiver(versionReceiver);
    }

    private void refreshTable() {
        // Returns the loader's cached list if there is one; otherwise the loader queries first.
        List<Station> stations = stationLoader.getAllStations();
        // A new adapter is built on every refresh instead of updating the old one.
        ProStationListAdapter dataSource = adapterFactory.create(stations, this);
        listView.setAdapter(dataSource);
    }

    private class VersionReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // reload replaces the cached list before refreshTable runs; without it, getAllStations
            // would hand back the old list.
            stationLoader.reload();
            refreshTable();

        }
    }

}

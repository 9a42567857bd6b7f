/*
 * Provides the home screen, with buttons that open the app's station lists. onCreate gets
 * list-intent factories and a mini player delegate from the global injector and records a launch
 * with AppRater. The mini player is bound in onResume and unbound in onPause, each time before the
 * matching super call, while the base class handles the update check.
 */
package com.ixriro.scanner911.ui.dashboard;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.ixriro.scanner911.data.preferences.ConfigurationService;
import com.ixriro.scanner911.guice.GuiceUtils;
import com.ixriro.scanner911.ui.base.DefaultMenuActivity;
import com.ixriro.scanner911.ui.miniplayer.MiniPlayerDelegate;
import com.ixriro.scanner911.ui.miniplayer.MiniPlayerDelegateFactory;
import com.ixriro.scanner911.ui.packlist.PackListActivityFactory;
import com.ixriro.scanner911.ui.regionlist.RegionListActivityIntentFactory;
import com.ixriro.scanner911.ui.stationlist.StationListActivityIntentFactory;
import com.ixriro.scanner911.utils.AppRater;
import com.ixriro.scanner911free.R;

public class DashboardActivity extends DefaultMenuActivity {

    private MiniPlayerDelegate miniPlayerDelegate;
    PackListActivityFactory packListActivityFactory;
    StationListActivityIntentFactory stationListActivityIntentFactory;
    RegionListActivityIntentFactory regionListActivityIntentFactory;

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Calling the base onCreate first sets up the shared menu factory and the boot-information
        // receiver before the dashboard's own setup runs.
        super.onCreate(savedInstanceState);

        // use dashboard layout
        setContentView(R.layout.activity_dashboard);

        // setup factories
        packListActivityFactory = GuiceUtils.getInstance(PackListActivityFactory.class, this);
        stationListActivityIntentFactory = GuiceUtils.getInstance(StationListActivityIntentFactory.class, this);
        regionListActivityIntentFactory = GuiceUtils.getInstance(RegionListActivityIntentFactory.class, this);

        // setup mini player
        MiniPlayerDelegateFactory miniPlayerDelegateFactory = GuiceUtils.getInstance(MiniPlayerDelegateFactory.class, this);
        // The delegate is created once, here, and then bound and unbound on every resume and
        // pause.
        miniPlayerDelegate = miniPlayerDelegateFactory.create(this);

        AppRater.appLaunched(this);
    }

    @Override
    protected void onResume() {
        // Binding happens before super.onResume, so the mini player is attached before the base
        // class registers its receiver.
        miniPlayerDelegate.bind(this);
        super.onResume();
    }

    @Override
    protected void onPause() {
        miniPlayerDelegate.unbind();
        super.onPause();
    }

    public void onHomeClick(View view) {
    }

    public void scannersClicked(View view) {
        // The free build opens the region list for the "demo" pack; other builds open the full
        // pack list.
        if (ConfigurationService.FREE_VERSION) {
            Intent demoRegionListActivity = regionListActivityIntentFactory.create(this, "demo");
            startActivity(demoRegionListActivity);
        } else {
            startActivity(packListActivityFactory.create(this));
        }
    }

    /**
     * Each list button asks the same station-list factory for a different list (recent, favorites,
     * hot 100 or near me) and starts it.
     */
    public void recentsClicked(View view) {
        startActivity(stationListActivityIntentFactory.createRecentStationListActivity(this));
    }

    public void favoritesClicked(View view) {
        startActivity(stationListActivityIntentFactory.createFavoriteStationListActivity(this));
    }

    public void hot100Clicked(View view) {
        startActivity(stationListActivityIntentFactory.createHot100StationListActivity(this));
    }

    public void nearMeClicked(View view) {
        startActivity(stationListActivityIntentFactory.createNearMeStationListActivity(this));
    }
}

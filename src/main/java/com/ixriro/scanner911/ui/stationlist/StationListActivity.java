/*
 * Shows a list of stations from a StationLoader that arrives in the launching intent as a
 * serializable extra. A radio group picks all, police, fire or EMS stations. Each refresh builds a
 * new adapter from the loader's list for the checked button and replaces the list view's adapter.
 * While the activity is resumed, two broadcast receivers are registered: a version update reloads
 * the loader and then refreshes, and an offlines update only refreshes. Tapping a row opens the
 * station player, and the free build may show a go-pro header whose text and button intent come
 * from the loader.
 */
package com.ixriro.scanner911.ui.stationlist;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ixriro.scanner911.data.preferences.ConfigurationService;
import com.ixriro.scanner911.data.json.scanner.offlines.OfflinesLoaderService;
import com.ixriro.scanner911.data.sql.service.VersionUpdateLoaderService;
import com.ixriro.scanner911.guice.GuiceUtils;
import com.ixriro.scanner911.model.Station;
import com.ixriro.scanner911.ui.base.DefaultMenuActivity;
import com.ixriro.scanner911.ui.miniplayer.MiniPlayerDelegate;
import com.ixriro.scanner911.ui.miniplayer.MiniPlayerDelegateFactory;
import com.ixriro.scanner911.ui.stationlist.adapter.StationListAdapter;
import com.ixriro.scanner911.ui.stationlist.adapter.StationListAdapterFactory;
import com.ixriro.scanner911.ui.stationlist.loaders.StationLoader;
import com.ixriro.scanner911.ui.stationplayer.StationPlayerActivityIntentFactory;
import com.ixriro.scanner911.utils.UIUtils;
import com.ixriro.scanner911free.R;

import java.util.List;

public class StationListActivity extends DefaultMenuActivity implements AdapterView.OnItemClickListener, RadioGroup.OnCheckedChangeListener {

    /**
     * Static, so it holds the activity only through the field set in its constructor; it reads the
     * activity's package-visible stationLoader directly.
     */
    private static class VersionReceiver extends BroadcastReceiver {
        private StationListActivity stationListActivity;

        public VersionReceiver(StationListActivity listActivity) {
            stationListActivity = listActivity;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // The reload must come before the refresh so the new adapter is built from the updated
            // station data.
            stationListActivity.stationLoader.reload();
            stationListActivity.refreshTable();
        }

    }

    /**
     * Rebuilds the list from the loader's current data without reloading it.
     */
    public class OfflinesReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            StationListActivity.this.refreshTable();
        }
    }

    /**
     * StationListActivityIntentFactory stores the loader under this same key, so the two must
     * match.
     */
    public static final String STATION_LOADER_INTENT_KEY = "stationLoader";

    private OfflinesReceiver offlinesReceiver;
    private IntentFilter offlinesFilter;
    private VersionReceiver versionReceiver;
    private IntentFilter versionFilter;

    MiniPlayerDelegate miniPlayerDelegate;
    private RadioGroup segmentedRadioGroup;
    StationLoader stationLoader;

    StationPlayerActivityIntentFactory stationActivityIntentFactory;
    StationListAdapterFactory adapterFactory;

    ListView listView;

    LinearLayout goProHeader;
    TextView goProTextView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_station_list);

        // get the adapter and intent factories
        adapterFactory = GuiceUtils.getInstance(StationListAdapterFactory.class, this);
        stationActivityIntentFactory = GuiceUtils.getInstance(StationPlayerActivityIntentFactory.class, this);

        // get the loader
        stationLoader = (StationLoader) getIntent().getSerializableExtra(STATION_LOADER_INTENT_KEY);
        // The extra must be present and must be a StationLoader; prepare runs before refreshTable
        // reads any station list from it.
        stationLoader.prepare(this);

        // Receivers and filters are created once here, then registered in onResume and removed in
        // onPause.
        offlinesReceiver = new OfflinesReceiver();
        offlinesFilter = new IntentFilter(OfflinesLoaderService.ACTION);

        versionReceiver = new VersionReceiver(this);
        versionFilter = new IntentFilter(VersionUpdateLoaderService.ACTION);

        // get reference to mini-player
        MiniPlayerDelegateFactory miniPlayerDelegateFactory = GuiceUtils.getInstance(MiniPlayerDelegateFactory.class, this);
        miniPlayerDelegate = miniPlayerDelegateFactory.create(this);

        // initialize control references
        segmentedRadioGroup = (RadioGroup)findViewById(R.id.SL_type_filter);
        segmentedRadioGroup.setOnCheckedChangeListener(this);

        // listView and segmentedRadioGroup must both be assigned before the refreshTable call
        // below, which uses both.
        listView = (ListView)findViewById(R.id.SLList);
        listView.setOnItemClickListener(this);

        // get references for go pro header
        goProHeader = (LinearLayout) findViewById(R.id.SLGoProHeader);
        goProTextView = (TextView) findViewById(R.id.SLGoProTextView);

        // do the initial display
        refreshTable();

        // show the go pro header on free version only
        if (ConfigurationService.FREE_VERSION && stationLoader.showGoProHeader()) {
            goProTextView.setText(stationLoader.goProHeaderText());
        } else {
            // TODO make invisible to maintain space?
            goProHeader.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        // Each resume binds the mini-player and registers both receivers, and the matching onPause
        // undoes all three, so broadcasts are handled only between resume and pause.
        super.onResume();

        // mini-player visibility
        miniPlayerDelegate.bind(this);

        // offlines updated
        registerReceiver(offlinesReceiver, offlinesFilter);
        // version data updated
        registerReceiver(versionReceiver, versionFilter);

    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Reads from whatever adapter refreshTable last set, so position i matches the filtered
        // list on screen; the cast needs the adapter's items to be Station objects.
        Station station = (Station)listView.getAdapter().getItem(i);
        startActivity(stationActivityIntentFactory.createIntent(station, this));
    }

    public void onHomeClick(View caller) {
        UIUtils.goHome(this);
    }

    public void onGoProClick(View caller) {
        startActivity(stationLoader.goProHeaderButtonIntent(this));
    }

    @Override
    protected void onPause() {
        super.onPause();

        // unbind ourselves from mini-player view
        miniPlayerDelegate.unbind();
        // These calls must pair with the registrations in onResume, because unregistering a
        // receiver that is not registered throws IllegalArgumentException.
        unregisterReceiver(offlinesReceiver);
        unregisterReceiver(versionReceiver);
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int i) {
        // Any change of the checked button rebuilds the list for the new filter.
        refreshTable();
    }

    private void refreshTable() {
        // If no button is checked (the id is -1) or the id matches no case, the current adapter is
        // left in place.
        switch (segmentedRadioGroup.getCheckedRadioButtonId()) {
            case R.id.SLRadioAll: {
                List<Station> stations = stationLoader.getAllStations();
                StationListAdapter source = adapterFactory.create(stations, this);
                listView.setAdapter(source);
                break;
            }
            case R.id.SLRadioPolice: {
                List<Station> stations = stationLoader.getPoliceStations();
                StationListAdapter source = adapterFactory.create(stations, this);
                listView.setAdapter(source);
                break;
            }
            case R.id.SLRadioFire: {
                List<Station> stations = stationLoader.getFireStations();
                StationListAdapter source = adapterFactory.create(stations, this);
                listView.setAdapter(source);
                break;
            }
            case R.id.SLRadioEms: {
                List<Station> stations = stationLoader.getEmsStations();
                StationListAdapter source = adapterFactory.create(stations, this);
                listView.setAdapter(source);
                break;
            }
        }
    }
}

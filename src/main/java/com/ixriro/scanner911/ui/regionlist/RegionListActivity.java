/*
 * Lists regions for one product and opens the station list for the region the user taps. onCreate
 * reads the product id from the Intent, hands it to a RegionLoader, and fills the list from the
 * loader's country list. A tap on a State region opens the state station list by short name. Any
 * other type opens the country station list by long name, and both carry the same product id. The
 * mini player is bound in onResume and released in onPause.
 */
package com.ixriro.scanner911.ui.regionlist;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ixriro.scanner911.data.preferences.ConfigurationService;
import com.ixriro.scanner911.guice.GuiceUtils;
import com.ixriro.scanner911.model.Region;
import com.ixriro.scanner911.ui.base.DefaultMenuActivity;
import com.ixriro.scanner911.ui.miniplayer.MiniPlayerDefaultDelegate;
import com.ixriro.scanner911.ui.regionlist.adapter.RegionListAdapter;
import com.ixriro.scanner911.ui.regionlist.adapter.RegionListAdapterFactory;
import com.ixriro.scanner911.ui.regionlist.loader.RegionLoader;
import com.ixriro.scanner911.ui.stationlist.StationListActivityIntentFactory;
import com.ixriro.scanner911.utils.AndroidUtils;
import com.ixriro.scanner911.utils.UIUtils;
import com.ixriro.scanner911free.R;

public class RegionListActivity extends DefaultMenuActivity implements AdapterView.OnItemClickListener {

    public static final String PRODUCT_INTENT_KEY = "productId";

    RegionListAdapterFactory adapterFactory;
    MiniPlayerDefaultDelegate miniPlayerDelegate;
    ConfigurationService configurationService;
    StationListActivityIntentFactory stationListActivityIntentFactory;

    View goProHeader;
    ListView regionList;
    RegionLoader regionLoader;
    String productId;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_region_list);

        //--- intent ---
        Intent intent = getIntent();
        // Read under the same key that RegionListActivityIntentFactory writes; it is null if the
        // launching Intent has no such extra.
        productId = intent.getStringExtra(PRODUCT_INTENT_KEY);

        adapterFactory = GuiceUtils.getInstance(RegionListAdapterFactory.class, this);
        miniPlayerDelegate = GuiceUtils.getInstance(MiniPlayerDefaultDelegate.class, this);
        configurationService = GuiceUtils.getInstance(ConfigurationService.class, this);
        stationListActivityIntentFactory = GuiceUtils.getInstance(StationListActivityIntentFactory.class, this);

        regionLoader = GuiceUtils.getInstance(RegionLoader.class, this);
        // The product is set here, before getCountryList is called below.
        regionLoader.setProductId(productId);

        regionList = (ListView) findViewById(R.id.RLList);
        RegionListAdapter adapter = adapterFactory.create(regionLoader.getCountryList(), this);
        regionList.setAdapter(adapter);
        regionList.setOnItemClickListener(this);

        goProHeader = findViewById(R.id.SLGoProHeader);
        // The upgrade header stays visible only in the free build; other builds set it to GONE, so
        // it takes up no space.
        if (!ConfigurationService.FREE_VERSION) {
            goProHeader.setVisibility(View.GONE);
        }

    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // The item comes from the adapter, so positions follow the list that getCountryList gave
        // it.
        Region region = (Region) regionList.getAdapter().getItem(position);

        // States are passed by short name and all other regions by long name, matching the state
        // and country intent factories.
        if (region.getType() == Region.RegionType.State) {
            startActivity(stationListActivityIntentFactory.createStateStationListActivity(this, region.getShortName(), productId));
        } else {
            startActivity(stationListActivityIntentFactory.createCountryStationListActivity(this, region.getLongName(), productId));
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        miniPlayerDelegate.unbind();
    }

    @Override
    protected void onResume() {
        super.onResume();
        miniPlayerDelegate.bind(this);

    }

    public void onHomeClick(View caller) {
        UIUtils.goHome(this);
    }

    public void onGoProClick(View caller) {
        String appDetailsURL;

        // Same store selection as in the pro station list: the distribution flag picks the link to
        // the pro package, which is then opened with ACTION_VIEW.
        if (ConfigurationService.AMAZON_DISTRIBUTION) {
            appDetailsURL = AndroidUtils.getAmazonAppStoreAppURL(configurationService.getProVersionPackageName());
        } else {
            appDetailsURL = AndroidUtils.getGooglePlayAppURL(configurationService.getProVersionPackageName());
        }

        Uri marketUri = Uri.parse(appDetailsURL);
        Intent marketIntent = new Intent(Intent.ACTION_VIEW, marketUri);
        startActivity(marketIntent);

    }
}

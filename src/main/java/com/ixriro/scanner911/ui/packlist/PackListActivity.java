/*
 * Screen that lists the station packs; each pack button opens the region list for that pack's
 * identifier. onCreate fetches the mini player delegate, configuration service and region list
 * intent factory from GuiceUtils. The mini player is bound in onResume and unbound in onPause, so
 * it is connected to the player service only while this screen is in the foreground.
 */
package com.ixriro.scanner911.ui.packlist;

import android.os.Bundle;
import android.view.View;

import com.ixriro.scanner911.data.preferences.ConfigurationService;
import com.ixriro.scanner911.guice.GuiceUtils;
import com.ixriro.scanner911.model.Pack;
import com.ixriro.scanner911.ui.base.DefaultMenuActivity;
import com.ixriro.scanner911.ui.miniplayer.MiniPlayerDefaultDelegate;
import com.ixriro.scanner911.ui.regionlist.RegionListActivityIntentFactory;
import com.ixriro.scanner911.utils.UIUtils;
import com.ixriro.scanner911free.R;

/**
 * Displays Scanner911 station packs
 */
public class PackListActivity extends DefaultMenuActivity {
	
	MiniPlayerDefaultDelegate miniPlayerDelegate;
	
	RegionListActivityIntentFactory regionListActivityIntentFactory;
	
	ConfigurationService configurationService;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pack_list);
        miniPlayerDelegate = GuiceUtils.getInstance(MiniPlayerDefaultDelegate.class, this);
        configurationService = GuiceUtils.getInstance(ConfigurationService.class, this);
        regionListActivityIntentFactory = GuiceUtils.getInstance(RegionListActivityIntentFactory.class, this);
    }
    
    /**
     * The pack is read from configuration on each click, and only its identifier is passed to the
     * region list.
     */
    public void radioreferencePackAction(View sender) {
        Pack pack = configurationService.getRadioReferencePack();
        startActivity(regionListActivityIntentFactory.create(this, pack.getIdentifier()));
    }
    
    public void exclusivePackAction(View sender) {
        Pack pack = configurationService.getExclusivePack();
        startActivity(regionListActivityIntentFactory.create(this, pack.getIdentifier()));
    }
    
    public void extrasPackAction(View sender) {
        Pack pack = configurationService.getExtrasPack();
        startActivity(regionListActivityIntentFactory.create(this, pack.getIdentifier()));
    }
    
    public void musicPackAction(View sender) {
        Pack pack = configurationService.getMusicPack();
        startActivity(regionListActivityIntentFactory.create(this, pack.getIdentifier()));
    }
    
    @Override
    protected void onPause() {
    	super.onPause();
    	// Pairs with bind in onResume; each resume creates a fresh service connection, which this
    	// call releases.
    	miniPlayerDelegate.unbind();
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
    	miniPlayerDelegate.bind(this);
    }
    
	public void onHomeClick(View caller) {
		// Leaves this screen for the app's home screen.
		UIUtils.goHome(this);
	}
}

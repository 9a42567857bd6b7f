/*
 * Drives the options menu and the navigation buttons of the started app under Robolectric, and
 * checks which screen each one starts and with what. Every test first calls Host.start() and
 * host.launch(), which gives the dashboard. After a click, the test either calls host.follow() and
 * treats its result as the new screen, or reads the next started intent from the shadow
 * application. The checks cover the codes page's title and URL, the help screen, the product extra
 * that each pack button passes to the region list, and the flags of the Home intent.
 */
package com.ixriro.scanner911;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.crittercism.NewFeedbackSpringboardActivity;
import com.ixriro.scanner911.ui.dashboard.DashboardActivity;
import com.ixriro.scanner911.ui.packlist.PackListActivityFactory;
import com.ixriro.scanner911.ui.regionlist.RegionListActivity;
import com.ixriro.scanner911.ui.webview.WebViewActivity;
import com.ixriro.scanner911free.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The options menu, the web view screen, the pack list and the Home button.
 */
@RunWith(RobolectricTestRunner.class)
public class MenuTest {

    @Test
    public void codesOpensTheCodesPageUnderItsTitle() {
        Host host = Host.start();
        Activity dashboard = host.launch();

        shadowOf(dashboard).clickMenuItem(R.id.menu_item_codes);
        Activity codes = host.follow();

        assertTrue(codes instanceof WebViewActivity);
        assertEquals("Codes", codes.getTitle().toString());
        WebView webView = (WebView) codes.findViewById(R.id.wvWebView);
        // Opened from the dashboard, the page is expected with s=0. StationPlayerTest expects a
        // different s for the codes view of a station.
        assertEquals("http://app-server.example/redirectcodespage?s=0", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void helpOpensTheFeedbackScreen() {
        Host host = Host.start();
        Activity dashboard = host.launch();

        shadowOf(dashboard).clickMenuItem(R.id.menu_item_help);

        assertTrue(host.follow() instanceof NewFeedbackSpringboardActivity);
    }

    @Test
    public void eachPackButtonOpensTheRegionListOfItsPack() {
        Host host = Host.start();
        Activity dashboard = host.launch();
        // The pack list is started directly with the intent from PackListActivityFactory, not
        // through a menu item, and is followed before the clicks below.
        dashboard.startActivity(new PackListActivityFactory().create(dashboard));
        host.follow();

        List<String> products = new ArrayList<>();
        for (String pack : new String[]{"RadioReference", "Exclusive", "Extras", "Music"}) {
            // Each click is read back at once with getNextStartedActivity, so one intent is taken
            // per pack and the list keeps the click order. A click that started nothing gives
            // null, and the test ends with a NullPointerException.
            host.click(pack);
            products.add(shadowOf(host.app).getNextStartedActivity().getStringExtra(RegionListActivity.PRODUCT_INTENT_KEY));
        }
        // The product extra is the pack's label in lower case, so "Extras" gives "extras".
        assertEquals(Arrays.asList("radioreference", "exclusive", "extras", "music"), products);
    }

    @Test
    public void homeReturnsToTheDashboard() {
        Host host = Host.start();
        host.launch();
        // Home is pressed on the screen reached through the dashboard's Scanners button, not on
        // the dashboard itself.
        host.click("Scanners");
        host.follow();

        host.click("Home");

        Intent home = shadowOf(host.app).getNextStartedActivity();
        assertEquals(DashboardActivity.class.getName(), home.getComponent().getClassName());
        // Masking with FLAG_ACTIVITY_CLEAR_TOP checks only that this one flag is set, whatever
        // other flags the intent carries.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
    }
}

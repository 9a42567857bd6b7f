/*
 * Tests the browsing screens reached from the dashboard: the Scanners region list with its free
 * and pro counts, a state or country station list with its type filters and Go Pro link, the icons
 * of station rows, Hot 100, Near Me, Recents and Favorites. Each test starts a Host, launches the
 * dashboard and clicks through by button text, reaching each new activity with follow. The helpers
 * read the SLList adapter of an activity. names gives the Station names in order, row builds the
 * view of one station, and visibilities and lights read the type, offline and popularity views of
 * a row.
 */
package com.ixriro.scanner911.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixriro.scanner911.Host;
import com.ixriro.scanner911.data.sql.service.VersionUpdateLoaderService;
import com.ixriro.scanner911.data.sql.tables.helper.StationTableHelper;
import com.ixriro.scanner911.model.Station;
import com.ixriro.scanner911.ui.prostationlist.ProStationListActivity;
import com.ixriro.scanner911.ui.stationplayer.StationPlayerActivityIntentFactory;
import com.ixriro.scanner911free.R;

import org.codehaus.jackson.map.ObjectMapper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The region, station and pro station lists, Hot 100 and Near me, on the stand-in's data.
 */
@RunWith(RobolectricTestRunner.class)
public class ListsTest {

    @Test
    public void scannersListsTheDemoRegionsStatesFirstWithTheirProCounts() {
        Host host = Host.start();
        host.launch();
        host.click("Scanners");
        // The RLList view is the region list of the activity opened by the Scanners click.
        ListView regions = (ListView) host.follow().findViewById(R.id.RLList);

        List<String> rows = new ArrayList<>();
        // Passing a null convertView to getView builds a fresh row for each index, so the texts
        // read belong to that position.
        for (int i = 0; i < regions.getAdapter().getCount(); i++) {
            View row = regions.getAdapter().getView(i, null, regions);
            rows.add(text(row, R.id.RCNameView) + ": " + text(row, R.id.RCStationCountView));
        }
        // Six regions appear: US states alphabetically, then Canada at position 5. Each count
        // gives the free scanners and how many more the pro list has.
        assertEquals(Arrays.asList("California: 1 scanner (1 more in Pro)", "Florida: 2 scanners (1 more in Pro)",
                "Illinois: 2 scanners (1 more in Pro)", "New York: 2 scanners (1 more in Pro)",
                "Texas: 2 scanners (1 more in Pro)", "Canada: 1 scanner (2 more in Pro)"), rows);

        // Position 5 is Canada, and its free list holds one station, Toronto EMS, matching its
        // count of 1.
        regions.performItemClick(null, 5, 0);
        assertEquals(Arrays.asList("Toronto EMS"), names(host.follow()));
    }

    @Test
    public void aStateListFiltersByTypeAndOffersItsProStations() {
        Host host = Host.start();
        host.launch();
        host.click("Scanners");
        ((ListView) host.follow().findViewById(R.id.RLList)).performItemClick(null, 4, 0);
        // This is the activity opened by the click at position 4, Texas in the region order
        // checked in the previous test.
        Activity texas = host.follow();

        assertEquals(Arrays.asList("Austin-Travis County EMS", "Harris County Sheriff and Fire"), names(texas));
        // Each type button filters the same open list: Harris County matches both Police and Fire,
        // and Austin-Travis matches only EMS.
        host.click("Police");
        assertEquals(Arrays.asList("Harris County Sheriff and Fire"), names(texas));
        host.click("Fire");
        assertEquals(Arrays.asList("Harris County Sheriff and Fire"), names(texas));
        host.click("EMS");
        assertEquals(Arrays.asList("Austin-Travis County EMS"), names(texas));
        // The 1 in this text matches the Texas row's "1 more in Pro" and the single station in the
        // pro list below.
        assertEquals("Go Pro and get access to thousands more scanners, including 1 more scanners in TX.",
                text(texas.getWindow().getDecorView(), R.id.SLGoProTextView));

        host.click("Go Pro");
        Activity pro = host.follow();
        assertTrue(pro instanceof ProStationListActivity);
        assertEquals(Arrays.asList("Texas DPS Region 1"), names(pro));
    }

    @Test
    public void stationRowsShowTypesPopularityAndOfflineState() {
        Host host = Host.start();
        host.launch();
        host.click("Near Me");
        Activity all = host.follow();
        ListView list = (ListView) all.findViewById(R.id.SLList);

        // Station 4176 shows police and fire icons but no EMS icon and no offline label, and four
        // of its five popularity lights are on.
        View harris = row(list, 4176);
        assertEquals(Arrays.asList(View.VISIBLE, View.VISIBLE, View.GONE, View.GONE),
                visibilities(harris, R.id.SCPolice, R.id.SCFire, R.id.SCEms, R.id.SCOfflineLabel));
        assertEquals(Arrays.asList(R.drawable.popularity_light_on, R.drawable.popularity_light_on, R.drawable.popularity_light_on,
                R.drawable.popularity_light_on, R.drawable.popularity_light_off), lights(harris));
        // 9840 is the only id in the offlines list that BootDataTest checks, and its row shows the
        // offline label.
        View fdny = row(list, 9840);
        assertEquals(Arrays.asList(View.GONE, View.VISIBLE, View.GONE, View.VISIBLE),
                visibilities(fdny, R.id.SCPolice, R.id.SCFire, R.id.SCEms, R.id.SCOfflineLabel));
        // The Go Pro header stays hidden on Near Me, unlike on the state list.
        assertEquals(View.GONE, all.findViewById(R.id.SLGoProHeader).getVisibility());
    }

    @Test
    public void aCountryProListRefreshesOnTheUpdateBroadcastAndGoProOpensTheProApp() throws Exception {
        Host host = Host.start();
        host.launch();
        host.click("Scanners");
        ((ListView) host.follow().findViewById(R.id.RLList)).performItemClick(null, 5, 0);
        // The click at position 5 opened Canada, whose Go Pro leads to the pro list with the two
        // stations counted as "2 more in Pro".
        host.follow();
        host.click("Go Pro");
        Activity pro = host.follow();
        assertEquals(Arrays.asList("Montreal Fire", "Vancouver Police"), names(pro));

        StationTableHelper stations = host.app.getGlobalInjector().getInstance(StationTableHelper.class);
        // Deleting 1006 alone is not what the open list reacts to. Sending the update broadcast
        // after it makes the list show only Montreal Fire.
        stations.applyAction("radioreference", new com.ixriro.scanner911.model.StationAction(
                new ObjectMapper().readTree("{\"addFlag\": false, \"stationId\": 1006}")));
        host.app.sendBroadcast(new Intent(VersionUpdateLoaderService.ACTION));
        Host.idle();
        assertEquals(Arrays.asList("Montreal Fire"), names(pro));

        host.click("Go Pro");
        // Go Pro on the pro list opens the store page of the package without the free suffix,
        // unlike the update and rating prompts.
        assertEquals("market://details?id=com.ixriro.scanner911", shadowOf(host.app).getNextStartedActivity().getDataString());
    }

    @Test
    public void hot100ListsThePopularDemoStationsAndNearMeAllStations() {
        Host host = Host.start();
        host.launch();
        host.click("Hot 100");
        // Hot 100 shows exactly these eight stations, in this order.
        assertEquals(Arrays.asList("Los Angeles Police Dispatch", "Harris County Sheriff and Fire", "Austin-Travis County EMS",
                "New York City Fire Department", "Orlando Airport Operations", "Palm Beach Law Enforcement",
                "Chicago Police Zone 10", "Toronto EMS"), names(host.follow()));

        host.click("Home");
        host.follow();
        host.click("Near Me");
        // Near Me lists all 17 stations of the table.
        assertEquals(17, names(host.follow()).size());
    }

    @Test
    public void recentsListThePlayedStationsNewestFirst() {
        Host host = Host.start();
        host.launch();
        // Playing 11166 again after 4176 must move it to the top without a second row: Recents
        // then holds two names, Los Angeles first.
        play(host, 11166);
        play(host, 4176);
        play(host, 11166);
        host.playerService.stop();

        host.click("Home");
        host.follow();
        // Runs main-thread work scheduled within the next second before Recents is opened.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        host.click("Recents");
        assertEquals(Arrays.asList("Los Angeles Police Dispatch", "Harris County Sheriff and Fire"), names(host.follow()));
    }

    @Test
    public void favoritesAreAddedAndRemovedFromThePlayerMenu() {
        Host host = Host.start();
        host.launch();
        // play returns the player activity, whose menu item is clicked through its Robolectric
        // shadow; a toast confirms the add.
        shadowOf(play(host, 4176)).clickMenuItem(R.id.menu_item_add_fav);
        assertEquals("Added to favorites", ShadowToast.getTextOfLatestToast());
        shadowOf(play(host, 11166)).clickMenuItem(R.id.menu_item_add_fav);
        host.click("Home");
        host.follow();
        host.click("Favorites");
        assertEquals(Arrays.asList("Harris County Sheriff and Fire", "Los Angeles Police Dispatch"), names(host.follow()));

        // Reopening the player for 4176 and removing it from favorites must leave only 11166 in
        // Favorites.
        shadowOf(play(host, 4176)).clickMenuItem(R.id.menu_item_remove_fav);
        host.playerService.stop();
        host.click("Home");
        host.follow();
        host.click("Favorites");
        assertEquals(Arrays.asList("Los Angeles Police Dispatch"), names(host.follow()));
    }

    /**
     * Opens the player of the station, which plays it.
     */
    private static Activity play(Host host, long stationId) {
        // Looks the station up in the table and starts its player intent from host.top(), so
        // follow returns the player.
        Station station = host.app.getGlobalInjector().getInstance(StationTableHelper.class).getStation(stationId);
        host.top().startActivity(new StationPlayerActivityIntentFactory().createIntent(station, host.top()));
        return host.follow();
    }

    /**
     * Reads the adapter of the activity's SLList view and casts each item to Station. It throws on
     * a screen without that view or with other kinds of items.
     */
    static List<String> names(Activity activity) {
        ListView list = (ListView) activity.findViewById(R.id.SLList);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(((Station) list.getAdapter().getItem(i)).getName());
        }
        return names;
    }

    /**
     * Finds the station by the adapter's item id, which this helper takes as the station id, and
     * builds that row's view. A missing station fails the test with an AssertionError instead of
     * returning null.
     */
    private static View row(ListView list, long stationId) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItemId(i) == stationId) {
                return list.getAdapter().getView(i, null, list);
            }
        }
        throw new AssertionError("no row for station " + stationId);
    }

    /**
     * Returns the visibility constants of the given child views, in the order of the ids.
     */
    private static List<Integer> visibilities(View row, int... ids) {
        List<Integer> visibilities = new ArrayList<>();
        for (int id : ids) {
            visibilities.add(row.findViewById(id).getVisibility());
        }
        return visibilities;
    }

    /**
     * For each of the five popularity images, returns the drawable resource it was created from,
     * read through Robolectric's shadow, so the on and off counts can be compared.
     */
    private static List<Integer> lights(View row) {
        List<Integer> lights = new ArrayList<>();
        for (int id : new int[]{R.id.SCPopularity1, R.id.SCPopularity2, R.id.SCPopularity3, R.id.SCPopularity4, R.id.SCPopularity5}) {
            lights.add(shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId());
        }
        return lights;
    }

    /**
     * Returns the text of a TextView child, used both on rows and on a window's decor view.
     */
    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}

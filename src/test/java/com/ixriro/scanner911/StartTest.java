/*
 * Checks a first start and a later one under Robolectric. After the first start, the dashboard
 * must be in front with its five buttons and the idle mini player, and the station table must be
 * filled. Calling the application's onCreate a second time must leave the stored station count as
 * it was. Both tests read StationTableHelper from the application's global injector.
 */
package com.ixriro.scanner911;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.ixriro.scanner911.data.sql.tables.helper.StationTableHelper;
import com.ixriro.scanner911.ui.dashboard.DashboardActivity;
import com.ixriro.scanner911free.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void startPreparesTheDatabaseAndShowsTheDashboard() {
        Host host = Host.start();
        Activity dashboard = host.launch();

        assertTrue(dashboard instanceof DashboardActivity);
        for (String label : new String[]{"Scanners", "Recents", "Favorites", "Hot 100", "Near Me"}) {
            assertNotNull(host.view(label));
        }
        TextView stationName = (TextView) dashboard.findViewById(R.id.miniPlayerOverlayText);
        assertEquals(dashboard.getString(R.string.MINI_PLAYER_IDLE), stationName.getText().toString());
        // The boot update filled the database that the start created.
        StationTableHelper stations = host.app.getGlobalInjector().getInstance(StationTableHelper.class);
        assertEquals("Los Angeles Police Dispatch", stations.getStation(11166).getName());
    }

    @Test
    public void aLaterStartKeepsTheExistingDatabase() {
        Host host = Host.start();
        host.launch();
        // The count is taken before the second onCreate so that the second start can be compared
        // against it.
        int stored = host.app.getGlobalInjector().getInstance(StationTableHelper.class).getAllStations().size();

        // Calling onCreate again on the same application repeats the start against the database
        // that already exists.
        host.app.onCreate();

        // The helper is taken from the injector again after the second start, not reused from
        // before it.
        StationTableHelper stations = host.app.getGlobalInjector().getInstance(StationTableHelper.class);
        assertEquals(stored, stations.getAllStations().size());
    }
}

/*
 * Tests the station database update. After the services run, each pack's saved update timestamp
 * and the station table must reflect the backend's update stream, and a later update asks only for
 * actions newer than that timestamp. A second test checks that an open station list shows stations
 * an update brings in. A third feeds hand-built streams straight to VersionStreamParser to check
 * ordering and all-or-nothing application. The helpers build a delete StationAction and the JSON
 * text of add actions, and start the update service for a pack through
 * VersionUpdateIntentServiceIntentFactory.
 */
package com.ixriro.scanner911.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.widget.ListView;

import com.google.inject.Injector;
import com.ixriro.scanner911.Host;
import com.ixriro.scanner911.data.json.scanner.versioning.VersionStreamParser;
import com.ixriro.scanner911.data.preferences.SettingsService;
import com.ixriro.scanner911.data.sql.service.factory.VersionUpdateIntentServiceIntentFactory;
import com.ixriro.scanner911.data.sql.tables.helper.StationTableHelper;
import com.ixriro.scanner911.model.StationAction;
import com.ixriro.scanner911free.R;

import org.codehaus.jackson.map.ObjectMapper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * The station database update, pack by pack, and the rules of the update stream.
 */
@RunWith(RobolectricTestRunner.class)
public class StationUpdateTest {

    @Test
    public void eachPackIsUpdatedAndTheNextUpdateAsksFromItsTimestamp() throws Exception {
        Host host = Host.start();
        host.runServices();
        Injector injector = host.app.getGlobalInjector();
        SettingsService settings = injector.getInstance(SettingsService.class);
        StationTableHelper stations = injector.getInstance(StationTableHelper.class);

        // Each pack keeps the timestamp of the newest action it received: 3000 for radioreference
        // and 1300 for music.
        assertEquals(3000L, settings.getUpdateTimestamp("radioreference"));
        assertEquals(1300L, settings.getUpdateTimestamp("music"));
        // Seventeen stations are in the table after the run. Station 7566 must carry its latest
        // name and 1008 must be absent.
        assertEquals(17, stations.getAllStations().size());
        assertEquals("Austin-Travis County EMS", stations.getStation(7566).getName());
        assertNull(stations.getStation(1008));

        // Only what is newer than the saved timestamp comes again, so a station removed here
        // stays removed.
        stations.applyAction("radioreference", delete(11166));
        update(host, "radioreference", settings.getUpdateTimestamp("radioreference"));
        assertNull(stations.getStation(11166));
    }

    @Test
    public void anOpenListShowsTheStationsOfAnUpdate() throws Exception {
        Host host = Host.start();
        host.launch();
        StationTableHelper stations = host.app.getGlobalInjector().getInstance(StationTableHelper.class);
        // Removing 1003 before Near Me opens makes the list start at 16 rows, so the later count
        // shows the update's effect.
        stations.applyAction("radioreference", delete(1003));
        host.click("Near Me");
        ListView list = (ListView) host.follow().findViewById(R.id.SLList);
        assertEquals(16, list.getAdapter().getCount());

        // Updating radioreference from timestamp 1000 must bring the deleted station back. The
        // already open adapter's count returns to 17 without the screen being reopened.
        update(host, "radioreference", 1000L);

        assertEquals(17, list.getAdapter().getCount());
    }

    @Test
    public void aStreamAppliesAllItsActionsInOrderOrNone() throws Exception {
        Host host = Host.start();
        StationTableHelper stations = host.app.getGlobalInjector().getInstance(StationTableHelper.class);
        VersionStreamParser parser = new VersionStreamParser();

        // Trace: station 1 is added, renamed to Fire Dispatch and then deleted, and station 2 is
        // added. Applied in order, this leaves 1 absent and 2 present, and parse returns the
        // stream's timestamp 9. The third argument becomes the product id of the added stations.
        assertEquals(Long.valueOf(9), parser.parse(stream("{\"timestamp\": 9, \"actions\": [" + add(1, "Old Name") + ", "
                + add(1, "Fire Dispatch") + ", {\"addFlag\": false, \"stationId\": 1}, " + add(2, "Police") + "]}"), stations, "extras"));
        assertNull(stations.getStation(1));
        assertEquals("extras", stations.getStation(2).getProductId());

        // A bad action, or a stream cut short, leaves none of the stream's actions applied.
        assertNull(parser.parse(stream("{\"timestamp\": 10, \"actions\": [" + add(3, "EMS") + ", {\"stationId\": 4}]}"), stations, "extras"));
        // The stream above fails on its second action, which lacks addFlag, so EMS station 3 from
        // its first action must not stay. This one ends after one action and a comma, so station 5
        // must not be added either.
        assertNull(parser.parse(stream("{\"timestamp\": 11, \"actions\": [" + add(5, "EMS") + ", "), stations, "extras"));
        assertNull(stations.getStation(3));
        assertNull(stations.getStation(5));
    }

    /**
     * Starts the update service for one pack, asking for actions newer than from, then runs the
     * services so the update is done before the caller checks.
     */
    private static void update(Host host, String pack, long from) {
        host.app.startService(new VersionUpdateIntentServiceIntentFactory().create(pack, from, host.app));
        host.runServices();
    }

    /**
     * Builds a delete action in the shape the update stream uses: addFlag false and only the
     * stationId.
     */
    private static StationAction delete(long stationId) throws Exception {
        return new StationAction(new ObjectMapper().readTree("{\"addFlag\": false, \"stationId\": " + stationId + "}"));
    }

    /**
     * Builds one add action with a fixed stream URL, country, state and coordinates. The name goes
     * into the JSON text as is, so it must not contain quotes or backslashes.
     */
    private static String add(long stationId, String name) {
        return "{\"addFlag\": true, \"stationId\": " + stationId + ", \"streamUrl\": \"http://stream.example/x\", \"name\": \""
                + name + "\", \"country\": \"United States\", \"state\": \"CA\", \"latitude\": 1.5, \"longitude\": 2.5}";
    }

    /**
     * Wraps the JSON text as a UTF-8 byte stream for VersionStreamParser.
     */
    private static InputStream stream(String json) {
        return new ByteArrayInputStream(json.getBytes(StandardCharsets.UTF_8));
    }
}

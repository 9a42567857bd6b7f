/*
 * Tests that starting the app and running its services downloads the boot information, offline
 * station list, popularity data and system message, stores them as files and loads them into the
 * shared JsonDataCache. It also checks that each loader sends its broadcast. Other tests check
 * three more cases: a failed download leaves the stored file as it was, malformed or missing files
 * give empty collections or null, and accepting the update prompt opens a market: store page. Each
 * test starts its own Host, and the write helper seeds files into the app's files directory before
 * the cache reads them.
 */
package com.ixriro.scanner911.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;

import com.ixriro.scanner911.Host;
import com.ixriro.scanner911.boot.service.BootJsonCacheService;
import com.ixriro.scanner911.data.json.JsonDataCache;
import com.ixriro.scanner911.data.json.scanner.bootinformation.BootInformationLoaderService;
import com.ixriro.scanner911.data.json.scanner.offlines.OfflinesLoaderService;
import com.ixriro.scanner911.data.json.scanner.popularity.PopularityLoaderService;
import com.ixriro.scanner911.data.json.scanner.systemmessage.SystemMessageLoaderService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The boot data refresh, the update prompt, and the rules of the stored JSON files.
 */
@RunWith(RobolectricTestRunner.class)
public class BootDataTest {

    @Test
    public void bootDownloadsStoresReloadsAndBroadcastsTheData() {
        Host host = Host.start();
        // The services run here, so the cache and the files checked below come from the backend's
        // answers.
        host.runServices();

        JsonDataCache cache = host.app.getGlobalInjector().getInstance(JsonDataCache.class);
        assertEquals(Integer.valueOf(2), cache.getBootInformation().getVersion());
        assertEquals(Arrays.asList(9840L), cache.getOfflines());
        assertEquals(Integer.valueOf(5), cache.getPopularity().get(11166L));
        assertEquals("Stations are listed by state and country.", cache.getSystemMessage().getMessage());
        assertTrue(new File(host.app.getFilesDir(), OfflinesLoaderService.FILENAME).exists());
        List<String> actions = new ArrayList<>();
        // Collects the action of every broadcast the app sent, so containsAll checks that all five
        // were sent regardless of order or of other broadcasts.
        for (Intent intent : shadowOf(host.app).getBroadcastIntents()) {
            actions.add(intent.getAction());
        }
        assertTrue(actions.containsAll(Arrays.asList(BootJsonCacheService.ACTION, BootInformationLoaderService.ACTION,
                OfflinesLoaderService.ACTION, PopularityLoaderService.ACTION, SystemMessageLoaderService.ACTION)));
    }

    @Test
    public void aFailedDownloadKeepsTheStoredFile() throws Exception {
        Host host = Host.start();
        File stored = new File(host.app.getFilesDir(), BootInformationLoaderService.FILENAME);
        // Seeds a stored boot file with version 7, unlike the 2 the backend serves in the first
        // test, so any overwrite would show.
        write(stored, "{\"results\": {\"version\": 7}}");
        // Without its data file the backend closes the connection unanswered.
        File data = new File("stubs/backend/data/boot.json");
        // Both paths are relative to the working directory, so the test must run from the
        // repository root. Files.move without options fails if target/boot.json.aside already
        // exists, for example after an aborted run.
        File aside = new File("target/boot.json.aside");
        Files.move(data.toPath(), aside.toPath());
        try {
            host.app.startService(new Intent(host.app, BootInformationLoaderService.class));
            host.runServices();
        } finally {
            // The data file is restored even when the service run throws, so later tests still get
            // boot data.
            Files.move(aside.toPath(), data.toPath());
        }

        // Compares the file byte for byte: after the failed request the loader must neither
        // replace nor rewrite the stored file.
        assertEquals("{\"results\": {\"version\": 7}}", new String(Files.readAllBytes(stored.toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void unreadableFilesGiveEmptyDataOrNull() throws Exception {
        Host host = Host.start();
        File files = host.app.getFilesDir();
        // A truncated array cannot be parsed, and getOfflines must then give an empty list, not
        // null.
        write(new File(files, OfflinesLoaderService.FILENAME), "{\"results\": [1, 2");
        // Two ids but only one popularity: the mismatched lists must give an empty popularity map.
        write(new File(files, PopularityLoaderService.FILENAME), "{\"results\": {\"ids\": [1, 2], \"popularities\": [3]}}");
        // This is valid JSON but lacks the results wrapper, so getBootInformation gives null. No
        // system message file is written at all, which must also give null.
        write(new File(files, BootInformationLoaderService.FILENAME), "{\"version\": 2}");

        JsonDataCache cache = host.app.getGlobalInjector().getInstance(JsonDataCache.class);
        assertTrue(cache.getOfflines().isEmpty());
        assertTrue(cache.getPopularity().isEmpty());
        assertNull(cache.getBootInformation());
        assertNull(cache.getSystemMessage());
    }

    @Test
    public void aNewerServerVersionPromptsAnUpdateAndYesOpensTheStorePage() {
        Host host = Host.start();
        host.launch();

        // The dialog titled Update Available must be showing after launch; this presses its
        // positive button.
        Host.dialog("Update Available").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idle();

        // The next started activity is the store page, whose data is a market: URI with the free
        // app's package name.
        Intent store = shadowOf(host.app).getNextStartedActivity();
        assertEquals("market://details?id=com.ixriro.scanner911free", store.getDataString());
    }

    /**
     * Creates missing parent directories, ignoring the result of mkdirs, then writes the text as
     * UTF-8. The write creates the file or truncates an existing one.
     */
    static void write(File file, String text) throws Exception {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }
}

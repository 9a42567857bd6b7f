/*
 * Tests AppRater's rating prompt. The prompt appears on the launch that reaches
 * LAUNCHES_UNTIL_PROMPT, Rate opens the free app's store page and ends prompting, Later restarts
 * the count, and No thanks ends prompting.
 */
package com.ixriro.scanner911.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.ixriro.scanner911.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AppRaterTest {

    private static final String TITLE = "Rate this app";

    @Test
    public void theFifthLaunchAsksForARatingAndRateOpensTheStorePage() {
        Host host = Host.start();
        // With a limit of N, N - 1 launches give no prompt and the Nth shows it.
        for (int launch = 1; launch < AppRater.LAUNCHES_UNTIL_PROMPT; launch++) {
            host.launch();
        }
        assertNull(Host.dialog(TITLE));

        host.launch();
        Host.dialog(TITLE).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idle();

        Intent store = shadowOf(host.app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.ixriro.scanner911free", store.getDataString());
        // Clears Robolectric's record of shown dialogs, so the check after the next launch can
        // only see a new prompt.
        ShadowDialog.reset();
        host.launch();
        assertNull(Host.dialog(TITLE));
    }

    @Test
    public void laterAsksAgainAfterAsManyLaunchesAndNoThanksNeverAgain() {
        Host host = Host.start();
        Activity dashboard = host.launch();
        // The launch above already counts as the first, so the loop starts at 2 and its last call
        // prompts.
        for (int launch = 2; launch <= AppRater.LAUNCHES_UNTIL_PROMPT; launch++) {
            AppRater.appLaunched(dashboard);
        }
        answer(DialogInterface.BUTTON_NEUTRAL);

        // After Later, N - 1 more calls stay silent and the Nth prompts again.
        for (int launch = 1; launch < AppRater.LAUNCHES_UNTIL_PROMPT; launch++) {
            AppRater.appLaunched(dashboard);
        }
        assertNull(Host.dialog(TITLE));
        AppRater.appLaunched(dashboard);
        answer(DialogInterface.BUTTON_NEGATIVE);

        // After No thanks, even N more calls give no prompt.
        for (int launch = 1; launch <= AppRater.LAUNCHES_UNTIL_PROMPT; launch++) {
            AppRater.appLaunched(dashboard);
        }
        assertNull(Host.dialog(TITLE));
    }

    /**
     * Requires the prompt to be showing, presses the button and calls Host.idle. It then resets
     * the dialog record for the next check.
     */
    private static void answer(int button) {
        AlertDialog prompt = Host.dialog(TITLE);
        assertNotNull(prompt);
        prompt.getButton(button).performClick();
        Host.idle();
        ShadowDialog.reset();
    }
}

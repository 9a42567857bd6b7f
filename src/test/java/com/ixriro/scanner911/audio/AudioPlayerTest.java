/*
 * Exercises the stream download under Robolectric with the application from Host.start(), using
 * URLs on the example hosts. The first test counts how many downloads AudioPlayer starts for a
 * stream that fails. The second checks that AudioRequestTask reports exactly one end per request.
 * The third checks that a task stopped before its background work runs returns instead of
 * streaming. Downloads are counted by replacing the player's audioRequestTaskFactory, and each
 * test waits for background work with Host.await on a condition.
 */
package com.ixriro.scanner911.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.os.AsyncTask;

import com.ixriro.scanner911.Host;
import com.ixriro.scanner911.audio.factory.AudioRequestTaskFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class AudioPlayerTest {

    @Test
    public void aFailingDownloadIsRetriedThreeTimesBeforeTheFailureIsReported() {
        Host host = Host.start();
        AudioPlayer player = new AudioPlayer("http://stream.example/buffalo", host.app);
        AtomicInteger downloads = new AtomicInteger();
        // The subclass counts each task the player asks for and still builds the real one, so
        // every download really runs.
        player.audioRequestTaskFactory = new AudioRequestTaskFactory(host.app) {
            @Override
            public AudioRequestTask create(AudioRequestTask.AudioRequestListener listener) {
                downloads.incrementAndGet();
                return super.create(listener);
            }
        };
        AtomicInteger failures = new AtomicInteger();
        player.setListener(new AudioPlayer.AudioPlayerListener() {
            public void audioPlayerAlphaTagChanged(AudioPlayer player, String alphaTag) {
            }

            public void audioPlayerStateChanged(AudioPlayer player, AudioPlayer.AudioPlayerState state) {
            }

            public void audioPlayerDownloadFailed(AudioPlayer player) {
                failures.incrementAndGet();
            }

            public void audioPlayerOutOfDiskSpace(AudioPlayer player) {
            }
        });

        player.play();

        // The failure is counted only once the player gives up. By then it must have made one
        // first try and three retries, four tasks in all, and it must be stopped.
        Host.await(() -> failures.get() > 0);
        assertEquals(1 + 3, downloads.get());
        assertEquals(AudioPlayer.AudioPlayerState.AUDIO_PLAYER_STOPPED, player.getState());
    }

    @Test
    public void aDownloadReportsItsEndOnceWhetherItFailsOrEnds() {
        Host host = Host.start();
        // A stream that is not there, and an answer that ends
        for (String url : new String[] {"http://stream.example/buffalo", "http://api.example/getsystemmessage"}) {
            AtomicInteger ends = new AtomicInteger();
            AudioRequestTask task = new AudioRequestTaskFactory(host.app).create(new AudioRequestTask.AudioRequestListener() {
                public void audioRequestDidReceiveData(byte[] data, int amount) {
                }

                public void audioRequestDidFinish() {
                    ends.incrementAndGet();
                }

                public void audioRequestDidFail() {
                    ends.incrementAndGet();
                }

                public void audioRequestDidReceiveMetadataInterval(int metadataInterval) {
                }
            });
            // The test waits for the task itself to finish, not for a callback, so an end reported
            // twice before that point fails the count of 1.
            task.execute(url);
            Host.await(() -> task.getStatus() == AsyncTask.Status.FINISHED);
            assertEquals(1, ends.get());
        }
    }

    @Test
    public void aDownloadStoppedBeforeItStartsNeverStreams() throws Exception {
        Host host = Host.start();
        List<Runnable> queued = new ArrayList<>();
        // From here, every task that is executed goes into the list instead of running, so stop()
        // below reaches the task before its background work starts. The override is cleared
        // straight after, so later tasks run normally.
        ShadowPausedAsyncTask.overrideExecutor(queued::add);
        // The AudioPlayer serves only as the task's listener, and its play() is never called.
        AudioRequestTask task = new AudioRequestTaskFactory(host.app).create(new AudioPlayer("http://stream.example/lapd", host.app));
        task.execute("http://stream.example/lapd");
        task.stop();
        ShadowPausedAsyncTask.overrideExecutor(null);

        // The queued work runs on its own thread and must end within 5 seconds. A task that
        // ignored the stop would keep reading the live stream and stay alive.
        Thread executor = new Thread(queued.get(0));
        executor.start();
        executor.join(5000);
        assertFalse(executor.isAlive());
    }
}

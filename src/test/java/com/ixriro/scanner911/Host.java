package com.ixriro.scanner911;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.IntentService;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.ixriro.scanner911.audio.service.StationPlayerService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import backend.BackendStandIn;

/**
 * Plays Android's part around the app under Robolectric: the backend stand-in runs, the
 * application has started (Robolectric creates it from the manifest), each service the app starts
 * is run, StationPlayerService's binder answers every bindService, and started activities are
 * brought to the front as Android would.
 */
public class Host {

    public final Scanner911Application app;
    public final StationPlayerService playerService;
    private final List<ActivityController<? extends Activity>> activities = new ArrayList<>();
    private final ExecutorService worker = Executors.newSingleThreadExecutor();

    private Host() {
        app = (Scanner911Application) RuntimeEnvironment.getApplication();
        ServiceController<StationPlayerService> player = Robolectric.buildService(StationPlayerService.class).create();
        playerService = player.get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, StationPlayerService.class), playerService.onBind(null));
        shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false);
    }

    /**
     * The app as Android has just started it: its boot services are started, not yet run, and
     * nothing is on screen; launch() shows the launcher activity and then runs them.
     */
    public static Host start() {
        BackendStandIn.ensureStarted();
        return new Host();
    }

    /**
     * Runs every started IntentService on a worker thread, as Android does, while the main looper
     * runs what they post to it; StationPlayerService is already running and only bound.
     */
    public void runServices() {
        try {
            Intent intent;
            while ((intent = shadowOf(app).getNextStartedService()) != null) {
                Class<?> type = Class.forName(intent.getComponent().getClassName());
                if (!IntentService.class.isAssignableFrom(type)) {
                    continue;
                }
                @SuppressWarnings("unchecked")
                ServiceController<? extends IntentService> controller =
                        Robolectric.buildService((Class<? extends IntentService>) type, intent).create();
                Method onHandleIntent = type.getDeclaredMethod("onHandleIntent", Intent.class);
                onHandleIntent.setAccessible(true);
                final Intent started = intent;
                Future<?> done = worker.submit(() -> onHandleIntent.invoke(controller.get(), started));
                await(done::isDone);
                done.get();
                controller.destroy();
            }
            idle();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the main looper, where background threads post their results, until the condition
     * holds; fails after 20 s.
     */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20_000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * Starts the launcher activity of the manifest.
     */
    public Activity launch() {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return show(intent);
    }

    /**
     * Brings the activity last started by the app to the front, pausing the one shown before.
     */
    public Activity follow() {
        Intent intent = shadowOf(app).getNextStartedActivity();
        if (intent == null) {
            throw new IllegalStateException("no activity was started");
        }
        return show(intent);
    }

    public Activity top() {
        return activities.get(activities.size() - 1).get();
    }

    private Activity show(Intent intent) {
        try {
            if (!activities.isEmpty()) {
                activities.get(activities.size() - 1).pause().stop();
            }
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
            activities.add(controller);
            runServices();
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Brings back the screen below the front one, as the Back key does.
     */
    public Activity back() {
        ActivityController<? extends Activity> front = activities.remove(activities.size() - 1);
        front.pause();
        activities.get(activities.size() - 1).restart().resume();
        front.stop().destroy();
        idle();
        return top();
    }

    /**
     * Clicks the view of the front screen that shows this text, as a user's tap would: a list row
     * that shows it is tapped as a row.
     */
    public void click(String text) {
        View view = view(text);
        View row = view;
        while (row.getParent() instanceof View && !(row.getParent() instanceof AdapterView)) {
            row = (View) row.getParent();
        }
        if (row.getParent() instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) row.getParent();
            int position = list.getPositionForView(row);
            list.performItemClick(row, position, list.getItemIdAtPosition(position));
        } else {
            view.performClick();
        }
        idle();
    }

    public View view(String text) {
        View root = top().getWindow().getDecorView();
        Predicate<View> showsText = v -> v instanceof TextView && text.contentEquals(((TextView) v).getText());
        View view = find(root, showsText);
        // A list shows only the rows that fit; it is scrolled, as a user would, to find the others.
        AdapterView<?> list = (AdapterView<?>) find(root, v -> v instanceof AdapterView);
        for (int position = 0; view == null && list != null && position < list.getCount(); position++) {
            list.setSelection(position);
            idle();
            view = find(root, showsText);
        }
        if (view == null) {
            throw new IllegalStateException("no view shows " + text);
        }
        return view;
    }

    /**
     * The dialog shown last with this title, or null.
     */
    public static AlertDialog dialog(String title) {
        AlertDialog found = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof AlertDialog && title.contentEquals(shadowOf((AlertDialog) dialog).getTitle())) {
                found = (AlertDialog) dialog;
            }
        }
        return found;
    }

    private static View find(View view, Predicate<View> wanted) {
        if (wanted.test(view)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), wanted);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Writes a PNG of the front screen to target/screens/NAME.png.
     */
    public File screenshot(String name) throws Exception {
        idle();
        View root = top().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}

/*
 * Shared harness for the audio tests. createTab prepares the environment and launches the app, and
 * the other methods move screens and time forward. It grants permissions, feeds Robolectric's
 * AudioRecord shadow a continuous sine tone, has ShadowMediaPlayer report durations measured from
 * real files, binds the app's ABRecordService, starts StartupActivity as the launcher would, and
 * opens the create tab. next and open take activities from the application's started-activity
 * queue. settle moves real time and the main looper together, and await repeats settle until a
 * condition holds or about 20 s pass.
 */
package com.solmedex.omsdk.modules.audioreading;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;

import com.jallefen.TestMedia;
import com.solmedex.omsdk.service.ABRecordService;
import com.solmedex.rrcc.R;
import com.solmedex.rrcc.activity.HomeActivity;
import com.solmedex.rrcc.activity.MailFormsTest;
import com.solmedex.rrcc.activity.StartupActivity;
import com.solmedex.rrcc.fragment.IndexFragment;
import com.solmedex.standin.StandinServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;

/** The audio jobs' host: the app started to its create tab, a microphone hearing a tone, a bound record service. */
public final class AudioRig {
    private AudioRig() {
    }

    /** Starts the app as the launcher does and returns the create tab's view. */
    public static View createTab() throws Exception {
        StandinServer.ensureStarted();
        MailFormsTest.onWifi();
        Application app = RuntimeEnvironment.getApplication();
        // All permissions the audio screens may check are granted up front, so the app's
        // permission checks succeed.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA, Manifest.permission.CALL_PHONE, Manifest.permission.READ_PHONE_STATE);
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            // n counts samples across every call, so the wave continues from one read to the next
            // instead of restarting at zero.
            private long n;

            @Override
            public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
                // A sine of 440 cycles per 44100 samples with peak 8000, well inside the short
                // range. For example, n of 0 gives 0.
                for (int i = 0; i < size; i++) data[offset + i] = (short) (8000 * Math.sin(2 * Math.PI * 440 * n++ / 44100));
                // Every requested sample is filled, so reads never come back short.
                return size;
            }
        });
        // The shadow player gets each source's path from its private dataSource field, and its
        // duration from length, with no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(length(ReflectionHelpers.<String>getField(source, "dataSource")), 0));
        // The service is created under Robolectric, and its binder is registered so the app's
        // bindService gets this same instance.
        ABRecordService service = Robolectric.buildService(ABRecordService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ABRecordService.class), service.onBind(new Intent()));
        // setup takes the launcher activity through create, start and resume.
        Robolectric.buildActivity(StartupActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
        // Gives the startup screen time to start HomeActivity before next looks for it.
        settle(600);
        HomeActivity home = next(HomeActivity.class);
        home.findViewById(R.id.tv_create).performClick();
        settle(300);
        // The index fragment is found by a tag equal to its simple class name. Its view exists
        // only after the create tab has been shown.
        Fragment index = home.getSupportFragmentManager().findFragmentByTag(IndexFragment.class.getSimpleName());
        return index.getView();
    }

    private static int length(String path) {
        path = path.replaceFirst("^file://", "");
        try {
            return new File(path).isFile() ? (int) (TestMedia.seconds(path) * 1000) : 1000;
        } catch (Exception e) {
            return -1;
        }
    }

    /** Opens the activity that the app started last, as Android would. */
    public static <T extends Activity> T next(Class<T> type) throws InterruptedException {
        return open(type).get();
    }

    /** As next, keeping the controller for a test that closes the screen. */
    public static <T extends Activity> ActivityController<T> open(Class<T> type) throws InterruptedException {
        // Each call takes intents from the queue. Intents without a component are skipped, and the
        // test fails once the queue is empty.
        Intent intent;
        do {
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertNotNull(type.getSimpleName() + " not started", intent);
        } while (intent.getComponent() == null);
        // The first intent with a component must name the expected class, otherwise the test fails
        // here.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // setup runs create, start and resume, and the settle after it lets work posted during
        // start-up run.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        settle(200);
        return controller;
    }

    /** Lets real and looper time pass together, as on a phone. */
    public static void settle(long ms) throws InterruptedException {
        // Steps are 50 ms, so a length that is not a multiple of 50 rounds up. For example, 120
        // gives 3 steps, or 150 ms, and 0 gives none.
        for (long t = 0; t < ms; t += 50) {
            // Sleeping keeps the wall clock, which background threads such as recording follow, in
            // step with the idled looper clock.
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    /**
     * Checks the condition up to 400 times, with 50 ms of settle between checks, and then once
     * more. On failure it reports the latest toast text, which may be null.
     */
    public static void await(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) settle(50);
        if (!done.getAsBoolean()) throw new AssertionError("timed out; last toast: " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }
}

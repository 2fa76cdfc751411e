/*
 * Runs ProgressDialog with RxJava's computation scheduler swapped for a TestScheduler, so its
 * periodic ticks fire only when the test advances that clock, while IO work runs at once on the
 * calling thread. The test feeds in progress and reads the percentage, time-left and slow-network
 * views. It then drops the network by broadcast and expects the dialog to close.
 */
package com.solmedex.omsdk.views.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import com.solmedex.omsdk.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import rx.plugins.RxJavaHooks;
import rx.schedulers.Schedulers;
import rx.schedulers.TestScheduler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** The upload dialog shows speed and time left from real progress, and closes when the network drops. */
@RunWith(RobolectricTestRunner.class)
public class ProgressDialogTest {

    @After
    public void tearDown() {
        // Puts RxJava's default schedulers back so later tests do not share this clock.
        RxJavaHooks.reset();
    }

    @Test
    public void showsProgressSpeedAndTimeLeftThenClosesWhenTheNetworkDrops() {
        TestScheduler clock = new TestScheduler();
        RxJavaHooks.setOnComputationScheduler(s -> clock);
        RxJavaHooks.setOnIOScheduler(s -> Schedulers.immediate());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ProgressDialog dialog = new ProgressDialog(activity);
        dialog.show();

        // 1,000,000 of 10,000,000 bytes shows as 10.00%, with two decimals.
        dialog.setProgress(10_000_000, 1_000_000);
        assertEquals("10.00%", ((TextView) dialog.findViewById(R.id.tv_progress)).getText().toString());
        // 1 MB in the first 10 s is 100 KB/s: 9 MB left take 90 s.
        clock.advanceTimeBy(10, TimeUnit.SECONDS);
        ShadowLooper.idleMainLooper();
        // The 90 s left are shown as 1 minute.
        assertEquals("作品上传中，大概还需要1分钟", ((TextView) dialog.findViewById(R.id.tv_time)).getText().toString());
        assertEquals(View.INVISIBLE, dialog.findViewById(R.id.tv_net).getVisibility());

        // 200 KB more by the next tick is a slow network.
        dialog.setProgress(10_000_000, 200_000);
        clock.advanceTimeBy(10, TimeUnit.SECONDS);
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.tv_net).getVisibility());

        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network plus the connectivity broadcast is what closes the dialog; idling
        // delivers the broadcast.
        shadowOf(cm).setActiveNetworkInfo(null);
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ShadowLooper.idleMainLooper();
        assertFalse(dialog.isShowing());
    }
}

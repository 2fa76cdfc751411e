/*
 * Exercises the audio waveform and crop views under Robolectric. SoundFile2 decodes either a
 * generated tone or an MP3 that MP3Recorder writes from a faked microphone, and the tests read its
 * frame count, its gains and the heights the waveform view computes from it. The crop test lays
 * out ABRrccCropView at a fixed size, drags its two thumbs with synthetic touches and checks the
 * millisecond values that the listener, getProgress and the time label report.
 */
package com.solmedex.omsdk.views;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.czt.mp3recorder.MP3Recorder;
import com.jallefen.TestMedia;
import com.solmedex.omsdk.views.cropview.ABRrccCropView;
import com.solmedex.omsdk.views.cropview.RrccCropView;
import com.solmedex.omsdk.views.waveview.soundfile.SoundFile2;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** An imported or recorded audio file shows its wave, and a chosen crop range reaches the caller. */
@RunWith(RobolectricTestRunner.class)
public class WaveAndCropViewsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Measures and lays out the view at exactly width by 300 pixels, so it has real bounds for
     * touches and height computation without a layout pass from the window.
     */
    private ABRrccCropView showCropView(Activity activity, int width) {
        ABRrccCropView view = new ABRrccCropView(activity);
        activity.setContentView(view);
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, 300);
        return view;
    }

    /**
     * Returns the largest height, not its position; returns 0 for an empty array.
     */
    private static int loudestColumn(int[] heights) {
        int max = 0;
        for (int h : heights) max = Math.max(max, h);
        return max;
    }

    @Test
    public void importedAudioShowsItsWave() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        String wav = TestMedia.tone(tmp.getRoot(), "voice.wav", 440, 1.0);
        List<Double> progress = new ArrayList<>();
        SoundFile2 sound = SoundFile2.create(wav, fraction -> progress.add(fraction));

        // One second at 44100 samples: integer division drops a partial last frame, and the + 1
        // counts it.
        assertEquals(44100 / SoundFile2.SAMPLES_PER_FRAME + 1, sound.getNumFrames());
        assertEquals(1.0, progress.get(progress.size() - 1), 0);
        ABRrccCropView view = showCropView(activity, 500);
        view.setSoundFile(activity, sound);
        assertSame(sound, view.getWaveformView().getSoundFile());
        // 500 columns scaled to at most 100 pixels: the loudest column reaches exactly 100, and a
        // steady tone keeps the middle column near that peak.
        int[] heights = view.getWaveformView().computeHeights(500, 100);
        assertEquals(100, loudestColumn(heights));
        assertTrue(heights[250] > 80);
        // A missing file gives null rather than an exception, and a null progress listener is
        // accepted.
        assertNull(SoundFile2.create(new File(tmp.getRoot(), "missing.mp3").getPath(), null));
    }

    @Test
    public void recordedAudioIsWrittenAsMp3AndShowsItsWave() throws Exception {
        // The microphone hears a loud square wave for half a second, then half a second of silence.
        final AtomicInteger sent = new AtomicInteger();
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
                // Caps each read so the whole take is exactly 44100 samples; once sent reaches
                // that, size is 0 and every later read returns nothing. n / 50 flips the sign
                // every 50 samples, a 100-sample period at ±20000, for the first 22050 samples.
                size = Math.min(size, 44100 - sent.get());
                for (int i = 0; i < size; i++) {
                    int n = sent.getAndIncrement();
                    data[offset + i] = n < 22050 ? (short) ((n / 50) % 2 == 0 ? 20000 : -20000) : 0;
                }
                return size;
            }
        });
        File mp3 = new File(tmp.getRoot(), "take.mp3");
        ArrayList<Short> levels = new ArrayList<>();
        MP3Recorder recorder = new MP3Recorder(mp3);
        recorder.setDataList(levels, 50);
        recorder.start();
        while (sent.get() < 44100) Thread.sleep(10);
        // Stopped only after the source has handed out all 44100 samples, so the file holds both
        // halves.
        recorder.stop();

        assertEquals(50, levels.size());
        SoundFile2 sound = SoundFile2.create(mp3.getPath(), null);
        assertNotNull(sound);
        int frames = sound.getNumFrames();
        assertTrue(frames >= 38);
        int[] gains = sound.getFrameGains();
        // frames / 8 falls in the loud first half and frames - 3 near the end of the silent half;
        // with 38 frames those are frames 4 and 35.
        assertTrue(gains[frames / 8] > 10000);
        assertTrue(gains[frames - 3] < 1000);
    }

    @Test
    public void chosenCropRangeReachesTheCaller() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ABRrccCropView view = showCropView(activity, 1000);
        // With 1000 pixels for 60000 ms, one pixel is 60 ms: the drags to x = 250 and x = 750 give
        // 15000 and 45000.
        view.setDuration(60000);
        final int[] heard = new int[4];
        view.setOnRrccCropViewListener(new RrccCropView.CropViewListener() {
            public void onRangeDeleted(RrccCropView.CropRange range) { }
            public void onLeftThumbStartTracking(int value) { heard[0]++; }
            public void onLeftThumbStopTracking(int value) { heard[1] = value; }
            public void onLeftThumbValueChanged(int value) { }
            public void onPlayStartTracking(int value) { }
            public void onPlayStopTracking(int value) { }
            public void onRightThumbStartTracking(int value) { }
            public void onRightThumbStopTracking(int value) { heard[2] = value; }
            public void onRightThumbValueChanged(int value) { heard[3] = value; }
        });
        float y = view.slider.getTop() + 5;
        drag(view, 0, 250, y);
        // Starting at x = 1000, the right edge, picks up the right thumb; the first drag, from x =
        // 0, took the left one.
        drag(view, 1000, 750, y);

        assertEquals(1, heard[0]);
        assertEquals(15000, heard[1]);
        assertEquals(45000, heard[2]);
        assertEquals(45000, heard[3]);
        assertArrayEquals(new int[]{15000, 45000}, view.getProgress());
        // 45000 - 15000; the left label shows 15000 ms as minutes and seconds.
        assertEquals(30000, view.getSelectRange());
        assertEquals("00:15", view.leftTimeText.getText().toString());
    }

    /**
     * Down, move and up at the same y share one down time and are 10 ms apart, so the view sees
     * one gesture that jumps straight to toX.
     */
    private static void drag(View view, float fromX, float toX, float y) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, toX, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, toX, y, 0));
    }
}

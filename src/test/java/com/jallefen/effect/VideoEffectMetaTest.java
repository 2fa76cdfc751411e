/*
 * Checks how VideoEffectMeta draws over time and how EffectManager handles a previewed effect's
 * layers, under Robolectric's native graphics. The first test draws every effect type into a fresh
 * 320x240 frame at times around a 1000–4000 ms window and counts the painted pixels. The second
 * test adds a rain effect over a FrameLayout and follows its child views through play, stop and
 * removal. tearDown releases the singleton EffectManager so no effect leaks into later tests.
 */
package com.jallefen.effect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.widget.FrameLayout;

import org.robolectric.RuntimeEnvironment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VideoEffectMetaTest {

    @After
    public void tearDown() {
        EffectManager.getInstance().release();
    }

    private static int painted(Bitmap bitmap) {
        int[] px = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(px, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        int n = 0;
        for (int p : px) {
            // The top byte of an ARGB pixel is alpha, so any non-zero alpha counts as painted.
            if ((p >>> 24) != 0) {
                n++;
            }
        }
        return n;
    }

    private static int drawAt(VideoEffectMeta meta, int ms) {
        // A new ARGB_8888 bitmap starts fully transparent, so each count covers one draw only.
        Bitmap frame = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
        meta.draw(ms, new Canvas(frame));
        return painted(frame);
    }

    @Test
    public void effectsDrawOnTheFrameOnlyInsideTheirWindowAndMoveOverTime() {
        for (EYyVideoEffect type : EYyVideoEffect.values()) {
            VideoEffectMeta meta = new VideoEffectMeta(1000, 4000, type);
            meta.setContext(RuntimeEnvironment.getApplication());
            // At 999 ms, one millisecond before the window opens, nothing may be drawn.
            assertEquals(type.getName(), 0, drawAt(meta, 999));
            drawAt(meta, 1000);
            int early = drawAt(meta, 1500);
            int later = drawAt(meta, 2500);
            assertTrue(type.getName(), later > 0);
            // Different counts at 1500 and 2500 ms show that the effect moves within its window.
            assertNotEquals(type.getName(), early, later);
            // At 4001 ms, just past the 4000 ms end, the frame must stay empty.
            assertEquals(type.getName(), 0, drawAt(meta, 4001));
        }
    }

    @Test
    public void previewEffectAddsItsLayerWhilePlayingAndRemovesItOnStop() {
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
        parent.layout(0, 0, 320, 240);
        VideoEffectMeta meta = new VideoEffectMeta(0, 2000, EYyVideoEffect.rain);
        EffectManager.getInstance().add(meta);
        // Adding the same meta a second time must not add a second entry.
        EffectManager.getInstance().add(meta);
        assertEquals(1, EffectManager.getInstance().getAllEffects().size());

        meta.setParentView(parent);
        EffectManager.getInstance().setAllCanDraw(true);
        assertTrue(meta.isPlaying);
        // Playing over the parent adds two child views to it.
        assertEquals(2, parent.getChildCount());

        // Turning drawing off by id takes both children off the parent.
        EffectManager.getInstance().setCanDraw(meta.id, false);
        assertEquals(0, parent.getChildCount());
        // A paused effect is taken off the view too when it stops.
        meta.setCanShow(true);
        meta.pause();
        meta.stop();
        assertEquals(0, parent.getChildCount());
        EffectManager.getInstance().removeEffect(meta.id);
        assertTrue(EffectManager.getInstance().getAllEffects().isEmpty());
    }
}

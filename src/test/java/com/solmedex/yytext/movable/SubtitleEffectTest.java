/*
 * Renders subtitle text effects and a MovableView into bitmaps with Robolectric's native graphics,
 * and treats any pixel with non-zero alpha as drawn. setUp lays out a MovableView at W×H and gives
 * it a progress listener that returns the progress field, so drawsAt can set the time and then
 * draw. subtitle builds an effect of a given type with fixed text, a red colour and a 1000 to 3000
 * ms window. The touch tests send synthetic MotionEvents through touch and drag, then check the
 * centre, scale, angle and movable count. The remaining tests draw effects frame by frame, or draw
 * the style picker's preview.
 */
package com.solmedex.yytext.movable;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.solmedex.common.constant.VideoCodecs;
import com.solmedex.yytext.texteffect.TextEffectType;
import com.solmedex.yytext.texteffect.TextEffectView;
import com.solmedex.yytext.texteffect.base.TextEffect;
import com.solmedex.yytext.texteffect.effect.ScrollTextEffect;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SubtitleEffectTest {
    /**
     * Layout and bitmap size for the MovableView and preview tests. Effect frames use VideoCodecs'
     * current size instead.
     */
    private static final int W = 710, H = 400;
    private MovableView view;
    /**
     * Returned by the view's progress listener. The touch tests set it to -1, together with
     * setStartEnd(-1, -1).
     */
    private int progress;

    @Before
    public void setUp() {
        view = new MovableView(RuntimeEnvironment.getApplication());
        view.layout(0, 0, W, H);
        // The listener reads the field on each call, so a later write to progress changes what the
        // view is told.
        view.setmOnGetCurrentProgressListener(new MovableView.OnGetCurrentProgress() {
            @Override
            public int getCurrentProgress() {
                return progress;
            }
        });
    }

    /**
     * Copies every pixel out and returns true at the first one with non-zero alpha. A new
     * ARGB_8888 bitmap starts fully transparent, so false means nothing was painted.
     */
    private static boolean drawn(Bitmap bitmap) {
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        for (int p : pixels) {
            if (Color.alpha(p) != 0) {
                return true;
            }
        }
        return false;
    }

    private boolean drawsAt(int atMs) {
        // Set first so the listener reports atMs during this draw.
        progress = atMs;
        Bitmap bitmap = Bitmap.createBitmap(W, H, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return drawn(bitmap);
    }

    private TextEffect subtitle(TextEffectType type) {
        TextEffect effect = TextEffect.genEffectText(type);
        // Scroll effects get the output frame size before init; other types are built without it.
        if (effect instanceof ScrollTextEffect) {
            effect.setWidth(VideoCodecs.currentWidth);
            effect.setHeight(VideoCodecs.currentHeight);
        }
        effect.init("字幕 Subtitle", TextEffect.DEFAULT_TEXT_SIZE, RuntimeEnvironment.getApplication());
        effect.setTextColor(Color.RED);
        // Every effect built here shows from 1000 to 3000 ms.
        effect.setStartEnd(1000, 3000);
        return effect;
    }

    /** Each effect is drawn frame by frame the way the export draws subtitles onto the video. */
    @Test
    public void eachEffectDrawsOnlyBetweenItsStartAndEnd() {
        for (TextEffectType type : TextEffectType.values()) {
            TextEffect effect = subtitle(type);
            effect.setUiHandler(new Handler(Looper.getMainLooper()));
            effect.setBgDraw(true);
            // Prepares background drawing centred in the edit area, then idles 20 ms so work
            // posted to the UI handler runs before the first frame.
            effect.bgDrawInit(MovableView.EDIT_WIDTH / 2f, MovableView.EDIT_HEIGHT / 2f, 0, 1);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            boolean before = false, inside = false, after = false;
            // Draws 101 frames, one every 40 ms from 0 to 4000. The 25 frames below 1000 and the
            // 25 above 3000 must be blank, and at least one of the 13 frames from 2520 to 3000
            // must draw; frames from 1000 to 2480 are not checked.
            for (int t = 0; t <= 4000; t += 40) {
                // A fresh bitmap for each frame, so pixels never carry over from an earlier time.
                Bitmap frame = Bitmap.createBitmap(VideoCodecs.currentWidth, VideoCodecs.currentHeight, Bitmap.Config.ARGB_8888);
                effect.draw(new Canvas(frame), t);
                boolean drawn = drawn(frame);
                before |= t < 1000 && drawn;
                inside |= t >= 2500 && t <= 3000 && drawn;
                after |= t > 3000 && drawn;
            }
            assertFalse(type + " before start", before);
            assertTrue(type + " inside its time", inside);
            assertFalse(type + " after end", after);
        }
    }

    /** A scroll subtitle given another direction before it is set up still rises into view. */
    @Test
    public void scrollSubtitleInAnotherDirectionShows() {
        // The direction is set before width, height and init. No start and end are set, so the
        // check only needs some frame between 0 and 4000 ms to draw.
        ScrollTextEffect effect = new ScrollTextEffect();
        effect.setScrollDirection(ScrollTextEffect.SCROLL_RIGHT_LEFT);
        effect.setWidth(VideoCodecs.currentWidth);
        effect.setHeight(VideoCodecs.currentHeight);
        effect.init("字幕 Subtitle", TextEffect.DEFAULT_TEXT_SIZE, RuntimeEnvironment.getApplication());
        effect.setUiHandler(new Handler(Looper.getMainLooper()));
        effect.setBgDraw(true);
        effect.bgDrawInit(MovableView.EDIT_WIDTH / 2f, MovableView.EDIT_HEIGHT / 2f, 0, 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        boolean shown = false;
        for (int t = 0; t <= 4000; t += 40) {
            Bitmap frame = Bitmap.createBitmap(VideoCodecs.currentWidth, VideoCodecs.currentHeight, Bitmap.Config.ARGB_8888);
            effect.draw(new Canvas(frame), t);
            shown |= drawn(frame);
        }
        assertTrue(shown);
    }

    private void touch(int action, float x, float y) {
        // Down time and event time are the same instant. A down is also offered to
        // onInterceptTouchEvent before onTouchEvent, as a parent's dispatch would do.
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        if (action == MotionEvent.ACTION_DOWN) {
            view.onInterceptTouchEvent(event);
        }
        view.onTouchEvent(event);
        // Returns the event to the pool once both handlers have seen it.
        event.recycle();
    }

    /**
     * Down at the start, moves to the midpoint and then the end, and up at the end; equal start
     * and end make a tap.
     */
    private void drag(float fromX, float fromY, float toX, float toY) {
        touch(MotionEvent.ACTION_DOWN, fromX, fromY);
        touch(MotionEvent.ACTION_MOVE, (fromX + toX) / 2, (fromY + toY) / 2);
        touch(MotionEvent.ACTION_MOVE, toX, toY);
        touch(MotionEvent.ACTION_UP, toX, toY);
    }

    @Test
    public void movableTextIsMovedScaledRotatedAndDeletedByTouch() {
        TextEffect text = subtitle(TextEffectType.NULL);
        text.setStartEnd(-1, -1);
        // Added at a quarter of the view's width and height, W/4 by H/4, which is 177.5 by 100.
        view.addMovable(text, 1, 0, new PointF(W / 4f, H / 4f), true);
        view.setShowDelBtn(true);
        // Deleting through the listener removes the text, which the last checks rely on.
        view.setOnMovableOperationListener(new MovableViewListener() {
            @Override
            public void onMovableDeleted(Movable movable) {
                view.remove(movable);
            }
        });
        progress = -1;

        PointF center = text.getMappedCenterPoint();
        // Dragging from the centre by (60, 40) must move the centre by the same offset, within
        // half a pixel.
        drag(center.x, center.y, center.x + 60, center.y + 40);
        PointF moved = text.getMappedCenterPoint();
        assertEquals(center.x + 60, moved.x, 0.5f);
        assertEquals(center.y + 40, moved.y, 0.5f);

        drawsAt(-1);
        // The corner array holds x, y pairs: indexes 6 and 7 are the fourth point, and indexes 0
        // and 1 are the first.
        float[] corners = view.getMovablePoints(text, MovableView.X_PADDING, MovableView.Y_PADDING);
        float scale = text.getCurrentScale();
        // Pulls the fourth point 120 right and 40 up. The scale must grow past 1.2 times, the
        // angle must change by more than 5 and the centre x must stay within half a pixel, so this
        // handle scales and rotates about the centre.
        drag(corners[6], corners[7], corners[6] + 120, corners[7] - 40);
        assertTrue("scaled up", text.getCurrentScale() > scale * 1.2f);
        assertTrue("rotated", Math.abs(text.getCurrentAngle()) > 5);
        assertEquals(moved.x, text.getMappedCenterPoint().x, 0.5f);

        drawsAt(-1);
        corners = view.getMovablePoints(text, MovableView.X_PADDING, MovableView.Y_PADDING);
        // A tap on the first point, with the delete button shown, deletes the text. The view then
        // holds no movable and has no current one.
        drag(corners[0], corners[1], corners[0], corners[1]);
        assertEquals(0, view.getMovableCount());
        assertNull(view.getCurrentMovable());
    }

    /**
     * Empty implementations of every listener callback, so a test overrides only onMovableDeleted.
     */
    private static class MovableViewListener implements MovableView.OnMovableOperationListener {
        public void onMovableClickedActionDown(Movable movable) {
        }

        public void onMovableClicked(Movable movable) {
        }

        public void onMovableDoubleTapped(Movable movable) {
        }

        public void onMovableDeleted(Movable movable) {
        }

        public void onMovableZoomFinished(Movable movable) {
        }

        public void onMovableFlipped(Movable movable) {
        }

        public void onMovableDragFinished(Movable movable) {
        }

        public void onClickNothing() {
        }

        public void onMovableEdit(Movable movable) {
        }

        public void onMovableRotate90(Movable movable) {
        }
    }

    /** A tap near a hidden delete icon's corner leaves the selected subtitle in place. */
    @Test
    public void hiddenDeleteIconIgnoresTaps() {
        TextEffect text = subtitle(TextEffectType.NULL);
        text.setStartEnd(-1, -1);
        view.addMovable(text, 1, 0, new PointF(W / 2f, H / 2f), true);
        view.setOnMovableOperationListener(new MovableViewListener() {
            @Override
            public void onMovableDeleted(Movable movable) {
                view.remove(movable);
            }
        });
        progress = -1;
        PointF center = text.getMappedCenterPoint();
        // Tapping the centre selects the text first. setShowDelBtn is not called in this test.
        drag(center.x, center.y, center.x, center.y);
        drawsAt(-1);
        // A tap at (2, 2), near the top-left corner, must not delete the text, so one movable
        // remains.
        drag(2, 2, 2, 2);
        assertEquals(1, view.getMovableCount());
    }

    /** A subtitle longer than 100 characters is previewed in the style picker's view. */
    @Test
    public void longSubtitlePreviewIsDrawn() {
        TextEffectView preview = new TextEffectView(RuntimeEnvironment.getApplication());
        preview.layout(0, 0, W, H);
        // A new char[120] holds 120 '\0' characters, and each is replaced with '字', which gives a
        // 120-character subtitle.
        preview.setText(new String(new char[120]).replace('\0', '字'), TextEffectType.NULL);
        Bitmap bitmap = Bitmap.createBitmap(W, H, Bitmap.Config.ARGB_8888);
        preview.draw(new Canvas(bitmap));
        assertTrue(drawn(bitmap));
    }
}

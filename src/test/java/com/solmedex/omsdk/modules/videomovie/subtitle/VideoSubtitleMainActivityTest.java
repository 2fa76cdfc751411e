/*
 * Exercises the subtitle screen in each mode the hub opens it in, plus the logo editor. In each
 * test a film is opened in the hub and a mode button is pressed. Items are then added through the
 * chooser or editor screen that the add button opens. The result is checked by reading the draft
 * the hub saves. The helpers chain screens: editInMode wraps a mode, add opens an adder inside it,
 * and Step lambdas act on each child before it is confirmed.
 */
package com.solmedex.omsdk.modules.videomovie.subtitle;

import android.app.Activity;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.solmedex.omsdk.OneMoviSDKTest;
import com.solmedex.omsdk.R;
import com.solmedex.omsdk.models.Photo;
import com.solmedex.omsdk.models.draft.DidianDraftModel;
import com.solmedex.omsdk.models.draft.VideoLogoDraftModel;
import com.solmedex.omsdk.models.draft.VideoStickerDraftModel;
import com.solmedex.omsdk.models.draft.VideoSubtitleDraftModel;
import com.solmedex.omsdk.models.draft.VideoVoiceOverDraftModel;
import com.solmedex.omsdk.modules.logo.LogoEditActivity;
import com.solmedex.omsdk.modules.photopick.activity.PhotoPickNormalActivity;
import com.solmedex.omsdk.modules.videomovie.VideoTestSupport;
import com.solmedex.omsdk.modules.videomovie.clip.VideoClipActivity;
import com.solmedex.omsdk.modules.videomovie.effect.VideoEffectChoseActivity;
import com.solmedex.omsdk.modules.videomovie.sticker.VideoStickerChoseActivity;
import com.solmedex.omsdk.utils.FilePathManager;
import com.solmedex.omsdk.utils.PictureUtil;
import com.solmedex.yytext.movable.Movable;
import com.solmedex.yytext.movable.MovableView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The subtitle screen in its subtitle, effect, sticker (still and GIF), picture-in-picture and voice-over modes, and the logo editor; each edit lands in the film's draft. */
public class VideoSubtitleMainActivityTest extends VideoTestSupport {

    /** Opens the subtitle screen in the mode of the hub's button, lets the user act there, plays a little and confirms. */
    private static void editInMode(VideoClipActivity hub, int button, Step onScreen) throws Exception {
        // The mode is chosen by the hub button pressed, so the same screen class serves subtitles,
        // effects, stickers, picture-in-picture and voice-over.
        hub.findViewById(button).performClick();
        runChild(hub, VideoSubtitleMainActivity.class, main -> {
            onScreen.run(main);
            // The 1200 ms of playback runs after the user's actions and before confirming, so the
            // preview has moved on when the edits are saved.
            playFor(1200);
            main.findViewById(R.id.tv_done).performClick();
        });
    }

    /** Presses the screen's add button and adds an item through the screen it opens. */
    private static void add(Activity main, Class<? extends Activity> adder, Step step) throws Exception {
        // runChild then drives whichever activity this click starts, expected to be of the given
        // adder class.
        main.findViewById(R.id.ll_add).performClick();
        runChild(main, adder, step);
    }

    /** Chooses the sticker at the position of the chooser's default tab: props, still stickers, then GIF stickers from 14. */
    private static Step sticker(int position) {
        // Scrolls first because RecyclerView only binds rows near the visible area; an unbound
        // position returns a null holder.
        return chose -> {
            RecyclerView list = (RecyclerView) chose.findViewById(R.id.rlv_backgroud);
            list.scrollToPosition(position);
            idleUntil(() -> list.findViewHolderForAdapterPosition(position) != null);
            list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.imgv_cover).performClick();
            chose.findViewById(R.id.tv_done).performClick();
        };
    }

    @Test
    public void subtitleAndEffectLandInTheDraft() throws Exception {
        VideoClipActivity hub = openHub("sub", 4);
        // tv_et_done closes the text input, then tv_done confirms the subtitle back to the main
        // screen.
        editInMode(hub, R.id.btn_subtitle, main -> add(main, VideoFontEditActivity.class, edit -> {
            ((EditText) edit.findViewById(R.id.et_text)).setText("春天来了");
            edit.findViewById(R.id.tv_et_done).performClick();
            edit.findViewById(R.id.tv_done).performClick();
        }));
        editInMode(hub, R.id.btn_effect, main -> add(main, VideoEffectChoseActivity.class, chose -> {
            RecyclerView list = (RecyclerView) chose.findViewById(R.id.rlv_effect);
            // Position 1 of the effect list is the one chosen; the draft must then hold exactly
            // one effect.
            list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.imgv_cover).performClick();
            chose.findViewById(R.id.tv_done).performClick();
        }));

        DidianDraftModel draft = savedDraft(hub);
        assertEquals("春天来了", draft.subtitle.get(0).text);
        // A subtitle is tied to the clip it was added on, here the film's first video.
        assertEquals(draft.videos.get(0).videoID, draft.subtitle.get(0).belongVideoId);
        // start and end are stored as integer strings, so they are parsed before the end is
        // checked to be after the start.
        assertTrue(Integer.parseInt(draft.subtitle.get(0).end) > Integer.parseInt(draft.subtitle.get(0).start));
        assertEquals(1, draft.effects.size());
    }

    /** A finger put down on the view, moved and lifted. */
    private static void drag(View view, float fromX, float fromY, float toX, float toY) {
        // All three events share one timestamp; the view sees down, move and up with no time
        // between them.
        long now = SystemClock.uptimeMillis();
        // The move and the up both sit at the end point, so the whole distance is covered by a
        // single move.
        float[] xs = {fromX, toX, toX}, ys = {fromY, toY, toY};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < 3; i++) {
            MotionEvent event = MotionEvent.obtain(now, now, actions[i], xs[i], ys[i], 0);
            view.dispatchTouchEvent(event);
            // Each event goes back to the MotionEvent pool once dispatched.
            event.recycle();
        }
    }

    private static void tap(View view, PointF at) {
        // A drag that starts and ends at one point acts as a tap through the touch path rather
        // than performClick.
        drag(view, at.x, at.y, at.x, at.y);
    }

    /** A white subtitle turned by its corner handle keeps its turn when a typeface is picked, and opens again from the preview. */
    @Test
    public void turnedWhiteSubtitleKeepsItsTurnAndOpensAgain() throws Exception {
        VideoClipActivity hub = openHub("pose", 4);
        // A one-element array lets the lambda hand the movable back out for the assertions after
        // editing.
        Movable[] turned = new Movable[1];
        editInMode(hub, R.id.btn_subtitle, main -> {
            add(main, VideoFontEditActivity.class, edit -> {
                ((EditText) edit.findViewById(R.id.et_text)).setText("春天");
                edit.findViewById(R.id.tv_et_done).performClick();
                ((SeekBar) edit.findViewById(R.id.seekBarColorPicker)).setProgress(0);
                MovableView view = (MovableView) edit.findViewById(R.id.fl_subtitle);
                turned[0] = view.getCurrentMovable();
                // Tapping the movable's center selects it before its corner handle is dragged.
                tap(view, turned[0].getMappedCenterPoint());
                // Drawing once into an offscreen bitmap happens before the corner points are read.
                view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
                float[] corners = view.getMovablePoints(turned[0], MovableView.X_PADDING, MovableView.Y_PADDING);
                // Entries 6 and 7 are the x and y of the fourth corner point; moving it 60 px
                // right and 60 px up turns the subtitle.
                drag(view, corners[6], corners[7], corners[6] + 60, corners[7] - 60);
                View typefaceTab = edit.findViewById(R.id.tv_font_typeface);
                // The typeface tab is pressed through a touch at (1, 1) rather than a click.
                drag(typefaceTab, 1, 1, 1, 1);
                RecyclerView faces = (RecyclerView) edit.findViewById(R.id.rlv_font_typeface);
                idleUntil(() -> faces.findViewHolderForAdapterPosition(1) != null);
                // Position 1 is a typeface other than the first; the angle must survive this
                // change.
                faces.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.fl).performClick();
                edit.findViewById(R.id.tv_done).performClick();
            });
            // A second tap on the selected subtitle opens it in the editor.
            MovableView view = (MovableView) main.findViewById(R.id.fl_subtitle);
            PointF mid = view.getCurrentMovable().getMappedCenterPoint();
            tap(view, mid);
            playFor(300);
            // The two taps are 300 ms apart; the second, on the already selected subtitle, opens
            // the editor again.
            tap(view, mid);
            runChild(main, VideoFontEditActivity.class, edit -> edit.findViewById(R.id.tv_done).performClick());
        });

        VideoSubtitleDraftModel subtitle = savedDraft(hub).subtitle.get(0);
        // More than 5 degrees shows the corner drag actually turned the text.
        assertTrue(Math.abs(turned[0].getCurrentAngle()) > 5);
        // The saved rotation must match the movable's angle within 1 degree.
        assertEquals(turned[0].getCurrentAngle(), subtitle.rotation, 1f);
        assertEquals("#ffffff", subtitle.color);
    }

    @Test
    public void chosenStickerAndGifStickerLandInTheDraft() throws Exception {
        VideoClipActivity hub = openHub("sticker", 4);
        // A cut-out whose photo has since been deleted fails to copy; the chooser stays usable.
        VideoStickerDraftModel.saveCustomSticker(new Photo(new File(Environment.getExternalStorageDirectory(), "DCIM/gone.png").getPath()));
        // A GIF is decoded on its own thread before it shows over the preview, where saving reads it back.
        editInMode(hub, R.id.btn_sticker, main -> {
            add(main, VideoStickerChoseActivity.class, chose -> {
                // The fragment at index 1 holds the custom cut-out list; its RecyclerView is
                // fetched before its tab is selected.
                RecyclerView custom = ((FragmentActivity) chose).getSupportFragmentManager().getFragments().get(1).getView().findViewById(R.id.rlv_backgroud);
                ((TabLayout) chose.findViewById(R.id.tly_type)).getTabAt(1).select();
                idleUntil(() -> custom.findViewHolderForAdapterPosition(1) != null);
                custom.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.imgv_cover).performClick();
                chose.findViewById(R.id.tv_done).performClick();
                // Confirming a cut-out shows a dialog; the next steps wait until it is gone.
                idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
                ((TabLayout) chose.findViewById(R.id.tly_type)).getTabAt(0).select();
                sticker(0).run(chose);
            });
            // A second add picks position 14, the first GIF sticker, so the draft ends with one
            // still and one GIF.
            add(main, VideoStickerChoseActivity.class, sticker(14));
        });

        DidianDraftModel draft = savedDraft(hub);
        assertEquals(2, draft.sticker.size());
        // The first sticker belongs to the film's first clip.
        assertEquals(draft.videos.get(0).videoID, draft.sticker.get(0).belongVideoId);
        VideoStickerDraftModel gif = draft.sticker.get(1);
        assertEquals("gif", gif.sc_type);
        assertEquals("sticker/effect/effect_01.gif", gif.url);
    }

    @Test
    public void pictureInPicturePhotoLandsInTheDraft() throws Exception {
        // A 40 by 30 image filled with one color, saved as a JPEG under DCIM so the photo picker
        // can list it.
        Bitmap photo = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        photo.eraseColor(0xff3366aa);
        String path = new File(Environment.getExternalStorageDirectory(), "DCIM/pip.jpg").getPath();
        PictureUtil.saveBitmap(path, photo);
        ContentValues row = new ContentValues();
        row.put(MediaStore.MediaColumns.DATA, path);
        row.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
        // The fake media provider must be registered before the insert, so the row lands where the
        // picker's query will find it.
        Robolectric.setupContentProvider(OneMoviSDKTest.FakeMediaProvider.class, "media");
        app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);

        VideoClipActivity hub = openHub("pip", 4);
        editInMode(hub, R.id.btn_pip_sticker, main -> add(main, PhotoPickNormalActivity.class, pick -> {
            idleUntil(() -> {
                RecyclerView grid = (RecyclerView) pick.findViewById(R.id.rlv_all_photos);
                return grid != null && grid.findViewHolderForAdapterPosition(0) != null;
            });
            ((RecyclerView) pick.findViewById(R.id.rlv_all_photos)).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.sdv_item).performClick();
            // iv_pip_rt is pressed before confirming the picked photo.
            pick.findViewById(R.id.iv_pip_rt).performClick();
            pick.findViewById(R.id.tv_done).performClick();
        }));

        DidianDraftModel draft = savedDraft(hub);
        VideoStickerDraftModel pip = draft.pipSticker.get(0);
        assertTrue(pip.isPipType());
        // The saved URL points into the SDK's PNG folder, not at the DCIM source file.
        assertTrue(pip.url.startsWith(FilePathManager.sPngPath));
        assertEquals(draft.videos.get(0).videoID, pip.belongVideoId);
        // Picture-in-picture items are kept in pipSticker, apart from ordinary stickers.
        assertTrue(draft.sticker.isEmpty());
    }

    @Test
    public void voiceOverRecordedWithPitchChangeLandsInTheDraft() throws Exception {
        VideoClipActivity hub = openHub("voice", 4);
        editInMode(hub, R.id.btn_voice, main -> {
            // The same button starts and stops recording; 1500 ms of looper time passes between
            // the two presses.
            main.findViewById(R.id.btn_play_stop).performClick();
            playFor(1500);
            main.findViewById(R.id.btn_play_stop).performClick();
            ((RadioButton) main.findViewById(R.id.rbtn_girl)).setChecked(true);
        });

        VideoVoiceOverDraftModel voice = savedDraft(hub).voiceOver.get(0);
        assertTrue(Integer.parseInt(voice.end) > Integer.parseInt(voice.start));
        // The recorded file exists and is not empty.
        assertTrue(new File(voice.url).length() > 0);
        // The file name's suffix follows the pitch choice made before saving.
        assertTrue(voice.url.endsWith(".3.mp3"));
    }

    @Test
    public void logoTypedOverTheVideoShotLandsInTheDraft() throws Exception {
        VideoClipActivity hub = openHub("logo", 4);
        hub.findViewById(R.id.btn_logo).performClick();
        // The editor opens once the preview's frame is shot.
        idleUntil(() -> shadowOf(hub).peekNextStartedActivityForResult() != null);
        assertTrue(new File(FilePathManager.getMoviIconPath("logo")).length() > 0);
        runChild(hub, LogoEditActivity.class, logo -> {
            ((EditText) logo.findViewById(R.id.et_logo)).setText("三年二班");
            // The preview mirrors the typed text at once.
            assertEquals("三年二班", ((TextView) logo.findViewById(R.id.tv_preview)).getText().toString());
            logo.findViewById(R.id.iv_logo_rb).performClick();
            logo.findViewById(R.id.tv_style_red).performClick();
            logo.findViewById(R.id.tv_done).performClick();
        });

        VideoLogoDraftModel logo = savedDraft(hub).logo.get(0);
        assertEquals("三年二班", logo.text);
        // location 2 and style 2 come from pressing iv_logo_rb and tv_style_red.
        assertEquals(2, logo.location);
        assertEquals(2, logo.logoStyle);
        // The logo spans the whole film: openHub("logo", 4) gives a 4 s clip, and 4 s is 4000 ms.
        assertEquals("4000", logo.end);
        // The saved logo image decodes to a bitmap with a nonzero width.
        assertTrue(BitmapFactory.decodeFile(logo.url).getWidth() > 0);
    }
}

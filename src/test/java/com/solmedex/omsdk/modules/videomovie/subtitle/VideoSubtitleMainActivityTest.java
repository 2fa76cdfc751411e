package com.solmedex.omsdk.modules.videomovie.subtitle;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.RadioButton;

import com.jallefen.TestMedia;
import com.solmedex.omsdk.OneMoviSDK;
import com.solmedex.omsdk.R;
import com.solmedex.omsdk.db.LocalDataManager;
import com.solmedex.omsdk.models.draft.DidianDraftModel;
import com.solmedex.omsdk.models.draft.FilmVideoBiz;
import com.solmedex.omsdk.models.draft.VideoVoiceOverDraftModel;
import com.solmedex.omsdk.modules.videomovie.clip.VideoClipActivity;
import com.solmedex.omsdk.modules.videomovie.effect.VideoEffectChoseActivity;
import com.solmedex.omsdk.modules.videomovie.sticker.VideoStickerChoseActivity;
import com.solmedex.omsdk.utils.FilePathManager;
import com.solmedex.omsdk.utils.VideoUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 3: the subtitle screen in its subtitle, effect, sticker and voice-over modes; each edit lands in the film's draft. */
@RunWith(RobolectricTestRunner.class)
public class VideoSubtitleMainActivityTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(
                VideoUtils.getVideoDuration(ReflectionHelpers.<String>getField(source, "dataSource")), 10));
        OneMoviSDK.newInstance().initialize(app, Environment.getExternalStorageDirectory().getPath() + "/rrcc", true);
        idleUntil(() -> LocalDataManager.getInstance().hasFinishInitData());
    }

    @After
    public void tearDown() {
        LocalDataManager.getInstance().destory();
    }

    private static void idleUntil(BooleanSupplier done) throws Exception {
        TestMedia.await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return done.getAsBoolean();
        }, 30000);
    }

    /** Lets the preview play: the player's progress timer runs on real time, its position on the looper's clock. */
    private static void playFor(long ms) throws Exception {
        long[] played = {0};
        TestMedia.await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return (played[0] += 50) >= ms;
        }, ms * 2);
    }

    interface Step {
        void run(Activity child) throws Exception;
    }

    /** Starts the screen the parent asked for, lets the user act on it and hands its result back. */
    private static Intent runChild(Activity parent, Class<? extends Activity> type, Step step) throws Exception {
        Intent open = shadowOf(parent).getNextStartedActivityForResult().intent;
        assertEquals(type.getName(), open.getComponent().getClassName());
        Activity child = Robolectric.buildActivity(type, open).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        step.run(child);
        idleUntil(child::isFinishing);
        Intent result = shadowOf(child).getResultIntent();
        shadowOf(parent).receiveResult(open, shadowOf(child).getResultCode(), result);
        return result;
    }

    /** The clip hub of a new film with one 4 s clip. */
    private VideoClipActivity openHub(String id) throws Exception {
        FilePathManager.creatOneMoviFile(id);
        FilmVideoBiz film = new FilmVideoBiz(id);
        film.getMetadataDraftModel().addNewVideo("d1", TestMedia.clip(new File(FilePathManager.sDraftVideoPath), "a.mp4", 64, 48, 4, 440));
        film.storeDraftDataToSdCard();
        Intent open = new Intent(app, VideoClipActivity.class).putExtra("movie_id", id)
                .putExtra("draftData", new FilmVideoBiz(id).getMetadataDraftModel().didianList.get(0));
        return Robolectric.buildActivity(VideoClipActivity.class, open).setup().visible().get();
    }

    /** Finishes the hub and returns the draft it hands to the save screen. */
    private static DidianDraftModel savedDraft(VideoClipActivity hub) {
        hub.findViewById(R.id.tv_done).performClick();
        Intent info = shadowOf(hub).getNextStartedActivityForResult().intent;
        return ((FilmVideoBiz) info.getSerializableExtra("filmVideoBiz")).getMetadataDraftModel().didianList.get(0);
    }

    @Test
    public void subtitleAndEffectLandInTheDraft() throws Exception {
        VideoClipActivity hub = openHub("sub");

        hub.findViewById(R.id.btn_subtitle).performClick();
        runChild(hub, VideoSubtitleMainActivity.class, main -> {
            main.findViewById(R.id.ll_add).performClick();
            runChild(main, VideoFontEditActivity.class, edit -> {
                ((EditText) edit.findViewById(R.id.et_text)).setText("春天来了");
                edit.findViewById(R.id.tv_et_done).performClick();
                edit.findViewById(R.id.tv_done).performClick();
            });
            playFor(1200);
            main.findViewById(R.id.tv_done).performClick();
        });

        hub.findViewById(R.id.btn_effect).performClick();
        runChild(hub, VideoSubtitleMainActivity.class, main -> {
            main.findViewById(R.id.ll_add).performClick();
            runChild(main, VideoEffectChoseActivity.class, chose -> {
                RecyclerView list = (RecyclerView) chose.findViewById(R.id.rlv_effect);
                list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.imgv_cover).performClick();
                chose.findViewById(R.id.tv_done).performClick();
            });
            playFor(1200);
            main.findViewById(R.id.tv_done).performClick();
        });

        DidianDraftModel draft = savedDraft(hub);
        assertEquals("春天来了", draft.subtitle.get(0).text);
        assertEquals(draft.videos.get(0).videoID, draft.subtitle.get(0).belongVideoId);
        assertTrue(Integer.parseInt(draft.subtitle.get(0).end) > Integer.parseInt(draft.subtitle.get(0).start));
        assertEquals(1, draft.effects.size());
    }

    @Test
    public void chosenStickerLandsInTheDraft() throws Exception {
        VideoClipActivity hub = openHub("sticker");
        hub.findViewById(R.id.btn_sticker).performClick();
        runChild(hub, VideoSubtitleMainActivity.class, main -> {
            main.findViewById(R.id.ll_add).performClick();
            runChild(main, VideoStickerChoseActivity.class, chose -> {
                RecyclerView list = (RecyclerView) chose.findViewById(R.id.rlv_backgroud);
                list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.imgv_cover).performClick();
                chose.findViewById(R.id.tv_done).performClick();
            });
            playFor(1200);
            main.findViewById(R.id.tv_done).performClick();
        });

        DidianDraftModel draft = savedDraft(hub);
        assertEquals(1, draft.sticker.size());
        assertEquals(draft.videos.get(0).videoID, draft.sticker.get(0).belongVideoId);
    }

    @Test
    public void voiceOverRecordedWithPitchChangeLandsInTheDraft() throws Exception {
        VideoClipActivity hub = openHub("voice");
        hub.findViewById(R.id.btn_voice).performClick();
        runChild(hub, VideoSubtitleMainActivity.class, main -> {
            main.findViewById(R.id.btn_play_stop).performClick();
            playFor(1500);
            main.findViewById(R.id.btn_play_stop).performClick();
            ((RadioButton) main.findViewById(R.id.rbtn_girl)).setChecked(true);
            main.findViewById(R.id.tv_done).performClick();
        });

        VideoVoiceOverDraftModel voice = savedDraft(hub).voiceOver.get(0);
        assertTrue(Integer.parseInt(voice.end) > Integer.parseInt(voice.start));
        assertTrue(new File(voice.url).length() > 0);
        assertTrue(voice.url.endsWith(".3.mp3"));
    }
}

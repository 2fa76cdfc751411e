package com.solmedex.omsdk.modules.videomovie.transitionvideo;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.jallefen.JallefenManager;
import com.jallefen.TestMedia;
import com.solmedex.omsdk.OneMoviSDK;
import com.solmedex.omsdk.R;
import com.solmedex.omsdk.db.LocalDataManager;
import com.solmedex.omsdk.models.draft.DidianDraftModel;
import com.solmedex.omsdk.models.draft.FilmVideoBiz;
import com.solmedex.omsdk.modules.videomovie.clip.VideoClipActivity;
import com.solmedex.omsdk.utils.FilePathManager;
import com.solmedex.omsdk.utils.VideoUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 5: the hub's add button makes a title clip or a scrolling-text trailer clip from typed text and puts it in front of the clips. */
@RunWith(RobolectricTestRunner.class)
public class TrailerActivityTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(
                VideoUtils.getVideoDuration(ReflectionHelpers.<String>getField(source, "dataSource")), 10));
        OneMoviSDK.newInstance().initialize(app, Environment.getExternalStorageDirectory().getPath() + "/rrcc", true);
        idleUntil(() -> LocalDataManager.getInstance().hasFinishInitData());
        // as the home screen (IndexFragment) does before the create tab is used
        JallefenManager.getsInstance().init(app);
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

    private static Activity open(Activity parent, Class<? extends Activity> type) {
        Intent intent = shadowOf(parent).peekNextStartedActivityForResult().intent;
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().visible().get();
    }

    /** Hands the finished child's result back to the parent that started it. */
    private static void handBack(Activity parent, Activity child) throws Exception {
        idleUntil(child::isFinishing);
        shadowOf(parent).receiveResult(shadowOf(parent).getNextStartedActivityForResult().intent,
                shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    /** Opens the hub on a film of one 2 s clip, adds a transition clip on the left from the given tile and returns the draft it saves. */
    private DidianDraftModel addTransitionClip(int tile, Step step) throws Exception {
        String id = "m1";
        FilePathManager.creatOneMoviFile(id);
        FilmVideoBiz film = new FilmVideoBiz(id);
        film.getMetadataDraftModel().addNewVideo("d1", TestMedia.clip(new File(FilePathManager.sDraftVideoPath), "a.mp4", 64, 48, 2, 440));
        film.storeDraftDataToSdCard();
        Intent intent = new Intent(app, VideoClipActivity.class).putExtra("movie_id", id)
                .putExtra("draftData", new FilmVideoBiz(id).getMetadataDraftModel().didianList.get(0));
        VideoClipActivity hub = Robolectric.buildActivity(VideoClipActivity.class, intent).setup().visible().get();

        hub.findViewById(R.id.iv_add_left).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_transition_video).performClick();
        Activity select = open(hub, SelectTransitionVideoActivity.class);
        RecyclerView tiles = (RecyclerView) select.findViewById(R.id.rcv_video);
        tiles.findViewHolderForAdapterPosition(tile).itemView.performClick();
        Activity child = open(select, tile == 3 ? TrailerActivity.class : TitleTransitionVideoActivity.class);
        step.run(child);
        handBack(select, child);
        handBack(hub, select);

        hub.findViewById(R.id.tv_done).performClick();
        Intent info = shadowOf(hub).getNextStartedActivityForResult().intent;
        DidianDraftModel draft = ((FilmVideoBiz) info.getSerializableExtra("filmVideoBiz")).getMetadataDraftModel().didianList.get(0);
        assertEquals(2, draft.videos.size());
        String clip = draft.videos.get(0).videoUrl;
        assertTrue(clip.startsWith(FilePathManager.sDraftVideoPath));
        assertTrue(TestMedia.streams(clip).contains("video"));
        return draft;
    }

    interface Step {
        void run(Activity child) throws Exception;
    }

    @Test
    public void typedTextBecomesAScrollingClipInFrontOfTheClips() throws Exception {
        DidianDraftModel draft = addTransitionClip(3, trailer -> {
            ((EditText) trailer.findViewById(R.id.edt_trailer)).setText("谢谢观看");
            trailer.findViewById(R.id.tv_confirm).performClick();
        });
        assertEquals(4.0, TestMedia.seconds(draft.videos.get(0).videoUrl), 0.5);
    }

    @Test
    public void titleTemplateWithTypedTitlesBecomesAClipInFrontOfTheClips() throws Exception {
        DidianDraftModel draft = addTransitionClip(0, title -> {
            ((EditText) title.findViewById(R.id.edt_main_title)).setText("春游");
            ((EditText) title.findViewById(R.id.edt_sub_title)).setText("三年二班");
            title.findViewById(R.id.tv_confirm).performClick();
        });
        assertEquals(3.0, TestMedia.seconds(draft.videos.get(0).videoUrl), 0.5);
    }
}

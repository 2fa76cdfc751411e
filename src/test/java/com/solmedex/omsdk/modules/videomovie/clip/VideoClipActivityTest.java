package com.solmedex.omsdk.modules.videomovie.clip;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.jallefen.TestMedia;
import com.solmedex.omsdk.OneMoviSDK;
import com.solmedex.omsdk.R;
import com.solmedex.omsdk.db.LocalDataManager;
import com.solmedex.omsdk.models.draft.DidianDraftModel;
import com.solmedex.omsdk.models.draft.FilmVideoBiz;
import com.solmedex.omsdk.modules.videomovie.filter.VideoFilterActivity;
import com.solmedex.omsdk.modules.videomovie.independent.VideoInfoActivity;
import com.solmedex.omsdk.utils.FilePathManager;
import com.solmedex.omsdk.utils.VideoUtils;
import com.solmedex.omsdk.views.draggridview.VideoOrderDragGridView;
import com.jallefen.filter.EYyFilter;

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
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 2: the clip hub splits, reorders and filters the clips; each change shows on the hub and reaches the draft. */
@RunWith(RobolectricTestRunner.class)
public class VideoClipActivityTest {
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

    /** Starts the screen the hub asked for, hands its result back and returns that result. */
    private Intent runChild(VideoClipActivity hub, Class<? extends Activity> type, Step step) throws Exception {
        Intent open = shadowOf(hub).getNextStartedActivityForResult().intent;
        assertEquals(type.getName(), open.getComponent().getClassName());
        final Activity child = Robolectric.buildActivity(type, open).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        step.run(child);
        idleUntil(child::isFinishing);
        Intent result = shadowOf(child).getResultIntent();
        shadowOf(hub).receiveResult(open, shadowOf(child).getResultCode(), result);
        return result;
    }

    interface Step {
        void run(Activity child) throws Exception;
    }

    private static void touch(View v, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    @Test
    public void splitReorderAndFilterShowOnTheHubAndReachTheDraft() throws Exception {
        String id = "hub";
        FilePathManager.creatOneMoviFile(id);
        File dir = new File(FilePathManager.sDraftVideoPath);
        FilmVideoBiz film = new FilmVideoBiz(id);
        film.getMetadataDraftModel().addNewVideo("d1", TestMedia.clip(dir, "long.mp4", 64, 48, 8, 440));
        film.getMetadataDraftModel().addNewVideo("d1", TestMedia.clip(dir, "short.mp4", 64, 48, 3, 660));
        film.storeDraftDataToSdCard();
        Intent open = new Intent(app, VideoClipActivity.class).putExtra("movie_id", id)
                .putExtra("draftData", new FilmVideoBiz(id).getMetadataDraftModel().didianList.get(0));
        final VideoClipActivity hub = Robolectric.buildActivity(VideoClipActivity.class, open).setup().visible().get();
        TextView total = (TextView) hub.findViewById(R.id.tv_total_time);
        assertTrue(total.getText().toString().startsWith("00:08"));

        // Split the 8 s clip in the middle.
        hub.findViewById(R.id.btn_divide).performClick();
        DidianDraftModel split = (DidianDraftModel) runChild(hub, VideoClipDivideActivity.class,
                c -> c.findViewById(R.id.tv_done).performClick()).getSerializableExtra("data");
        assertEquals(3, split.videos.size());
        String firstHalf = split.videos.get(0).videoUrl;
        assertEquals(4.0, TestMedia.seconds(firstHalf), 0.5);
        assertTrue(total.getText().toString().startsWith("00:04"));

        // Drag the 3 s clip to the front.
        hub.findViewById(R.id.lly_order).performClick();
        runChild(hub, VideoClipOrdeerActivity.class, c -> {
            VideoOrderDragGridView grid = (VideoOrderDragGridView) c.findViewById(R.id.drag_grid_view);
            View first = grid.getChildAt(0);
            View last = grid.getChildAt(2);
            grid.getOnItemLongClickListener().onItemLongClick(grid, last, 2, 2);
            touch(grid, MotionEvent.ACTION_MOVE, first.getLeft() + first.getWidth() / 2f, first.getTop() + first.getHeight() / 2f);
            touch(grid, MotionEvent.ACTION_UP, first.getLeft() + 1, first.getTop() + 1);
            c.findViewById(R.id.tv_done).performClick();
        });
        assertTrue(total.getText().toString().startsWith("00:03"));

        // Give the first clip the second filter of the list.
        hub.findViewById(R.id.btn_filter).performClick();
        runChild(hub, VideoFilterActivity.class, c -> {
            RecyclerView list = (RecyclerView) c.findViewById(R.id.rlv_video_subtitle);
            list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.imgv_cover).performClick();
            idleUntil(() -> true);
            c.findViewById(R.id.tv_done).performClick();
        });

        hub.findViewById(R.id.tv_done).performClick();
        Intent info = shadowOf(hub).getNextStartedActivityForResult().intent;
        assertEquals(VideoInfoActivity.class.getName(), info.getComponent().getClassName());
        DidianDraftModel draft = ((FilmVideoBiz) info.getSerializableExtra("filmVideoBiz")).getMetadataDraftModel().didianList.get(0);
        assertEquals(3, draft.videos.size());
        assertEquals(3000, draft.videos.get(0).duration, 200);
        assertEquals(firstHalf, draft.videos.get(1).videoUrl);
        assertNotEquals(EYyFilter.eNull, draft.videos.get(0).filter.mEYyFilter);
    }
}

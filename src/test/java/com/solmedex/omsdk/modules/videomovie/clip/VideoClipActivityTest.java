/*
 * Each test builds the clip hub on a stored film and drives its screens through runChild. runChild
 * checks which screen was started, acts on it and feeds its RESULT_OK result back to the hub. Each
 * test then reads the draft the hub passes to VideoInfoActivity. In the first test three screens
 * act on one hub in order, so each step sees the last one's change: clips of 8 and 3 s become 4,
 * 4, 3 after the split and 3, 4, 4 after the move. The time label follows the first clip's length:
 * 00:08, then 00:04, then 00:03.
 */
package com.solmedex.omsdk.modules.videomovie.clip;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.jallefen.TestMedia;
import com.jallefen.filter.EYyFilter;
import com.solmedex.common.constant.EVideoTransitions;
import com.solmedex.omsdk.R;
import com.solmedex.omsdk.models.draft.DidianDraftModel;
import com.solmedex.omsdk.models.draft.VideoSubtitleDraftModel;
import com.solmedex.omsdk.modules.videomovie.VideoTestSupport;
import com.solmedex.omsdk.modules.videomovie.filter.VideoFilterActivity;
import com.solmedex.omsdk.modules.videomovie.transitions.VideoTransitionsActivity;
import com.solmedex.omsdk.views.draggridview.VideoOrderDragGridView;
import com.solmedex.omsdk.views.player.YyPlayer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/** The clip hub splits, reorders, filters and joins the clips with transitions; each change shows on the hub and reaches the draft. */
public class VideoClipActivityTest extends VideoTestSupport {

    /**
     * Down time and event time are both the current uptime, and the view gets each event directly
     * without a prior ACTION_DOWN.
     */
    private static void touch(View v, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    @Test
    public void splitReorderAndFilterShowOnTheHubAndReachTheDraft() throws Exception {
        final VideoClipActivity hub = openHub("hub", 8, 3);
        TextView total = (TextView) hub.findViewById(R.id.tv_total_time);
        assertTrue(total.getText().toString().startsWith("00:08"));

        // Split the 8 s clip in the middle.
        hub.findViewById(R.id.btn_divide).performClick();
        // runChild returns a parcelled copy of the divide screen's result, whose "data" extra is
        // the split draft.
        DidianDraftModel split = (DidianDraftModel) runChild(hub, VideoClipDivideActivity.class,
                c -> c.findViewById(R.id.tv_done).performClick()).getSerializableExtra("data");
        // Three clips: the two halves of the 8 s clip and the 3 s clip.
        assertEquals(3, split.videos.size());
        // Kept so that 566 can check the first half moved to second place after the reorder.
        String firstHalf = split.videos.get(0).videoUrl;
        assertEquals(4.0, TestMedia.seconds(firstHalf), 0.5);
        assertTrue(total.getText().toString().startsWith("00:04"));

        // Drag the 3 s clip to the front.
        hub.findViewById(R.id.lly_order).performClick();
        runChild(hub, VideoClipOrdeerActivity.class, c -> {
            VideoOrderDragGridView grid = (VideoOrderDragGridView) c.findViewById(R.id.drag_grid_view);
            View first = grid.getChildAt(0);
            View last = grid.getChildAt(2);
            // Starts the drag on position 2, which after the split holds the 3 s clip.
            grid.getOnItemLongClickListener().onItemLongClick(grid, last, 2, 2);
            touch(grid, MotionEvent.ACTION_MOVE, first.getLeft() + first.getWidth() / 2f, first.getTop() + first.getHeight() / 2f);
            // The move to the first child's centre, then the release on it, drops the dragged clip
            // at position 0.
            touch(grid, MotionEvent.ACTION_UP, first.getLeft() + 1, first.getTop() + 1);
            c.findViewById(R.id.tv_done).performClick();
        });
        assertTrue(total.getText().toString().startsWith("00:03"));

        // Give the first clip the second filter of the list.
        hub.findViewById(R.id.btn_filter).performClick();
        runChild(hub, VideoFilterActivity.class, c -> {
            RecyclerView list = (RecyclerView) c.findViewById(R.id.rlv_video_subtitle);
            list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.imgv_cover).performClick();
            // A condition that is already true still runs one 100 ms looper step first, so the
            // filter tap is handled before done.
            idleUntil(() -> true);
            c.findViewById(R.id.tv_done).performClick();
        });

        DidianDraftModel draft = savedDraft(hub);
        assertEquals(3, draft.videos.size());
        // The first clip is now the moved 3 s clip; durations are in milliseconds, hence 3000 ±
        // 200.
        assertEquals(3000, draft.videos.get(0).duration, 200);
        assertEquals(firstHalf, draft.videos.get(1).videoUrl);
        assertNotEquals(EYyFilter.eNull, draft.videos.get(0).filter.mEYyFilter);
    }

    @Test
    public void transitionChosenBetweenTwoClipsPlaysInThePreviewAndReachesTheDraft() throws Exception {
        // Two 2 s clips give one cut, which belongs to the first clip, as 584 reads.
        VideoClipActivity hub = openHub("transition", 2, 2);
        hub.findViewById(R.id.btn_transition).performClick();
        runChild(hub, VideoTransitionsActivity.class, c -> {
            RecyclerView types = (RecyclerView) c.findViewById(R.id.rlv_transition_type);
            types.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.tv_item).performClick();
            playFor(300);
            // The preview plays the cut from 1.5 s before the first clip ends.
            YyPlayer preview = (YyPlayer) c.findViewById(R.id.yy_player);
            assertTrue(preview.isPlaying());
            // The first clip is 2 s long, so 1.5 s before its end is 500 ms, the lowest progress
            // the preview can show.
            assertTrue(preview.getCurProgress() >= 500);
            c.findViewById(R.id.tv_done).performClick();
        });
        assertEquals(EVideoTransitions.swap, savedDraft(hub).videos.get(0).transitions);
    }

    @Test
    public void deletingTheFirstClipMovesALaterSubtitleBackWhole() throws Exception {
        DidianDraftModel didian = film("delete", 2, 3).getMetadataDraftModel().didianList.get(0);
        VideoSubtitleDraftModel subtitle = VideoSubtitleDraftModel.getAllSubtitleSytle().get(0);
        subtitle.text = "字幕";
        // The subtitle lies wholly inside the second clip: with a 2000 ms first clip it runs from
        // 2500 to 3500.
        subtitle.start = (didian.videos.get(0).duration + 500) + "";
        subtitle.end = (didian.videos.get(0).duration + 1500) + "";
        didian.subtitle.add(subtitle);
        VideoClipActivity hub = Robolectric.buildActivity(VideoClipActivity.class, new Intent(app, VideoClipActivity.class)
                .putExtra("movie_id", "delete").putExtra("draftData", didian)).setup().visible().get();
        hub.findViewById(R.id.iv_video_del).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_confirm).performClick();
        DidianDraftModel draft = savedDraft(hub);
        assertEquals(1, draft.videos.size());
        // Deleting the 2000 ms clip moves both ends back by that much, from 2500 and 3500 to 500
        // and 1500, keeping its 1000 ms length.
        assertEquals("500", draft.subtitle.get(0).start);
        assertEquals("1500", draft.subtitle.get(0).end);
    }

    @Test
    public void splittingAClipWhoseNameHoldsASpaceKeepsBothHalves() throws Exception {
        DidianDraftModel didian = film("space", 8).getMetadataDraftModel().didianList.get(0);
        File named = new File(new File(didian.videos.get(0).videoUrl).getParent(), "my clip.mp4");
        // Checked because the draft below is pointed at the new path, and a failed rename would
        // leave no file there.
        assertTrue(new File(didian.videos.get(0).videoUrl).renameTo(named));
        didian.videos.get(0).videoUrl = named.getPath();
        VideoClipActivity hub = Robolectric.buildActivity(VideoClipActivity.class, new Intent(app, VideoClipActivity.class)
                .putExtra("movie_id", "space").putExtra("draftData", didian)).setup().visible().get();
        hub.findViewById(R.id.btn_divide).performClick();
        DidianDraftModel split = (DidianDraftModel) runChild(hub, VideoClipDivideActivity.class,
                c -> c.findViewById(R.id.tv_done).performClick()).getSerializableExtra("data");
        // The single 8 s clip splits into two halves of about 4 s each.
        assertEquals(2, split.videos.size());
        assertEquals(4.0, TestMedia.seconds(split.videos.get(0).videoUrl), 0.5);
        assertEquals(4.0, TestMedia.seconds(split.videos.get(1).videoUrl), 0.5);
    }
}

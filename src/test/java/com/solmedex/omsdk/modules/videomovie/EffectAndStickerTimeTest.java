package com.solmedex.omsdk.modules.videomovie;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.solmedex.omsdk.R;
import com.solmedex.omsdk.models.draft.DidianDraftModel;
import com.solmedex.omsdk.models.draft.VideoEffectDraftModel;
import com.solmedex.omsdk.models.draft.VideoStickerDraftModel;
import com.solmedex.omsdk.modules.videomovie.effect.VideoEffectActivity;
import com.solmedex.omsdk.modules.videomovie.effect.VideoEffectEditActivity;
import com.solmedex.omsdk.modules.videomovie.sticker.VideoStickerActivity;
import com.solmedex.omsdk.modules.videomovie.sticker.VideoStickerEditActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;

/** The effect and sticker screens open their editor on a block of the film, and the editor's time bar shows the film's blocks where they lie. */
public class EffectAndStickerTimeTest extends VideoTestSupport {

    /** Taps the screen's first block twice to edit it; in the editor the last block of the time bar spans from a quarter to three quarters of the 4 s film. */
    private static void editorShowsBlockFrom1To3Seconds(Activity screen, Class<? extends Activity> editor) throws Exception {
        playFor(1000);
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.rlv_video_subtitle);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.imgv_cover).performClick();
        idleUntil(() -> list.findViewHolderForAdapterPosition(0) != null);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.imgv_cover).performClick();
        runChild(screen, editor, edit -> {
            playFor(1000);
            ViewGroup bar = (ViewGroup) edit.findViewById(R.id.staus_bar);
            View block = bar.getChildAt(bar.getChildCount() - 1);
            assertEquals(bar.getWidth() / 4, block.getLeft(), 1);
            assertEquals(bar.getWidth() / 2, block.getWidth(), 1);
            edit.findViewById(R.id.tv_done).performClick();
        });
    }

    @Test
    public void effectEditorShowsTheFilmsEffect() throws Exception {
        DidianDraftModel draft = film("fx", 4).getMetadataDraftModel().didianList.get(0);
        VideoEffectDraftModel effect = VideoEffectDraftModel.getAllEffectDraftModel().get(1);
        effect.start = "1000";
        effect.end = "3000";
        draft.effects.add(effect);
        editorShowsBlockFrom1To3Seconds(Robolectric.buildActivity(VideoEffectActivity.class,
                new Intent(app, VideoEffectActivity.class).putExtra("draftData", draft)).setup().visible().get(), VideoEffectEditActivity.class);
    }

    /** The sticker being edited leaves the editor's bar, so the bar shows the other one. */
    @Test
    public void stickerEditorShowsTheFilmsOtherSticker() throws Exception {
        DidianDraftModel draft = film("st", 4).getMetadataDraftModel().didianList.get(0);
        for (String start : new String[]{"0", "1000"}) {
            VideoStickerDraftModel sticker = VideoStickerDraftModel.getVideoStickerDraftModel(VideoStickerDraftModel.TYPE_EXPRESSION).get(5);
            sticker.start = start;
            sticker.end = "3000";
            draft.sticker.add(sticker);
        }
        editorShowsBlockFrom1To3Seconds(Robolectric.buildActivity(VideoStickerActivity.class,
                new Intent(app, VideoStickerActivity.class).putExtra("draftData", draft)).setup().visible().get(), VideoStickerEditActivity.class);
    }
}

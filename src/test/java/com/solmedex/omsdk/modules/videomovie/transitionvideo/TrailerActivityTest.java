package com.solmedex.omsdk.modules.videomovie.transitionvideo;

import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.jallefen.JallefenManager;
import com.jallefen.TestMedia;
import com.solmedex.omsdk.R;
import com.solmedex.omsdk.models.draft.DidianDraftModel;
import com.solmedex.omsdk.modules.videomovie.VideoTestSupport;
import com.solmedex.omsdk.modules.videomovie.clip.VideoClipActivity;
import com.solmedex.omsdk.utils.FilePathManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The hub's add button makes a title clip or a scrolling-text trailer clip from typed text and puts it in front of the clips. */
public class TrailerActivityTest extends VideoTestSupport {

    /** Opens the hub on a film of one 2 s clip, adds a transition clip on the left from the given tile and returns the draft it saves. */
    private DidianDraftModel addTransitionClip(int tile, Step step) throws Exception {
        // as the home screen (IndexFragment) does before the create tab is used
        JallefenManager.getsInstance().init(app);
        VideoClipActivity hub = openHub("m1", 2);

        hub.findViewById(R.id.iv_add_left).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_transition_video).performClick();
        runChild(hub, SelectTransitionVideoActivity.class, select -> {
            RecyclerView tiles = (RecyclerView) select.findViewById(R.id.rcv_video);
            tiles.findViewHolderForAdapterPosition(tile).itemView.performClick();
            runChild(select, tile == 3 ? TrailerActivity.class : TitleTransitionVideoActivity.class, step);
        });

        DidianDraftModel draft = savedDraft(hub);
        assertEquals(2, draft.videos.size());
        String clip = draft.videos.get(0).videoUrl;
        assertTrue(clip.startsWith(FilePathManager.sDraftVideoPath));
        assertTrue(TestMedia.streams(clip).contains("video"));
        return draft;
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

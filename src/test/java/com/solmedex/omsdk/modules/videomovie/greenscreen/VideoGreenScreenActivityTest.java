/*
 * Checks that the green-screen screen, opened from the clip hub, keys the film's only clip and
 * writes the result back over that clip's file. The clip path comes from the stored draft. The
 * file size is read before the edit and again after the child screen confirms. A changed size, a
 * remaining video stream and a length still near 1 s show that the file was replaced in place.
 */
package com.solmedex.omsdk.modules.videomovie.greenscreen;

import com.jallefen.TestMedia;
import com.solmedex.omsdk.R;
import com.solmedex.omsdk.models.draft.FilmVideoBiz;
import com.solmedex.omsdk.modules.videomovie.VideoTestSupport;
import com.solmedex.omsdk.modules.videomovie.clip.VideoClipActivity;

import org.junit.Test;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/** The green-screen screen keys the hub's clip over a background and writes the result over the clip. */
public class VideoGreenScreenActivityTest extends VideoTestSupport {

    @Test
    public void keyedClipReplacesTheOriginal() throws Exception {
        VideoClipActivity hub = openHub("green", 1);
        // Reads the path from a fresh FilmVideoBiz for the same id, so it is the stored draft's
        // first place and first video, not hub state.
        String clip = new FilmVideoBiz("green").getMetadataDraftModel().didianList.get(0).videos.get(0).videoUrl;
        // The size is taken before editing because the result is written to this same path; only a
        // size change can show that the file was rewritten.
        long before = new File(clip).length();

        hub.findViewById(R.id.btn_green_screen).performClick();
        runChild(hub, VideoGreenScreenActivity.class, green -> {
            playFor(200);
            green.findViewById(R.id.tv_done).performClick();
        });
        assertTrue(TestMedia.streams(clip).contains("video"));
        // An output that happened to keep exactly the old byte count would fail here even if it
        // had been re-encoded.
        assertNotEquals(before, new File(clip).length());
        // Keying must not change timing: the result stays within 0.5 s of one second.
        assertEquals(1.0, TestMedia.seconds(clip), 0.5);
    }
}

/*
 * Writes 10 s tones over two bundled song files, then opens the hub on a 3 s film. In
 * MusicActivity it picks the second song, sets the crop to 2000–9000 ms and the volume to 40, and
 * reads the background music from the draft the hub hands to the save screen.
 */
package com.solmedex.omsdk.modules.videomovie.clip;

import android.support.v7.widget.RecyclerView;
import android.widget.SeekBar;

import com.jallefen.TestMedia;
import com.solmedex.omsdk.R;
import com.solmedex.omsdk.models.draft.MusicDraftModel;
import com.solmedex.omsdk.modules.music.MusicActivity;
import com.solmedex.omsdk.modules.videomovie.VideoTestSupport;
import com.solmedex.omsdk.utils.FilePathManager;
import com.solmedex.omsdk.views.MyRangeSeekBar;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** A song from the music picker, cut to a range and with its volume, becomes the film's background music. */
public class VideoBgMusicTest extends VideoTestSupport {

    @Test
    public void pickedSongWithRangeAndVolumeBecomesTheBackgroundMusic() throws Exception {
        // The bundled songs last about a second, below the range bar's 3 s minimum selection.
        for (String song : new String[]{"m001", "m002"}) {
            // A 10 s tone holds the 2000–9000 ms range set below, which at 7 s clears the 3 s
            // minimum.
            TestMedia.run("ffmpeg", "-y", "-f", "lavfi", "-i", "sine=frequency=330:duration=10", "-c:a", "libmp3lame",
                    FilePathManager.sMaterialPath + "/asset/sc/music/" + song + ".mp3");
        }
        VideoClipActivity hub = openHub("music", 3);

        hub.findViewById(R.id.btn_music).performClick();
        runChild(hub, MusicActivity.class, music -> {
            RecyclerView songs = (RecyclerView) music.findViewById(R.id.rcv_cloud_music);
            // Position 1 is the second song row; the looper is advanced until its view holder
            // exists.
            idleUntil(() -> songs.findViewHolderForAdapterPosition(1) != null);
            songs.findViewHolderForAdapterPosition(1).itemView.performClick();
            playFor(300);
            ((MyRangeSeekBar) music.findViewById(R.id.mrsb_crop)).setCusor(2000, 9000);
            ((SeekBar) music.findViewById(R.id.volume_seekbar)).setProgress(40);
            // Confirming finishes the picker, and runChild then checks RESULT_OK and passes the
            // result to the hub.
            music.findViewById(R.id.tv_bgsound_ok).performClick();
        });

        MusicDraftModel bg = savedDraft(hub).bgMusic.toMusicDraftModel();
        // A volume progress of 40 is expected as 0.4.
        assertEquals(0.4f, bg.volume, 0.01f);
        assertEquals(2000, bg.cropStart);
        assertEquals(9000, bg.cropEnd);
        // The music file's length should be the crop span: 9000 − 2000 = 7000 ms, about 7 s.
        assertEquals(7.0, TestMedia.seconds(bg.projectPath), 0.3);
    }
}

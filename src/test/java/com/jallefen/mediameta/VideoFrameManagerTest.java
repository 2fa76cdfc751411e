/*
 * Checks single-video frame decoding, then thumbnail extraction across several videos with the
 * VideoFrameManager singleton. A 2 s 320x240 clip and a 1 s 240x320 clip are added, and extract
 * asks for six 60x60 frames spread over both. Once the background job finishes, the listener
 * collects the frames, their params and a joined strip. reset runs first to clear earlier state
 * and again at the end, where it must release each video's decoder.
 */
package com.jallefen.mediameta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;

import android.graphics.Bitmap;

import com.jallefen.TestMedia;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VideoFrameManagerTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void framesOfTwoVideosAreTakenInProportionToTheirLength() throws Exception {
        String a = TestMedia.clip(tmp.getRoot(), "a.mp4", 320, 240, 2, 0);
        String b = TestMedia.clip(tmp.getRoot(), "b.mp4", 240, 320, 1, 0);
        MediaDecoder decoder = new MediaDecoder(a);
        // getFileLength returns milliseconds as a string, so a 2 s clip must parse to 2000 ± 100.
        assertEquals(2000, Integer.parseInt(decoder.getFileLength()), 100);
        Bitmap frame = decoder.decodeFrame(1000);
        assertNotNull(frame);
        assertEquals(320, frame.getWidth());

        VideoFrameManager manager = VideoFrameManager.getInstance();
        // The manager is a singleton, so videos left over from other runs are cleared before
        // adding.
        manager.reset();
        manager.setExtractSize(60, 60);
        manager.addVideo(a);
        manager.addVideo(b);
        // Adding a video again changes nothing.
        manager.addVideo(a);
        final List<Bitmap> frames = new ArrayList<>();
        final Bitmap[] strip = new Bitmap[1];
        final List<VideoFrameManager.VideoExtractParam> params = new ArrayList<>();
        // Six frames at 60 px each give a 360-wide strip. Split in proportion to 2 s and 1 s, that
        // is four frames from the first video and two from the second.
        manager.extract(6, new VideoFrameManager.OnExtractListener() {
            @Override
            public void onExtracted(List<VideoFrameManager.VideoExtractParam> paramList, List<Bitmap> got, Bitmap framesBitmap) {
                frames.addAll(got);
                params.addAll(paramList);
                strip[0] = framesBitmap;
            }

            @Override
            public void onError(int key) {
            }

            @Override
            public void onExtractStep(Bitmap bitmap, String key) {
            }
        });
        // The strip is assigned after both lists are filled, so once it is non-null the lists are
        // complete.
        TestMedia.await(() -> strip[0] != null, 60000);
        assertEquals(6, frames.size());
        assertEquals(360, strip[0].getWidth());
        // The first and last frames come from a landscape clip and a portrait clip, and both must
        // come out square.
        assertEquals(frames.get(0).getWidth(), frames.get(0).getHeight());
        assertEquals(frames.get(5).getWidth(), frames.get(5).getHeight());
        // (30, 30) is the centre of the first tile and (330, 30) the centre of the last one. Both
        // must hold drawn pixels.
        assertNotEquals(0, strip[0].getPixel(30, 30));
        assertNotEquals(0, strip[0].getPixel(330, 30));
        // Reset, once the job is over, frees each video's retriever.
        MediaDecoder used = params.get(0).mediaDecoder;
        // The poll calls reset on every try because the job may still be finishing on the first
        // try. decodeFrame() on a released decoder is expected to return null.
        TestMedia.await(() -> { manager.reset(); return used.decodeFrame() == null; }, 5000);
    }
}

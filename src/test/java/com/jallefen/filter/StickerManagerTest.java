/*
 * Checks GIF decoding and timed sticker drawing. GIFs are made either with ffmpeg (a five-frame
 * colour cycle) or from hand-written bytes, decoded through the GifDecoderManager singleton, and
 * checked for frame count, delays and pixels. The last test adds a still PNG sticker and a GIF
 * sticker to the StickerManager singleton and draws them onto a bitmap at chosen times. Both
 * managers are shared across tests, so tearDown puts them back to a starting state after each
 * test.
 */
package com.jallefen.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import com.jallefen.TestMedia;
import com.jallefen.gif.GifDecoder;
import com.jallefen.gif.GifDecoderManager;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StickerManagerTest {

    /**
     * Each test writes its media into a fresh folder that is removed after the test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @After
    public void tearDown() {
        // Both managers are process-wide singletons. Without this step, stickers or cached
        // decoders from one test would still be there in the next.
        StickerManager.getInstance().startAddSticker();
        GifDecoderManager.getInstance().release();
    }

    /** Five 64x48 frames at 10 fps, each a different colour. */
    private String gif() throws Exception {
        // The file name is fixed, so a second call in the same test would overwrite the same file.
        String path = new File(tmp.getRoot(), "s.gif").getPath();
        // The lavfi colour source gives 0.5 s at 10 fps, which is five frames of 100 ms.
        // hue=h=t*360 turns the hue with time so each frame differs, and -loop 0 makes the GIF
        // loop forever.
        TestMedia.run("ffmpeg", "-y", "-f", "lavfi", "-i", "color=c=red:size=64x48:rate=10:duration=0.5",
                "-vf", "hue=h=t*360", "-loop", "0", path);
        return path;
    }

    @Test
    public void gifIsDecodedIntoFramesWithTheirDelays() throws Exception {
        // A one-element array lets the lambda store the callback's result, because a lambda can
        // only capture effectively final locals.
        boolean[] parsed = new boolean[1];
        // parsed[0] is read as soon as init returns. With these arguments the test therefore
        // expects the callback to have run before init returns.
        GifDecoder decoder = GifDecoderManager.getInstance().init(true, RuntimeEnvironment.getApplication(), gif(),
                (ok, index, d) -> parsed[0] = ok);
        assertTrue(parsed[0]);
        assertTrue(decoder.parseOk());
        assertEquals(64, decoder.width);
        assertEquals(48, decoder.height);
        assertEquals(5, decoder.getFrameCount());
        // 100 ms per frame over five frames gives the 500 ms total checked next.
        assertEquals(100, decoder.getDelay(0));
        assertEquals(500, decoder.duration());
        Bitmap first = decoder.getFrameImage(0), last = decoder.getFrameImage(4);
        assertEquals(64, first.getWidth());
        // The first frame has not been hue-turned, so its red channel stays high. The last frame
        // has been turned and must differ at the same pixel.
        assertTrue(Color.red(first.getPixel(10, 10)) > 200);
        assertFalse(first.getPixel(10, 10) == last.getPixel(10, 10));

        // An AAC tone file is given in place of a GIF. The same callback must now report false,
        // and parseOk must agree with it.
        GifDecoder broken = GifDecoderManager.getInstance().init(true, RuntimeEnvironment.getApplication(),
                TestMedia.tone(tmp.getRoot(), "not.aac", 440, 0.2), (ok, index, d) -> parsed[0] = ok);
        assertFalse(parsed[0]);
        assertFalse(broken.parseOk());
    }

    @Test
    public void transparentGifPixelsKeepThePreviousFrame() throws Exception {
        // 2x1, colours red, blue, green, black. Frame 1 is red, red; frame 2 is blue, green with
        // blue as its transparent index.
        int[] bytes = {'G', 'I', 'F', '8', '9', 'a', 2, 0, 1, 0, 0x81, 0, 0,
                0xff, 0, 0, 0, 0, 0xff, 0, 0xff, 0, 0, 0, 0,
                0x2c, 0, 0, 0, 0, 2, 0, 1, 0, 0, 2, 2, 0x04, 0x0a, 0,
                0x21, 0xf9, 4, 0x05, 10, 0, 1, 0,
                0x2c, 0, 0, 0, 0, 2, 0, 1, 0, 0, 2, 2, 0x8c, 0x0a, 0, 0x3b};
        File file = new File(tmp.getRoot(), "t.gif");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // write(int) keeps only the low eight bits, so each int, 0xff included, goes out as a
            // single byte.
            for (int b : bytes) {
                out.write(b);
            }
        }
        GifDecoder decoder = GifDecoderManager.getInstance().init(true, RuntimeEnvironment.getApplication(),
                file.getPath(), null);
        assertEquals(2, decoder.getFrameCount());
        // Pixel (0, 0) of the second frame uses the transparent index, so the first frame's red
        // must show through instead of blue. Pixel (1, 0) is opaque and shows its own green.
        assertEquals(Color.RED, decoder.getFrameImage(1).getPixel(0, 0));
        assertEquals(Color.GREEN, decoder.getFrameImage(1).getPixel(1, 0));
    }

    @Test
    public void interlacedGifFewerThanFiveRowsHighKeepsItsRowOrder() throws Exception {
        // 1x4 interlaced, colours red, blue, green, black, stored in pass order as rows 0, 2, 1, 3.
        int[] bytes = {'G', 'I', 'F', '8', '9', 'a', 1, 0, 4, 0, 0x81, 0, 0,
                0xff, 0, 0, 0, 0, 0xff, 0, 0xff, 0, 0, 0, 0,
                0x2c, 0, 0, 0, 0, 1, 0, 4, 0, 0x40, 2, 3, 0x84, 0x32, 0x05, 0, 0x3b};
        File file = new File(tmp.getRoot(), "i.gif");
        try (FileOutputStream out = new FileOutputStream(file)) {
            for (int b : bytes) {
                out.write(b);
            }
        }
        GifDecoder decoder = GifDecoderManager.getInstance().init(true, RuntimeEnvironment.getApplication(),
                file.getPath(), null);
        Bitmap image = decoder.getFrameImage(0);
        // Rows are stored in pass order, yet reading the decoded image top to bottom must give
        // red, blue, green, black. Each stored row has to land on its true row even though the
        // image is only four rows high.
        assertEquals(Color.RED, image.getPixel(0, 0));
        assertEquals(Color.BLUE, image.getPixel(0, 1));
        assertEquals(Color.GREEN, image.getPixel(0, 2));
        assertEquals(Color.BLACK, image.getPixel(0, 3));
    }

    @Test
    public void stickersAndGifStickersAreDrawnOnTheFrameInTheirTime() throws Exception {
        // A solid blue PNG is written to disk because StickerMeta is given a file path, not a
        // bitmap.
        Bitmap square = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        square.eraseColor(Color.BLUE);
        File png = new File(tmp.getRoot(), "s.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            square.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        StickerManager manager = StickerManager.getInstance();
        manager.startAddSticker();
        // The draw checks below treat the first two numbers as the time window: 0 to 1000 ms here
        // and 500 to 1500 ms for the GIF. They treat the next two as the point where the sticker
        // shows, (320, 360) here and (960, 360) for the GIF.
        StickerMeta still = new StickerMeta(0, 1000, 320, 360, 0, 1, false, png.getPath());
        still.setGetAssetCallback(manager.getAssetCallback());
        StickerMeta moving = new StickerMeta(500, 1500, 960, 360, 0, 1, false, gif());
        moving.setIsGif(true);
        moving.setGetAssetCallback(manager.getAssetCallback());
        manager.addSticker(Collections.singletonList(still));
        manager.addGifSticker(Collections.singletonList(moving));

        // A 1280x720 frame is the stickers' own coordinate space.
        Bitmap frame = Bitmap.createBitmap(1280, 720, Bitmap.Config.ARGB_8888);
        // At 200 ms only the still is inside its window. Its point is blue, and the GIF's point
        // stays 0 (fully transparent) because 200 is before 500. The test expects true while at
        // least one sticker is drawn.
        assertTrue(manager.onDraw(new Canvas(frame), 200));
        assertEquals(Color.BLUE, frame.getPixel(320, 360));
        assertEquals(0, frame.getPixel(960, 360));

        // The frame is cleared between draws so that pixels from an earlier draw cannot pass a
        // later check.
        frame.eraseColor(0);
        // At 1200 ms the still has ended at 1000 and the GIF is inside 500 to 1500. Drawing the
        // GIF must register a decoder under its url and leave a fully opaque pixel.
        assertTrue(manager.onDraw(new Canvas(frame), 1200));
        assertEquals(0, frame.getPixel(320, 360));
        assertNotNull(GifDecoderManager.getInstance().getGifDecoder(moving.url));
        assertTrue(Color.alpha(frame.getPixel(960, 360)) == 255);

        frame.eraseColor(0);
        // 1600 ms is past both windows, so nothing is drawn and onDraw is expected to return
        // false.
        assertFalse(manager.onDraw(new Canvas(frame), 1600));
    }
}

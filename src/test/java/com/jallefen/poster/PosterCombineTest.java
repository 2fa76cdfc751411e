/*
 * Writes poster JSON configs to disk, loads them as Poster models, attaches a movable to each
 * element and runs PosterCombine to render a JPEG, then checks its size and colours. The combine
 * result arrives through a listener, so each test waits on a CountDownLatch that is counted down
 * on success or failure. The second test gives an undecodable background and expects the
 * background error code. It then replaces the file and expects the same Poster to combine
 * successfully, which shows a failed combine does not block later ones.
 */
package com.jallefen.poster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;

import com.jallefen.poster.model.Poster;
import com.jallefen.poster.model.PosterElement;
import com.solmedex.yytext.movable.Movable;
import com.solmedex.yytext.movable.MovableIcon;
import com.solmedex.yytext.movable.MovableText;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PosterCombineTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Writes a solid-colour PNG at full quality and returns its path. Reusing a name overwrites
     * the earlier file.
     */
    private String png(String name, int w, int h, int color) throws Exception {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        File f = new File(tmp.getRoot(), name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f.getPath();
    }

    /**
     * Builds one element's JSON with a fixed 160x60 initial size, unit scale and no rotation.
     * Layer and position are written as quoted strings. extra must be complete JSON members with
     * no trailing comma, because it is spliced between two fixed members.
     */
    private static String element(String type, String extra, String layer, String id, int x, int y) {
        return "{\"type\":\"" + type + "\"," + extra + ",\"initWidth\":160,\"initHeight\":60,\"layerIndex\":\"" + layer
                + "\",\"elementId\":\"" + id + "\",\"locationX\":\"" + x + "\",\"locationY\":\"" + y
                + "\",\"scaleX\":\"1.0\",\"scaleY\":\"1.0\",\"rotation\":\"0\"}";
    }

    @Test
    public void storedPosterIsDrawnIntoAJpegWithItsPhotoAndText() throws Exception {
        // The JPEG checked below is expected to take this background's 240x400 size.
        String bg = png("bg.png", 240, 400, Color.RED);
        String photo = png("photo.png", 60, 60, Color.BLUE);
        // Three elements sit in layers 0, 1 and 2: the background at (0, 0), the photo at (60, 80)
        // and the green HELLO text at (120, 300).
        String config = "{\"id\":\"p1\",\"name\":\"n\",\"hasExported\":false,\"createTime\":\"t\",\"updateTime\":\"t\","
                + "\"exportQuality\":\"normal\",\"exportPath\":\"\",\"label\":[],\"element\":["
                + element("pic", "\"filter\":\"\",\"url\":\"" + bg + "\"", "0", "bg", 0, 0) + ","
                + element("pic", "\"filter\":\"\",\"url\":\"" + photo + "\"", "1", "photo", 60, 80) + ","
                + element("font", "\"text\":\"HELLO\",\"fontStyle\":{\"fontSize\":\"40\",\"color\":\"#00FF00\","
                        + "\"fontType\":\"\",\"alignment\":\"center\"}", "2", "text", 120, 300) + "]}";
        File configFile = new File(tmp.getRoot(), "poster.json");
        java.nio.file.Files.write(configFile.toPath(), config.getBytes(StandardCharsets.UTF_8));

        Poster poster = new Poster(configFile.getPath());
        // Each JSON entry becomes one element.
        assertEquals(3, poster.element.size());
        // The editor attaches each element's movable on a sketchpad as tall as the output.
        for (PosterElement pe : poster.element) {
            Movable mv = "font".equals(pe.type) ? new MovableText("HELLO") : new MovableIcon(new ColorDrawable(Color.BLUE), 0);
            mv.sketchpadWidth = Poster.POSTER_OUTPUT_WIDTH;
            mv.sketchpadHeight = Poster.POSTER_OUTPUT_HEIGHT;
            pe.movable = mv;
        }

        // The out folder is never created here, so the file can only appear if combine creates the
        // parent folder itself.
        String out = new File(tmp.getRoot(), "out/poster.jpg").getPath();
        // The latch is counted down on failure as well, so a failed combine ends the wait early
        // and the path check fails instead of timing out.
        CountDownLatch done = new CountDownLatch(1);
        final String[] result = new String[1];
        PosterCombine.getInstance().setOnPosterCombine(new PosterCombine.OnPosterCombine() {
            @Override
            public void onSuccess(String url) {
                result[0] = url;
                done.countDown();
            }

            @Override
            public void onFailed(int errorcode) {
                done.countDown();
            }

            @Override
            public void onCanceled() {
            }
        });
        PosterCombine.getInstance().combine(poster, out);
        assertTrue(done.await(20, TimeUnit.SECONDS));
        // The success callback must hand back the exact path that was requested.
        assertEquals(out, result[0]);

        Bitmap jpeg = BitmapFactory.decodeFile(out);
        assertEquals(240, jpeg.getWidth());
        assertEquals(400, jpeg.getHeight());
        // nearest maps colours shifted by JPEG compression back to pure red, blue or green before
        // comparing.
        assertEquals("background", Color.RED, nearest(jpeg.getPixel(10, 10)));
        // The position is the photo's centre. A 60-wide photo at x = 60 covers 30 to 90, so (60,
        // 80) is blue and (95, 80) is back on the red background.
        assertEquals("photo centred at (60, 80)", Color.BLUE, nearest(jpeg.getPixel(60, 80)));
        assertEquals("photo ends at 90", Color.RED, nearest(jpeg.getPixel(95, 80)));
        // The count starts at row 120, below the photo, which ends at 80 + 30 = 110. More than 50
        // green pixels there shows the text was drawn.
        int green = 0;
        for (int y = 120; y < 400; y++) {
            for (int x = 0; x < 240; x++) {
                if (nearest(jpeg.getPixel(x, y)) == Color.GREEN) {
                    green++;
                }
            }
        }
        assertTrue("text drawn", green > 50);
    }

    @Test
    public void undecodableBackgroundFailsAndTheNextCombineStillRuns() throws Exception {
        File bg = new File(tmp.getRoot(), "bg.png");
        // Plain text is written under a .png name, so the background exists but cannot be decoded.
        java.nio.file.Files.write(bg.toPath(), "not an image".getBytes(StandardCharsets.UTF_8));
        File configFile = new File(tmp.getRoot(), "poster.json");
        java.nio.file.Files.write(configFile.toPath(), ("{\"id\":\"p1\",\"name\":\"n\",\"hasExported\":false,"
                + "\"createTime\":\"t\",\"updateTime\":\"t\",\"exportQuality\":\"normal\",\"exportPath\":\"\",\"label\":[],"
                + "\"element\":[" + element("pic", "\"filter\":\"\",\"url\":\"" + bg.getPath() + "\"", "0", "bg", 0, 0)
                + "]}").getBytes(StandardCharsets.UTF_8));
        Poster poster = new Poster(configFile.getPath());
        // outcome[0] receives the error code and outcome[1] becomes 1 on success. -1 means that
        // callback never ran.
        final int[] outcome = {-1, -1};
        // The latch is kept in a one-element array so that the same listener counts down the new
        // latch on the second run.
        final CountDownLatch[] done = {new CountDownLatch(1)};
        PosterCombine.getInstance().setOnPosterCombine(new PosterCombine.OnPosterCombine() {
            @Override
            public void onSuccess(String url) {
                outcome[1] = 1;
                done[0].countDown();
            }

            @Override
            public void onFailed(int errorcode) {
                outcome[0] = errorcode;
                done[0].countDown();
            }

            @Override
            public void onCanceled() {
            }
        });
        String out = new File(tmp.getRoot(), "out.jpg").getPath();
        PosterCombine.getInstance().combine(poster, out);
        assertTrue(done[0].await(20, TimeUnit.SECONDS));
        assertEquals(PosterCombine.ERRCODE_BG_NOEXIST, outcome[0]);

        // Overwrites bg.png at the path the Poster already refers to, so the unchanged Poster can
        // now decode its background.
        png("bg.png", 40, 40, Color.RED);
        done[0] = new CountDownLatch(1);
        PosterCombine.getInstance().combine(poster, out);
        assertTrue(done[0].await(20, TimeUnit.SECONDS));
        assertEquals(1, outcome[1]);
    }

    /**
     * A colour counts as pure red, blue or green when that channel is above 160 and the other two
     * are below 100. Any other colour comes back unchanged and fails the equality checks.
     */
    private static int nearest(int c) {
        int r = Color.red(c), g = Color.green(c), b = Color.blue(c);
        if (r > 160 && g < 100 && b < 100) return Color.RED;
        if (b > 160 && r < 100 && g < 100) return Color.BLUE;
        if (g > 160 && r < 100 && b < 100) return Color.GREEN;
        return c;
    }
}

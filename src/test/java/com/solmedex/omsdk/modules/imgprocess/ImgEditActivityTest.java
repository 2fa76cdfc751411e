/*
 * Tests the photo editor on a 40 by 30 work copy. The editor is built with the copy's path and
 * rotated. Its crop and filter screens are then run as child activities whose results are fed
 * back, and done must overwrite the copy. awaitImage and runChild poll the main looper with a 10 s
 * limit, since images appear and children finish only after pending work has run.
 */
package com.solmedex.omsdk.modules.imgprocess;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Looper;
import android.widget.ImageView;

import com.solmedex.omsdk.R;
import com.solmedex.omsdk.utils.PictureUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The photo editor as the pickers open it on a work copy: rotate, crop and filter, then done
 * writes the edited picture over the copy.
 */
@RunWith(RobolectricTestRunner.class)
public class ImgEditActivityTest {

    private static void awaitImage(Activity activity, int id) throws Exception {
        // Polls every 20 ms, running due main-looper tasks each time, until the view has a
        // drawable or 10 s have passed.
        long end = System.currentTimeMillis() + 10000;
        while (((ImageView) activity.findViewById(id)).getDrawable() == null) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** Runs the screen that the editor started, with the given clicks, and hands its result back. */
    private static void runChild(Activity parent, Class<? extends Activity> type, int shownImage, int... clicks) throws Exception {
        // Takes the editor's latest for-result intent, checks its target class and builds the
        // child from it; a shownImage of 0 skips the wait for an image.
        ShadowActivity.IntentForResult started = shadowOf(parent).getNextStartedActivityForResult();
        assertEquals(type.getName(), started.intent.getComponent().getClassName());
        Activity child = Robolectric.buildActivity(type, started.intent).setup().get();
        if (shownImage != 0) {
            awaitImage(child, shownImage);
        }
        for (int id : clicks) {
            child.findViewById(id).performClick();
        }
        long end = System.currentTimeMillis() + 10000;
        while (!child.isFinishing()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // The child's result code and intent go back to the editor under the intent that started
        // it, as onActivityResult would receive them.
        shadowOf(parent).receiveResult(started.intent, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    @Test
    public void rotatedCroppedAndFilteredPhotoIsWrittenOverTheWorkCopy() throws Exception {
        File copy = new File(Environment.getExternalStorageDirectory(), "DCIM/42wide.jpg");
        Bitmap wide = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        wide.eraseColor(0xffaa3322);
        PictureUtil.saveBitmap(copy.getPath(), wide);
        Activity editor = Robolectric.buildActivity(ImgEditActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ImgEditActivity.class).putExtra("img_path", copy.getPath())).setup().get();
        awaitImage(editor, R.id.iv);

        // Rotating turns 40 by 30 into 30 wide by 40 high; a 16:9 crop over the full 30 px width
        // gives 30 × 9 / 16 = 16.875 px, and the decoded height of 16 matches that.
        editor.findViewById(R.id.btn_rotate).performClick();
        editor.findViewById(R.id.btn_crop).performClick();
        runChild(editor, CropActivity.class, R.id.civ_crop, R.id.iv_16_9, R.id.tv_done);
        editor.findViewById(R.id.btn_filter).performClick();
        // The filter screen has no image to wait for, so 0 is passed.
        runChild(editor, ImgFilterActivity.class, 0, R.id.btn_beauty, R.id.tv_done);
        editor.findViewById(R.id.tv_done).performClick();

        // Done finishes the editor at once with RESULT_OK, and the edited picture is read back
        // from the copy's own path.
        assertTrue(editor.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        Bitmap edited = BitmapFactory.decodeFile(copy.getPath());
        assertEquals(30, edited.getWidth());
        assertEquals(16, edited.getHeight());
    }
}

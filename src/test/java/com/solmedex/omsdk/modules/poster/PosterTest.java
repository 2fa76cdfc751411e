/*
 * Walks the poster feature in native graphics mode, so bitmaps hold real pixels. Templates are
 * picked in PosterStencilActivity and PosterActivity is filled; the child screens it starts (photo
 * pick, matting and crop) are answered with receiveResult. The first test adds a photo, its
 * cut-out and a text, checks the written JPEG's size and pixels, saves the poster under a name and
 * reopens it through editMovie. The second checks that a square photo cropped freely as a blank
 * template's background covers the 720 by 1280 background without distortion. The third checks
 * that a festival category lists its first template, and tearDown calls destory on the local data
 * manager.
 */
package com.solmedex.omsdk.modules.poster;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.jallefen.poster.model.Poster;
import com.jallefen.poster.model.PosterElement;
import com.solmedex.omsdk.SdkTestSupport;
import com.solmedex.omsdk.OneMoviSDK;
import com.solmedex.omsdk.R;
import com.solmedex.omsdk.db.LocalDataManager;
import com.solmedex.omsdk.db.model.MovieModel;
import com.solmedex.omsdk.modules.matting.ImageMattingActivity;
import com.solmedex.omsdk.models.Photo;
import com.solmedex.omsdk.modules.poster.activity.CropPortraitActivity;
import com.solmedex.omsdk.modules.poster.activity.PosterSaveActivity;
import com.solmedex.omsdk.modules.poster.activity.PosterStencilActivity;
import com.solmedex.omsdk.utils.FilePathManager;
import com.solmedex.omsdk.utils.PictureUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.util.concurrent.Callable;

import static com.solmedex.omsdk.SdkTestSupport.await;
import static com.solmedex.omsdk.SdkTestSupport.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The poster as the create tab's poster tile starts it: choose a template, fill it with a photo
 * (cut out) and a text, write the JPEG, store it and open it again.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PosterTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        SdkTestSupport.initSdk(20000);
    }

    @After
    public void tearDown() {
        LocalDataManager.getInstance().destory();
    }

    private static View inFragment(FragmentActivity activity, Class<?> fragment, int id) {
        // Fragments are looked up with their simple class name as the tag, so the call fails with
        // a NullPointerException if no such fragment is attached.
        return activity.getSupportFragmentManager().findFragmentByTag(fragment.getSimpleName()).getView().findViewById(id);
    }

    @Test
    public void templateFilledWithPhotoAndTextIsWrittenStoredAndReopened() throws Exception {
        final Activity stencils = Robolectric.buildActivity(PosterStencilActivity.class).setup().get();
        final RecyclerView list = stencils.findViewById(R.id.rlv_stencil);
        await(new Callable<Boolean>() {
            public Boolean call() {
                // Waits until the stencil list has bound its fourth row, whose first image opens
                // the prosperity theme.
                return list.findViewHolderForAdapterPosition(3) != null;
            }
        });
        tap(list.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.sdv_img_1));
        Intent open = shadowOf(stencils).getNextStartedActivity();
        assertEquals("poster/prosperity/", open.getStringExtra("poster_theme_url"));

        final PosterActivity poster = Robolectric.buildActivity(PosterActivity.class, open).setup().get();
        // Runs pending main-looper work so the template fragment is attached before it is looked
        // up by tag.
        shadowOf(Looper.getMainLooper()).idle();
        tap(inFragment(poster, com.solmedex.omsdk.modules.poster.fragment.PosterStencilListFragment.class, R.id.tv_start));
        // After start, the poster's background is the theme's common_bg.png.
        assertTrue(poster.getPosterView().getBackgroundUrl().endsWith("common_bg.png"));

        File photo = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/face.jpg");
        Bitmap bitmap = Bitmap.createBitmap(60, 80, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff2266aa);
        PictureUtil.saveBitmap(photo.getPath(), bitmap);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        poster.findViewById(R.id.tv_add_pic).performClick();
        Intent pick = shadowOf(poster).getNextStartedActivity();
        assertEquals(PosterPhotoPickActivity.class.getName(), pick.getComponent().getClassName());
        // The picker's result is given directly, with the photo as a Photo under the "photo"
        // extra, so the picker screen itself is not run.
        shadowOf(poster).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("photo", new Photo(photo.getPath())));

        poster.findViewById(R.id.tv_btn_cutout).performClick();
        ShadowActivity.IntentForResult cut = shadowOf(poster).getNextStartedActivityForResult();
        Activity matting = Robolectric.buildActivity(ImageMattingActivity.class, cut.intent).setup().get();
        // Green and then done make the matting screen write its result to savePath, which must be
        // a non-empty file.
        matting.findViewById(R.id.tv_green).performClick();
        matting.findViewById(R.id.tv_done).performClick();
        String cutOut = shadowOf(matting).getResultIntent().getStringExtra("savePath");
        assertTrue(new File(cutOut).length() > 0);
        shadowOf(poster).receiveResult(cut.intent, shadowOf(matting).getResultCode(), shadowOf(matting).getResultIntent());

        poster.findViewById(R.id.tv_add_text).performClick();
        Class<?> textFragment = com.solmedex.omsdk.modules.poster.fragment.PosterEditTextFragment.class;
        ((EditText) inFragment(poster, textFragment, R.id.edit_font)).setText("我的海报");
        inFragment(poster, textFragment, R.id.tv_done).performClick();
        // Three elements are now present, with the photo at index 1 and the text at index 2, as
        // the pixel checks below use them.
        assertEquals(3, poster.getPosterView().getPoster().element.size());

        inFragment(poster, com.solmedex.omsdk.modules.poster.fragment.PosterEditFragment.class, R.id.tv_done).performClick();
        // Done in the edit fragment writes the poster and then starts PosterSaveActivity; peeking
        // leaves that intent queued for the next getNextStartedActivity.
        await(new Callable<Boolean>() {
            public Boolean call() {
                Intent next = shadowOf(poster).peekNextStartedActivity();
                return next != null && next.getComponent().getClassName().equals(PosterSaveActivity.class.getName());
            }
        });
        Intent save = shadowOf(poster).getNextStartedActivity();
        String id = save.getStringExtra("id");
        // Points sProductionPath at this poster's folder before poster.jpg is read from it.
        FilePathManager.setMoviePath(id);
        Bitmap jpeg = BitmapFactory.decodeFile(FilePathManager.sProductionPath + "/poster.jpg");
        // Composed at the output size, with the photo and the (black) text where the editor placed them.
        assertEquals(Poster.POSTER_OUTPUT_WIDTH + "x" + Poster.POSTER_OUTPUT_HEIGHT, jpeg.getWidth() + "x" + jpeg.getHeight());
        int background = jpeg.getPixel(0, 0);
        PosterElement placedPhoto = poster.getPosterView().getPoster().element.get(1);
        // The pixel at the photo's location must differ from the corner pixel, which is taken as
        // background.
        assertTrue(differs(background, jpeg.getPixel((int) Float.parseFloat(placedPhoto.locationX), (int) Float.parseFloat(placedPhoto.locationY))));
        PosterElement text = poster.getPosterView().getPoster().element.get(2);
        float tx = Float.parseFloat(text.locationX), ty = Float.parseFloat(text.locationY);
        // The text box is centred on its location and sized by its initial size times its scale;
        // for example, an initWidth of 200 at scale 1.5 spans 150 px either side of tx.
        float halfWidth = text.initWidth * Float.parseFloat(text.scaleX) / 2, halfHeight = text.initHeight * Float.parseFloat(text.scaleY) / 2;
        int textPixels = 0;
        // Rows and columns are clamped to the image, and each pixel within a channel distance of
        // 96 from black counts as text.
        for (int y = (int) Math.max(0, ty - halfHeight); y < Math.min(jpeg.getHeight(), ty + halfHeight); y++) {
            for (int x = (int) Math.max(0, tx - halfWidth); x < Math.min(jpeg.getWidth(), tx + halfWidth); x++) {
                textPixels += differs(jpeg.getPixel(x, y), Color.BLACK) ? 0 : 1;
            }
        }
        assertTrue(textPixels > 500);

        final Activity saver = Robolectric.buildActivity(PosterSaveActivity.class, save).setup().get();
        ((EditText) saver.findViewById(R.id.edt_custom_label)).setText("校园海报");
        // Done stores the movie row under the save screen's id; the wait ends once that row can be
        // queried.
        saver.findViewById(R.id.tv_done).performClick();
        await(new Callable<Boolean>() {
            public Boolean call() {
                return LocalDataManager.getInstance().getMovieDao().query(saver.getIntent().getStringExtra("id")) != null;
            }
        });
        MovieModel movie = LocalDataManager.getInstance().getMovieDao().query(id);
        assertEquals("校园海报", movie.getMovieName());
        assertEquals("poster", movie.getType());

        // editMovie on the poster row must reopen PosterActivity, which reloads all three
        // elements.
        assertTrue(OneMoviSDK.newInstance().movi.editMovie(id));
        Intent edit = shadowOf(app).getNextStartedActivity();
        assertEquals(PosterActivity.class.getName(), edit.getComponent().getClassName());
        PosterActivity reopened = Robolectric.buildActivity(PosterActivity.class, edit).setup().get();
        assertEquals(3, reopened.getPosterView().getPoster().element.size());
    }

    @Test
    public void blankTemplateBackgroundCroppedFreelyIsNotStretched() throws Exception {
        final Activity stencils = Robolectric.buildActivity(PosterStencilActivity.class).setup().get();
        final RecyclerView list = stencils.findViewById(R.id.rlv_stencil);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return list.findViewHolderForAdapterPosition(0) != null;
            }
        });
        // The first category's third image is the blank template this test needs.
        tap(list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.sdv_img_3));
        PosterActivity poster = Robolectric.buildActivity(PosterActivity.class, shadowOf(stencils).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        // A square photo with a red square in its middle, on blue.
        File photo = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/square.png");
        Bitmap bitmap = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        for (int y = 100; y < 300; y++) for (int x = 100; x < 300; x++) bitmap.setPixel(x, y, Color.RED);
        // Saved as PNG so the exact red and blue survive for the pixel checks.
        PictureUtil.saveBitmapToPNG(photo.getPath(), bitmap);
        poster.findViewById(R.id.tv_add_bg_pic).performClick();
        Intent pick = shadowOf(poster).getNextStartedActivity();
        shadowOf(poster).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("photo", new Photo(photo.getPath())));

        // Picking a background photo starts the crop screen for a result without another click.
        ShadowActivity.IntentForResult crop = shadowOf(poster).getNextStartedActivityForResult();
        final Activity cropper = Robolectric.buildActivity(CropPortraitActivity.class, crop.intent).setup().get();
        await(new Callable<Boolean>() {
            // The crop view's image is awaited before free cropping and done are chosen.
            public Boolean call() {
                return ((android.widget.ImageView) cropper.findViewById(R.id.civ_crop)).getDrawable() != null;
            }
        });
        cropper.findViewById(R.id.tv_free).performClick();
        cropper.findViewById(R.id.tv_done).performClick();
        await(new Callable<Boolean>() {
            public Boolean call() {
                return cropper.isFinishing();
            }
        });
        shadowOf(poster).receiveResult(crop.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        Bitmap background = BitmapFactory.decodeFile(poster.getPosterView().getBackgroundUrl());
        // The 9:16 poster's background is covered by the square crop, whose red square stays square.
        assertEquals("720x1280", background.getWidth() + "x" + background.getHeight());
        assertEquals(Color.RED, background.getPixel(100, 640));
        assertEquals(Color.BLUE, background.getPixel(100, 300));
    }

    @Test
    public void festivalCategoryListsItsTemplates() throws Exception {
        final Activity stencils = Robolectric.buildActivity(PosterStencilActivity.class).setup().get();
        final RecyclerView list = stencils.findViewById(R.id.rlv_stencil);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return list.findViewHolderForAdapterPosition(2) != null;
            }
        });
        // The third category's "view more" opens PosterActivity on that category's template grid.
        list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.tv_view_more).performClick();
        PosterActivity poster = Robolectric.buildActivity(PosterActivity.class, shadowOf(stencils).getNextStartedActivity()).setup().get();
        // Runs pending main-looper work so the list fragment is attached and its grid bound.
        shadowOf(Looper.getMainLooper()).idle();
        // The grid binds every festival entry, also those whose config can't be read.
        RecyclerView themes = (RecyclerView) inFragment(poster, com.solmedex.omsdk.modules.poster.fragment.PosterStencilListFragment.class, R.id.rlv_stencil);
        assertEquals("新春快乐", ((TextView) themes.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_name)).getText().toString());
    }

    private static boolean differs(int a, int b) {
        // Sums the absolute red, green and blue differences, ignoring alpha, and compares the sum
        // with 96; for example, black against (40, 40, 40) sums to 120 and differs, but against
        // (30, 30, 30) it sums to 90 and does not.
        return Math.abs(Color.red(a) - Color.red(b)) + Math.abs(Color.green(a) - Color.green(b)) + Math.abs(Color.blue(a) - Color.blue(b)) > 96;
    }
}

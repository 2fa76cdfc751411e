/*
 * Robolectric tests of PhotoPickNormalActivity, the single-photo picker that copies the picked
 * photo into the movie's project folder and returns it. openPicker puts one photo in the fake
 * media provider, creates a fresh movie folder and starts the picker with the movie_id and
 * pipChoose extras. The first test checks that Done with nothing selected shows a toast. It then
 * picks the first grid cell and checks the returned Photo's copy under FilePathManager.sPngPath.
 * The second test runs in pipChoose mode: it adds a generated GIF, reloads PhotoManager, picks
 * from the GIF tab with a corner chosen, and checks pos_type and a byte-for-byte-sized copy.
 */
package com.solmedex.omsdk;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import com.jallefen.TestMedia;
import com.solmedex.omsdk.base.PhotoManager;
import com.solmedex.omsdk.db.LocalDataManager;
import com.solmedex.omsdk.models.Photo;
import com.solmedex.omsdk.modules.photopick.activity.PhotoPickNormalActivity;
import com.solmedex.omsdk.utils.FilePathManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The general photo picker as the virtual studio opens it for a custom background: the picked
 * photo is copied into the project and handed back.
 */
@RunWith(RobolectricTestRunner.class)
public class PhotoPickNormalTest {
    /**
     * The application context, used to address the picker's launch intent.
     */
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Starts the SDK and allows up to 60 s for LocalDataManager to report its data as loaded
        // before any picker is built.
        SdkTestSupport.initSdk(60000);
    }

    @After
    public void tearDown() {
        // Ends the LocalDataManager instance that initSdk waited on, so its state does not carry
        // over into the next test.
        LocalDataManager.getInstance().destory();
    }

    /** A photo on the device, and the picker opened for a new movie as its caller opens it. */
    private PhotoPickNormalActivity openPicker(boolean pipChoose) {
        // The provider's images list is reached statically, so rows left by an earlier test are
        // cleared first; only the photo added next is then on the device.
        OneMoviSDKTest.FakeMediaProvider.images.clear();
        AlbumMovieTest.photoOnDevice("bg.jpg", 0xffaa3322);
        // "media" is the MediaStore authority, so the picker's media queries resolve to the fake
        // provider.
        Robolectric.setupContentProvider(OneMoviSDKTest.FakeMediaProvider.class, "media");
        // nanoTime gives each call its own movie id, so two pickers never share a project folder.
        String movieId = "m" + System.nanoTime();
        FilePathManager.creatOneMoviFile(movieId);
        // setup() drives the activity through create, start and resume, so its views exist when
        // the test clicks them.
        return Robolectric.buildActivity(PhotoPickNormalActivity.class, new Intent(app, PhotoPickNormalActivity.class)
                .putExtra("movie_id", movieId).putExtra("pipChoose", pipChoose)).setup().get();
    }

    @Test
    public void pickedPhotoIsCopiedIntoTheProjectAndHandedBack() throws Exception {
        final PhotoPickNormalActivity picker = openPicker(false);
        picker.findViewById(R.id.tv_done).performClick();
        // Checked before any cell is selected: the latest toast is the picker's prompt to choose a
        // photo.
        assertEquals("请选择照片", ShadowToast.getTextOfLatestToast());
        // The grid fills after the picker is shown; the cell can only be clicked once position 0
        // has a bound view holder.
        AlbumMovieTest.await(new Callable<Boolean>() {
            public Boolean call() {
                RecyclerView grid = picker.findViewById(R.id.rlv_all_photos);
                return grid != null && grid.findViewHolderForAdapterPosition(0) != null;
            }
        });
        RecyclerView grid = picker.findViewById(R.id.rlv_all_photos);
        grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.sdv_item).performClick();
        picker.findViewById(R.id.tv_done).performClick();
        AlbumMovieTest.await(new Callable<Boolean>() {
            public Boolean call() {
                return picker.isFinishing();
            }
        });
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        Photo photo = (Photo) shadowOf(picker).getResultIntent().getSerializableExtra("data");
        // The returned copy must sit under the project's sPngPath folder, not at the photo's
        // device path.
        assertTrue(photo.getPathInProject().startsWith(new File(FilePathManager.sPngPath).getPath()));
        // Decoding the copy proves it is a readable image; the 40-pixel width is the one expected
        // of the test photo.
        assertEquals(40, BitmapFactory.decodeFile(photo.getPathInProject()).getWidth());
    }

    /** The video editor's picture-in-picture pick: a GIF from the GIF tab goes back uncompressed with its corner. */
    @Test
    public void gifFromTheGifTabIsHandedBackWithItsCorner() throws Exception {
        PhotoPickNormalActivity picker = openPicker(true);
        File gif = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/wave.gif");
        // ffmpeg's testsrc writes a 32x24 GIF at 5 frames per second for 0.4 s, which gives 2
        // frames.
        TestMedia.run("ffmpeg", "-y", "-f", "lavfi", "-i", "testsrc=size=32x24:rate=5:duration=0.4", gif.getPath());
        // The row holds the GIF's path, a timestamp and the image/gif MIME type, so the provider
        // lists it as a GIF.
        OneMoviSDKTest.FakeMediaProvider.images.add(new Object[]{gif.getPath(), System.currentTimeMillis(), "image/gif"});
        // The photo list is reloaded after the GIF is added. The GIF tab has nothing to show until
        // getFirstGifFolder is non-null.
        PhotoManager.getInstance().loadPhotos();
        AlbumMovieTest.await(() -> PhotoManager.getInstance().getFirstGifFolder() != null);
        picker.findViewById(R.id.rbtn_gif).performClick();
        // Runs the work that the tab switch posted, so the grid below shows GIF entries.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView grid = picker.findViewById(R.id.rlv_all_photos);
        AlbumMovieTest.await(() -> grid.findViewHolderForAdapterPosition(0) != null);
        grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.sdv_item).performClick();
        // Chooses the picture-in-picture corner; the result must carry it as pos_type 4.
        picker.findViewById(R.id.iv_pip_rt).performClick();
        picker.findViewById(R.id.tv_done).performClick();
        AlbumMovieTest.await(picker::isFinishing);
        Intent result = shadowOf(picker).getResultIntent();
        assertEquals(4, result.getIntExtra("pos_type", 0));
        File copy = new File(((Photo) result.getSerializableExtra("data")).getPathInProject());
        // The copy keeps the source's file name inside sPngPath.
        assertEquals(new File(FilePathManager.sPngPath, "wave.gif"), copy);
        // Equal lengths show the GIF was copied as is, not re-encoded.
        assertEquals(gif.length(), copy.length());
    }
}

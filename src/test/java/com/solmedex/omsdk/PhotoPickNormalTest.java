package com.solmedex.omsdk;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;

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
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        SdkTestSupport.initSdk(60000);
    }

    @After
    public void tearDown() {
        LocalDataManager.getInstance().destory();
    }

    @Test
    public void pickedPhotoIsCopiedIntoTheProjectAndHandedBack() throws Exception {
        OneMoviSDKTest.FakeMediaProvider.images.clear();
        AlbumMovieTest.photoOnDevice("bg.jpg", 0xffaa3322);
        Robolectric.setupContentProvider(OneMoviSDKTest.FakeMediaProvider.class, "media");
        String movieId = "m" + System.nanoTime();
        FilePathManager.creatOneMoviFile(movieId);
        final PhotoPickNormalActivity picker = Robolectric.buildActivity(PhotoPickNormalActivity.class,
                new Intent(app, PhotoPickNormalActivity.class).putExtra("movie_id", movieId)).setup().get();
        picker.findViewById(R.id.tv_done).performClick();
        assertEquals("请选择照片", ShadowToast.getTextOfLatestToast());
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
        assertTrue(photo.getPathInProject().startsWith(new File(FilePathManager.sPngPath).getPath()));
        assertEquals(40, BitmapFactory.decodeFile(photo.getPathInProject()).getWidth());
    }
}

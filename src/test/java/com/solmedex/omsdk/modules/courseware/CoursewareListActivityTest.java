package com.solmedex.omsdk.modules.courseware;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.solmedex.omsdk.OneMoviSDK;
import com.solmedex.omsdk.R;
import com.solmedex.omsdk.db.LocalDataManager;
import com.solmedex.omsdk.db.model.MovieModel;
import com.solmedex.omsdk.utils.FilePathManager;
import com.solmedex.omsdk.utils.PictureUtil;
import com.solmedex.omsdk.utils.io.SpUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The courseware screen as the create tab's guide opens it: the stored courseware movies are
 * listed, and each kind of new courseware opens its maker.
 */
@RunWith(RobolectricTestRunner.class)
public class CoursewareListActivityTest {

    @Before
    public void setUp() throws Exception {
        OneMoviSDK.newInstance().initialize(RuntimeEnvironment.getApplication(), Environment.getExternalStorageDirectory().getPath() + "/rrcc", true);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return LocalDataManager.getInstance().hasFinishInitData();
            }
        });
    }

    @After
    public void tearDown() {
        LocalDataManager.getInstance().destory();
    }

    private static void await(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!done.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    @Test
    public void listsCoursewareAndOpensTheMakers() throws Exception {
        FilePathManager.creatOneMoviFile("cw1");
        PictureUtil.saveBitmap(FilePathManager.getMoviIconPath("cw1"), Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
        MovieModel movie = new MovieModel();
        movie.setMovieId("cw1");
        movie.setMovieName("光的折射");
        movie.setType("courseware");
        LocalDataManager.getInstance().getMovieDao().insert(movie);

        final CoursewareListActivity screen = Robolectric.buildActivity(CoursewareListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CoursewareListActivity.class)).setup().get();
        final RecyclerView list = screen.findViewById(R.id.rv_movie);
        await(new Callable<Boolean>() {
            public Boolean call() {
                list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
                list.layout(0, 0, 1080, 1920);
                return list.findViewHolderForAdapterPosition(0) != null;
            }
        });
        assertEquals("光的折射", ((TextView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_name)).getText().toString());

        SpUtils.writeData(screen, "config", "show_courseware_guide_1", "1");
        SpUtils.writeData(screen, "config", "show_courseware_guide_2", "1");
        screen.findViewById(R.id.iv_add).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        screen.findViewById(R.id.rl_begin_direct).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent recorder = shadowOf(screen).getNextStartedActivity();
        assertEquals("com.solmedex.omsdk.modules.videomovie.VideoRecorderBeautyActivity", recorder.getComponent().getClassName());
        assertTrue(recorder.getBooleanExtra("is_courseware", false));

        screen.findViewById(R.id.rl_begin_music).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent maker = shadowOf(screen).getNextStartedActivity();
        assertEquals("com.solmedex.omsdk.modules.audiocourse.activity.PhotoPickActivity", maker.getComponent().getClassName());
        assertEquals("audio_course", maker.getStringExtra("pic_user"));
    }
}

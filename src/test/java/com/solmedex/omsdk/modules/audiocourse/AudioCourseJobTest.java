/*
 * Drives the audio courseware flow from start to finish under Robolectric. Two single-colour JPEGs
 * are written to external storage and registered with the media provider. AudioRig then starts the
 * app to its create tab, and clicks walk through the courseware list, photo picker, photo manager,
 * make, save and play screens. Each screen is reached with next, which builds whatever activity
 * the previous click started, so the clicks must stay in this order. The saved movie is checked in
 * the local database and through its draft before playback is started.
 */
package com.solmedex.omsdk.modules.audiocourse;

import static com.solmedex.omsdk.modules.audioreading.AudioRig.await;
import static com.solmedex.omsdk.modules.audioreading.AudioRig.next;
import static com.solmedex.omsdk.modules.audioreading.AudioRig.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.graphics.Bitmap;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.solmedex.omsdk.OneMoviSDK;
import com.solmedex.omsdk.OneMoviSDKTest;
import com.solmedex.omsdk.R;
import com.solmedex.omsdk.db.LocalDataManager;
import com.solmedex.omsdk.db.model.MovieModel;
import com.solmedex.omsdk.models.draft.FilmVideoBiz;
import com.solmedex.omsdk.modules.audiocourse.activity.AudioCourseMakeActivity;
import com.solmedex.omsdk.modules.audiocourse.activity.AudioCoursePlayActivity;
import com.solmedex.omsdk.modules.audiocourse.activity.AudioCourseSaveActivity;
import com.solmedex.omsdk.modules.audiocourse.activity.PhotoManageActivity;
import com.solmedex.omsdk.modules.audiocourse.activity.PhotoPickActivity;
import com.solmedex.omsdk.modules.audioreading.AudioRig;
import com.solmedex.omsdk.modules.courseware.CoursewareListActivity;
import com.solmedex.omsdk.utils.PictureUtil;
import com.solmedex.omsdk.utils.io.SpUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/** Two photos picked for an audio courseware, narrated page by page, saved and played. */
@RunWith(RobolectricTestRunner.class)
public class AudioCourseJobTest {

    @Test
    public void narratedPhotosAreSavedAsAudioCoursewareAndPlay() throws Exception {
        // Registers the test's media provider under the "media" authority, so the MediaStore
        // inserts below have a provider to reach under the test runner.
        Robolectric.setupContentProvider(OneMoviSDKTest.FakeMediaProvider.class, "media");
        // Each colour gives one photo, and the file name comes from the colour's hex form, so the
        // two files never collide.
        for (int color : new int[]{0xffcc3333, 0xff3333cc}) {
            File photo = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/" + Integer.toHexString(color) + ".jpg");
            Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(color);
            PictureUtil.saveBitmap(photo.getPath(), bitmap);
            ContentValues values = new ContentValues();
            // The file path and MIME type are the only columns given to the inserted image row.
            values.put(MediaStore.MediaColumns.DATA, photo.getPath());
            values.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
            RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        }
        View tab = AudioRig.createTab();
        tab.findViewById(com.solmedex.rrcc.R.id.fl_courseware).performClick();
        CoursewareListActivity list = next(CoursewareListActivity.class);
        // The flag is written against the already open list screen's context, before the add
        // button below is pressed.
        SpUtils.writeData(list, "config", "show_courseware_guide_2", "1");
        list.findViewById(R.id.iv_add).performClick();
        // Lets whatever the add click shows appear before rl_begin_music is looked up on the same
        // list screen.
        settle(300);
        list.findViewById(R.id.rl_begin_music).performClick();
        PhotoPickActivity pick = next(PhotoPickActivity.class);
        // findViewHolderForAdapterPosition returns null until a row is bound, so a holder at
        // position 1 means both photos are loaded and laid out.
        await(() -> {
            RecyclerView grid = pick.findViewById(R.id.rlv_all_photos);
            return grid != null && grid.findViewHolderForAdapterPosition(1) != null;
        });
        RecyclerView grid = pick.findViewById(R.id.rlv_all_photos);
        // Selects the two photos in adapter order, first position 0 and then position 1.
        grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.sdv_item).performClick();
        grid.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.sdv_item).performClick();
        pick.findViewById(R.id.tv_next).performClick();
        // Gives the picker time to finish its work before next reads the intent that opens the
        // manage screen.
        settle(1000);
        PhotoManageActivity manage = next(PhotoManageActivity.class);
        manage.findViewById(R.id.tv_begin).performClick();
        AudioCourseMakeActivity make = next(AudioCourseMakeActivity.class);

        // Six seconds of real and looper time pass while the AudioRig microphone feeds its tone,
        // which gives the first page a recording.
        make.findViewById(R.id.cb_begin).performClick();
        settle(6000);
        // Moves on to the second photo, which then gets two more seconds of tone.
        make.findViewById(R.id.tv_next).performClick();
        settle(2000);
        make.findViewById(R.id.cb_recording).performClick();
        settle(1000);
        make.findViewById(R.id.cb_save).performClick();
        AudioCourseSaveActivity save = next(AudioCourseSaveActivity.class);
        ((EditText) save.findViewById(R.id.et_ac_name)).setText("光的颜色");
        save.findViewById(R.id.btn_done).performClick();
        // Saving finishes asynchronously, so await polls for up to 400 steps of 50 ms until
        // exactly one movie row exists.
        await(() -> LocalDataManager.getInstance().getMovieDao().queryAll().size() == 1);
        MovieModel movie = LocalDataManager.getInstance().getMovieDao().queryAll().get(0);
        assertEquals("光的颜色", movie.getMovieName());
        assertEquals("courseware", movie.getType());
        // The draft is looked up through the saved movie's id, which ties the database row to the
        // courseware draft it points at.
        FilmVideoBiz biz = new FilmVideoBiz(movie.getMovieId());
        assertEquals(2, biz.getCoursewareDidianDraftModel().coursewareType);

        // next fails unless the activity started by this call is AudioCoursePlayActivity.
        OneMoviSDK.newInstance().movi.playMovie(movie.getMovieId());
        next(AudioCoursePlayActivity.class);
    }
}

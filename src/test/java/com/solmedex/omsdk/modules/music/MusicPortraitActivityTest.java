/*
 * Opens the portrait music picker from the audio reading editor's music button and checks both
 * ways back: the first online track and the first song on the device. DeviceAudio serves the
 * device's songs from a static list, which add fills by making a real mp3 with ffmpeg and
 * registering the provider. openPicker, tapFirstRow and choose must run in that order and share
 * the reading, open and picker fields. The first opens the picker for a result, the second taps a
 * row on one pager page, and the third confirms, hands the picker's result to the editor and
 * returns the chosen MusicDraftModel.
 */
package com.solmedex.omsdk.modules.music;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.jallefen.TestMedia;
import com.solmedex.omsdk.OneMoviSDKTest;
import com.solmedex.omsdk.R;
import com.solmedex.omsdk.db.LocalDataManager;
import com.solmedex.omsdk.modules.adapter.ViewPageAdapter;
import com.solmedex.omsdk.models.draft.MusicDraftModel;
import com.solmedex.omsdk.modules.audioreading.AudioRig;
import com.solmedex.omsdk.modules.audioreading.activity.AudioReadingActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static com.solmedex.omsdk.SdkTestSupport.layout;
import static com.solmedex.omsdk.SdkTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The portrait music picker as the audio reading editor's music button opens it: a song on the
 * device or an online track fetched into the material folder is chosen, copied beside the
 * recordings and handed back to the editor, which shows its name.
 */
@RunWith(RobolectricTestRunner.class)
public class MusicPortraitActivityTest {

    /** The device's media store: FakeMediaProvider's pictures and videos, and the songs added here. */
    public static class DeviceAudio extends OneMoviSDKTest.FakeMediaProvider {
        /**
         * Rows of _ID, title, path and duration in milliseconds, in the order of the query's
         * columns; add appends rows and nothing here removes them.
         */
        private static final List<Object[]> songs = new ArrayList<>();

        /** Records a real mp3 of the given length into the device's music folder and lists it. */
        public static String add(String title, int seconds) throws Exception {
            File dir = new File(Environment.getExternalStorageDirectory(), "Music");
            dir.mkdirs();
            String path = new File(dir, title + ".mp3").getPath();
            // Encodes a sine tone of the given length in seconds as MP3 with the LAME encoder.
            TestMedia.run("ffmpeg", "-y", "-f", "lavfi", "-i", "sine=frequency=330:duration=" + seconds, "-c:a", "libmp3lame", path);
            // IDs count from 1 in insertion order; for example, the first song gets 1, and a 2 s
            // song has a duration of 2000.
            songs.add(new Object[]{songs.size() + 1, title, path, seconds * 1000});
            // Registers this class under the "media" authority, so media queries reach the rows
            // above; this is repeated on each add.
            Robolectric.setupContentProvider(DeviceAudio.class, "media");
            return path;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // Only the external audio URI is answered here; any other URI falls through to
            // FakeMediaProvider.
            if (!uri.equals(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI)) {
                return super.query(uri, projection, selection, args, sort);
            }
            // Projection, selection, arguments and sort are ignored: each listed song is returned
            // with these four columns.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE,
                    MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.DURATION});
            for (Object[] row : songs) {
                cursor.addRow(row);
            }
            return cursor;
        }
    }

    private AudioReadingActivity reading;
    /**
     * The intent that started the picker, needed to return the picker's result to the editor.
     */
    private Intent open;
    private MusicPortraitActivity picker;

    @After
    public void tearDown() {
        LocalDataManager.getInstance().destory();
    }

    @Test
    public void onlineTrackGoesBackToTheEditor() throws Exception {
        openPicker();
        // Page 1 holds the online list; its first row must be the track named below, and the
        // fetched file must not be empty.
        tapFirstRow(1, R.id.rlv_music);
        assertTrue(new File(choose("Quiet lake").projectPath).length() > 0);
    }

    @Test
    public void deviceSongGoesBackToTheEditor() throws Exception {
        String song = DeviceAudio.add("Morning walk", 2);
        openPicker();
        // Page 0 holds the device songs; the chosen song keeps its original path, and its copy
        // keeps the 2 s length.
        tapFirstRow(0, R.id.rlv_local_music);
        MusicDraftModel music = choose("Morning walk");
        assertEquals(song, music.originalPath);
        assertEquals(2.0, TestMedia.seconds(music.projectPath), 0.1);
    }

    /** Opens the picker from the editor's music button and waits for its local and online pages. */
    private void openPicker() throws Exception {
        View tab = AudioRig.createTab();
        // The audio reading card's id comes from the host app's resources, not the SDK's.
        tab.findViewById(com.solmedex.rrcc.R.id.cv_audio_reading).performClick();
        reading = AudioRig.next(AudioReadingActivity.class);
        reading.findViewById(R.id.rl_bg_select).performClick();
        // The music button starts the picker for a result, and the picker is built from that
        // intent.
        open = shadowOf(reading).getNextStartedActivityForResult().intent;
        picker = Robolectric.buildActivity(MusicPortraitActivity.class, open).setup().get();
        final ViewPager pager = picker.findViewById(R.id.view_pager);
        await(new Callable<Boolean>() {
            public Boolean call() {
                layout(pager);
                // A count above one means both the local page and the online page are in the
                // adapter.
                return pager.getAdapter() != null && pager.getAdapter().getCount() > 1;
            }
        });
    }

    private void tapFirstRow(int page, int listId) throws Exception {
        ViewPager pager = picker.findViewById(R.id.view_pager);
        pager.setCurrentItem(page);
        // Laying out the pager after selecting the page lets the page fragment's view exist before
        // the list is looked up in it.
        layout(pager);
        final RecyclerView list = ((ViewPageAdapter) pager.getAdapter()).getItem(page).getView().findViewById(listId);
        await(new Callable<Boolean>() {
            public Boolean call() {
                layout(list);
                return list.findViewHolderForAdapterPosition(0) != null;
            }
        });
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
    }

    /** Confirms the pick and hands the result to the editor, which must show the given name. */
    private MusicDraftModel choose(String name) throws Exception {
        await(new Callable<Boolean>() {
            public Boolean call() {
                // The confirm button is visible only after a pick, so it is awaited before it is
                // tapped.
                return picker.findViewById(R.id.tv_right).getVisibility() == View.VISIBLE;
            }
        });
        picker.findViewById(R.id.tv_right).performClick();
        await(new Callable<Boolean>() {
            public Boolean call() {
                return picker.isFinishing();
            }
        });
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        // The picker's result goes to the editor as an activity result before the displayed name
        // is checked.
        shadowOf(reading).receiveResult(open, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        assertEquals(name, ((TextView) reading.findViewById(R.id.tv_bg_music_name)).getText().toString());
        // The chosen track is read from the result's "data" extra.
        return (MusicDraftModel) shadowOf(picker).getResultIntent().getSerializableExtra("data");
    }
}

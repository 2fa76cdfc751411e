package com.solmedex.rrcc.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.solmedex.common.utils.FileUtils;
import com.solmedex.omsdk.SdkTestSupport;
import com.solmedex.media.camera.SystemCameraCacheActivity;
import com.solmedex.omsdk.db.LocalDataManager;
import com.solmedex.omsdk.modules.activity.GuideActivity;
import com.solmedex.omsdk.modules.audiobooks.activity.ABClipActivity;
import com.solmedex.omsdk.modules.audioreading.activity.AudioReadingActivity;
import com.solmedex.omsdk.modules.courseware.CoursewareListActivity;
import com.solmedex.omsdk.modules.photopick.activity.PhotoPickActivity;
import com.solmedex.omsdk.modules.poster.activity.PosterStencilActivity;
import com.solmedex.omsdk.modules.videomovie.independent.videopick.VideoPickActivity;
import com.solmedex.omsdk.views.dialog.DailySentenceDialog;
import com.solmedex.rrcc.R;
import com.solmedex.rrcc.activity.AppGuideActivity;
import com.solmedex.rrcc.activity.HomeActivity;
import com.solmedex.rrcc.activity.StartupActivity;
import com.solmedex.rrcc.h5reprint.H5ReprintActivity;
import com.solmedex.standin.StandinServer;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class CreateTabTest {

    /**
     * Advances the main looper by 600 ms so work the startup screen scheduled in that time runs
     * before its started intent is read. That intent must name HomeActivity. The controller is
     * returned after setup, so callers can use get() or drive its lifecycle further.
     */
    public static ActivityController<HomeActivity> startHome() throws Exception {
        StandinServer.ensureStarted();
        com.solmedex.rrcc.activity.MailFormsTest.onWifi();

        Application app = RuntimeEnvironment.getApplication();
        SdkTestSupport.grantPermissions();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        StartupActivity startup = Robolectric.buildActivity(StartupActivity.class, main).setup().get();
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        Intent home = shadowOf(startup).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        return Robolectric.buildActivity(HomeActivity.class, home).setup();
    }

    /**
     * Runs main-looper tasks due within the next second before clicking, so views and listeners
     * set up by delayed posts are in place.
     */
    public static void click(View v) {
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        v.performClick();
    }

    /**
     * Runs twenty rounds of a 50 ms sleep plus a looper idle, about one second of real time for
     * background work to post back.
     */
    static void settle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Taps the create tab's quick photo and plays the system camera, which leaves a photo where the app asked. */
    public static void takeQuickPhoto(HomeActivity home, View createTab) throws Exception {
        // The quick-photo tile starts the camera cache screen, whose intent carries the path where
        // the photo is expected.
        click(createTab.findViewById(R.id.cv_quick_photo));
        Intent cache = shadowOf(home).getNextStartedActivity();
        SystemCameraCacheActivity cam = Robolectric.buildActivity(SystemCameraCacheActivity.class, cache).setup().get();
        // the system camera leaves its photo where the app asked for it
        File photo = new File(cache.getStringExtra(SystemCameraCacheActivity.EXTRA_PATH));
        photo.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(640, 360, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Answers the cache screen's own started activity with RESULT_OK. Then the cache screen's
        // result goes back to home under the cache intent, as a real result delivery would.
        shadowOf(cam).receiveResult(shadowOf(cam).getNextStartedActivity(), Activity.RESULT_OK, new Intent());
        shadowOf(home).receiveResult(cache, shadowOf(cam).getResultCode(), shadowOf(cam).getResultIntent());
    }

    @Test
    public void createTabOpensModulesShowsTheSentenceAndStoresAQuickPhoto() throws Exception {
        HomeActivity home = startHome().get();
        // the bottom bar's tab; the mine tab's layout holds a tv_create too
        click(home.findViewById(R.id.ll_bottom).findViewById(R.id.tv_create));
        shadowOf(Looper.getMainLooper()).idle();
        // The create tab shows the fragment tagged with IndexFragment's simple name.
        Fragment index = home.getSupportFragmentManager().findFragmentByTag(IndexFragment.class.getSimpleName());
        assertTrue(index.isVisible());
        View view = index.getView();
        settle();
        // the line shows one of the shipped sentences, "X —— author" or else "X —— source"
        JSONArray sentences = new JSONArray(FileUtils.readAssetText(home, "daily_sentence.json"));
        String shown = ((TextView) view.findViewById(R.id.tv_daily_sentence)).getText().toString().trim();
        // Rebuilds each entry's line from ds_content, the separator and ds_author, or ds_from when
        // there is no author. If several entries match, the last one is kept.
        JSONObject picked = null;
        for (int i = 0; i < sentences.length(); i++) {
            JSONObject s = sentences.getJSONObject(i);
            if (shown.equals(s.getString("ds_content") + " —— " + s.optString("ds_author", s.optString("ds_from")))) {
                picked = s;
            }
        }
        assertNotNull(shown, picked);
        // Tapping the line opens the sentence dialog, which shows the content without the author
        // part.
        click(view.findViewById(R.id.ll_ds));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof DailySentenceDialog && dialog.isShowing());
        assertEquals(picked.getString("ds_content"), ((TextView) dialog.findViewById(R.id.tv_sentence)).getText().toString());
        click(dialog.findViewById(R.id.iv_cancel));
        assertFalse(dialog.isShowing());

        // Each pair holds a tile's view id and the activity it must start. iv_menu comes last, so
        // started still holds the app guide intent used next.
        Object[][] tiles = {{R.id.fl_beauty, H5ReprintActivity.class}, {R.id.fl_album, PhotoPickActivity.class},
                {R.id.fl_poster, PosterStencilActivity.class}, {R.id.cv_video_room, VideoPickActivity.class},
                {R.id.fl_audiobooks, ABClipActivity.class}, {R.id.cv_audio_reading, AudioReadingActivity.class},
                {R.id.fl_courseware, CoursewareListActivity.class}, {R.id.iv_menu, AppGuideActivity.class}};
        Intent started = null;
        for (Object[] tile : tiles) {
            click(view.findViewById((Integer) tile[0]));
            started = shadowOf(home).getNextStartedActivity();
            assertEquals(((Class<?>) tile[1]).getName(), started.getComponent().getClassName());
        }
        // the app guide's pages lead on to the module they describe
        AppGuideActivity appGuide = Robolectric.buildActivity(AppGuideActivity.class, started).setup().get();
        click(appGuide.findViewById(R.id.iv_ag_album));
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, shadowOf(appGuide).getNextStartedActivity()).setup().get();
        click(guide.findViewById(R.id.tv_start));
        assertEquals(PhotoPickActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());

        // Counts quick-photo records first, so the check holds whatever earlier tests stored.
        int before = LocalDataManager.getInstance().getMovieDao().queryAllByType(new String[]{"quickphoto"}).size();
        takeQuickPhoto(home, view);
        int after = before;
        // Runs up to 50 settle rounds, about 50 seconds, and stops as soon as the count changes.
        // Exactly one new record is then required.
        for (int i = 0; i < 50 && after == before; i++) {
            settle();
            after = LocalDataManager.getInstance().getMovieDao().queryAllByType(new String[]{"quickphoto"}).size();
        }
        assertEquals(before + 1, after);
    }
}

/*
 * Exercises the movie lists in MyMovieActivity using records written straight to the database. The
 * first test places one quick photo on the pictures page, shares it, saves it to the gallery
 * through a fake media provider, and deletes it through the row menu and a confirm dialog. The
 * second stores an exported video draft and checks that sharing to QQ hands out a
 * ShareTempFileProvider content Uri whose bytes match the file. Both tests launch StartupActivity
 * first, and both rely on settle and a click that idles the looper beforehand to let asynchronous
 * work finish.
 */
package com.solmedex.rrcc.mymovie;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.PopupWindow;

import com.solmedex.common.utils.ShareTempFileProvider;
import com.solmedex.omsdk.SdkTestSupport;
import com.solmedex.omsdk.db.LocalDataManager;
import com.solmedex.omsdk.db.model.MovieModel;
import com.solmedex.omsdk.models.draft.DidianDraftModel;
import com.solmedex.omsdk.models.draft.FilmVideoBiz;
import com.solmedex.omsdk.utils.FilePathManager;
import com.solmedex.rrcc.R;
import com.solmedex.rrcc.activity.MyMovieActivity;
import com.solmedex.rrcc.activity.StartupActivity;
import com.solmedex.standin.StandinServer;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MyMoviesTest {

    /**
     * Sleeps and idles in 50 ms steps until the requested time has passed, so settle(1000) runs 20
     * rounds. The real sleeps give background threads time, and each idle runs what they posted to
     * the main thread.
     */
    private static void settle(long ms) throws InterruptedException {
        for (long t = 0; t < ms; t += 50) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Drains up to one second of pending main-looper work before the tap.
     */
    private static void click(View v) {
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        v.performClick();
    }

    @Test
    public void pictureListSharesSavesAndDeletes() throws Exception {
        StandinServer.ensureStarted();
        com.solmedex.rrcc.activity.MailFormsTest.onWifi();
        SdkTestSupport.grantPermissions();
        // Building StartupActivity with ACTION_MAIN runs the app's launch path before the screen
        // under test is opened.
        Robolectric.buildActivity(StartupActivity.class, new Intent(Intent.ACTION_MAIN)).setup();

        File photo = File.createTempFile("quick", ".jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // A 64x36 JPEG is written, and its file length is compared after the gallery save.
            Bitmap.createBitmap(64, 36, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        MovieModel movie = new MovieModel();
        movie.setMovieId("q1");
        movie.setMovieName("Quick one");
        movie.setType("quickphoto");
        // The share URL field holds the photo's local path.
        movie.setShareUrl(photo.getPath());
        movie.setCreateTime("2026-01-01 10:00:00");
        movie.setLabel("");
        LocalDataManager.getInstance().getMovieDao().insert(movie);

        MyMovieActivity activity = Robolectric.buildActivity(MyMovieActivity.class,
                new Intent().putExtra("type", 2)).setup().get();
        settle(1000);
        android.support.v4.view.ViewPager pager = activity.findViewById(R.id.view_pager_movie);
        assertEquals(2, pager.getCurrentItem());
        Fragment tab = (Fragment) pager.getAdapter().instantiateItem(pager, 2);
        RecyclerView list = tab.getView().findViewById(R.id.rv_movie);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(1);
        assertTrue(row != null);

        click(row.itemView.findViewById(R.id.iv_share));
        Dialog share = ShadowDialog.getLatestDialog();
        click(share.findViewById(R.id.iv_wechat));
        settle(300);
        // The share result is checked through the latest toast's text.
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());

        settle(2100);
        // FakeMediaProvider from OneMoviSDKTest is registered under the "media" authority before
        // the gallery save is requested.
        Robolectric.setupContentProvider(com.solmedex.omsdk.OneMoviSDKTest.FakeMediaProvider.class, "media");
        click(row.itemView.findViewById(R.id.view_more));
        click(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_save));
        // The toast is a fixed prefix followed by the saved path. Removing the prefix leaves the
        // path, and that file's length must equal the original photo's length.
        String saved = ShadowToast.getTextOfLatestToast().replace("已保存到相册:", "");
        assertEquals(photo.length(), new File(saved).length());

        click(row.itemView.findViewById(R.id.view_more));
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // Delete is chosen from the row menu, and the confirm dialog's button must be tapped
        // before anything is removed.
        click(menu.getContentView().findViewById(R.id.tv_del));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_confirm));
        settle(500);
        // After 500 ms, no quickphoto rows remain.
        assertEquals(0, LocalDataManager.getInstance().getMovieDao().queryAllByType(new String[]{"quickphoto"}).size());
    }

    @Test
    public void exportedVideoGoesToQqAsAContentUri() throws Exception {
        StandinServer.ensureStarted();
        com.solmedex.rrcc.activity.MailFormsTest.onWifi();
        SdkTestSupport.grantPermissions();
        Robolectric.buildActivity(StartupActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
        // The app roots its folders once a process, while each test here has its own external storage.
        new FilePathManager(Environment.getExternalStorageDirectory().getPath() + "/rrcc");
        FilePathManager.creatOneMoviFile("v1");
        File mp4 = new File(FilePathManager.sVideoPath, "v1.mp4");
        mp4.getParentFile().mkdirs();
        // The file holds exactly three bytes, and the shared stream must return the same three
        // bytes at the end.
        Files.write(mp4.toPath(), new byte[]{1, 2, 3});
        FilmVideoBiz biz = new FilmVideoBiz("v1");
        DidianDraftModel draft = new DidianDraftModel();
        draft.generateVideoUrl = mp4.getPath();
        // The draft entry points at the mp4 and marks it as exported.
        draft.hasExportVideo = true;
        biz.getMetadataDraftModel().didianList.add(draft);
        biz.storeDraftDataToSdCard();
        MovieModel movie = new MovieModel();
        movie.setMovieId("v1");
        movie.setMovieName("Trip");
        // The "mp4" type is listed on page 0, which the type extra of 0 opens.
        movie.setType("mp4");
        movie.setCreateTime("2026-01-01 10:00:00");
        movie.setLabel("");
        LocalDataManager.getInstance().getMovieDao().insert(movie);

        MyMovieActivity activity = Robolectric.buildActivity(MyMovieActivity.class,
                new Intent().putExtra("type", 0)).setup().get();
        settle(1000);
        android.support.v4.view.ViewPager pager = activity.findViewById(R.id.view_pager_movie);
        RecyclerView list = ((Fragment) pager.getAdapter().instantiateItem(pager, 0)).getView().findViewById(R.id.rv_movie);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        click(list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.iv_share));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.iv_qq));
        // The started intent is a chooser, and the actual share intent travels inside it as
        // EXTRA_INTENT.
        Intent qq = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        Uri stream = qq.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals(ShareTempFileProvider.AUTHORITY, stream.getAuthority());
        // Reading through the activity's content resolver shows the provider serves the file's
        // bytes under its own authority.
        assertArrayEquals(new byte[]{1, 2, 3}, activity.getContentResolver().openInputStream(stream).readAllBytes());
    }
}

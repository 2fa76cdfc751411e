/*
 * Initializes the SDK on an "rrcc" folder under external storage and waits until LocalDataManager
 * reports its initial data done. Each test then checks one area: folders, database and bundled
 * assets; a restart; the movie library through IOneMovi; media scanning through FakeMediaProvider;
 * settings and the network listener registry; permission callbacks; and the record service.
 * FakeMediaProvider's static row lists are shared with the other test classes, so every user
 * clears them first. tearDown destroys the LocalDataManager singleton so that each setUp,
 * including the repeat call in the restart test, builds it anew.
 */
package com.solmedex.omsdk;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import com.jallefen.media.YyMediaProcessor;
import com.solmedex.omsdk.base.PhotoManager;
import com.solmedex.omsdk.base.VideoManager;
import com.solmedex.omsdk.db.LocalDataManager;
import com.solmedex.omsdk.db.model.LabelModel;
import com.solmedex.omsdk.db.model.MovieModel;
import com.solmedex.omsdk.db.model.MusicScModel;
import com.solmedex.omsdk.models.PhotosInDays;
import com.solmedex.omsdk.models.VideoModel;
import com.solmedex.omsdk.modules.albummovie.activity.AlbumClipActivity;
import com.solmedex.omsdk.modules.localplayer.LocalPlayerActivity;
import com.solmedex.omsdk.service.ABRecordService;
import com.solmedex.omsdk.service.NetworkMonitorService;
import com.solmedex.omsdk.setting.value.StringConfigValue;
import com.solmedex.omsdk.utils.FilePathManager;
import com.solmedex.omsdk.utils.MPermissionsManager;
import com.solmedex.omsdk.utils.MediaStoreUtil;
import com.solmedex.omsdk.utils.PictureUtil;
import com.solmedex.omsdk.utils.io.SpUtils;
import com.solmedex.omsdk.utils.net.NetworkUtils;

import net.lingala.zip4j.core.ZipFile;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The SDK as StartupActivity starts it (OneMoviSDK.initialize on the external storage root), then
 * its movie library, media scanning, settings, permissions and network monitor.
 */
@RunWith(RobolectricTestRunner.class)
public class OneMoviSDKTest {
    private Application app;
    private String root;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The SDK root that later assertions compare against, for example the root_path config
        // value.
        root = Environment.getExternalStorageDirectory().getPath() + "/rrcc";
        OneMoviSDK.newInstance().initialize(app, root, true);
        // Initialization finishes off the calling path, so no test starts until hasFinishInitData
        // is true.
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

    /**
     * Checks the condition, then fails with "timed out" after 20 seconds of wall time. Otherwise
     * it runs pending main-thread work and sleeps 20 ms so background threads can progress before
     * the next check.
     */
    private static void await(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!done.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    @Test
    public void initializeMakesFoldersDatabaseAndLocalAssets() {
        assertTrue(new File(FilePathManager.sMaterialPath).isDirectory());
        assertTrue(new File(FilePathManager.sMoviePath).isDirectory());
        assertTrue(app.getDatabasePath("ONEMOVI").exists());
        // A fresh install must reach database version 8.
        assertEquals(8, LocalDataManager.getInstance().getDataBaseHelper().getReadableDatabase().getVersion());
        List<String> labels = new ArrayList<>();
        for (LabelModel label : LocalDataManager.getInstance().getLabelDao().queryAll()) {
            labels.add(label.getLabelName());
        }
        // Four labels are seeded, one of which is 演讲.
        assertEquals(4, labels.size());
        assertTrue(labels.contains("演讲"));
        List<MusicScModel> music = LocalDataManager.getInstance().getMusicDao().queryAll();
        // Two bundled music entries are seeded, and each one's download path, relative to
        // sMaterialPath, must point at a non-empty file.
        assertEquals(2, music.size());
        for (MusicScModel model : music) {
            assertTrue(new File(FilePathManager.sMaterialPath + model.getDownloadPath()).length() > 0);
        }
        assertTrue(new File(YyMediaProcessor.SILENT_SILENT_PATH + "silent_10.uniform.aac").exists());
    }

    @Test
    public void restartKeepsDownloadedMaterialAndDoesNotDuplicateBundledOnes() throws Exception {
        MusicScModel downloaded = new MusicScModel();
        downloaded.setId("net001");
        downloaded.setName("下载的音乐");
        downloaded.setDownloadPath("/asset/sc/music/net001.mp3");
        LocalDataManager.getInstance().getMusicDao().insert(downloaded);

        // Destroying the manager and running setUp again repeats startup against the same database
        // and folders.
        LocalDataManager.getInstance().destory();
        setUp();

        List<MusicScModel> music = LocalDataManager.getInstance().getMusicDao().queryAll();
        // Worked count: 2 bundled entries plus 1 downloaded gives 3, so the restart must neither
        // re-insert the bundled ones nor drop the downloaded one.
        assertEquals(3, music.size());
        assertNotNull(LocalDataManager.getInstance().getMusicDao().querById("net001"));
    }

    private String saveMovie(String type, String name) {
        String id = UUID.randomUUID().toString();
        FilePathManager.creatOneMoviFile(id);
        // Writes p1.jpg into sPngPath right after creating the project; the zip test later expects
        // it at asset/png/p1.jpg inside the archive.
        PictureUtil.saveBitmap(FilePathManager.sPngPath + "/p1.jpg", Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
        PictureUtil.saveBitmap(FilePathManager.getMoviIconPath(id), Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
        MovieModel model = new MovieModel();
        model.setMovieId(id);
        model.setMovieName(name);
        model.setType(type);
        LocalDataManager.getInstance().getMovieDao().insert(model);
        return id;
    }

    @Test
    public void movieLibrary() throws Exception {
        IOneMovi movi = OneMoviSDK.newInstance().movi;
        String album = saveMovie("album", "春游");
        String poster = saveMovie("poster", "海报");
        assertEquals(2, movi.queryAllMovie().size());

        // Renaming to a name another movie already has is refused; a new unique name is accepted
        // and stored.
        assertFalse(movi.changeMovieName(poster, "春游"));
        assertTrue(movi.changeMovieName(poster, "新海报"));
        assertEquals("新海报", movi.queryMovieByID(poster).getMovieName());

        // An id with no stored movie counts as damaged, while the album just saved does not.
        assertTrue(movi.isMovieDamaged("missing"));
        assertFalse(movi.isMovieDamaged(album));
        assertTrue(movi.editMovie(album));
        Intent edit = shadowOf(app).getNextStartedActivity();
        assertEquals(AlbumClipActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(album, edit.getStringExtra("movie_id"));
        movi.playMovie(poster);
        // A poster movie plays in LocalPlayerActivity, whereas editing the album opens
        // AlbumClipActivity.
        assertEquals(LocalPlayerActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        final File zip = new File(root + "/out/album.zip");
        movi.zipMovie(album, zip.getPath());
        // The archive is written in the background, and the short sleep after the file first
        // appears gives the writer time to finish before its entries are read.
        await(new Callable<Boolean>() {
            public Boolean call() {
                return zip.exists();
            }
        });
        Thread.sleep(200);
        assertNotNull(new ZipFile(zip).getFileHeader("asset/png/p1.jpg"));

        // Deleting removes both the database row and the movie's folder; delAllMovie does the same
        // for every remaining movie.
        movi.delMovieByID(poster);
        assertNull(movi.queryMovieByID(poster));
        assertFalse(new File(FilePathManager.sMoviePath, poster).exists());
        movi.delAllMovie();
        assertTrue(movi.queryAllMovie().isEmpty());
        assertFalse(new File(FilePathManager.sMoviePath, album).exists());
    }

    /**
     * The device's media store, holding the rows the test puts in.
     */
    public static class FakeMediaProvider extends ContentProvider {
        /**
         * Image rows are {path, date in milliseconds, mime type}; video rows hold five values in
         * the order of the video cursor's columns. Both lists are static, so they persist across
         * tests until cleared.
         */
        static final List<Object[]> images = new ArrayList<>();
        static final List<Object[]> videos = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // Video queries ignore the projection and selection and return every video row under a
            // fixed set of five columns.
            if (uri.equals(MediaStore.Video.Media.EXTERNAL_CONTENT_URI)) {
                MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Video.Media._ID, MediaStore.Video.Media.DISPLAY_NAME,
                        MediaStore.Video.Media.DATA, MediaStore.Video.Media.DURATION, MediaStore.Video.Media.SIZE});
                for (Object[] row : videos) {
                    cursor.addRow(row);
                }
                return cursor;
            }
            // Image queries use the caller's projection but fill only the first two values of each
            // row, so the projection must start with path then date.
            MatrixCursor cursor = new MatrixCursor(projection);
            for (Object[] row : images) {
                boolean gif = "image/gif".equals(row[2]);
                // A selection containing "!=" returns the non-GIF rows, and any other selection
                // returns only GIF rows. For example, a "image/jpeg" row under a "!=" selection
                // gives true != false, so it is added.
                if (selection.contains("!=") != gif) {
                    cursor.addRow(new Object[]{row[0], row[1]});
                }
            }
            return cursor;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Each insert appends a row stamped with the current time and returns an id equal to
            // the new list size, e.g. /1 for the first insert after a clear.
            images.add(new Object[]{values.getAsString(MediaStore.MediaColumns.DATA), System.currentTimeMillis(),
                    values.getAsString(MediaStore.MediaColumns.MIME_TYPE)});
            return Uri.withAppendedPath(uri, String.valueOf(images.size()));
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    @Test
    public void exportedPictureIsScannedIntoTheAlbumAndVideosAreListed() throws Exception {
        FakeMediaProvider.images.clear();
        // Both video rows point at this one empty file. Their durations are 5000 ms and 2000 ms,
        // and the scan below is expected to leave out the 2000 ms row.
        File clip = new File(root, "clip.mp4");
        assertTrue(clip.createNewFile());
        FakeMediaProvider.videos.clear();
        FakeMediaProvider.videos.add(new Object[]{1, "clip.mp4", clip.getPath(), 5000, 0L});
        FakeMediaProvider.videos.add(new Object[]{2, "short.mp4", clip.getPath(), 2000, 0L});
        Robolectric.setupContentProvider(FakeMediaProvider.class, "media");
        File exported = new File(root, "poster.jpg");
        PictureUtil.saveBitmap(exported.getPath(), Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));

        // The picture is copied into DCIM/Camera under the given name and inserted through the
        // fake provider, which is how it becomes the newest photo that loadPhotos lists first.
        String saved = MediaStoreUtil.insertImg2MediaStore(app, exported, "rrcc_poster.jpg");
        assertTrue(new File(saved).exists());
        assertTrue(saved.endsWith("DCIM/Camera/rrcc_poster.jpg"));

        PhotoManager.getInstance().loadPhotos();
        await(new Callable<Boolean>() {
            public Boolean call() {
                List<PhotosInDays> days = PhotoManager.getInstance().getPhotosInDays();
                return days != null && !days.isEmpty();
            }
        });
        assertEquals(saved, PhotoManager.getInstance().getPhotosInDays().get(0).photoList.get(0).getPath());

        VideoManager.getInstance(app).loadVideos(app);
        await(new Callable<Boolean>() {
            public Boolean call() {
                // The manager is a process-wide singleton: wait for this scan's list, not an earlier one.
                List<VideoModel> videos = VideoManager.getInstance(app).getVideos(app);
                return videos != null && videos.size() == 1 && clip.getPath().equals(videos.get(0).getOriginalPath());
            }
        });
    }

    @Test
    public void settingsAndNetworkMonitor() throws Exception {
        // The root_path setting holds the folder passed to initialize.
        assertEquals(root, ((StringConfigValue) OneMoviSDK.newInstance().setting.getConfig("root_path")).getValue());
        SpUtils.writeData(app, SpUtils.FILE_CONFIG, SpUtils.KEY_LOCK_ROLE, "1");
        assertEquals("1", SpUtils.readData(app, SpUtils.FILE_CONFIG, SpUtils.KEY_LOCK_ROLE));

        // Slot 0 records the live listener's network type and slot 1 the removed listener's; -1
        // means never called.
        final int[] type = {-1, -1};
        final CountDownLatch ticked = new CountDownLatch(1);
        // a screen that closed took its listener out: it hears no more ticks
        NetworkMonitorService.addOnNetworkListener("closed", netType -> type[1] = netType);
        NetworkMonitorService.removeOnNetworkListener("closed");
        NetworkMonitorService.addOnNetworkListener("test", new NetworkMonitorService.OnNetworkListener() {
            @Override
            public void onNetWorkChanged(int netType) {
                type[0] = netType;
                ticked.countDown();
            }
        });
        // Creating the service starts the ticks. The latch waits up to 15 seconds for the first
        // one, which must carry the type NetworkUtils reports.
        ServiceController<NetworkMonitorService> service = Robolectric.buildService(NetworkMonitorService.class).create();
        assertTrue(ticked.await(15, TimeUnit.SECONDS));
        assertEquals(NetworkUtils.getNetworkType(app), type[0]);
        NetworkMonitorService.removeOnNetworkListener("test");
        // The listener removed before the service started never received a tick.
        assertEquals(-1, type[1]);
        service.destroy();
    }

    @Test
    public void permissionManagerRunsCodeOnlyWhenGranted() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<String> calls = new ArrayList<>();
        MPermissionsManager.PermissionCallback callback = new MPermissionsManager.PermissionCallback() {
            public void hasPermission() {
                calls.add("granted");
            }

            public void noPermission() {
                calls.add("refused");
            }
        };
        MPermissionsManager manager = new MPermissionsManager(activity);
        String[] camera = {Manifest.permission.CAMERA};

        // Without the permission nothing runs yet; a request is made, and its code is read back
        // from the shadow to answer it as denied.
        manager.performCodeWithPermission("", callback, camera);
        assertTrue(calls.isEmpty());
        manager.setOnRequestPermissionsResult(shadowOf(activity).getLastRequestedPermission().requestCode,
                camera, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("refused", calls.get(0));

        // Once the permission is granted, performCodeWithPermission calls hasPermission
        // immediately, as the second recorded call.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        manager.performCodeWithPermission("", callback, camera);
        assertEquals("granted", calls.get(1));
        assertTrue(manager.checkPermissionGranted(camera));
    }

    @Test
    public void recordServiceRecordsAnMp3UnderItsNotification() throws Exception {
        // The service is reached through the binder that onBind returns, which exposes the running
        // instance.
        ABRecordService service = ((ABRecordService.ABRecordBinder) Robolectric.buildService(ABRecordService.class)
                .create().get().onBind(new Intent())).getService();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        File mp3 = new File(root, "record.mp3");

        // Starting a recording must show the service's notification under NOTIFICATION_ID.
        service.startRecord(mp3.getPath(), new Handler(Looper.getMainLooper()), 0);
        assertTrue(service.isRecording());
        assertNotNull(shadowOf(notifications).getNotification(ABRecordService.NOTIFICATION_ID));
        // Records for 300 ms of real time, so the MP3 file has content when checked.
        Thread.sleep(300);
        service.stopRecord();
        assertFalse(service.isRecording());
        // Stopping removes the notification and leaves a non-empty MP3 behind.
        assertNull(shadowOf(notifications).getNotification(ABRecordService.NOTIFICATION_ID));
        assertTrue(mp3.length() > 0);
    }
}

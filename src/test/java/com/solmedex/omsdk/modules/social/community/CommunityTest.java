/*
 * Robolectric tests that drive the community screens from the tabs of HomeActivity: SMS login, the
 * moment feed, posting text, photos and video, joining, creating and managing circles, and editing
 * the profile. setUp starts StartupActivity under a fake media provider, runs the main looper
 * until HomeActivity is started, and keeps that activity for every later lookup. Each test first
 * logs in through openLogin and logIn, because the community tab and the profile depend on the
 * token that logIn checks. The helpers find fragments by walking the fragment managers of
 * HomeActivity, lay out RecyclerViews by hand to reach their rows, and poll with waitFor, since
 * server replies arrive on other threads. Activities opened for a result are started by hand, and
 * their results are passed back through receiveResult.
 */
package com.solmedex.omsdk.modules.social.community;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.jallefen.TestMedia;
import com.solmedex.omsdk.OneMoviSDKTest;
import com.solmedex.omsdk.SdkTestSupport;
import com.solmedex.common.constant.VideoCodecs;
import com.solmedex.media.camera.SystemCameraCacheActivity;
import com.solmedex.omsdk.R;
import com.solmedex.omsdk.db.LocalDataManager;
import com.solmedex.omsdk.modules.social.community.adapter.CommunityMomentAdapter;
import com.solmedex.omsdk.net.beans.community.CircleMoment;
import com.solmedex.omsdk.modules.audiocourse.activity.PhotoPickActivity;
import com.solmedex.omsdk.utils.io.SpUtils;
import com.solmedex.rrcc.activity.HomeActivity;
import com.solmedex.rrcc.activity.MailFormsTest;
import com.solmedex.rrcc.activity.StartupActivity;
import com.solmedex.rrcc.fragment.MineFragment;
import com.solmedex.standin.StandinServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import static com.solmedex.omsdk.SdkTestSupport.next;
import static com.solmedex.omsdk.SdkTestSupport.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The community jobs, each from the tab of HomeActivity that a user opens, through SocialApi
 * against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class CommunityTest {
    /**
     * The application that SpUtils reads from, and whose shadow gives the latest popup window and
     * the next started activity.
     */
    private Application app;
    /**
     * The activity that tab, mine, communityFragment and openFromAddMenu search through; it is set
     * once per test by setUp.
     */
    private HomeActivity home;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Started before the launch so that the first requests of the app find StandinServer
        // running; the same call later returns the server for reading uploaded files.
        StandinServer.ensureStarted();
        MailFormsTest.onWifi();
        SdkTestSupport.grantPermissions();
        // Registers the fake provider under the MediaStore authority, so that the inserts in
        // picture and the camera's output Uri resolve.
        Robolectric.setupContentProvider(OneMoviSDKTest.FakeMediaProvider.class, "media");
        StartupActivity startup = start(StartupActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        // Lets 600 ms of main-looper time pass so that StartupActivity has started HomeActivity
        // before next takes it.
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        home = next(HomeActivity.class);
    }

    @After
    public void tearDown() {
        // Closes the activities that start opened, so no screen from this test is still running in
        // the next one.
        SdkTestSupport.destroyStarted();
    }

    @Test
    public void smsLoginThenFeedRefreshesAndShowsPostedText() throws Exception {
        CLoginActivity login = openLogin();
        ((EditText) login.findViewById(R.id.et_phone_num)).setText("1380000");
        // The wait is needed because a second toast within 2 s would be dropped and the assertion
        // would read an older toast.
        afterToastWindow();
        click(login.findViewById(R.id.btn_send));
        // Seven digits are rejected before any request; the toast text is compared as the app
        // writes it.
        assertEquals("手机号码格式不对", ShadowToast.getTextOfLatestToast());
        logIn(login, "13800000000", "tester");
        // A successful login stores the phone number under community_config.
        assertEquals("13800000000", SpUtils.readData(app, "community_config", "community_phone"));

        final View page = community();
        waitFor(() -> "Young readers".equals(text(page, R.id.tv_station_name)));
        waitFor(() -> feed(0).contains("Hello circle"));

        click(page.findViewById(R.id.iv_release));
        final ReleaseDStateActivity release = next(ReleaseDStateActivity.class);
        ((EditText) release.findViewById(R.id.et_info)).setText("Our first play  ");
        // Tapped twice on purpose: the frequency check below proves that a double tap posts the
        // moment only once.
        click(release.findViewById(R.id.tv_right));
        click(release.findViewById(R.id.tv_right));
        waitFor(release::isFinishing);
        // The moment must show in list type 0 and in list type 2; contains compares whole texts,
        // so it must appear without the two trailing spaces it was typed with.
        waitFor(() -> feed(0).contains("Our first play") && feed(2).contains("Our first play"));
        assertEquals(1, Collections.frequency(feed(0), "Our first play"));

        // A like keeps the row and counts the view; a delete takes it out of every tab.
        final int at = feed(0).indexOf("Our first play");
        // Runs pending main-looper work so the adapter's rows are current before the row is laid
        // out and tapped.
        idle();
        row(list(0), at).findViewById(R.id.ll_love).performClick();
        // The row must stay at the same index, and both the like count and the view count must
        // read 1.
        waitFor(() -> feed(0).indexOf("Our first play") == at
                && "1".equals(text(row(list(0), at), R.id.tv_love)) && "1".equals(text(row(list(0), at), R.id.tv_scan)));
        idle();
        row(list(0), at).findViewById(R.id.iv_more).performClick();
        // The more button opens a popup whose delete item raises a dialog; only the dialog's
        // confirm removes the moment.
        click(shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.tv_del));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_confirm));
        waitFor(() -> !feed(0).contains("Our first play") && !feed(2).contains("Our first play"));

        TextView name = page.findViewById(R.id.tv_station_name);
        // Clearing the name first means the wait below passes only if the refresh loaded the
        // circle again.
        name.setText("");
        pullToRefresh(page);
        waitFor(() -> "Young readers".equals(name.getText().toString()));
    }

    @Test
    public void postsPhotosAndATranscodedVideo() throws Exception {
        logIn(openLogin(), "13800000000", "tester");
        final View page = community();
        waitFor(() -> "Young readers".equals(text(page, R.id.tv_station_name)));

        click(page.findViewById(R.id.iv_release));
        ReleaseDStateActivity release = next(ReleaseDStateActivity.class);
        // Both pictures are in the media store before the picker opens, so pickPhotos can take
        // them as the last two entries of its grid.
        picture("a.jpg");
        picture("b.jpg");
        click(release.findViewById(R.id.tv_album));
        pickPhotos(release, 2);
        ((EditText) release.findViewById(R.id.et_info)).setText("Two drawings");
        click(release.findViewById(R.id.tv_right));
        waitFor(release::isFinishing);
        waitFor(() -> feed(0).contains("Two drawings"));
        View row = row(list(0), feed(0).indexOf("Two drawings"));
        assertEquals(View.VISIBLE, row.findViewById(R.id.rv_photo).getVisibility());
        // The row shows its photo strip with two items, one for each picked picture.
        assertEquals(2, ((RecyclerView) row.findViewById(R.id.rv_photo)).getAdapter().getItemCount());

        click(page.findViewById(R.id.iv_release));
        release = next(ReleaseDStateActivity.class);
        click(release.findViewById(R.id.tv_video));
        // The video button opens SystemCameraCacheActivity for a result, and that activity in turn
        // asks the system camera to record.
        ShadowActivity.IntentForResult record = shadowOf(release).getNextStartedActivityForResult();
        SystemCameraCacheActivity camera = start(SystemCameraCacheActivity.class, record.intent);
        ShadowActivity.IntentForResult capture = shadowOf(camera).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, capture.intent.getAction());
        File dir = Files.createTempDirectory("clip").toFile();
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Plays the camera's part: a TestMedia clip is written to the Uri that the capture intent
        // named as its output.
        try (OutputStream out = app.getContentResolver().openOutputStream(output)) {
            out.write(Files.readAllBytes(new File(TestMedia.clip(dir, "take.mp4", 640, 360, 1, 440)).toPath()));
        }
        shadowOf(camera).receiveResult(capture.intent, Activity.RESULT_OK, null);
        // The camera activity's own result is passed on to the release screen, which then holds
        // the recorded video.
        shadowOf(release).receiveResult(record.intent, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
        ((EditText) release.findViewById(R.id.et_info)).setText("Our song");
        click(release.findViewById(R.id.tv_right));
        final ReleaseDStateActivity video = release;
        waitFor(video::isFinishing);
        waitFor(() -> feed(0).contains("Our song"));
        int at = feed(0).indexOf("Our song");
        assertEquals(View.VISIBLE, row(list(0), at).findViewById(R.id.view_video).getVisibility());
        CircleMoment posted = ((CommunityMomentAdapter) list(0).getAdapter()).getData().get(at);
        File uploaded = new File(dir, "uploaded.mp4");
        // The posted moment's first attachment is read back from StandinServer, so the check
        // covers the file that was actually uploaded.
        Files.write(uploaded.toPath(), StandinServer.ensureStarted().file(posted.getPost_att().get(0)));
        // ffprobe prints width,height of the first video stream, which must match
        // VideoCodecs.currentWidth and currentHeight, so the upload was transcoded.
        assertEquals(VideoCodecs.currentWidth + "," + VideoCodecs.currentHeight, TestMedia.run("ffprobe", "-v", "error",
                "-select_streams", "v:0", "-show_entries", "stream=width,height", "-of", "csv=p=0", uploaded.getPath()).trim());
    }

    @Test
    public void joinsCreatesEditsAndManagesCircles() throws Exception {
        logIn(openLogin(), "13800000000", "tester");
        final View page = community();
        waitFor(() -> "Young readers".equals(text(page, R.id.tv_station_name)));

        final CommunitySearchActivity search = openFromAddMenu(R.id.tv_join, CommunitySearchActivity.class);
        ((EditText) search.findViewById(R.id.et_text)).setText("500");
        afterToastWindow();
        click(search.findViewById(R.id.tv_search));
        // Three digits are rejected with a toast and no request; the four-digit 5002 below is
        // accepted.
        assertEquals("圈号格式不对", ShadowToast.getTextOfLatestToast());
        ((EditText) search.findViewById(R.id.et_text)).setText("5002");
        click(search.findViewById(R.id.tv_search));
        // The lookup replies asynchronously, so the test waits until the search screen has started
        // the join screen.
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        final CommunityJoinActivity join = next(CommunityJoinActivity.class);
        assertEquals("Little painters", text(join.getWindow().getDecorView(), R.id.tv_name));
        click(join.findViewById(R.id.tv_join));
        // Joining closes both the join screen and the search screen, and the community tab
        // switches to the joined circle.
        waitFor(() -> join.isFinishing() && search.isFinishing());
        waitFor(() -> "Little painters".equals(text(page, R.id.tv_station_name)));
        // The joined circle is also saved in the local radio-station table under s1002.
        waitFor(() -> LocalDataManager.getInstance().getRadioStationDao().query("s1002") != null);

        final CCreateActivity create = openFromAddMenu(R.id.tv_new, CCreateActivity.class);
        ((EditText) create.findViewById(R.id.et_name)).setText("Chess friends");
        // The first tap leaves the name step; the second, without an icon, only shows the icon
        // toast.
        click(create.findViewById(R.id.tv_right));
        afterToastWindow();
        click(create.findViewById(R.id.tv_right));
        assertEquals("请选择圈子头像", ShadowToast.getTextOfLatestToast());
        picture("icon.jpg");
        click(create.findViewById(R.id.iv_photo));
        pickPhotos(create, 1);
        click(create.findViewById(R.id.tv_right));
        // After the icon is picked, the third tap reaches the last step, whose title ends in 3/3,
        // and hides vStep02.
        waitFor(() -> "创建圈子(3/3)".equals(text(create.getWindow().getDecorView(), R.id.tv_title)));
        assertEquals(View.GONE, create.vStep02.getVisibility());
        ((CheckBox) create.findViewById(R.id.cb_service_protocol)).setChecked(true);
        ((EditText) create.findViewById(R.id.et_profile)).setText("We play chess");
        // The tap after the protocol box is checked and a profile is entered creates the circle
        // and closes the screen.
        click(create.findViewById(R.id.tv_right));
        waitFor(create::isFinishing);
        waitFor(() -> "Chess friends".equals(text(page, R.id.tv_station_name)));

        click(page.findViewById(R.id.tv_circle_manager));
        final CommunityCircleInfoActivity info = next(CommunityCircleInfoActivity.class);
        final View infoView = info.getWindow().getDecorView();
        waitFor(() -> "We play chess".equals(text(infoView, R.id.tv_info)));
        click(info.findViewById(R.id.rl_name));
        ((EditText) info.findViewById(R.id.et_name)).setText(" Chess club ");
        click(info.findViewById(R.id.tv_right));
        // The name is saved without the spaces it was typed with.
        waitFor(() -> "Chess club".equals(text(infoView, R.id.tv_name)));
        // The community page shows the new name only after a refresh.
        pullToRefresh(page);
        waitFor(() -> "Chess club".equals(text(page, R.id.tv_station_name)));

        click(mine().findViewById(R.id.rl_community));
        CManageActivity manage = next(CManageActivity.class);
        final RecyclerView circles = manage.findViewById(R.id.rv_file);
        // The joined and the created circle are listed with the first one, which makes three;
        // leaving position 1 leaves two, with Chess club at position 1.
        waitFor(() -> circles.getAdapter().getItemCount() == 3);
        click(row(circles, 1).findViewById(R.id.bt_exit));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_confirm));
        waitFor(() -> circles.getAdapter().getItemCount() == 2);
        assertEquals("Chess club", ((TextView) row(circles, 1).findViewById(R.id.tv_name)).getText().toString());
    }

    @Test
    public void profileNicknameAndAvatarAreSaved() throws Exception {
        logIn(openLogin(), "13900000000", "reader");
        click(mine().findViewById(R.id.rl_user_info));
        CommunityUserInfoActivity profile = next(CommunityUserInfoActivity.class);
        assertEquals("reader", text(profile.getWindow().getDecorView(), R.id.tv_name));

        click(profile.findViewById(R.id.rl_name));
        ShadowActivity.IntentForResult edit = shadowOf(profile).getNextStartedActivityForResult();
        ModifyInfoActivity modify = start(ModifyInfoActivity.class, edit.intent);
        ((EditText) modify.findViewById(R.id.et_name)).setText("Reader Li");
        click(modify.findViewById(R.id.tv_right));
        // ModifyInfoActivity finishes on the tap itself; its result is then passed to the profile
        // by hand.
        assertTrue(modify.isFinishing());
        shadowOf(profile).receiveResult(edit.intent, shadowOf(modify).getResultCode(), shadowOf(modify).getResultIntent());
        // The new nickname is stored under community_config once the profile has saved it.
        waitFor(() -> "Reader Li".equals(SpUtils.readData(app, "community_config", "community_nickname")));
        assertEquals("Reader Li", text(profile.getWindow().getDecorView(), R.id.tv_name));

        final String avatar = picture("me.jpg");
        click(profile.findViewById(R.id.rl_photo));
        pickPhotos(profile, 1);
        // The avatar is stored as the file path that picture returned.
        waitFor(() -> avatar.equals(SpUtils.readData(app, "community_config", "community_photo")));
    }

    private CLoginActivity openLogin() {
        // Tapping the user row of the mine tab opens CLoginActivity; the tests call this only
        // before logging in.
        click(mine().findViewById(R.id.rl_user_info));
        return next(CLoginActivity.class);
    }

    private void logIn(final CLoginActivity login, String phone, String name) throws Exception {
        ((EditText) login.findViewById(R.id.et_phone_num)).setText(phone);
        click(login.findViewById(R.id.btn_send));
        // The resend button appears once the code request has returned, so the code and name are
        // typed only after that.
        waitFor(() -> login.findViewById(R.id.btn_resend_code).getVisibility() == View.VISIBLE);
        ((EditText) login.findViewById(R.id.et_verify_msg)).setText("1234");
        ((EditText) login.findViewById(R.id.et_nick_name)).setText(name);
        click(login.findViewById(R.id.btn_login));
        waitFor(login::isFinishing);
        // A login that worked leaves a non-empty token under community_config.
        assertTrue(SpUtils.readData(app, "community_config", "community_token").length() > 0);
    }

    private <T extends Activity> T openFromAddMenu(int item, Class<T> type) {
        // The add button belongs to the fragment that holds the community fragment, not to the
        // community fragment itself.
        click(communityFragment().getParentFragment().getView().findViewById(R.id.iv_follow_rad));
        click(shadowOf(app).getLatestPopupWindow().getContentView().findViewById(item));
        return next(type);
    }

    private View community() {
        tab(R.id.tv_community);
        return communityFragment().getView();
    }

    private Fragment communityFragment() {
        // The community fragment is nested one level down, inside a child fragment manager of a
        // top-level fragment.
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            for (Fragment c : f.getChildFragmentManager().getFragments()) {
                if (c instanceof CommunityFragment) return c;
            }
        }
        throw new AssertionError("no community tab");
    }

    private View mine() {
        tab(R.id.tv_mine);
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof MineFragment) return f.getView();
        }
        throw new AssertionError("no mine tab");
    }

    private void tab(int id) {
        // The tab views share one parent with tv_index, so any tab is found through that parent.
        click(((View) home.findViewById(R.id.tv_index).getParent()).findViewById(id));
        idle();
    }

    private RecyclerView list(int type) {
        for (Fragment l : communityFragment().getChildFragmentManager().getFragments()) {
            // Each feed list is a child fragment whose arguments carry its type; the tests use
            // types 0 and 2.
            if (l.getArguments().getInt("type") == type) return l.getView().findViewById(R.id.rv_file);
        }
        throw new AssertionError("no list " + type);
    }

    /** The texts of the moments that list type shows, in order; tab 2 starts with its header row. */
    private List<String> feed(int type) {
        RecyclerView list = list(type);
        List<String> texts = new ArrayList<>();
        for (int i = type == 2 ? 1 : 0; i < list.getAdapter().getItemCount(); i++) {
            View row = row(list, i);
            // Rows that do not fit in the 1920 px layout come back null and are skipped, as are
            // rows without tv_info, so the list can be shorter than the item count.
            TextView info = row == null ? null : (TextView) row.findViewById(R.id.tv_info);
            if (info != null) texts.add(info.getText().toString());
        }
        return texts;
    }

    private static void pullToRefresh(View page) {
        View refresh = page.findViewById(R.id.swipeRefresh);
        long now = System.currentTimeMillis();
        // A drag from y 10 to y 1500 within 400 ms, sent straight to the refresh layout, stands in
        // for a user's pull.
        refresh.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        refresh.onTouchEvent(MotionEvent.obtain(now, now + 300, MotionEvent.ACTION_MOVE, 10, 1500, 0));
        refresh.onTouchEvent(MotionEvent.obtain(now, now + 400, MotionEvent.ACTION_UP, 10, 1500, 0));
    }

    /** In the album picker that from opened: the folder of all pictures, its last count photos, then its confirm; the picker's result goes back to from. */
    private static void pickPhotos(Activity from, int count) throws Exception {
        ShadowActivity.IntentForResult request = shadowOf(from).getNextStartedActivityForResult();
        final PhotoPickActivity picker = start(PhotoPickActivity.class, request.intent);
        final RecyclerView albums = picker.findViewById(R.id.rlv_albums);
        waitFor(() -> row(albums, 0) != null);
        click(picker.findViewById(R.id.rbtn_all));
        click(row(albums, 0).findViewById(R.id.tv_photo_folder));
        RecyclerView grid = picker.findViewById(R.id.rlv_all_photos);
        // Takes the last count cells: with 5 cells and count 2, positions 3 and 4 are tapped.
        for (int i = grid.getAdapter().getItemCount() - count; i < grid.getAdapter().getItemCount(); i++) {
            click(row(grid, i).findViewById(R.id.sdv_item));
        }
        click(picker.findViewById(R.id.tv_right));
        waitFor(picker::isFinishing);
        // The picker's result goes back to the screen that opened it, as the system would deliver
        // it.
        shadowOf(from).receiveResult(request.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    /** A picture in the device's camera folder and media store. */
    private static String picture(String name) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), "DCIM/" + name);
        file.getParentFile().mkdirs();
        // A 64 by 48 solid-colour bitmap, saved as JPEG, is enough for a real image file.
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff3366cc);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, file.getPath());
        values.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
        // The media-store row points at the file through its DATA column, which is how the album
        // picker can find it.
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        return file.getPath();
    }

    /** ToastUtils drops a toast that comes within 2 s of the last one. */
    private static void afterToastWindow() throws InterruptedException {
        // 2100 ms clears the 2 s window with 100 ms to spare.
        Thread.sleep(2100);
    }

    /** ButterKnife takes the next click on a view only after the main looper ran. */
    private static void click(View view) {
        idle();
        view.performClick();
    }

    private static String text(View root, int id) {
        TextView view = root.findViewById(id);
        return view == null ? null : view.getText().toString();
    }

    private static View row(RecyclerView list, int position) {
        // Without a measure and layout the RecyclerView has no view holders; only positions that
        // fit in 1080 by 1920 get one.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // 1200 rounds of 25 ms give 30 s of sleep in all, checked after each idle of the main
        // looper.
        for (int i = 0; i < 1200; i++) {
            idle();
            if (condition.call()) return;
            Thread.sleep(25);
        }
        throw new AssertionError("condition not met in 30 s");
    }
}

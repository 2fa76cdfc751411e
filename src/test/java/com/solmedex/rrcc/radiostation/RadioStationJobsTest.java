package com.solmedex.rrcc.radiostation;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.telephony.TelephonyManager;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.solmedex.common.utils.ShareTempFileProvider;
import com.solmedex.omsdk.SdkTestSupport;
import com.solmedex.omsdk.db.LocalDataManager;
import com.solmedex.omsdk.db.dao.RadioStationDao;
import com.solmedex.omsdk.db.model.RadioStationModel;
import com.solmedex.omsdk.modules.courseware.model.ItemWrapper;
import com.solmedex.omsdk.utils.FilePathManager;
import com.solmedex.rrcc.R;
import com.solmedex.rrcc.activity.HomeActivity;
import com.solmedex.rrcc.activity.MailFormsTest;
import com.solmedex.rrcc.activity.SettingActivity;
import com.solmedex.rrcc.activity.StartupActivity;
import com.solmedex.rrcc.bridge.YoyaNativeBridge;
import com.solmedex.rrcc.mymovie.submission.login.LoginActivity;
import com.solmedex.rrcc.radiostation.adapter.RadioStationAdapter;
import com.solmedex.rrcc.radiostation.fragment.StationFragment;
import com.solmedex.standin.StandinServer;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/**
 * The radio station jobs, each from the stations tab of HomeActivity against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class RadioStationJobsTest {

    /**
     * Static because the static helpers add to it. start adds each built controller, and tearDown
     * destroys them all and then clears the list, so nothing carries into the next test.
     */
    private static final List<ActivityController<?>> started = new ArrayList<>();
    /**
     * The HomeActivity that StartupActivity launched in setUp. logIn builds the login screen from
     * it and delivers the login result back to it.
     */
    private HomeActivity home;

    @Before
    public void setUp() throws Exception {
        // Runs before every test. The same call also returns the running server, which the bridge
        // test uses to read an uploaded file.
        StandinServer.ensureStarted();
        MailFormsTest.onWifi();
        SdkTestSupport.grantPermissions();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        StartupActivity startup = start(StartupActivity.class, main);
        // Advances the main looper 600 ms so any startup work posted up to that far ahead has run
        // before next reads the launch it records.
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        home = next(startup, HomeActivity.class);
    }

    /**
     * Follows the first listed station from the stations tab. It then checks the stored tag, the
     * station page (tabs, banner, name and works), the recently list from the menu, and a login
     * that leads to the station's web page.
     */
    @Test
    public void stationHomeShowsFollowedStationWorksAndLogsIn() throws Exception {
        View page = stations(home);
        // Right after the tab shows, the list may be missing or unbound, so the check tolerates a
        // null list or adapter.
        waitFor(() -> {
            RecyclerView list = (RecyclerView) page.findViewById(R.id.rv_station);
            return list != null && list.getAdapter() != null && list.getAdapter().getItemCount() > 0;
        });
        // bt_concern on row 0 follows that station. The DAO row appears later, so the next check
        // waits for it.
        row((RecyclerView) page.findViewById(R.id.rv_station), 0).findViewById(R.id.bt_concern).performClick();
        waitFor(() -> followed().size() == 1);
        // The stored station carries the "campus" tag, and queryAllCanUpload returns the same row.
        assertEquals("campus", followed().get(0).getTags());
        assertEquals("campus", LocalDataManager.getInstance().getRadioStationDao().queryAllCanUpload().get(0).getTags());
        final TabLayout tabs = (TabLayout) page.findViewById(R.id.tab_layout);
        waitFor(() -> tabs.getTabCount() == 2);
        View banner = page.findViewById(R.id.view_pager_banner);
        // Laid out first so that isShown and the child count reflect the banner's real state.
        SdkTestSupport.layout(banner);
        assertTrue(banner.isShown() && ((ViewGroup) banner).getChildCount() > 0);
        assertEquals("Maple School Radio", ((TextView) page.findViewById(R.id.tv_station_name)).getText().toString());
        final RecyclerView works = (RecyclerView) page.findViewById(R.id.rv_movie);
        // Waits until the works list holds exactly five items (3 + 2); any other count times out
        // after about 20 s.
        waitFor(() -> works.getAdapter().getItemCount() == 3 + 2);
        // The menu button shows the recently list in the first child of cl_station_detail, which
        // is where the next lookup reads it.
        page.findViewById(R.id.iv_menu).performClick();
        // The row the fragment shows heads its coordinator (the layout's bound one stands unused).
        final RecyclerView recent = (RecyclerView) ((ViewGroup) page.findViewById(R.id.cl_station_detail)).getChildAt(0)
                .findViewById(R.id.rv_station_recently);
        waitFor(() -> recent.isShown() && recent.getAdapter().getItemCount() == 1 + 1);
        // Row 1 of the two-item list opens MyRadioStationActivity. next only checks that launch;
        // the built activity is not kept.
        row(recent, 1).findViewById(R.id.ll_item_station_top).performClick();
        next(home, MyRadioStationActivity.class);

        TextView login = (TextView) page.findViewById(R.id.bt_login);
        // After logIn, the login button shows the signed-in phone number, and that text is what
        // the wait checks.
        logIn(login, "13800000000");
        waitFor(() -> "13800000000".equals(login.getText().toString()));
        login.performClick();
        RadioStationDetailActivity user = next(home, RadioStationDetailActivity.class);
        assertTrue(shadowOf(user.mWebView).getLastLoadedUrl().startsWith(System.getProperty("rrcc.standin")));
    }

    /**
     * Searches by name from the add-station screen, follows the one hit, and checks that a freshly
     * started HomeActivity shows it.
     */
    @Test
    public void searchFindsStationAndFollowShowsItAtHome() throws Exception {
        stations(home).findViewById(R.id.iv_follow_rad).performClick();
        AddRadioStationActivity add = next(home, AddRadioStationActivity.class);
        EditText search = (EditText) add.findViewById(R.id.et_search);
        search.setText("Maple");
        // IME_ACTION_SEND runs the search the way the keyboard's send key would.
        search.onEditorAction(EditorInfo.IME_ACTION_SEND);
        final RecyclerView results = (RecyclerView) add.findViewById(R.id.rcv_cch_result);
        waitFor(() -> results.getAdapter().getItemCount() == 1);
        row(results, 0).findViewById(R.id.tv_follow_status).performClick();
        waitFor(() -> followed().size() == 1);
        // The hit for "Maple" is the station with id s1001.
        assertEquals("s1001", followed().get(0).getId());

        // This second HomeActivity is built directly with no intent and must show the followed
        // station by name.
        HomeActivity again = start(HomeActivity.class, null);
        final TextView name = (TextView) stations(again).findViewById(R.id.tv_station_name);
        waitFor(() -> "Maple School Radio".equals(name.getText().toString()));
    }

    /**
     * Opens the follow list from the mine tab and from settings, then unfollows through a long
     * press and a confirm dialog.
     */
    @Test
    public void myStationsFromMineTabAndSyncedSettingsListAndUnfollow() throws Exception {
        followByCode("T1001");
        home.findViewById(R.id.tv_mine).performClick();
        // Idles so the mine tab's content is in place before rl_station is clicked.
        idle();
        home.findViewById(R.id.rl_station).performClick();
        MyRadioStationActivity mine = next(home, MyRadioStationActivity.class);
        final RecyclerView list = (RecyclerView) mine.findViewById(R.id.recycler_view);
        waitFor(() -> list.getAdapter().getItemCount() == 1);

        SettingActivity settings = start(SettingActivity.class, null);
        settings.findViewById(R.id.rl_my_fm).performClick();
        // Settings records its launch later, so the test waits for it before next consumes it.
        waitFor(() -> shadowOf(settings).peekNextStartedActivity() != null);
        mine = next(settings, MyRadioStationActivity.class);
        final RecyclerView synced = (RecyclerView) mine.findViewById(R.id.recycler_view);
        waitFor(() -> synced.getAdapter().getItemCount() == 1);
        // A long press opens a confirm dialog. Confirming removes the station from both the DAO
        // and the list.
        row(synced, 0).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_confirm).performClick();
        waitFor(() -> followed().isEmpty() && synced.getAdapter().getItemCount() == 0);
    }

    /**
     * Opens one followed station as a native detail screen and another as a web page. It then
     * drives the page's bridge through device id, recording, playback, upload, logout and the jump
     * to login.
     */
    @Test
    public void stationDetailAndWebPageWithBridge() throws Exception {
        followByCode("T1001");
        followByCode("T1002");
        MyRadioStationActivity mine = start(MyRadioStationActivity.class, null);
        final RecyclerView list = (RecyclerView) mine.findViewById(R.id.recycler_view);
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        // position looks rows up by station id, so the checks do not depend on list order.
        row(list, position(list, "s1001")).performClick();
        StationDetailActivity detail = next(mine, StationDetailActivity.class);
        final TabLayout tabs = (TabLayout) detail.findViewById(R.id.tab_layout);
        waitFor(() -> tabs.getTabCount() == 2);

        // s1002 opens the web page instead. Its launch is recorded later, hence the wait on the
        // application's queue.
        row(list, position(list, "s1002")).performClick();
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        RadioStationDetailActivity page = next(mine, RadioStationDetailActivity.class);
        YoyaNativeBridge bridge = page.bridge;
        // The bridge must report the device id set here on the shadow TelephonyManager.
        shadowOf((TelephonyManager) page.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("356938035643809");
        assertEquals("356938035643809", bridge.getDeviceCode());
        // Every source the shadow media player opens reports a 1500 ms duration and no preparation
        // delay, so playback ends after 1.5 s of looper time.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1500, 0));
        // Records in real time. The 1200 ms sleep gives the recorder data, and stopRecorder
        // returns the path of the written file, which must not be empty.
        bridge.startRecorder(5);
        Thread.sleep(1200);
        final String mp3 = bridge.stopRecorder();
        assertTrue(new File(mp3).length() > 0);
        bridge.playAudio(mp3);
        idle();
        // The bridge answers the page by loading result URLs into the web view, so the last loaded
        // URL shows which callback fired.
        assertTrue(shadowOf(page.mWebView).getLastLoadedUrl().contains("recorderDidFinishResult"));
        // Idling 2 s passes the 1500 ms duration, so playback ends and its finish callback becomes
        // the last URL loaded.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertTrue(shadowOf(page.mWebView).getLastLoadedUrl().contains("playAudioFinishResult"));
        bridge.uploadFile(mp3, System.getProperty("rrcc.standin") + "/upload");
        String uploaded = shadowOf(page.mWebView).getLastLoadedUrl();
        Matcher stored = Pattern.compile("/files/(uploads/\\d+)").matcher(uploaded);
        assertTrue(stored.find());
        assertArrayEquals(Files.readAllBytes(new File(mp3).toPath()), StandinServer.ensureStarted().file(stored.group(1)));
        // Stops right after starting, then idles past the 1500 ms duration. The upload result must
        // still be the last URL, so a stopped playback sends no finish callback.
        bridge.playAudio(mp3);
        bridge.stopAudio();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(uploaded, shadowOf(page.mWebView).getLastLoadedUrl());
        // logout must finish the web page.
        bridge.logout();
        idle();
        assertTrue(page.isFinishing());
        // jumb2Login must start LoginActivity with this page's station id, s1002, as the radioId
        // extra.
        bridge.jumb2Login(false);
        idle();
        assertEquals("s1002", next(page, LoginActivity.class).getIntent().getStringExtra("radioId"));
    }

    /**
     * Signs in on a followed station, then covers a video's likes, comments and share, a second
     * user's quick comments, a document opened in another app, and the picture and audio works on
     * both tabs.
     */
    @Test
    public void worksAreLikedCommentedSharedAndDownloaded() throws Exception {
        View page = stations(home);
        followByCode("T1001");
        // The followed station's page comes after the row is stored.
        waitFor(() -> page.findViewById(R.id.bt_login) != null && page.findViewById(R.id.bt_login).getVisibility() == View.VISIBLE);
        TextView login = (TextView) page.findViewById(R.id.bt_login);
        logIn(login, "13800000000");
        final RecyclerView works = (RecyclerView) page.findViewById(R.id.rv_movie);
        waitFor(() -> works.getAdapter().getItemCount() == 3 + 2);
        // Rows are found by title. The video work opens StationWorksActivity with res_type "v".
        row(works, "First day of spring").performClick();
        StationWorksActivity video = next(home, StationWorksActivity.class);
        assertEquals("v", video.getIntent().getStringExtra("res_type"));
        final TextView like = (TextView) video.findViewById(R.id.tv_like);
        // The like count loads after the screen does, so the test waits for a number before
        // clicking and then waits for the text to change.
        waitFor(() -> like.getText().toString().matches("\\d+"));
        CharSequence before = like.getText();
        like.performClick();
        waitFor(() -> !before.toString().equals(like.getText().toString()));

        final RecyclerView comments = (RecyclerView) video.findViewById(R.id.rcv_comm);
        // tv_comment opens the comment list, which starts with one comment.
        video.findViewById(R.id.tv_comment).performClick();
        waitFor(() -> comments.getAdapter().getItemCount() == 1);
        // A trusted user types into the empty box.
        EditText box = (EditText) video.findViewById(R.id.et_comm);
        assertEquals("", box.getText().toString());
        // For this user, a tap on the box brings no toast.
        assertNull(touchForToast(box));
        box.setText("Lovely reading");
        video.findViewById(R.id.tv_send).performClick();
        waitFor(() -> comments.getAdapter().getItemCount() == 2);
        // The newest comment is listed first, at row 0.
        assertEquals("Lovely reading", ((TextView) row(comments, 0).findViewById(R.id.tv_content)).getText().toString());
        video.findViewById(R.id.tv_share).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        idle(); // the bound clicks take the next one only after the looper has run

        // The seeded untrusted user sees the typed comment, held by the stand-in, and may only send quick ones.
        login.performClick();
        // Clicking the login button while signed in opens the web page. Signing out through its
        // bridge lets the next logIn switch to another user.
        next(home, RadioStationDetailActivity.class).bridge.logout();
        idle();
        logIn(login, "13900000000");
        row(works, "First day of spring").performClick();
        video = next(home, StationWorksActivity.class);
        final RecyclerView held = (RecyclerView) video.findViewById(R.id.rcv_comm);
        video.findViewById(R.id.tv_comment).performClick();
        // The second user sees two comments, including the first user's.
        waitFor(() -> held.getAdapter().getItemCount() == 2);
        // For this user, a tap on the box brings the toast that limits them to quick comments.
        assertEquals("非诚信用户只允许快捷评论", touchForToast((EditText) video.findViewById(R.id.et_comm)));
        video.findViewById(R.id.iv_quick_comm).performClick();
        final RecyclerView quick = (RecyclerView) video.findViewById(R.id.rlv_quick_comm_content);
        // Two quick phrases are tapped. Sending joins them, each followed by "。", which gives
        // "Great work。Well read。".
        SdkTestSupport.tap(row(quick, "Great work").findViewById(R.id.tv_content));
        SdkTestSupport.tap(row(quick, "Well read").findViewById(R.id.tv_content));
        idle();
        video.findViewById(R.id.tv_send).performClick();
        waitFor(() -> held.getAdapter().getItemCount() == 3);
        assertEquals("Great work。Well read。", ((TextView) row(held, 0).findViewById(R.id.tv_content)).getText().toString());

        row(works, "Term timetable").performClick();
        StationWorksActivity doc = next(home, StationWorksActivity.class);
        final TextView docName = (TextView) doc.findViewById(R.id.tv_work_name);
        waitFor(() -> "Term timetable".equals(docName.getText().toString()));
        // The app roots its folders once a process, while each test here has its own external storage.
        new FilePathManager(Environment.getExternalStorageDirectory().getPath() + "/rrcc");
        // Opening in another app first downloads r5.mp4 into the download folder. It then starts
        // an activity whose data URI is under ShareTempFileProvider's authority and serves the
        // same bytes.
        doc.findViewById(R.id.tv_other_app_open).performClick();
        waitFor(() -> new File(FilePathManager.sFileDownloadPath, "r5.mp4").length() > 0);
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Uri opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getData();
        assertEquals(ShareTempFileProvider.AUTHORITY, opened.getAuthority());
        assertArrayEquals(Files.readAllBytes(new File(FilePathManager.sFileDownloadPath, "r5.mp4").toPath()),
                doc.getContentResolver().openInputStream(opened).readAllBytes());

        row(works, "School map").performClick();
        final TextView picLike = (TextView) next(home, StationWorksActivity.class).findViewById(R.id.tv_like);
        // The picture work opens with a like count of 0.
        waitFor(() -> "0".equals(picLike.getText().toString()));
        ((TabLayout) page.findViewById(R.id.tab_layout)).getTabAt(1).select();
        idle();
        // The second tab's page is child 1 of the ViewPager. Its list must hold three items (1 +
        // 2), among them the audio story.
        final RecyclerView stories = (RecyclerView) ((ViewGroup) ((android.support.v4.view.ViewPager) page.findViewById(R.id.view_pager))
                .getChildAt(1)).findViewById(R.id.rv_movie);
        waitFor(() -> stories.getAdapter().getItemCount() == 1 + 2);
        row(stories, "The lost kite").performClick();
        final TextView audioName = (TextView) next(home, StationWorksActivity.class).findViewById(R.id.tv_work_name);
        waitFor(() -> "The lost kite".equals(audioName.getText().toString()));
    }

    /** Signs in on the station's login screen with a phone number and any code, as the stand-in takes. */
    private void logIn(TextView login, String user) throws Exception {
        login.performClick();
        LoginActivity screen = next(home, LoginActivity.class);
        ((EditText) screen.findViewById(R.id.edt_name)).setText(user);
        ((EditText) screen.findViewById(R.id.edt_password)).setText("2468");
        screen.findViewById(R.id.btn_sign_in).performClick();
        // Signing in finishes the login screen.
        waitFor(screen::isFinishing);
        // The login screen was built by start, so the framework does not return its result to
        // home; it is delivered by hand instead. receiveResult matches it to home's request by the
        // intent the screen was started with.
        shadowOf(home).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        // Idles so home applies the result before the caller reads the login button.
        idle();
    }

    /**
     * Scans a RadioStationAdapter's stations in order for the given id. An absent id fails with
     * that id as the message.
     */
    private static int position(RecyclerView list, String id) {
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            if (id.equals(((RadioStationAdapter) list.getAdapter()).getStation(i).getId())) return i;
        }
        throw new AssertionError(id);
    }

    /**
     * Follows a station by code through the default EventBus and returns its new DAO row.
     */
    private RadioStationModel followByCode(String code) throws Exception {
        // The count is taken first so the wait can tell when exactly one row has been added. With
        // one station already followed, it waits for two rows and returns get(1), the row at the
        // old count.
        final int count = followed().size();
        EventBus.getDefault().post(new ItemWrapper(125, code));
        waitFor(() -> followed().size() == count + 1);
        return followed().get(count);
    }

    /**
     * Every stored station row, read from the DAO on each call so that polls see new rows.
     */
    private static List<RadioStationModel> followed() {
        return LocalDataManager.getInstance().getRadioStationDao().queryAll();
    }

    // Every seeded station is a web station (type other than "0"), so home shows its web panel.
    private static boolean webPanelShown(View page) {
        View web = page.findViewById(R.id.view_webview);
        return web != null && web.getVisibility() == View.VISIBLE;
    }

    /**
     * Switches HomeActivity to the index tab and returns the root view of the attached
     * StationFragment. Fails if no such fragment is attached.
     */
    private static View stations(HomeActivity activity) {
        activity.findViewById(R.id.tv_index).performClick();
        idle();
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof StationFragment) return f.getView();
        }
        throw new AssertionError("no stations tab");
    }

    private static <T extends Activity> T next(Activity from, Class<T> type) {
        // Consumes the next launch recorded on the application, so a caller that only peeks first
        // leaves the launch for this call. The activity is built from that same intent, extras
        // included.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return start(type, intent);
    }

    private static <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup runs create through resume and makes the activity visible. The controller is kept
        // for tearDown.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        started.add(controller);
        return controller.get();
    }

    @After
    public void tearDown() {
        // Each started activity is paused, stopped and destroyed in the order it was started.
        for (ActivityController<?> controller : started) controller.pause().stop().destroy();
        started.clear();
        RadioStationDao dao = LocalDataManager.getInstance().getRadioStationDao();
        // Iterates over a copy so that deleting rows cannot disturb the list being walked.
        for (RadioStationModel station : new ArrayList<>(dao.queryAll())) dao.delete(station, null);
    }

    private static View row(RecyclerView list, int position) {
        // Measuring and laying out at exactly 1080 by 1920 makes the RecyclerView bind holders for
        // the positions that fit. A position outside that area has no holder, and the lookup then
        // fails.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static View row(RecyclerView list, String text) {
        // found stays empty until a row contains the text, matched as a case-insensitive
        // substring, so the first such row is returned.
        ArrayList<View> found = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View item = row(list, i);
            item.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
            if (!found.isEmpty()) return item;
        }
        throw new AssertionError("no row " + text);
    }

    /** Touches the box once the toast window has passed, and returns the toast it brings, if any. */
    private static String touchForToast(EditText box) {
        // Idles three seconds of looper time so an earlier toast has run its course. It then
        // resets the shadow so only a toast from this tap is reported; if there is none, the
        // result is null.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        ShadowToast.reset();
        SdkTestSupport.tap(box);
        idle();
        return ShadowToast.getTextOfLatestToast();
    }

    private static void idle() {
        // Runs every task now due on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // Up to 800 checks with 25 ms sleeps between them, about 20 s in all. The looper is idled
        // before each check so posted callbacks and replies can land.
        for (int i = 0; i < 800; i++) {
            idle();
            if (condition.call()) return;
            Thread.sleep(25);
        }
        throw new AssertionError("condition not met in 20 s");
    }

    @Test
    public void webPageIsNotToldOfAnUploadTheServerRefused() throws Exception {
        // A refused upload must leave no uploadFileResult URL on the page.
        followByCode("T1002");
        MyRadioStationActivity mine = start(MyRadioStationActivity.class, null);
        final RecyclerView list = (RecyclerView) mine.findViewById(R.id.recycler_view);
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        row(list, 0).performClick();
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        RadioStationDetailActivity page = next(mine, RadioStationDetailActivity.class);
        File take = new File(FilePathManager.getTempPath(), "take.mp3");
        Files.write(take.toPath(), new byte[]{1, 2, 3});
        page.bridge.uploadFile(take.getPath(), System.getProperty("rrcc.standin") + "/no-such-upload");
        idle();
        String last = shadowOf(page.mWebView).getLastLoadedUrl();
        // Passes when nothing was loaded, or when the last URL is some other callback.
        assertTrue(last, last == null || !last.contains("uploadFileResult"));
    }
}

package com.solmedex.rrcc.activity;

import static com.solmedex.omsdk.SdkTestSupport.waitFor;
import static com.solmedex.rrcc.fragment.CreateTabTest.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.ListView;

import com.solmedex.omsdk.db.LocalDataManager;
import com.solmedex.omsdk.modules.audioreading.activity.AudioReadingActivity;
import com.solmedex.omsdk.modules.courseware.model.ItemWrapper;
import com.solmedex.omsdk.modules.videomovie.clip.VideoClipActivity;
import com.solmedex.rrcc.R;
import com.solmedex.rrcc.fragment.CreateTabTest;
import com.solmedex.rrcc.mymovie.submission.login.LoginActivity;
import com.solmedex.rrcc.mymovie.submission.treeview.ColumnListActivity;
import com.solmedex.rrcc.mymovie.submission.treeview.core.TreeNode;
import com.solmedex.standin.StandinServer;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ShareIntoAppTest {

    /**
     * Takes the next intent the activity started, checks its class, and builds and sets up that
     * activity. Unlike the open helpers, it does no click first.
     */
    private static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    @Test
    public void sharedAudioIsUploadedInChunksToTheChosenColumn() throws Exception {
        StandinServer server = StandinServer.ensureStarted();
        HomeActivity home = CreateTabTest.startHome().get();
        // the community hands the app a station's code; the app follows that station
        EventBus.getDefault().post(new ItemWrapper(125, "T1001"));
        // Waits until the posted event has made the app store a followed station locally. The
        // submit dialog later lists the stored stations.
        waitFor(() -> !LocalDataManager.getInstance().getRadioStationDao().queryAll().isEmpty());

        // another app shares a recording of two and a half chunks
        File audio = File.createTempFile("shared", ".mp3");
        // 5 * 1024 * 1024 / 2 is 2,621,440 bytes, or 2.5 MiB. The fixed seed 7 gives the same
        // content on every run.
        byte[] bytes = new byte[5 * 1024 * 1024 / 2];
        new Random(7).nextBytes(bytes);
        Files.write(audio.toPath(), bytes);
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(audio), "audio/mpeg")
                .setClass(home, StartupActivity.class);
        StartupActivity startup = Robolectric.buildActivity(StartupActivity.class, view).setup().get();
        OuterSubmitActivity submit = next(startup, OuterSubmitActivity.class);

        // A submit with no name must be refused with the empty-name toast.
        click(submit.findViewById(R.id.btn_submit));
        assertEquals("作品名称不能为空", ShadowToast.getTextOfLatestToast());
        ((EditText) submit.findViewById(R.id.et_name)).setText("Morning song");
        Thread.sleep(300); // the followed stations load in the background
        click(submit.findViewById(R.id.btn_submit));
        RecyclerView stations = ShadowDialog.getLatestDialog().findViewById(R.id.rlv_radio);
        // Measured and laid out by hand in a 1080x1920 box so the RecyclerView creates view
        // holders. Without a layout, findViewHolderForAdapterPosition(0) returns null.
        stations.measure(0, 0);
        stations.layout(0, 0, 1080, 1920);
        click(stations.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ll_ration));

        // Choosing a station starts login. The login result is then handed back to submit by hand,
        // because the two activities are built separately.
        Intent loginIntent = shadowOf(submit).getNextStartedActivity();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, loginIntent).setup().get();
        ((EditText) login.findViewById(R.id.edt_name)).setText("13800000000");
        ((EditText) login.findViewById(R.id.edt_password)).setText("secret1");
        click(login.findViewById(R.id.btn_sign_in));
        waitFor(login::isFinishing);
        shadowOf(submit).receiveResult(loginIntent, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());

        Intent columnIntent = shadowOf(submit).getNextStartedActivity();
        ColumnListActivity columns = Robolectric.buildActivity(ColumnListActivity.class, columnIntent).setup().get();
        ListView tree = columns.findViewById(R.id.lv_column);
        waitFor(() -> tree.getAdapter() != null);
        // Scans from the top of the column tree for the first node that is a leaf, then clicks it.
        int leaf = 0;
        while (!((TreeNode) tree.getAdapter().getItem(leaf)).isLeaf()) {
            leaf++;
        }
        tree.performItemClick(null, leaf, leaf);
        click(columns.findViewById(R.id.btn_column));
        // Hands the column result back to submit. The test then waits for submit to finish.
        shadowOf(submit).receiveResult(columnIntent, shadowOf(columns).getResultCode(), shadowOf(columns).getResultIntent());

        waitFor(submit::isFinishing);
        // listed beside the seeded works, under an id that names it alone
        String works = read(server.base + "/station/resList?sid=s1001");
        // Captures the res_id of the object whose res_name is Morning song. [^{}]* keeps the match
        // inside one JSON object, so a neighbouring work's id cannot pair with this name.
        Matcher id = Pattern.compile("\"res_id\":\"(\\w+)\"[^{}]*\"res_name\":\"Morning song\"").matcher(works);
        assertTrue(works, works.contains("First day of spring") && id.find());
        // The captured id must lead the view endpoint to this work.
        assertTrue(read(server.base + "/station/api?start=resView&res_id=" + id.group(1)).contains("Morning song"));
    }

    /**
     * Reads the whole response body as UTF-8, and try-with-resources closes the stream.
     */
    private static String read(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Another app hands the file over and the user chooses to make a work of it; returns what the home screen opens next. */
    private static Intent handOverToMake(File file, String type) throws Exception {
        HomeActivity home = CreateTabTest.startHome().get();
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(file), type)
                .setClass(home, StartupActivity.class);
        StartupActivity startup = Robolectric.buildActivity(StartupActivity.class, view).setup().get();
        OuterSubmitActivity submit = next(startup, OuterSubmitActivity.class);
        // submit, or make a work of it
        click(ShadowDialog.getLatestDialog().findViewById(R.id.ll_ab_mp4));
        // Choosing to make a work opens the home screen again. The wait below lets that screen
        // start its next activity, which is returned to the caller.
        HomeActivity again = next(submit, HomeActivity.class);
        waitFor(() -> shadowOf(again).peekNextStartedActivity() != null);
        return shadowOf(again).getNextStartedActivity();
    }

    @Test
    public void sharedTextCanBeHandedToReadAloud() throws Exception {
        File text = File.createTempFile("story", ".txt");
        Files.write(text.toPath(), "Once upon a time".getBytes(StandardCharsets.UTF_8));
        Intent reading = handOverToMake(text, "text/plain");
        assertEquals(AudioReadingActivity.class.getName(), reading.getComponent().getClassName());
        // The shared file's path must reach the reading module unchanged in the file_path extra.
        assertEquals(text.getPath(), reading.getStringExtra("file_path"));
    }

    @Test
    public void sharedVideoCanBeHandedToTheEditor() throws Exception {
        File video = File.createTempFile("clip", ".mp4");
        // Needs an ffmpeg executable on the PATH. It renders one second of a 320x240 test pattern
        // at 10 frames per second, and exit code 0 is required before the hand-over.
        assertEquals(0, new ProcessBuilder("ffmpeg", "-loglevel", "error", "-y", "-f", "lavfi", "-i", "testsrc=size=320x240:rate=10",
                "-t", "1", "-pix_fmt", "yuv420p", video.getPath()).inheritIO().start().waitFor());
        assertEquals(VideoClipActivity.class.getName(), handOverToMake(video, "video/mp4").getComponent().getClassName());
    }
}

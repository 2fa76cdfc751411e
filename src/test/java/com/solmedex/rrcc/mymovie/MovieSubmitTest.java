/*
 * Follows a quick photo from capture to submission at a radio station. Posting an ItemWrapper
 * event fills the station table, and a quick photo taken on the create tab opens MyMovieActivity
 * on its third page. The row's upload menu then leads through a station picker dialog,
 * LoginActivity and ColumnListActivity. Robolectric does not pass results between separately built
 * activities, so each child's result code and intent are handed back to MyMovieActivity with
 * receiveResult. The test ends once the server's resList for station s1001 lists the photo's
 * stored name.
 */
package com.solmedex.rrcc.mymovie;

import static com.solmedex.omsdk.SdkTestSupport.waitFor;
import static com.solmedex.rrcc.fragment.CreateTabTest.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.solmedex.omsdk.db.LocalDataManager;
import com.solmedex.omsdk.modules.courseware.model.ItemWrapper;
import com.solmedex.omsdk.views.dialog.ImgDialog;
import com.solmedex.rrcc.R;
import com.solmedex.rrcc.activity.HomeActivity;
import com.solmedex.rrcc.activity.MyMovieActivity;
import com.solmedex.rrcc.fragment.CreateTabTest;
import com.solmedex.rrcc.fragment.IndexFragment;
import com.solmedex.rrcc.mymovie.submission.login.LoginActivity;
import com.solmedex.rrcc.mymovie.submission.treeview.ColumnListActivity;
import com.solmedex.rrcc.views.dialog.RadioListDialog;
import com.solmedex.standin.StandinServer;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MovieSubmitTest {

    /**
     * Measures the list and lays it out at 1080x1920 before asking for the holder, because holders
     * exist only for laid-out items. It returns null while the position is not yet bound, and the
     * waitFor calls poll on that.
     */
    private static RecyclerView.ViewHolder row(RecyclerView list, int position) {
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position);
    }

    /**
     * Opens the overflow menu of the row at position 1, then taps the entry with the given id in
     * the application's latest popup window.
     */
    private static void menu(RecyclerView list, int entry) {
        click(row(list, 1).itemView.findViewById(R.id.view_more));
        click(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(entry));
    }

    @Test
    public void quickPhotoIsViewedAndSubmittedToAStation() throws Exception {
        StandinServer server = StandinServer.ensureStarted();
        HomeActivity home = CreateTabTest.startHome().get();
        // Waits until the radio station table is non-empty, so that the station dialog shown later
        // has rows to pick.
        EventBus.getDefault().post(new ItemWrapper(125, "T1001"));
        waitFor(() -> !LocalDataManager.getInstance().getRadioStationDao().queryAll().isEmpty());
        click(home.findViewById(R.id.ll_bottom).findViewById(R.id.tv_create));
        CreateTabTest.takeQuickPhoto(home,
                home.getSupportFragmentManager().findFragmentByTag(IndexFragment.class.getSimpleName()).getView());
        // a stored quick photo opens my movies on its pictures tab
        waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
        MyMovieActivity activity = Robolectric.buildActivity(MyMovieActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        ViewPager pager = activity.findViewById(R.id.view_pager_movie);
        // Index 2 is the page that a stored quick photo opens on.
        assertEquals(2, pager.getCurrentItem());
        RecyclerView list = ((Fragment) pager.getAdapter().instantiateItem(pager, 2)).getView().findViewById(R.id.rv_movie);
        waitFor(() -> row(list, 1) != null);
        // The name read from the database is the text that the server's listing must contain at
        // the end.
        String name = LocalDataManager.getInstance().getMovieDao().queryAllByType(new String[]{"quickphoto"}).get(0).getMovieName();

        click(row(list, 1).itemView.findViewById(R.id.iv_photo));
        // Tapping the photo must show an ImgDialog preview.
        assertTrue(ShadowDialog.getLatestDialog() instanceof ImgDialog);

        menu(list, R.id.tv_upload);
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof RadioListDialog);
        RecyclerView stations = ShadowDialog.getLatestDialog().findViewById(R.id.rlv_radio);
        // Picking the first station leads to LoginActivity, and the column picker opens only after
        // login's result comes back.
        click(row(stations, 0).itemView.findViewById(R.id.ll_ration));

        Intent loginIntent = shadowOf(activity).getNextStartedActivity();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, loginIntent).setup().get();
        ((EditText) login.findViewById(R.id.edt_name)).setText("13800000000");
        ((EditText) login.findViewById(R.id.edt_password)).setText("secret1");
        click(login.findViewById(R.id.btn_sign_in));
        waitFor(login::isFinishing);
        // Forwards login's result to MyMovieActivity. Without this, the activity would never start
        // ColumnListActivity, and the next getNextStartedActivity would find nothing.
        shadowOf(activity).receiveResult(loginIntent, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());

        Intent columnIntent = shadowOf(activity).getNextStartedActivity();
        ColumnListActivity columns = Robolectric.buildActivity(ColumnListActivity.class, columnIntent).setup().get();
        ListView tree = columns.findViewById(R.id.lv_column);
        waitFor(() -> tree.getAdapter() != null);
        // A null view with position 0 selects the first column, and btn_column then confirms the
        // choice and sets the result.
        tree.performItemClick(null, 0, 0);
        click(columns.findViewById(R.id.btn_column));
        shadowOf(activity).receiveResult(columnIntent, shadowOf(columns).getResultCode(), shadowOf(columns).getResultIntent());

        // Polls the server over plain HTTP until the s1001 listing contains the photo's name. A
        // thrown IOException propagates out of the lambda rather than being treated as false.
        waitFor(() -> {
            try (InputStream in = new URL(server.base + "/station/resList?sid=s1001").openStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8).contains(name);
            }
        });
    }
}

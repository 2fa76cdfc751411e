/*
 * Exercises the H5 reprint flow from the create tab. A page URL entered in H5ReprintActivity is
 * fetched, and the page's title fills the title field. A cover is chosen through a simulated
 * activity result, and saving stores an "h5" movie. The test then opens MyMovieActivity from the
 * intent home starts, finds the saved row, and uses its menu's edit entry to reopen
 * H5ReprintActivity. It renames the title and saves again, then checks that the database still
 * holds one h5 movie, now under the new name. JVM proxy properties send the app's plain http page
 * fetch to StandinServer.
 */
package com.solmedex.rrcc.h5reprint;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.solmedex.omsdk.db.LocalDataManager;
import com.solmedex.omsdk.db.model.MovieModel;
import com.solmedex.omsdk.models.Photo;
import com.solmedex.rrcc.R;
import com.solmedex.rrcc.activity.HomeActivity;
import com.solmedex.rrcc.activity.MyMovieActivity;
import com.solmedex.rrcc.fragment.CreateTabTest;
import com.solmedex.rrcc.fragment.IndexFragment;
import com.solmedex.standin.StandinServer;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URI;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class H5ReprintTest {

    /**
     * Drains up to one second of pending main-looper work before tapping, so earlier posts such as
     * layout passes or callbacks have run first.
     */
    private static void click(View v) {
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        v.performClick();
    }

    @Test
    public void pageTitleIsReadTheMovieStoredAndEditedAgain() throws Exception {
        StandinServer server = StandinServer.ensureStarted();
        com.solmedex.rrcc.activity.MailFormsTest.onWifi();
        // the phone's web goes through the stand-in
        URI base = URI.create(server.base);
        // The standard http.proxyHost and http.proxyPort properties are taken from the server's
        // base URI. Plain http requests made through the JDK's URL connections, such as the
        // example.com page below, therefore reach the server.
        System.setProperty("http.proxyHost", base.getHost());
        System.setProperty("http.proxyPort", String.valueOf(base.getPort()));
        HomeActivity home = CreateTabTest.startHome().get();
        click(home.findViewById(R.id.ll_bottom).findViewById(R.id.tv_create));
        click(home.getSupportFragmentManager().findFragmentByTag(IndexFragment.class.getSimpleName()).getView().findViewById(R.id.fl_beauty));
        H5ReprintActivity activity = Robolectric.buildActivity(H5ReprintActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        ((EditText) activity.findViewById(R.id.et_h5_url)).setText("http://www.example.com/station/play?res_id=r1");
        click(activity.findViewById(R.id.btn_next));
        // Waits up to 100 rounds of 100 ms, about 10 seconds, for the save area to appear. That is
        // taken as the sign that the page was fetched and its title filled in.
        for (int i = 0; i < 100 && activity.findViewById(R.id.ll_save).getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("First day of spring", ((EditText) activity.findViewById(R.id.et_title)).getText().toString());

        click(activity.findViewById(R.id.iv_add));
        // The picker intent is kept so that the result can be delivered back against it.
        Intent pick = shadowOf(activity).getNextStartedActivity();
        File cover = File.createTempFile("cover", ".jpg");
        try (FileOutputStream out = new FileOutputStream(cover)) {
            // A 640x360 JPEG in a temp file becomes the chosen cover. It is returned as a Photo
            // extra under the key "photo".
            Bitmap.createBitmap(640, 360, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("photo", new Photo(cover.getPath())));
        click(activity.findViewById(R.id.btn_save));
        // Allows up to 50 rounds of 100 ms, about 5 seconds, for the save to finish the activity.
        for (int i = 0; i < 50 && !activity.isFinishing(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Only "h5" rows are queried, so a size of 1 means the save created exactly one record of
        // that type.
        List<MovieModel> h5 = LocalDataManager.getInstance().getMovieDao().queryAllByType(new String[]{"h5"});
        assertEquals(1, h5.size());
        assertEquals("First day of spring", h5.get(0).getMovieName());

        // the stored page opens on my movies' H5 tab, where it can be edited again
        for (int i = 0; i < 50 && shadowOf(home).peekNextStartedActivity() == null; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        MyMovieActivity movies = Robolectric.buildActivity(MyMovieActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        ViewPager pager = movies.findViewById(R.id.view_pager_movie);
        // instantiateItem at the current position yields the page fragment that holds the movie
        // list.
        RecyclerView list = ((Fragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem())).getView().findViewById(R.id.rv_movie);
        RecyclerView.ViewHolder row = null;
        for (int i = 0; i < 50 && row == null; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
            // The list is measured and laid out at 1080x1920 every round, because view holders
            // exist only for laid-out items. Position 1 is taken as the saved movie's row.
            list.measure(0, 0);
            list.layout(0, 0, 1080, 1920);
            row = list.findViewHolderForAdapterPosition(1);
        }
        click(row.itemView.findViewById(R.id.view_more));
        // The row's overflow menu shows as a popup window, and its edit entry is tapped there.
        click(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_edite));
        H5ReprintActivity edit = Robolectric.buildActivity(H5ReprintActivity.class, shadowOf(movies).getNextStartedActivity()).setup().get();
        EditText title = edit.findViewById(R.id.et_title);
        assertEquals("First day of spring", title.getText().toString());
        title.setText("Spring is here");
        click(edit.findViewById(R.id.btn_save));
        for (int i = 0; i < 50 && !edit.isFinishing(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // There is still one h5 row after the edit, so saving updated the existing record instead
        // of adding a second one.
        h5 = LocalDataManager.getInstance().getMovieDao().queryAllByType(new String[]{"h5"});
        assertEquals(1, h5.size());
        assertEquals("Spring is here", h5.get(0).getMovieName());
    }
}

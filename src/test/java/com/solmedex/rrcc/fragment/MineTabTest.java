/*
 * Drives the home screen's mine tab under Robolectric, reusing CreateTabTest.startHome and its
 * click helper. One test stores a movie record, checks the name text shown before login, signs in
 * through CLoginActivity with a phone number, code and nickname, and then checks that the tab's
 * counts, phone and name refresh. It also checks that a second tap on the user row opens
 * CommunityUserInfoActivity instead of login. The other test posts an ItemWrapper event and checks
 * which tab fragment ends up visible. Login and refresh finish asynchronously, so the tests poll
 * the main looper instead of asserting at once.
 */
package com.solmedex.rrcc.fragment;

import static com.solmedex.rrcc.fragment.CreateTabTest.click;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.solmedex.omsdk.db.LocalDataManager;
import com.solmedex.omsdk.db.model.MovieModel;
import com.solmedex.omsdk.modules.courseware.model.ItemWrapper;
import com.solmedex.omsdk.modules.social.community.CLoginActivity;
import com.solmedex.omsdk.modules.social.community.CommunityUserInfoActivity;
import com.solmedex.rrcc.R;
import com.solmedex.rrcc.activity.HomeActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MineTabTest {

    /**
     * Polls up to 100 times, 50 ms apart, draining the main looper each round, so it waits at most
     * about 5 seconds. On timeout it returns quietly and leaves the next assertion to fail.
     */
    private static void waitFor(View view, int visibility) throws InterruptedException {
        for (int i = 0; i < 100 && view.getVisibility() != visibility; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void countsShowAndCommunityLoginLeadsToTheProfile() throws Exception {
        ActivityController<HomeActivity> controller = CreateTabTest.startHome();
        HomeActivity home = controller.get();
        MovieModel movie = new MovieModel();
        movie.setMovieId("m1");
        movie.setMovieName("Spring");
        movie.setType("video");
        movie.setCreateTime("2026-01-01 10:00:00");
        movie.setLabel("");
        // One movie row is stored before the tab opens, and the later works count is expected to
        // read 1.
        LocalDataManager.getInstance().getMovieDao().insert(movie);

        click(home.findViewById(R.id.ll_bottom).findViewById(R.id.tv_mine));
        // The fragment is found by its simple class name, which serves as its tag.
        View mine = home.getSupportFragmentManager().findFragmentByTag(MineFragment.class.getSimpleName()).getView();
        assertEquals("未登录", ((TextView) mine.findViewById(R.id.tv_name)).getText().toString());

        click(mine.findViewById(R.id.rl_user_info));
        // getNextStartedActivity removes the recorded intent, so the second tap on the user row
        // below reads a new one.
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(CLoginActivity.class.getName(), intent.getComponent().getClassName());
        CLoginActivity login = Robolectric.buildActivity(CLoginActivity.class, intent).setup().get();
        ((EditText) login.findViewById(R.id.et_phone_num)).setText("13800000000");
        click(login.findViewById(R.id.btn_send));
        // The resend button turning visible is the sign that the code request has come back.
        waitFor(login.findViewById(R.id.btn_resend_code), View.VISIBLE);
        ((EditText) login.findViewById(R.id.et_verify_msg)).setText("1234");
        ((EditText) login.findViewById(R.id.et_nick_name)).setText("tester");
        click(login.findViewById(R.id.btn_login));
        // This is the same polling as waitFor, but it waits for the login activity to finish.
        for (int i = 0; i < 100 && !login.isFinishing(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }

        // Home is cycled through pause and resume so the tab can reload after login. The community
        // count is polled until it reads 1, and the other fields are asserted once it does.
        controller.pause().resume();
        TextView circles = mine.findViewById(R.id.tv_community);
        for (int i = 0; i < 100 && !"1".equals(circles.getText().toString()); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("1", circles.getText().toString());
        assertEquals("1", ((TextView) mine.findViewById(R.id.tv_works)).getText().toString());
        assertEquals("13800000000", ((TextView) mine.findViewById(R.id.tv_phone)).getText().toString());
        assertEquals("tester", ((TextView) mine.findViewById(R.id.tv_name)).getText().toString());

        click(mine.findViewById(R.id.rl_user_info));
        intent = shadowOf(home).getNextStartedActivity();
        assertEquals(CommunityUserInfoActivity.class.getName(), intent.getComponent().getClassName());
        CommunityUserInfoActivity profile = Robolectric.buildActivity(CommunityUserInfoActivity.class, intent).setup().get();
        assertEquals("13800000000", ((TextView) profile.findViewById(R.id.tv_phone)).getText().toString());
    }

    @Test
    public void savedWorkShowsTheMineTabInPlaceOfTheStartTab() throws Exception {
        HomeActivity home = CreateTabTest.startHome().get();
        // a save screen reached without a tab tap, as from a shared file, tells home of the new work
        EventBus.getDefault().post(new ItemWrapper(30, 1));
        // Draining the looper lets the event's subscriber run before the fragments are inspected.
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment tab : home.getSupportFragmentManager().getFragments()) {
            // Each fragment must be visible exactly when it is the MineFragment. The class name is
            // the failure message, so a failure shows which tab was wrong.
            assertEquals(tab.getClass().getSimpleName(), tab instanceof MineFragment, tab.isVisible());
        }
    }
}

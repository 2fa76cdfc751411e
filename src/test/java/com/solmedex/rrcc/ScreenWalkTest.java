package com.solmedex.rrcc;

import static org.junit.Assert.assertEquals;

import com.solmedex.standin.StandinServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.Collections;

/**
 * Walks from the launcher by touch on a 360x740 dp phone: the update dialog, each tab, and the first
 * screens they open. Each screen's controls and texts must be sized, on the screen and uncovered,
 * and each touch must reach the control it aims at.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = ScreenWalk.PHONE)
public class ScreenWalkTest {

    @Test
    public void tabsAndTheirFirstScreensAreUsableOnAPhone() throws Exception {
        StandinServer.ensureStarted();
        ScreenWalk walk = new ScreenWalk();
        walk.start();
        assertEquals(Collections.emptyList(), walk.look("update"));
        walk.touch(walk.find("iv_cancel"));
        String[][] ways = {
                {"tv_index", "tv_search"},
                {"tv_create", "cv_video_room"},
                {"tv_community", "iv_follow_rad"},
                {"tv_mine", "rl_user_info"},
        };
        for (String[] way : ways) {
            for (String step : way) {
                walk.touch(walk.find(step));
                assertEquals(walk.describeTop(), Collections.emptyList(), walk.look(step));
            }
            for (int i = 1; i < way.length; i++) {
                walk.back();
            }
        }
    }
}

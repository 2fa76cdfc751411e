/*
 * Drives SocialApi against the StandinServer as one logged-in user. Before each test, logIn trades
 * a phone number for a session id and then for the token that every later call carries, and
 * isMember checks membership by listing the user's circles. The tests cover creating a circle and
 * posting in it, joining and quitting a circle found by number, and the EventBus login event a
 * rejected token raises.
 */
package com.solmedex.omsdk.net.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.solmedex.omsdk.modules.courseware.model.ItemWrapper;
import com.solmedex.omsdk.net.Answer;
import com.solmedex.omsdk.net.beans.AddMomentBean;
import com.solmedex.omsdk.net.beans.BaseBean;
import com.solmedex.omsdk.net.beans.CircleLoginBean;
import com.solmedex.omsdk.net.beans.CircleMyStaticticsBean;
import com.solmedex.omsdk.net.beans.CreateYoyaCircleBean;
import com.solmedex.omsdk.net.beans.FindCircleBean;
import com.solmedex.omsdk.net.beans.ListMyCircleBean;
import com.solmedex.omsdk.net.beans.VerifyMobileCodeBean;
import com.solmedex.omsdk.net.beans.community.CircleBasicInfoBean;
import com.solmedex.omsdk.net.beans.community.CircleMoment;
import com.solmedex.omsdk.net.beans.community.PageCircleMomentBean;
import com.solmedex.omsdk.net.beans.community.UploadImgBean;
import com.solmedex.standin.StandinServer;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SocialApiTest {

    private final SocialApi api = SocialApi.getInstance();
    /**
     * Filled by onEvent only while staleTokenPostsTheLoginEvent has this instance registered with
     * the default EventBus.
     */
    private final List<ItemWrapper> events = new ArrayList<>();
    private String token;

    @Subscribe
    public void onEvent(ItemWrapper event) {
        events.add(event);
    }

    @Before
    public void logIn() throws Exception {
        StandinServer.ensureStarted();
        Answer code = new Answer();
        api.sendMobileCode("13700000000", "", code);
        String session = code.<VerifyMobileCodeBean>await().data.sessionid;
        Answer login = new Answer();
        api.login("13700000000", session, "1234", "Reader", login);
        // The session id from the code request and the code "1234" together yield the token; if
        // either step fails, await fails before any test body runs.
        token = login.<CircleLoginBean>await().data.token;
    }

    /**
     * Linear scan of listMyCircles by circle_id, with a fresh call each time, so it reflects joins
     * and quits made just before.
     */
    private boolean isMember(String circleId) throws Exception {
        Answer mine = new Answer();
        api.listMyCircles(token, mine);
        for (CircleBasicInfoBean c : mine.<ListMyCircleBean>await().data) {
            if (c.circle_id.equals(circleId)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void ownCircleGetsACoverAndAMomentThatIsListedAndLiked() throws Exception {
        Answer create = new Answer();
        api.createCircle(token, "Story club", "", "", "We tell stories", create);
        String circleId = create.<CreateYoyaCircleBean>await().data.circle_id;
        // The creator is a member straight after creation, with no join call.
        assertTrue(isMember(circleId));

        File cover = File.createTempFile("cover", ".jpg");
        Files.write(cover.toPath(), new byte[]{1, 2});
        Answer upload = new Answer();
        api.uploadCircleCover(token, circleId, cover, upload);
        String url = upload.<UploadImgBean>await().data;
        Answer find = new Answer();
        api.findCircleById(token, circleId, find);
        // The URL uploadCircleCover returns must be what findCircleById later reports as the
        // cover, which ties the upload to this circle.
        assertEquals(url, find.<FindCircleBean>await().getData().circle_cover);

        Answer add = new Answer();
        // The text goes out percent-encoded and must be read back decoded, as "hello world", from
        // pageMoments.
        api.addMoment(token, circleId, 1, "hello%20world", "", "", add);
        assertEquals("发布成功", add.<AddMomentBean>await().getErrorMsg());
        Answer page = new Answer();
        api.pageMoments(false, token, 1, 10, circleId, "new", page);
        // The new circle holds only this moment, so it is the first entry of page 1.
        CircleMoment moment = page.<PageCircleMomentBean>await().getData().getList().get(0);
        assertEquals("hello world", moment.getPost_text());

        Answer thumb = new Answer();
        api.thumbUp(token, 1, moment.getCircle_post_id(), thumb);
        assertEquals(200, thumb.<BaseBean>await().code);
        Answer stats = new Answer();
        api.getCircleStatistics(token, circleId, stats);
        // One post and one like, both from this test, since the circle was created here.
        CircleMyStaticticsBean.Data data = stats.<CircleMyStaticticsBean>await().data;
        assertEquals(1, data.post_num);
        assertEquals(1, data.up_num);
    }

    @Test
    public void circleFoundByNumberIsJoinedAndQuit() throws Exception {
        Answer find = new Answer();
        api.findCircleByNo(token, "5002", find);
        String circleId = find.<FindCircleBean>await().getData().circle_id;
        Answer join = new Answer();
        // Joining must make isMember true and quitting must make it false again, so the found
        // circle ends as it began.
        api.newUserJoin(token, circleId, 3, "", "", join);
        assertEquals(200, join.<BaseBean>await().code);
        assertTrue(isMember(circleId));
        Answer quit = new Answer();
        api.quitCircle(token, circleId, quit);
        assertEquals(200, quit.<BaseBean>await().code);
        assertFalse(isMember(circleId));
    }

    @Test
    public void staleTokenPostsTheLoginEvent() throws Exception {
        // Registration needs this class's @Subscribe method; the finally block unregisters even
        // when an assertion fails, so this instance does not stay subscribed for later tests.
        EventBus.getDefault().register(this);
        try {
            Answer mine = new Answer();
            api.listMyCircles("stale", mine);
            assertEquals(401, mine.<BaseBean>await().code);
            // The 401 reply still reaches the callback as a BaseBean, and events.get(0) throws if
            // no ItemWrapper was posted.
            assertEquals(131, events.get(0).getType());
        } finally {
            EventBus.getDefault().unregister(this);
        }
    }
}

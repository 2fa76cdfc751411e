/*
 * Calls RadioApiClient against StandinServer and checks the decoded response beans. Most calls
 * take an Answer. Its await blocks for the callback's result, with the bean type chosen at the
 * call site, and awaitError blocks for a failure. The tests cover station search and lookup, and
 * BaseUrlManager switching to a stored station. They also cover login by code or by password,
 * token-checked column and comment calls, and a chunked upload with a direct signed PUT, a merge,
 * a cover upload and a contribution. The rest cover complaint reporting, an update check with a
 * progress-reporting download, and the toast shown on a failed connection.
 */
package com.solmedex.rrcc.net;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.solmedex.common.utils.ToastUtils;
import com.solmedex.omsdk.db.LocalDataManager;
import com.solmedex.omsdk.db.model.RadioStationModel;
import com.solmedex.omsdk.net.Answer;
import com.solmedex.omsdk.net.BaseUrlManager;
import com.solmedex.omsdk.net.beans.AddStationWorkCommBean;
import com.solmedex.omsdk.net.beans.ByteArrayRequestEntity;
import com.solmedex.omsdk.net.beans.DelStationWorkCommBean;
import com.solmedex.omsdk.net.beans.IsChunkUploadedBean;
import com.solmedex.omsdk.net.beans.IsFileUploadedBean;
import com.solmedex.omsdk.net.beans.RadioStationApiRespBean;
import com.solmedex.omsdk.net.beans.StationWorkCommBean;
import com.solmedex.omsdk.net.beans.StationWorkCommInitBean;
import com.solmedex.omsdk.net.beans.StationWorksDetailBean;
import com.solmedex.omsdk.net.interfaces.RetrofitCallback;
import com.solmedex.rrcc.net.bean.BaseBean;
import com.solmedex.rrcc.net.bean.ColumnListBean;
import com.solmedex.rrcc.net.bean.CompleteMultipartVideoUpload;
import com.solmedex.rrcc.net.bean.GetComplaintsReportTypeBean;
import com.solmedex.rrcc.net.bean.RadioStadionByIdBean;
import com.solmedex.rrcc.net.bean.RadioStationViewInfoByIdBean;
import com.solmedex.rrcc.net.bean.RadioStationWorksListBean;
import com.solmedex.rrcc.net.bean.RadioStationsSearchRecommendBean;
import com.solmedex.rrcc.net.bean.SaveMovie2YoyaIsOkayBean;
import com.solmedex.rrcc.net.bean.UpdateInfoBean;
import com.solmedex.rrcc.net.bean.UserInfoBean;
import com.solmedex.rrcc.net.bean.YoyaUserBean;
import com.solmedex.standin.StandinServer;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.ResponseBody;

import org.apache.http.client.methods.HttpPut;
import org.apache.http.impl.client.DefaultHttpClient;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import retrofit2.Call;
import retrofit2.Response;

@RunWith(RobolectricTestRunner.class)
public class RadioApiClientTest {

    private StandinServer server;
    /**
     * One client instance is shared by every test, and the server reference is filled in by setUp.
     */
    private final RadioApiClient client = RadioApiClient.getInstance();

    @Before
    public void setUp() throws Exception {
        // Runs before each test: starts the server if it is not already up, then opens the local
        // database that station lookups rely on.
        server = StandinServer.ensureStarted();
        LocalDataManager.getInstance().initDb(RuntimeEnvironment.getApplication());
    }

    /**
     * Fetches a station by id and converts it to a RadioStationModel. Its interface map supplies
     * the per-station endpoint URLs that the other calls use.
     */
    private RadioStationModel station(String sid) throws Exception {
        Answer a = new Answer();
        client.getRadioStation(sid, a);
        return a.<RadioStadionByIdBean>await().toRadioStation();
    }

    /**
     * Logs in by code through the station's "login" endpoint and asserts code 200 before returning
     * the user id and token.
     */
    private UserInfoBean.UserData login(RadioStationModel station) throws Exception {
        Answer a = new Answer();
        client.loginByCode(station.getInterfaceMap().get("login"), "13800000000", "2468", "device-1", a);
        UserInfoBean user = a.await();
        assertEquals(200, user.code);
        return user.data;
    }

    @Test
    public void stationsAreSearchedFollowedAndLoggedInto() throws Exception {
        Answer search = new Answer();
        client.getStationInfo("maple", "", search);
        RadioStationApiRespBean found = search.await();
        assertEquals("s1001", found.toRadioStationList().get(0).getId());

        Answer hot = new Answer();
        client.getRecommendStations(10, hot);
        assertEquals(2, hot.<RadioStationsSearchRecommendBean>await().data.size());

        RadioStationModel station = station("s1001");
        // The result is false while the station has only been fetched, and true once it is in the
        // station table. After that, BASE_URL_LOGIN is the server's /station/ path.
        assertFalse(BaseUrlManager.resetRadioStationBaseUrl("s1001"));
        LocalDataManager.getInstance().getRadioStationDao().insert(station);
        assertTrue(BaseUrlManager.resetRadioStationBaseUrl("s1001"));
        assertEquals(server.base + "/station/", BaseUrlManager.BASE_URL_LOGIN);

        Answer site = new Answer();
        client.fetchUrl(station.getInterfaceMap().get("getSiteInfo"), site);
        // The site info's column tree nests children, and the first child of the first column is
        // checked.
        assertEquals("Morning news", site.<RadioStationViewInfoByIdBean>await().data.columnTree.get(0).children.get(0).column_name);

        UserInfoBean.UserData user = login(station);
        Answer columns = new Answer();
        client.getUserBizInfo(station.getInterfaceMap().get("getColumnTree"), station.getRef_id(), user.user_id, user.token, columns);
        assertEquals("News", columns.<ColumnListBean>await().data.get(0).column_name);

        Answer refused = new Answer();
        // The same call with a wrong token comes back as a decoded bean with code 401, not as a
        // transport error.
        client.getUserBizInfo(station.getInterfaceMap().get("getColumnTree"), station.getRef_id(), user.user_id, "stale", refused);
        assertEquals(401, refused.<ColumnListBean>await().code);
    }

    @Test
    public void worksAreListedLikedAndCommented() throws Exception {
        RadioStationModel station = station("s1001");
        Answer list = new Answer();
        // With these filters, s1001 lists exactly one work, and its res_id is used by every call
        // below.
        client.queryStationWorks("s1001", "", "", "kite", "story", station.getInterfaceMap().get("resList"), 1, list);
        RadioStationWorksListBean works = list.await();
        assertEquals(1, works.data.list.size());
        String resId = works.data.list.get(0).res_id;

        Answer like = new Answer();
        client.likeResource(resId, like);
        assertEquals(200, like.<DelStationWorkCommBean>await().code);
        Answer detail = new Answer();
        client.getResource(resId, detail);
        // One like must raise praise_num by exactly one.
        assertEquals(works.data.list.get(0).praise_num + 1, detail.<StationWorksDetailBean>await().data.praise_num);

        Answer init = new Answer();
        client.loadComments(resId, init);
        StationWorkCommInitBean topic = init.await();
        // Loading comments returns the topic, and getCommentTempIdByContent maps the preset text
        // to its template id.
        assertEquals("tmp1", topic.getCommentTempIdByContent("Great work"));

        String token = login(station).token;
        Answer anonymous = new Answer();
        // Without a token, adding a comment is refused with 401. With the login token it succeeds
        // and returns the new comment's id.
        client.addComment(resId, topic.data.topic_id, "Nice story", 0, "", anonymous);
        assertEquals(401, anonymous.<AddStationWorkCommBean>await().code);
        Answer add = new Answer();
        client.addComment(resId, topic.data.topic_id, "Nice story", 0, token, add);
        String commentId = add.<AddStationWorkCommBean>await().data.comment_id;

        Answer page = new Answer();
        client.loadCommentPage(resId, topic.data.topic_id, 1, 10, page);
        // Page 1 with a page size of 10 must show the new comment first.
        assertEquals("Nice story", page.<StationWorkCommBean>await().data.list.get(0).comment_content);

        Answer delete = new Answer();
        client.deleteComment(resId, topic.data.topic_id, commentId, token, delete);
        assertEquals(200, delete.<DelStationWorkCommBean>await().code);
        Answer after = new Answer();
        client.loadCommentPage(resId, topic.data.topic_id, 1, 10, after);
        // After deletion, no comment on the first page may still carry that text.
        for (StationWorkCommBean.Comment c : after.<StationWorkCommBean>await().data.list) {
            assertFalse(c.comment_content.equals("Nice story"));
        }
    }

    @Test
    public void chunkedUploadIsContributedAndListed() throws Exception {
        RadioStationModel station = station("s1002");
        Map<String, String> api = station.getInterfaceMap();
        String token = login(station).token;
        byte[] video = "a made-up movie".getBytes("UTF-8");
        // The nanoTime suffix gives each run its own hash, and the file is asserted as not yet
        // uploaded.
        String hash = "hash" + System.nanoTime();

        Answer check = new Answer();
        client.isFileUploaded(api.get("isFileUploaded"), "mp4", token, "movie.mp4", hash, "music", check);
        IsFileUploadedBean file = check.await();
        assertFalse(file.isUploaded);

        // isChunkUploaded returns an RxJava Observable, read synchronously with
        // toBlocking().first(). It yields the date and the Authorization value that sign the
        // part's PUT.
        IsChunkUploadedBean chunk = client.isChunkUploaded(api.get("isChunkUploaded"), "video/mp4", token, file.filePath, hash,
                file.uploadId, 1, "music").toBlocking().first();
        assertFalse(chunk.isUploaded);
        // The part goes straight to file.host as an HTTP PUT with partNumber and uploadId query
        // parameters, outside RadioApiClient, using the signing headers from the chunk check.
        HttpPut put = new HttpPut(file.host + "?partNumber=1&uploadId=" + file.uploadId);
        put.setEntity(new ByteArrayRequestEntity(video));
        put.addHeader("x-oss-date", chunk.date);
        put.addHeader("Authorization", chunk.authorization);
        assertEquals(200, new DefaultHttpClient().execute(put).getStatusLine().getStatusCode());

        Answer report = new Answer();
        client.uploadChunk(api.get("multipartUpload"), token, file.filePath, hash, 0, "music", report);
        assertFalse(report.<IsChunkUploadedBean>await().isError);
        Answer merge = new Answer();
        client.mergeChunks(api.get("completeMultipartUpload"), token, file.filePath, hash, 1, "music", merge);
        assertFalse(merge.<IsChunkUploadedBean>await().isError);
        // After the chunk report and the merge, the server must hold exactly the uploaded bytes
        // under filePath.
        assertArrayEquals(video, server.file(file.filePath));

        File cover = File.createTempFile("cover", ".jpg");
        Files.write(cover.toPath(), new byte[]{9, 8, 7});
        Answer icon = new Answer();
        client.uploadImage(api.get("videoIconUploadUrl"), token, file.filePath, "music", cover, icon);
        // The cover upload returns its stored path, which the contribution below refers to.
        String iconPath = icon.<CompleteMultipartVideoUpload>await().data.file_path;
        assertArrayEquals(new byte[]{9, 8, 7}, server.file(iconPath));

        Answer contribute = new Answer();
        // The name is sent percent-encoded and must be listed decoded as "My movie".
        client.uploadMovie(api.get("contribute"), token, file.filePath, iconPath, "music", "mp4", "My%20movie", contribute);
        assertEquals(200, contribute.<UserInfoBean>await().code);
        Answer list = new Answer();
        client.queryStationWorks("s1002", "", "", "", "music", api.get("resList"), 1, list);
        assertEquals("My movie", list.<RadioStationWorksListBean>await().data.list.get(0).res_name);
    }

    @Test
    public void registeredUserLogsIn() throws Exception {
        Answer image = new Answer();
        client.sendLoginCode("device-2", image);
        // The login code call returns a raw body that is only checked to be non-empty.
        assertTrue(image.<ResponseBody>await().bytes().length > 0);
        Answer sms = new Answer();
        client.verifyMobileCode("13900000001", "ab12", "device-2", sms);
        assertEquals(200, sms.<SaveMovie2YoyaIsOkayBean>await().code);
        Answer register = new Answer();
        client.registerByMobile("13900000001", "5678", "pass1", "device-2", register);
        assertEquals(200, register.<SaveMovie2YoyaIsOkayBean>await().code);

        Answer wrong = new Answer();
        client.loginByPassword("13900000001", "nope", "1", "device-2", "device-2", wrong);
        // A wrong password is reported as code 400 inside the bean.
        assertEquals(400, wrong.<YoyaUserBean>await().code);
        Answer login = new Answer();
        client.loginByPassword("13900000001", "pass1", "1", "device-2", "device-2", login);
        // On success, the session field must equal the device id passed in.
        assertEquals("device-2", login.<YoyaUserBean>await().data.sso_info.SESSIONID_COOKIE_NAME);
    }

    @Test
    public void complaintIsReportedWithTheServersType() throws Exception {
        Answer type = new Answer();
        client.getPlatformInfo(type);
        GetComplaintsReportTypeBean bean = type.await();
        Answer report = new Answer();
        // The complaint reuses the report type name and id from the platform info response.
        client.reportComplaint("13800000000", "Rude words", bean.getData().getJubao_type(), bean.getData().getJubao_type_id(), report);
        assertEquals(200, report.<BaseBean>await().getCode());
    }

    @Test
    public void updateIsFoundAndItsApkDownloaded() throws Exception {
        Answer check = new Answer();
        client.checkAppUpdate("rrcc", 1, check);
        UpdateInfoBean.UpdateInfo info = check.<UpdateInfoBean>await().data;
        // The offered bulid_no, parsed as an integer, must be above the build number 1 sent in the
        // check.
        assertTrue(1 < Integer.valueOf(info.bulid_no));

        CountDownLatch done = new CountDownLatch(1);
        AtomicReference<byte[]> apk = new AtomicReference<>();
        AtomicLong loaded = new AtomicLong();
        // The callbacks run off the test thread, so a latch and atomic holders carry the results
        // back. onFailure counts down as well, so a failed download does not leave the await
        // running until its timeout.
        client.downloadFile(info.download_url, new RetrofitCallback<ResponseBody>() {
            @Override
            public void onSuccess(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    apk.set(response.body().bytes());
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
                done.countDown();
            }

            @Override
            public void onLoading(long total, long progress) {
                // Only the latest progress value is kept, and at the end it must equal the full
                // body length.
                loaded.set(progress);
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                done.countDown();
            }
        });
        // Waits at most 20 seconds for success or failure.
        assertTrue(done.await(20, TimeUnit.SECONDS));
        assertArrayEquals(server.file("apk/rrcc.apk"), apk.get());
        assertEquals(apk.get().length, loaded.get());
    }

    @Test
    public void failedConnectionShowsTheErrorToast() throws Exception {
        Field lastToast = ToastUtils.class.getDeclaredField("lastToastTime");
        lastToast.setAccessible(true);
        // Resets ToastUtils' private static lastToastTime to 0 through reflection, so any time
        // left by earlier tests is cleared before the toast is checked.
        lastToast.setLong(null, 0);
        Answer a = new Answer();
        // Nothing listens on port 1 of the loopback address, so the connection fails.
        client.fetchUrl("http://127.0.0.1:1/site", a);
        assertNotNull(a.awaitError());
        // On failure, the answer's result stays null.
        assertNull(a.result);
        assertEquals("连接失败，请连接对应网络", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void passwordWithHashAndAmpersandLogsIn() throws Exception {
        Answer a = new Answer();
        // The code contains '#' and '&', which have meaning inside URLs and form bodies, and the
        // login must still return code 200.
        client.loginByCode(station("s1001").getInterfaceMap().get("login"), "13800000000", "#24&68", "device-1", a);
        assertEquals(200, a.<UserInfoBean>await().code);
    }
}

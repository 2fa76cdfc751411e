/*
 * Builds Retrofit services for the social and circle backend over one shared OkHttpClient. Each
 * endpoint method fills a parameter map and passes the resulting Observable to execute, which runs
 * it on an IO thread and delivers results to a NetTaskCallBack on the main thread. Unlike
 * ApiClient's execute, it casts every result to BaseBean and posts an EventBus event when the code
 * is 401. pageMoments wraps the caller's callback so that post texts are URL-decoded first. The
 * chunked-upload methods build full URLs by string concatenation, and isChunkUploaded returns its
 * Observable for the caller to subscribe to.
 */
package com.solmedex.omsdk.net.social;

import android.content.pm.ApplicationInfo;
import android.util.Log;

import com.solmedex.common.utils.ToastUtils;
import com.solmedex.omsdk.OneMoviSDK;
import com.solmedex.omsdk.modules.courseware.model.ItemWrapper;
import com.solmedex.omsdk.net.BaseUrlManager;
import com.solmedex.omsdk.net.YoyaApi;
import com.solmedex.omsdk.net.beans.BaseBean;
import com.solmedex.omsdk.net.beans.IsChunkUploadedBean;
import com.solmedex.omsdk.net.beans.community.CircleMoment;
import com.solmedex.omsdk.net.beans.community.PageCircleMomentBean;
import com.solmedex.omsdk.net.interfaces.NetTaskCallBack;
import com.solmedex.omsdk.utils.LogUtil;

import java.io.File;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.logging.HttpLoggingInterceptor;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import rx.android.schedulers.AndroidSchedulers;
import rx.Observable;
import rx.Subscriber;
import rx.schedulers.Schedulers;

public class SocialApi {

    protected static SocialApi instance;

    /**
     * Creates one instance on the first call and returns it on later calls. The constructor is
     * public, so further instances can also be made, each with its own OkHttpClient.
     */
    public static SocialApi getInstance() {
        if (instance == null) {
            instance = new SocialApi();
        }
        return instance;
    }

    /**
     * Applied to the connect, write and read timeouts, in seconds.
     */
    protected final int timeoutSeconds = 30;

    protected OkHttpClient httpClient;

    public SocialApi() {
        // Logs full request and response bodies, but writes them to Logcat only while the host app
        // is debuggable; this is checked on every line.
        httpClient = new OkHttpClient.Builder()
                .connectTimeout(timeoutSeconds, TimeUnit.SECONDS)
                .writeTimeout(timeoutSeconds, TimeUnit.SECONDS)
                .readTimeout(timeoutSeconds, TimeUnit.SECONDS)
                .addInterceptor(new HttpLoggingInterceptor(new HttpLoggingInterceptor.Logger() {
                    @Override
                    public void log(String message) {
                        if (isDebuggable()) {
                            Log.i("OkHttp===dev=Message: ", message);
                        }
                    }
                }).setLevel(HttpLoggingInterceptor.Level.BODY))
                .build();
    }

    /**
     * Returns false until OneMoviSDK.ctx is set.
     */
    private static boolean isDebuggable() {
        return OneMoviSDK.ctx != null
                && (OneMoviSDK.ctx.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    /**
     * Builds a fresh Retrofit instance per call over the shared client. A missing trailing slash
     * is added because Retrofit rejects base URLs without one.
     */
    protected YoyaApi createService(String baseUrl) {
        if (!baseUrl.endsWith("/")) {
            baseUrl = baseUrl + "/";
        }
        return new Retrofit.Builder()
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .client(httpClient)
                .baseUrl(baseUrl)
                .build().create(YoyaApi.class);
    }

    /**
     * Runs the request and reports the result to the callback on the main thread;
     * a 401 response posts an event on the event bus.
     */
    protected void execute(Observable observable, final NetTaskCallBack back) {
        // Called on the caller's thread before subscribing, so back must be non-null.
        back.onPre();
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Object>() {

                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        LogUtil.e("====" + e);
                        LogUtil.e("====" + e.getMessage());
                        // The match ignores case. Connect failures and host-resolution failures
                        // show the same toast, and onDone(null, e) then runs for every error.
                        if (e.getMessage() != null) {
                            if (e.getMessage().toLowerCase().contains("failed to connect to")) {
                                ToastUtils.showShortToast(OneMoviSDK.ctx, "连接失败，请连接对应网络");
                            } else if (e.getMessage().toLowerCase().contains("unable to resolve host")) {
                                ToastUtils.showShortToast(OneMoviSDK.ctx, "连接失败，请连接对应网络");
                            }
                        }
                        back.onDone(null, e);
                    }

                    @Override
                    public void onNext(Object obj) {
                        // Every result is cast to BaseBean, so each endpoint used with execute
                        // must produce a BaseBean subtype. A 401 code posts ItemWrapper(131, "")
                        // to the default EventBus first, and the callback still receives the
                        // result afterwards.
                        if (((BaseBean) obj).code == 401) {
                            EventBus.getDefault().post(new ItemWrapper(131, ""));
                        }
                        back.onDone(obj, null);
                    }
                });
    }

    public void sendMobileCode(String phone, String share, NetTaskCallBack back) {
        // sessionid carries the share argument; login sends the same key again.
        Map<String, String> nm = new HashMap<>();
        nm.put("action", "papi/pluser");
        nm.put("start", "sendMobileCode");
        nm.put("mobile", phone);
        nm.put("sessionid", share);
        Observable call = createService(BaseUrlManager.CCH_SOCIAL_BASEURL).verifyMobileCode(nm);
        execute(call, back);
    }

    public void addMoment(String token, String circleID,
                          int type, String body, String att, String icon,
                          NetTaskCallBack back) {
        // post_type is sent as text, so type 3 becomes "3". The post body is not in this map; it
        // is passed to addMoment as its own argument.
        Map nm = new HashMap<>();
        nm.put("action", "papi/circle");
        nm.put("start", "addMoment");
        nm.put("token", token);
        nm.put("circle_id", circleID);
        nm.put("post_type", type + "");
        nm.put("post_att", att);
        nm.put("post_icon", icon);
        LogUtil.e("OkHttp===dev:::::::post_text cao:" + body);
        Observable call = createService(BaseUrlManager.CCH_SOCIAL_BASEURL).addMoment(nm, body);
        execute(call, back);
    }

    public void pageMoments(boolean isMine, String token, int page, int pageCount, String circleId, String order, NetTaskCallBack back) {
        Map nm = new HashMap<>();
        nm.put("action", "papi/circle");
        // isMine picks the endpoint: pageMyMoment for the user's own posts and pageCircleMoment
        // otherwise. Only pageCircleMoment also sends order.
        if (!isMine) {
            nm.put("start", "pageCircleMoment");
        } else {
            nm.put("start", "pageMyMoment");
        }
        nm.put("token", token);
        nm.put("circle_id", circleId);
        // Numbers are sent as strings, so page 1 and pageCount 20 send "1" and "20".
        nm.put("page", page + "");
        nm.put("pageCount", pageCount + "");
        if (!isMine) {
            nm.put("order", order);
        }
        Observable call = createService(BaseUrlManager.CCH_SOCIAL_BASEURL).getCircleMoments(nm);

        // The wrapper forwards onPre at once and calls back.onDone exactly once on every path,
        // either after decoding or with the result unchanged.
        execute(call, new NetTaskCallBack() {
            @Override
            public void onPre() {
                back.onPre();
            }

            @Override
            public void onDone(Object res, Throwable e) {
                // Decoding happens only for a non-null result with code 200 and a non-empty list.
                // res is cast to PageCircleMomentBean, so getCircleMoments must yield that type.
                if (res != null) {
                    PageCircleMomentBean bean = (PageCircleMomentBean) res;
                    if (bean.getCode() == 200) {
                        if (bean.getData() != null && bean.getData().getList() != null) {
                            if (bean.getData().getList().size() != 0) {
                                try {
                                    for (CircleMoment cm : bean.getData().getList()) {
                                        // post_text is URL-decoded in place, so "a%20b" and "a+b"
                                        // both become "a b". A null text or a bad escape leaves
                                        // only that item's text as it was.
                                        try {
                                            cm.setPost_text(URLDecoder.decode(cm.getPost_text(), "utf-8"));
                                        } catch (Exception e2) {
                                            LogUtil.e("====" + e2);
                                        }
                                    }
                                } catch (Exception e1) {

                                } finally {
                                    // back is told once either way. e is the outer argument, and
                                    // decoding exceptions are logged per item.
                                    back.onDone(res, e);
                                }
                                return;
                            }
                        }
                    }
                }
                // Errors, non-200 codes, and empty or missing lists all reach the caller
                // unchanged.
                back.onDone(res, e);
            }
        });
    }

    public void login(String phone, String share, String code, String name, NetTaskCallBack back) {
        // Sends the same sessionid as sendMobileCode, along with the received code and the user
        // name.
        Map nm = new HashMap<>();
        nm.put("action", "papi/pluser");
        nm.put("start", "login");
        nm.put("mobile", phone);
        nm.put("sessionid", share);
        nm.put("code", code + "");
        nm.put("user_name", name);
        Observable call = createService(BaseUrlManager.CCH_SOCIAL_BASEURL).loginCircle(nm);
        execute(call, back);
    }

    public void createCircle(String token, String name, String icon, String cover, String msg, NetTaskCallBack back) {
        // All circle fields are sent as plain strings; nothing is encoded or checked for null.
        Map<String, String> nm = new HashMap<>();
        nm.put("action", "papi/circle");
        nm.put("start", "createYoyaCircle");
        nm.put("token", token);
        nm.put("circle_name", name);
        nm.put("circle_icon", icon);
        nm.put("circle_cover", cover);
        nm.put("circle_remark", msg);
        Observable call = createService(BaseUrlManager.CCH_SOCIAL_BASEURL).createCircle(nm);
        execute(call, back);
    }

    public void findCircleByNo(String token, String circleNO, NetTaskCallBack back) {
        Map<String, String> nm = new HashMap<>();
        // findCircleByNo and findCircleById share the findCircle endpoint and the action
        // papi/pcircle. They differ only in start and in whether circle_no or circle_id is sent.
        nm.put("action", "papi/pcircle");
        nm.put("start", "findByNo");
        nm.put("token", token);
        nm.put("circle_no", circleNO);
        Observable call = createService(BaseUrlManager.CCH_SOCIAL_BASEURL).findCircle(nm);
        execute(call, back);
    }

    public void findCircleById(String token, String circleID, NetTaskCallBack back) {
        Map<String, String> nm = new HashMap<>();
        nm.put("action", "papi/pcircle");
        nm.put("start", "findById");
        nm.put("token", token);
        nm.put("circle_id", circleID);
        Observable call = createService(BaseUrlManager.CCH_SOCIAL_BASEURL).findCircle(nm);
        execute(call, back);
    }

    public void getCircleStatistics(String token, String circleID, NetTaskCallBack back) {
        Map<String, String> nm = new HashMap<>();
        nm.put("action", "papi/circle");
        nm.put("start", "getMyStatictics");
        nm.put("circle_id", circleID);
        nm.put("token", token);
        Observable call = createService(BaseUrlManager.CCH_SOCIAL_BASEURL).getCircleStatistics(nm);
        execute(call, back);
    }

    public void listMyCircles(String token, NetTaskCallBack back) {
        Map<String, String> nm = new HashMap<>();
        nm.put("action", "papi/circle");
        nm.put("start", "listMyCircle");
        nm.put("token", token);
        Observable call = createService(BaseUrlManager.CCH_SOCIAL_BASEURL).listMyCircles(nm);
        execute(call, back);
    }

    /**
     * 第三方登录
     */
    public void thirdPartyLogin(String code, NetTaskCallBack back) {
        // Sends only third_code, with no action or start keys, to the radio-station base URL
        // rather than the social one.
        Map<String, String> nm = new HashMap<>();
        nm.put("third_code", code);
        Observable call = createService(BaseUrlManager.BASE_URL_RADIO_STATION).getStationByThirdCode(nm);
        execute(call, back);
    }

    public void thumbUp(String token, int type, String id, NetTaskCallBack back) {
        Map<String, String> nm = new HashMap<>();
        nm.put("action", "papi/circle");
        // Only type 1 likes the post; any other value, such as 0, removes the like with delThumb.
        if (1 == type) {
            nm.put("start", "thumbUp");
        } else {
            nm.put("start", "delThumb");//取消点赞
        }
        nm.put("token", token);
        nm.put("circle_post_id", id);
        Observable call = createService(BaseUrlManager.CCH_SOCIAL_BASEURL).getCircleInfo(nm);
        execute(call, back);
    }

    public void scanUp(String token, String id, NetTaskCallBack back) {
        // scanUp and shareUp send the same token and circle_post_id fields, differing only in
        // start and in the service method used.
        Map<String, String> nm = new HashMap<>();
        nm.put("action", "papi/circle");
        nm.put("start", "scanUp");
        nm.put("token", token);
        nm.put("circle_post_id", id);
        Observable call = createService(BaseUrlManager.CCH_SOCIAL_BASEURL).getCircleSettings(nm);
        execute(call, back);
    }

    public void shareUp(String token, String id, NetTaskCallBack back) {
        Map<String, String> nm = new HashMap<>();
        nm.put("action", "papi/circle");
        nm.put("start", "shareUp");
        nm.put("token", token);
        nm.put("circle_post_id", id);
        Observable call = createService(BaseUrlManager.CCH_SOCIAL_BASEURL).getCircleMembers(nm);
        execute(call, back);
    }

    public void quitCircle(String token, String id, NetTaskCallBack back) {
        Map<String, String> nm = new HashMap<>();
        nm.put("action", "papi/circle");
        nm.put("start", "quitCircle");
        nm.put("token", token);
        nm.put("circle_id", id);
        Observable call = createService(BaseUrlManager.CCH_SOCIAL_BASEURL).getCircleNotice(nm);
        execute(call, back);
    }

    public void newUserJoin(String token, String circleId,
                            int type, String html, String imgsUrls,
                            NetTaskCallBack back) {
        Map<String, String> nm = new HashMap<>();
        nm.put("action", "papi/circle");
        nm.put("start", "newUserJoin");
        nm.put("token", token);
        nm.put("circle_id", circleId);
        Observable call = createService(BaseUrlManager.CCH_SOCIAL_BASEURL).getCircleAction(nm);
        execute(call, back);
    }

    //删除轨迹
    public void deleteMoment(String token, String id, NetTaskCallBack back) {
        // delMoment is keyed by circle_post_id, like the like, scan and share calls.
        Map<String, String> nm = new HashMap<>();
        nm.put("action", "papi/circle");
        nm.put("start", "delMoment");
        nm.put("token", token);
        nm.put("circle_post_id", id);
        Observable call = createService(BaseUrlManager.CCH_SOCIAL_BASEURL).getCircleBase(nm);
        execute(call, back);
    }

    //圈子更新
    public void updateCircle(String token, String id, String name, int type, String remark,
                             NetTaskCallBack back) {
        Map<String, String> nm = new HashMap<>();
        nm.put("action", "papi/circle");
        // Map.put replaces this start value in both branches below. Type 1 sends updateCircleName
        // with circle_name, and any other type sends updateCircleRemark with circle_remark.
        nm.put("start", "updateCircleName");
        nm.put("circle_id", id);
        if (1 == type) {
            nm.put("start", "updateCircleName");
            nm.put("circle_name", name);
        } else {
            nm.put("start", "updateCircleRemark");
            nm.put("circle_remark", remark);
        }
        nm.put("token", token);
        Observable call = createService(BaseUrlManager.CCH_SOCIAL_BASEURL).getCircleStatus(nm);
        execute(call, back);
    }

    public void updateUserName(String token, String name, NetTaskCallBack back) {
        Map<String, String> nm = new HashMap<>();
        // Uses the action papi/plme, not the papi/circle used by the circle calls.
        nm.put("action", "papi/plme");
        nm.put("start", "updateUserName");
        nm.put("token", token);
        nm.put("user_name", name);
        Observable call = createService(BaseUrlManager.CCH_SOCIAL_BASEURL).getCircleExtra(nm);
        execute(call, back);
    }

    public void uploadCircleImage(String token, String circleID, File icon, NetTaskCallBack back) {
        Map params = new HashMap<>();
        params.put("file", RequestBody.create(MediaType.parse("image/*"), icon));
        params.put("image\"; filename=\"" + icon.getName(), RequestBody.create(MediaType.parse("image/*"), icon));

        Map<String, String> nm = new HashMap<>();
        nm.put("token", token);
        nm.put("circle_id", circleID);
        Observable call = createService(BaseUrlManager.CCH_SOCIAL_BASEURL).uploadCircleIcon(params, nm);
        execute(call, back);
    }

    public void uploadAvatar(String token, File icon, NetTaskCallBack back) {
        Map params = new HashMap<>();
        // Uses the same two-part file layout as uploadCircleImage, with token as the only extra
        // field.
        params.put("file", RequestBody.create(MediaType.parse("image/*"), icon));
        params.put("image\"; filename=\"" + icon.getName(), RequestBody.create(MediaType.parse("image/*"), icon));

        Map<String, String> nm = new HashMap<>();
        nm.put("token", token);
        Observable call = createService(BaseUrlManager.CCH_SOCIAL_BASEURL).updateHead(params, nm);
        execute(call, back);
    }

    public void uploadCircleCover(String token, String circleID, File icon, NetTaskCallBack back) {
        Map params = new HashMap<>();
        // Uses the same two-part file layout again, with circle_id and token as the extra fields.
        params.put("file", RequestBody.create(MediaType.parse("image/*"), icon));
        params.put("image\"; filename=\"" + icon.getName(), RequestBody.create(MediaType.parse("image/*"), icon));

        Map<String, String> nm = new HashMap<>();
        nm.put("circle_id", circleID);
        nm.put("token", token);
        Observable call = createService(BaseUrlManager.CCH_SOCIAL_BASEURL).uploadCircleImage(params, nm);
        execute(call, back);
    }

    public void getCircleDetail(String token, String id, NetTaskCallBack back) {
        // Sends only token and circle_id, with no action or start keys.
        Map<String, String> nm = new HashMap<>();
        nm.put("token", token);
        nm.put("circle_id", id);
        Observable call = createService(BaseUrlManager.CCH_SOCIAL_BASEURL).logAccessCircle(nm);
        execute(call, back);
    }

    public void isFileUploaded(String baseUrl, String ext, String token, String mainKey, String hashKey, String key, NetTaskCallBack back) {
        // baseUrl must already hold a query string, because every parameter is appended with "&".
        // Values are concatenated without URL encoding, so ext "mp4" adds "&ext=mp4". The full URL
        // goes to the service, while the Retrofit base stays CCH_SOCIAL_BASEURL.
        String url = baseUrl + "&action=common/file_operation&start=isFileUploaded&ext=" + ext + "&mainKey=" + mainKey + "&hashKey=" + hashKey + "&token=" + token + "&column_key=" + key;
        LogUtil.d("=====url " + url);
        Observable call = createService(BaseUrlManager.CCH_SOCIAL_BASEURL).isFileUploaded(url);
        execute(call, back);
    }

    public Observable<IsChunkUploadedBean> isChunkUploaded(String baseUrl, String type, String token, String mainKey, String hashKey, String uploadId, int chunk, String column_key) {
        // Uses the same URL scheme, with type, uploadId and chunk. chunk is an int appended as
        // text, so 4 gives "&chunk=4".
        String url = baseUrl + "&action=common/file_operation&start=isChunkUploaded&type=" + type +
                "&mainKey=" + mainKey +
                "&hashKey=" + hashKey +
                "&uploadId=" + uploadId +
                "&chunk=" + chunk +
                "&token=" + token + "&column_key=" + column_key;
        LogUtil.d("=====url " + url);
        // Not passed through execute, so the caller must subscribe, choose threads and handle
        // errors. No 401 event or toast happens here.
        return createService(BaseUrlManager.CCH_SOCIAL_BASEURL).isChunkUploaded(url);
    }

    public void multipartUpload(String baseUrl, String token, String mainKey, String hashKey, int chunk, String column_key, NetTaskCallBack back) {
        // Sends start=multipartUpload with the index of a single chunk; completeMultipartUpload
        // below sends the total as chunks instead.
        String url = baseUrl + "&action=common/file_operation&start=multipartUpload" +
                "&mainKey=" + mainKey +
                "&hashKey=" + hashKey +
                "&chunk=" + chunk +
                "&token=" + token +
                "&column_key=" + column_key;
        LogUtil.d("=====url " + url);
        Observable call = createService(BaseUrlManager.CCH_SOCIAL_BASEURL).isChunkUploadedForCircle(url);
        execute(call, back);
    }

    public void completeMultipartUpload(String baseUrl, String token, String mainKey, String hashKey, int chunks, String column_key, NetTaskCallBack back) {
        // Sends start=completeMultipartUpload with the total part count, so 5 adds "&chunks=5".
        // mainKey and hashKey go in the same keys as in the chunk calls.
        String url = baseUrl + "&action=common/file_operation&start=completeMultipartUpload" +
                "&mainKey=" + mainKey +
                "&hashKey=" + hashKey +
                "&chunks=" + chunks +
                "&token=" + token +
                "&column_key=" + column_key;
        LogUtil.d("=====url " + url);
        Observable call = createService(BaseUrlManager.CCH_SOCIAL_BASEURL).isChunkUploadedForMoment(url);
        execute(call, back);
    }
}

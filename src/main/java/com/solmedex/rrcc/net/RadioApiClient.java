/*
 * Wraps the app's HTTP calls behind one lazily created instance. Most public methods build a
 * parameter map, or append query parameters to a caller-supplied URL, then get a Retrofit
 * ApiService for a BaseUrlManager base URL through createService and hand the resulting Observable
 * to execute. execute runs the request on the RxJava io scheduler and reports the result or error
 * to the NetTaskCallBack on the Android main thread. Every service from createService shares one
 * OkHttpClient, whose logging interceptor passes each line through maskCredentials. The download
 * methods build their own clients and deliver Retrofit callbacks on a shared thread pool, and
 * isChunkUploaded returns its Observable unsubscribed.
 */
package com.solmedex.rrcc.net;

import android.net.Uri;

import com.solmedex.common.utils.ToastUtils;
import com.solmedex.omsdk.db.LocalDataManager;
import com.solmedex.omsdk.net.BaseUrlManager;
import com.solmedex.omsdk.net.beans.IsChunkUploadedBean;
import com.solmedex.omsdk.net.interfaces.NetTaskCallBack;
import com.solmedex.omsdk.net.interfaces.RetrofitCallback;
import com.solmedex.omsdk.net.override.DownLoadFileResponseBody;
import com.solmedex.omsdk.utils.LogUtil;
import com.solmedex.rrcc.BaseApplication;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Instances come only from getInstance, because the constructor is private; the single
 * OkHttpClient held here backs every service that createService builds.
 */
public class RadioApiClient {

    /**
     * Filled on the first getInstance call; while it is null, the next getInstance builds a new
     * instance with a new OkHttpClient.
     */
    public static RadioApiClient sInstance;

    /**
     * Built once in the constructor and passed to every Retrofit that createService builds, so
     * those requests share its timeouts, logging interceptor and connection pool.
     */
    private OkHttpClient okHttpClient;

    /**
     * Used as the connect, read and write timeout of okHttpClient only; the clients built in
     * downloadFile and downloadFromMirror don't set any timeout.
     */
    private final int timeoutSeconds = 30;

    /**
     * Static, so every download in the process shares it; a cached pool starts threads on demand
     * and reuses idle ones, and Retrofit runs the enqueued download callbacks here instead of on
     * the main thread.
     */
    private static final ExecutorService DOWNLOAD_CALLBACK_EXECUTOR = Executors.newCachedThreadPool();


    private RadioApiClient() {

        // With Level.BODY the interceptor logs full request and response bodies, so each line is
        // masked before it is written.
        okHttpClient = new OkHttpClient.Builder()
                //设置连接超时时间
                .connectTimeout(timeoutSeconds, TimeUnit.SECONDS)
                //设置读超时时间
                .readTimeout(timeoutSeconds, TimeUnit.SECONDS)
                //设置写超时时间
                .writeTimeout(timeoutSeconds, TimeUnit.SECONDS)
                .addInterceptor(new HttpLoggingInterceptor(new HttpLoggingInterceptor.Logger() {
                    @Override
                    public void log(String message) {
                        // The masking covers request URLs and form or JSON bodies alike.
                        LogUtil.i("OkHttp====Message: " + maskCredentials(message));
                    }
                }).setLevel(HttpLoggingInterceptor.Level.BODY))
                .build();
    }


    /**
     * Replaces the values of the user_pwd, password, token, mobile_code and valid_code fields with
     * ***, keeping the field name; for example a=1&token=abc&b=2 becomes a=1&token=***&b=2. A null
     * message returns null.
     */
    private static String maskCredentials(String message) {
        if (message == null) return null;
        // The first pattern handles query strings and form bodies, where a value ends at &,
        // whitespace or a quote; the second handles JSON, where "password": "secret" becomes
        // "password": "***".
        return message
                .replaceAll("((?:user_pwd|password|token|mobile_code|valid_code)=)[^&\\s\"]*", "$1***")
                .replaceAll("(\"(?:user_pwd|password|token|mobile_code|valid_code)\"\\s*:\\s*\")[^\"]*", "$1***");
    }


    private ApiService createService(String baseUrl){
        // Retrofit rejects a base URL that doesn't end in a slash, so a base such as host/api
        // becomes host/api/ before it is used.
        if (!baseUrl.endsWith("/")) baseUrl += "/";

        // A new Retrofit is built on every call, but it reuses okHttpClient; the RxJava adapter is
        // what lets ApiService methods return an Observable.
        return new Retrofit.Builder()
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .client(okHttpClient)
                .baseUrl(baseUrl)
                .build()
                .create(ApiService.class);
    }


    /**
     * Drives every request method except isChunkUploaded and the downloads. The raw Observable is
     * subscribed once, and the callback gets onPre and then onDone with either the result or the
     * throwable, never both.
     */
    private void execute(Observable observable, NetTaskCallBack callBack){
        // Runs synchronously on the caller's thread, before the request is subscribed, so it
        // always comes before onDone.
        callBack.onPre();
        // subscribeOn moves the network work to the io scheduler, and observeOn makes onNext and
        // onError, and so onDone and the toast, run on the main thread.
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Object>() {
                    @Override
                    public void onCompleted() { }

                    @Override
                    public void onError(Throwable e) {
                        LogUtil.e("====" + e);
                        LogUtil.e("====" + e.getMessage());
                        // IndexOutOfBoundsException is ignored without notifying the callback
                        if (!(e instanceof IndexOutOfBoundsException)) {
                            // Other errors show a short toast through the application instance and
                            // then report the throwable with a null result.
                            ToastUtils.showShortToast(BaseApplication.instance, "连接失败，请连接对应网络");
                            callBack.onDone(null, e);
                        }
                    }

                    @Override
                    public void onNext(Object o) {
                        // Each emitted item reaches the callback with a null error.
                        callBack.onDone(o, null);
                    }
                });
    }


    /**
     * Creates the instance on first use and returns the same one after that, as long as sInstance
     * stays set.
     */
    public static RadioApiClient getInstance(){
        if (null == sInstance) {
            sInstance = new RadioApiClient();
        }
        return sInstance;
    }

    /**
     * Sends a fixed action and start pair with the resource id to the login base URL; likeResource
     * differs only in its start value and service method.
     */
    public void getResource(String resId, NetTaskCallBack callBack) {
        Map<String, String> body = new HashMap<>();
        body.put("action", "api/res");
        body.put("start", "resView");
        body.put("res_id", resId);

        ApiService service = createService(BaseUrlManager.BASE_URL_LOGIN);
        Observable observable = service.getResource(body);
        execute(observable, callBack);
    }

    public void loadComments(String sourceId, NetTaskCallBack callBack) {
        Map<String, String> body = new HashMap<>();
        body.put("action", "comment");
        body.put("start", "init");
        body.put("source_id", sourceId);
        body.put("topic_source", "res");

        ApiService service = createService(BaseUrlManager.BASE_URL_LOGIN);
        Observable observable = service.loadComments(body);
        execute(observable, callBack);
    }

    public void loadCommentPage(String sourceId, String topicId,
                                int page, int pageCount, NetTaskCallBack callBack) {

        // A raw map, so the numbers are turned into strings first; page 2 and pageCount 20 go out
        // as "2" and "20".
        Map body = new HashMap<String, Object>();
        body.put("action", "comment");
        body.put("start", "pageFirst");
        body.put("source_id", sourceId);
        body.put("topic_id", topicId);
        body.put("page", "" + page);
        body.put("pageCount", "" + pageCount);
        body.put("topic_source", "res");

        ApiService service = createService(BaseUrlManager.BASE_URL_LOGIN);
        Observable observable = service.loadCommentPage(body);
        execute(observable, callBack);
    }

    public void likeResource(String resId, NetTaskCallBack callBack) {
        Map<String, String> body = new HashMap<>();
        body.put("action", "api/res");
        body.put("start", "up");
        body.put("res_id", resId);

        ApiService service = createService(BaseUrlManager.BASE_URL_LOGIN);
        Observable observable = service.likeResource(body);
        execute(observable, callBack);
    }

    public void addComment(String sourceId, String topicId, String comment, int isQuickCmt,
                           String token, NetTaskCallBack callBack) {
        Map body = new HashMap<String, Object>();
        body.put("action", "comment");
        body.put("start", "addComment");
        body.put("source_id", sourceId);
        body.put("topic_id", topicId);
        // When sent as a form body, the token is masked in the logged body.
        body.put("token", token);
        body.put("topic_source", "res");
        body.put("comment_content", comment);
        // The int is sent as text, so 1 becomes "1".
        body.put("is_quick", "" + isQuickCmt);

        ApiService service = createService(BaseUrlManager.BASE_URL_LOGIN);
        Observable observable = service.addComment(body);
        execute(observable, callBack);
    }

    public void deleteComment(String sourceId, String topicId, String commentId,
                                 String token, NetTaskCallBack callBack) {
        Map<String, String> body = new HashMap<>();
        body.put("action", "comment");
        body.put("start", "delComment");
        body.put("source_id", sourceId);
        body.put("topic_id", topicId);
        body.put("comment_id", commentId);
        body.put("token", token);
        body.put("topic_source", "res");

        ApiService service = createService(BaseUrlManager.BASE_URL_LOGIN);
        Observable observable = service.deleteComment(body);
        execute(observable, callBack);
    }

    public void getStationInfo(String keyword, String letter,
                               NetTaskCallBack callBack) {
        // Station lookups use the radio-station base URL and pass their arguments straight to the
        // service method without a map.
        ApiService service = createService(BaseUrlManager.BASE_URL_RADIO_STATION);
        Observable observable =
                service.getStationInfo(keyword, letter);
        execute(observable, callBack);
    }

    public void getRadioStation(String stationId, NetTaskCallBack callBack) {
        ApiService service = createService(BaseUrlManager.BASE_URL_RADIO_STATION);
        Observable observable = service.getRadioStation(stationId);
        execute(observable, callBack);
    }

    public void checkAppUpdate(String appName, int buildNo, NetTaskCallBack callBack) {
        ApiService service = createService(BaseUrlManager.YOYA_URL_LOGIN);
        Map params = new HashMap<String, Object>();
        params.put("action", "api/public_all");
        params.put("start", "app_update_info");
        params.put("app_os", "Android");
        params.put("app_name", appName);
        // The build number is sent as a string under the key cur_bulid_no, spelled as written
        // here.
        params.put("cur_bulid_no", "" + buildNo);
        Observable observable = service.checkAppUpdate(params);
        execute(observable, callBack);
    }

    public <T> Call downloadFile(String filePath, final RetrofitCallback<T> callback) {
        // Wraps each response body in DownLoadFileResponseBody, together with the caller's
        // callback, before Retrofit reads it.
        Interceptor interceptor = new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Response originalResponse = chain.proceed(chain.request());
                return originalResponse.newBuilder()
                        .body(new DownLoadFileResponseBody(originalResponse.body(), callback)).build();
            }
        };

        // A fresh client for each download, so it has neither the shared logging interceptor nor
        // the 30-second timeouts.
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.addInterceptor(interceptor);

        // callbackExecutor makes Retrofit call the callback on DOWNLOAD_CALLBACK_EXECUTOR threads
        // rather than the main thread.
        Retrofit retrofit = new Retrofit.Builder()
                .client(builder.build())
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl("http://www.files.example/")
                .callbackExecutor(DOWNLOAD_CALLBACK_EXECUTOR)
                .build();

        ApiService apiService = retrofit.create(ApiService.class);
        Call call = apiService.downloadFile(filePath);
        // enqueue returns at once; the returned Call lets the caller cancel the download.
        call.enqueue(callback);
        return call;
    }

    /**
     * Works exactly like downloadFile, with a different fixed base URL.
     */
    public <T> Call downloadFromMirror(String filePath, final RetrofitCallback<T> callback) {
        Interceptor interceptor = new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Response originalResponse = chain.proceed(chain.request());
                return originalResponse.newBuilder()
                        .body(new DownLoadFileResponseBody(originalResponse.body(), callback)).build();
            }
        };

        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.addInterceptor(interceptor);

        Retrofit retrofit = new Retrofit.Builder()
                .client(builder.build())
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl("http://mirror.example/")
                .callbackExecutor(DOWNLOAD_CALLBACK_EXECUTOR)
                .build();

        ApiService apiService = retrofit.create(ApiService.class);
        Call call = apiService.downloadFile(filePath);
        call.enqueue(callback);
        return call;
    }

    public void fetchUrl(String url, NetTaskCallBack callBack) {
        LogUtil.d("=====url " + url);

        ApiService service = createService(BaseUrlManager.BASE_URL_LOGIN);
        Observable observable = service.fetchUrl(url);
        execute(observable, callBack);
    }

    public void loadPagedUrl(String url, int page, int pageCount, NetTaskCallBack callBack) {
        // Parameters are appended with &, so url should already hold a query part; for example
        // list?x=1 with page 3 and pageCount 20 becomes list?x=1&Is_show=1&page=3&pageCount=20.
        url = url + "&Is_show=1&page=" + page + "&pageCount=" + pageCount;

        ApiService service = createService(BaseUrlManager.BASE_URL_LOGIN);
        Observable observable = service.loadPagedUrl(url);
        execute(observable, callBack);
    }

    public void getRecommendStations(int count, NetTaskCallBack callBack) {
        ApiService service = createService(BaseUrlManager.BASE_URL_RADIO_STATION);
        Observable observable =
                service.getRecommendStations(count);
        execute(observable, callBack);
    }

    public void queryStationWorks(String sid, String isRecommend,
                                  String keyValue, String createUser, String columnCode,
                                  String url, int pageIndex, NetTaskCallBack callBack) {
        LocalDataManager ldm = LocalDataManager.getInstance();
        ldm.getRadioStationDao();
        // Every value is appended as given, without encoding, and page carries pageIndex.
        url = url + "&sid=" + sid + "&is_recommend=" + isRecommend + "&keyvalue=" + keyValue +
                "&create_user=" + createUser + "&column_code=" + columnCode + "&page=" + pageIndex;
        LogUtil.d("=====url " + url);
        // Runs before createService reads BaseUrlManager.BASE_URL_LOGIN, so any change it makes to
        // that field is in place for this request.
        BaseUrlManager.resetRadioStationBaseUrl(sid);
        ApiService service = createService(BaseUrlManager.BASE_URL_LOGIN);
        Observable observable =
                service.queryStationWorks(url);
        execute(observable, callBack);
    }

    public void loginByCode(String url, String userName, String password,
                            String deviceCode, NetTaskCallBack callBack) {
        // The user name and password are percent-encoded with Uri.encode, so characters such as &
        // or = in them can't split the query; deviceCode is appended unencoded.
        url = url + "&user_code=" + Uri.encode(userName) + "&user_pwd=" + Uri.encode(password) +
                "&device_code=" + deviceCode + "&platform_code=app";
        // maskCredentials turns the password in the logged URL into user_pwd=***, while the user
        // code stays visible.
        LogUtil.d("=====url " + maskCredentials(url));
        ApiService service = createService(BaseUrlManager.BASE_URL_LOGIN);
        Observable observable =
                service.loginByCode(url);
        execute(observable, callBack);
    }

    public void getUserBizInfo(String url, String bId, String userId,
                               String token, NetTaskCallBack callBack) {
        // The token is appended raw, and only the logged copy masks it.
        url = url + "&user_id=" + userId + "&token=" + token + "&biz_id=" + bId;
        LogUtil.d("=====url " + maskCredentials(url));
        ApiService service = createService(BaseUrlManager.BASE_URL_LOGIN);
        Observable observable =
                service.getUserBizInfo(url);
        execute(observable, callBack);
    }

    public void isFileUploaded(String url, String ext, String token,
                               String fileName, String fileMd5, String columnKey,
                               NetTaskCallBack callBack) {
        // The file name goes out as mainKey and the MD5 as hashKey, the same keys that the chunk
        // methods use.
        url = url + "&ext=" + ext + "&mainKey=" + fileName
                + "&hashKey=" + fileMd5 + "&token=" + token
                + "&column_key=" + columnKey;
        LogUtil.d("=====url " + maskCredentials(url));

        ApiService service = createService(BaseUrlManager.BASE_URL_LOGIN);
        Observable observable = service.isFileUploaded(url);
        execute(observable, callBack);
    }

    /**
     * Unlike the other methods, this returns the Observable without calling execute. The caller
     * must subscribe and pick its own schedulers, and it gets no onPre call and no failure toast.
     */
    public Observable<IsChunkUploadedBean> isChunkUploaded(String url, String type, String token, String mainKey, String hashKey, String uploadId, int chunk, String columnKey) {
        url = url + "&type=" + type
                + "&mainKey=" + mainKey
                + "&hashKey=" + hashKey
                + "&uploadId=" + uploadId
                + "&chunk=" + chunk
                + "&token=" + token
                + "&column_key=" + columnKey;
        LogUtil.d("=====url " + maskCredentials(url));

        ApiService service = createService(BaseUrlManager.BASE_URL_LOGIN);
        return service.isChunkUploaded(url);
    }

    public void uploadChunk(String url, String token,
                            String mainKey, String hashKey,
                            int chunk, String columnKey, NetTaskCallBack callBack) {

        // chunk here is a single chunk number.
        url = url + "&mainKey=" + mainKey + "&hashKey=" + hashKey
                + "&chunk=" + chunk + "&token=" + token
                + "&column_key=" + columnKey;
        LogUtil.d("=====url " + maskCredentials(url));

        ApiService service = createService(BaseUrlManager.BASE_URL_LOGIN);
        Observable observable = service.uploadChunk(url);
        execute(observable, callBack);
    }

    public void mergeChunks(String url, String token,
                            String mainKey, String hashKey,
                            int chunks, String columnKey, NetTaskCallBack callBack) {
        // chunks is the total count sent to the merge request.
        url = url + "&mainKey=" + mainKey + "&hashKey=" + hashKey
                + "&chunks=" + chunks + "&token=" + token
                + "&column_key=" + columnKey;
        LogUtil.d("=====url " + maskCredentials(url));

        ApiService service = createService(BaseUrlManager.BASE_URL_LOGIN);
        Observable observable = service.mergeChunks(url);
        execute(observable, callBack);
    }

    public void uploadMovie(String url, String token,
                            String filePath, String iconPath, String columnKey,
                            String type, String movieName, NetTaskCallBack callBack) {
        // All values are appended unencoded; in the log only token is masked.
        url = url + "&file_path=" + filePath + "&icon_path=" + iconPath +
                "&column_key=" + columnKey + "&movie_name=" + movieName + "&token=" + token +
                "&type=" + type;
        LogUtil.d("=====url " + maskCredentials(url));

        ApiService service = createService(BaseUrlManager.BASE_URL_LOGIN);
        Observable observable = service.uploadMovie(url);
        execute(observable, callBack);
    }

    public void uploadImage(String url, String token, String typeId, String columnKey, File newFile, NetTaskCallBack callBack) {
        url = url + "&type_id=" + typeId + "&token=" + token + "&column_key=" + columnKey;
        Map<String, RequestBody> params = new HashMap<>();
        params.put("file", RequestBody.create(MediaType.parse("image/*"), newFile));
        params.put("image\"; filename=\"" + newFile.getName(), RequestBody.create(MediaType.parse("image/*"), newFile));
        Map<String, String> paramters = new HashMap<>();
        paramters.put("type_id", typeId);
        paramters.put("token", token);
        paramters.put("column_key", columnKey);
        ApiService service = createService(BaseUrlManager.BASE_URL_LOGIN);
        Observable observable = service.uploadImage(url,params);
        execute(observable, callBack);
    }

    public void loginByPassword(String userName, String password,
                                String loginType, String clientId, String deviceCode, NetTaskCallBack callBack) {
        Map<String, String> body = new HashMap<>();
        body.put("action", "api/public_all");
        // The body carries the password under password, which maskCredentials hides in logged form
        // or JSON bodies.
        body.put("start", "login");
        body.put("user_name", userName);
        body.put("platform_code", "app");
        body.put("password", password);
        body.put("device_code", deviceCode);
        body.put("login_type", loginType);
        body.put("ck_ClientId", clientId);

        ApiService service = createService(BaseUrlManager.YOYA_URL_LOGIN);
        Observable observable = service.loginByPassword(body);
        execute(observable, callBack);
    }

    public void sendLoginCode(String clientId, NetTaskCallBack callBack) {
        Map<String, String> body = new HashMap<>();
        body.put("codeType", "2");
        body.put("ck_ClientId", clientId);
        // The client id is sent under two keys, ck_ClientId and _SESSIONID_COOKIE_NAME.
        body.put("_SESSIONID_COOKIE_NAME", clientId);

        ApiService service = createService(BaseUrlManager.YOYA_URL_LOGIN);
        Observable observable = service.sendLoginCode(body);
        execute(observable, callBack);
    }

    public void verifyMobileCode(String mobile,
                                 String validCode, String clientId, NetTaskCallBack callBack) {
        Map<String, String> body = new HashMap<>();
        body.put("action", "api/public_all");
        body.put("start", "register_send_mobilecode");
        body.put("_SESSIONID_COOKIE_NAME", clientId);
        body.put("mobile", mobile);
        // valid_code is one of the fields that maskCredentials hides in logs; mobile is not.
        body.put("valid_code", validCode);
        body.put("ck_ClientId", clientId);

        ApiService service = createService(BaseUrlManager.YOYA_URL_LOGIN);
        Observable observable = service.verifyMobileCode(body);
        execute(observable, callBack);
    }

    public void registerByMobile(String mobile,
                                 String mobileCode, String password, String clientId, NetTaskCallBack callBack) {
        Map<String, String> body = new HashMap<>();
        body.put("action", "api/public_all");
        body.put("start", "register_direct_mobile");
        body.put("mobile", mobile);
        // mobile_code and password are masked in logged bodies, and register_app and from_pc are
        // fixed values.
        body.put("mobile_code", mobileCode);
        body.put("password", password);
        body.put("register_app", "example_app");
        body.put("from_pc", "0");
        body.put("ck_ClientId", clientId);
        body.put("_SESSIONID_COOKIE_NAME", clientId);

        ApiService service = createService(BaseUrlManager.YOYA_URL_LOGIN);
        Observable observable = service.registerByMobile(body);
        execute(observable, callBack);
    }

    public void getPlatformInfo(NetTaskCallBack callBack) {
        Map<String, String> body = new HashMap<>();
        // Sends only a fixed platform code to the radio-station base URL.
        body.put("platformCode", "rrcc");

        ApiService service = createService(BaseUrlManager.BASE_URL_RADIO_STATION);
        Observable observable = service.getPlatformInfo(body);
        execute(observable, callBack);
    }

    public void reportComplaint(String reporter, String content, String cid,
                                String typeId, NetTaskCallBack callBack) {
        Map<String, String> body = new HashMap<>();
        // The arguments go under different keys than their names suggest: content under
        // jubao_desc, reporter under jubao_contact_way and cid under jubao_type.
        body.put("jubao_desc", content);
        body.put("jubao_contact_way", reporter);
        body.put("jubao_type", cid);
        body.put("jubao_type_id", typeId);

        ApiService service = createService(BaseUrlManager.BASE_URL_RADIO_STATION);
        Observable observable = service.reportComplaint(body);
        execute(observable, callBack);
    }

}

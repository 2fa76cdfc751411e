/*
 * Builds Retrofit services over one shared OkHttpClient and runs radio-station queries, list
 * queries and file downloads through them. Each request method fills a parameter map and makes a
 * service for its base URL with createService. It then hands the resulting Observable to execute,
 * which runs it on an IO thread and reports to a NetTaskCallBack on the Android main thread. The
 * station queries DES3-encode several fields, and if encoding throws they report the error without
 * sending anything. downloadFile adds a second asynchronous step that writes the body to disk
 * before it reports true or false.
 */
package com.solmedex.omsdk.net;

import android.content.pm.ApplicationInfo;
import android.util.Log;

import com.solmedex.common.utils.FileUtils;
import com.solmedex.common.utils.StringUtils;
import com.solmedex.common.utils.ToastUtils;
import com.solmedex.omsdk.OneMoviSDK;
import com.solmedex.omsdk.net.interfaces.NetTaskCallBack;
import com.solmedex.omsdk.utils.Des3Utils;
import com.solmedex.omsdk.utils.LogUtil;
import com.solmedex.omsdk.utils.RxAndroidUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import rx.android.schedulers.AndroidSchedulers;
import rx.Observable;
import rx.Subscriber;
import rx.schedulers.Schedulers;

/**
 * Api httpClient
 */
public class ApiClient {

    protected static ApiClient instance;

    /**
     * Creates the client on the first call and returns that same object on every later call, so
     * requests made through it share one OkHttpClient.
     */
    public static ApiClient getInstance() {
        if (instance == null) {
            instance = new ApiClient();
        }
        return instance;
    }

    /**
     * Used for the connect, write and read timeouts alike, in seconds.
     */
    protected final int timeoutSeconds = 30;

    protected OkHttpClient httpClient;

    protected ApiClient() {

        // The interceptor logs at BODY level, so it sees headers and full bodies. The logger
        // forwards lines to Logcat only while the host app is debuggable. Because this is checked
        // per line, a context that is set after construction still takes effect.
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
     * Returns false while OneMoviSDK.ctx is still null, so requests made before it is set are not
     * logged.
     */
    private static boolean isDebuggable() {
        return OneMoviSDK.ctx != null
                && (OneMoviSDK.ctx.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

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
     * Runs the request and reports the result to the callback on the main thread.
     */
    protected void execute(Observable observable, final NetTaskCallBack back) {
        // onPre runs synchronously on the calling thread before subscription, so back must not be
        // null here.
        back.onPre();
        // Network work moves to the IO scheduler, and onNext and onError are both observed on the
        // main thread, so callbacks may touch views.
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
                        // show the same short toast, and other errors show none. In every case the
                        // callback still receives onDone(null, e).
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
                        // The converted response is passed on unchanged with a null error;
                        // onCompleted adds nothing after it.
                        back.onDone(obj, null);
                    }
                });
    }

    /**
     * Downloads a file and writes it to the target path.
     */
    public void downloadFile(final String downUrl, String target, final NetTaskCallBack back) {
        final String target2 = target;
        String url = downUrl.substring(0, downUrl.lastIndexOf("/") + 1);
        if (downUrl.contains(".com")) {
            url = downUrl.substring(0, downUrl.indexOf(".com")) + ".com";
        }
        Observable<ResponseBody> call = createService(url).downloadUrl(downUrl);
        // back may be null here, unlike in execute, which is given an inner callback instead. That
        // inner onPre is empty, so back.onPre runs once.
        if (back != null) {
            back.onPre();
        }
        execute(call, new NetTaskCallBack() {
            @Override
            public void onPre() {
            }

            @Override
            public void onDone(Object res, Throwable e) {
                if (e == null) {
                    // Only a ResponseBody result is written to disk. bytes() reads the whole body
                    // into memory before it is written to target2.
                    if (res instanceof ResponseBody) {
                        final ResponseBody responseBody = (ResponseBody) res;
                        RxAndroidUtils.asyncRun(new RxAndroidUtils.Task() {
                            @Override
                            public Object run() {
                                try {
                                    FileUtils.writeBytesToFile(target2, responseBody.bytes());
                                    return true;
                                } catch (Exception e) {
                                    // A read or write failure becomes false, which reaches back as
                                    // onDone(false, null) with no throwable.
                                    LogUtil.e("saveFileFromResponseBody:::::" + e.getMessage());
                                    return false;
                                }
                            }
                        }, new RxAndroidUtils.AsyncTaskCallBack() {
                            @Override
                            public void onPreRun() {

                            }

                            @Override
                            public void onDone(Object res) {
                                if (back == null) {
                                    return;
                                }
                                // res is the Boolean returned by run, unboxed here; true maps to
                                // onDone(true, null) and false maps to onDone(false, null).
                                boolean success = (boolean) res;
                                if (success) {
                                    back.onDone(true, null);
                                } else {
                                    back.onDone(false, null);
                                }
                            }

                            @Override
                            public void onError(Throwable e) {
                                if (back != null) {
                                    back.onDone(false, e);
                                }
                            }
                        });
                    }
                } else {
                    // A request failure reports onDone(false, e), and it is logged even when back
                    // is null.
                    if (back != null) {
                        back.onDone(false, e);
                    }
                    LogUtil.e("saveFileFromResponseBody:::::" + e.getMessage());
                }
            }
        });

    }

    /**
     * query radio station
     */
    public void queryStation(String key, String nameKey, String backAddress, int page, NetTaskCallBack back) {
        Map<String, Object> qm = new HashMap<>();
        // If an encode call throws, the failure is printed and passed to back.onDone, and no
        // request is sent.
        try {
            qm.put("client_id", "YOUR_CLIENT_ID");
            qm.put("code", Des3Utils.encode(key, "YOUR_DES3_KEY"));
            qm.put("des_mode", "CBC");
            // A positive page turns on paging, so page 2 sends isPage=true and page=2. Zero or a
            // negative value sends only isPage=false.
            if (page > 0) {
                qm.put("isPage", true);
                qm.put("page", page);
            } else {
                qm.put("isPage", false);
            }
            // An empty or null nameKey or backAddress is left out of the map rather than encoded.
            if (!StringUtils.isEmpty(nameKey)) {
                qm.put("name", Des3Utils.encode(nameKey, "YOUR_DES3_KEY"));
            }
            if (!StringUtils.isEmpty(backAddress)) {
                qm.put("vip_code", Des3Utils.encode(backAddress, "YOUR_DES3_KEY"));
            }
        } catch (Exception e) {
            e.printStackTrace();
            back.onDone(null, e);
            return;
        }
        // The raw Observable type means the callback receives whatever searchSc yields, typed as
        // Object.
        Observable call = createService(BaseUrlManager.BASE_URL_RADIO_STATION).searchSc(qm);
        execute(call, back);
    }

    /**
     * 查询对应类型的节目单
     */
    public void fetchStationByType(String name, String type, NetTaskCallBack back) {
        // Both id and type are always encoded. As in queryStation, an encoding failure reports
        // onDone(null, e) and returns before any request is made.
        Map<String, String> qm = new HashMap<>();
        try {
            qm.put("client_id", "YOUR_CLIENT_ID");
            qm.put("des_mode", "CBC");
            qm.put("id", Des3Utils.encode(name, "YOUR_DES3_KEY"));
            qm.put("type", Des3Utils.encode(type, "YOUR_DES3_KEY"));
        } catch (Exception e) {
            e.printStackTrace();
            back.onDone(null, e);
            return;
        }
        Observable call = createService(BaseUrlManager.BASE_URL_RADIO_STATION).getDownScUrl(qm);
        execute(call, back);
    }

    public void querySclbByType(String code, NetTaskCallBack back) {
        // Sends plain, unencoded fields to a different base URL; code goes through unchanged as
        // type_id.
        Map<String, String> sm = new HashMap<>();
        sm.put("action", "wap/public_all");
        sm.put("start", "api");
        sm.put("op", "sclb_query");
        sm.put("type_id", code);
        Observable call = createService(BaseUrlManager.YOYA_URL_UPLOAD).searchScType(sm);
        execute(call, back);
    }

}

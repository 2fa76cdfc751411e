/*
 * Submits a movie's share URL to a radio station as a contribution of type "url", with no file
 * upload. The constructor starts the work at once: it reads the station token and work path,
 * uploads the movie's icon image, and then sends the URL-encoded share URL with the icon path
 * returned by the server. `setEnabled(false)` is checked before each of the two requests, so it
 * only stops the steps that have not started yet.
 */
package com.solmedex.rrcc.utils;

import android.content.Context;

import com.solmedex.common.utils.ToastUtils;
import com.solmedex.omsdk.db.LocalDataManager;
import com.solmedex.omsdk.db.model.MovieModel;
import com.solmedex.omsdk.db.model.RadioStationModel;
import com.solmedex.omsdk.interfaces.OnProgressListener;
import com.solmedex.omsdk.net.interfaces.NetTaskCallBack;
import com.solmedex.omsdk.utils.FilePathManager;
import com.solmedex.omsdk.utils.LogUtil;
import com.solmedex.omsdk.utils.io.SpUtils;
import com.solmedex.omsdk.views.dialog.ProgressDialog;
import com.solmedex.rrcc.BaseApplication;
import com.solmedex.rrcc.net.RadioApiClient;
import com.solmedex.rrcc.net.bean.CompleteMultipartVideoUpload;
import com.solmedex.rrcc.net.bean.UserInfoBean;

import java.io.File;
import java.net.URLEncoder;

public class ShareUrlContributor {

    private MovieModel movie;
    private String columnKey;
    /**
     * Station token read from shared preferences in `init` and sent with both requests.
     */
    private String token;
    private String remotePath;
    private String stationId;
    private Context context;
    private OnProgressListener progressListener;
    private ProgressDialog.DialogShowListener dialogListener;
    private boolean enabled = true;
    private RadioStationModel station;
    /**
     * Stored by the constructor but not read anywhere in this class.
     */
    private String extraKey;

    //分享url
    public ShareUrlContributor(MovieModel movie, Context context, String stationId, String columnKey, String extraKey, OnProgressListener listener, ProgressDialog.DialogShowListener dialogShowListener) {
        this.context = context;
        this.movie = movie;
        this.stationId = stationId;
        this.columnKey = columnKey;
        this.extraKey = extraKey;
        this.progressListener = listener;
        this.dialogListener = dialogShowListener;
        init();
    }

    public void setEnabled(boolean b) {
        this.enabled = b;
    }


    /**
     * Must run after the constructor's assignments, since it reads `context` and `stationId` and
     * the cover upload needs `station`.
     */
    private void init() {
        SpUtils spUtils = new SpUtils();
        token = spUtils.readData(context, stationId, "token");
        remotePath = WorkPaths.urlPath(context, stationId);
        station = LocalDataManager.getInstance().getRadioStationDao().query(stationId);
        uploadCover();
    }

    /**
     * Posts the share URL with the server path of the icon. If title encoding throws, an empty
     * title is sent; the share URL is encoded separately by `encodeUrl`.
     */
    private void contributeShareUrl(String iconPath) {
        String movieName = "";
        try {
            movieName = URLEncoder.encode(movie.getMovieName(), "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (enabled) {
            RadioApiClient.getInstance().uploadMovie(
                    station.getInterfaceMap().get("contribute"),
                    token,
                    encodeUrl(movie.getShareUrl()),
                    iconPath,
                    columnKey,
                    "url",
                    movieName,
                    new NetTaskCallBack() {
                        @Override
                        public void onDone(Object result, Throwable e) {
                            if (e == null) {
                                UserInfoBean bean = (UserInfoBean) result;
                                // Only code 200 calls `onDone(true)`; any other code shows the
                                // server's message. The dialog is dismissed in every outcome.
                                if (bean.code == 200) {
                                    ToastUtils.showShortToast(context, "投稿成功");
                                    progressListener.onDone(true);
                                } else {
                                    ToastUtils.showShortToast(context, bean.msg);
                                }
                            } else {
                                ToastUtils.showShortToast(context, "投稿失败");
                                LogUtil.e("===contribute error: " + e);
                            }
                            dialogListener.onDismiss();
                        }

                        @Override
                        public void onPre() {

                        }
                    });
        }
    }

    /**
     * Uploads the movie's local icon file to the station. It dismisses the dialog as soon as a
     * reply arrives, and only a reply carrying `data` leads on to `contributeShareUrl`.
     */
    private void uploadCover() {
        if (enabled) {
            String url = FilePathManager.getMoviIconPath(movie.getMovieId());
            RadioApiClient.getInstance().uploadImage(
                    station.getInterfaceMap().get("videoIconUploadUrl"),
                    token,
                    remotePath,
                    columnKey,
                    new File(url),
                    new NetTaskCallBack() {

                        @Override
                        public void onPre() {
                            LogUtil.w("upVideoCover start time : " + System.currentTimeMillis());
                        }

                        @Override
                        public void onDone(Object result, Throwable e) {
                            LogUtil.w("upVideoCover end time : " + System.currentTimeMillis());
                            dialogListener.onDismiss();
                            if (e == null) {
                                CompleteMultipartVideoUpload b = (CompleteMultipartVideoUpload) result;
                                LogUtil.w("======upVideoCover " + b.code + " " + b.msg);
                                if (b.data != null) {
                                    contributeShareUrl(b.data.file_path);
                                } else {
                                    progressListener.onProgress(0, 0);
                                    ToastUtils.showShortToast(context, b.msg);
                                }
                            } else {
                                progressListener.onProgress(0, 0);
                                LogUtil.w("===upVideoCover error: " + e);
                                ToastUtils.showShortToast(BaseApplication.instance, e.getMessage());
                            }
                        }
                    });
        }
    }

    /**
     * Percent-encodes the share URL with UTF-8 so it can be sent as one parameter. It returns an
     * empty string if encoding throws.
     */
    private String encodeUrl(String shareUrl) {
        try {
            return URLEncoder.encode(shareUrl, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }


}

/*
 * Gives JavaScript in a WebView access to native recording, playback, upload, login and
 * device-code actions through @JavascriptInterface methods. Results go back to the page by loading
 * javascript: URLs on the UI thread. Recording and playback share mp3Path: startRecorder creates a
 * new temp-directory path, stopRecorder reports it and playAudio plays it. A Timer limits each
 * recording by calling stopRecorder on timeout. uploadFile posts a temp-directory file as
 * multipart data while a loading dialog shows, then passes the server body to the page. logout and
 * jumb2Login act only after setRadioStation has been called.
 */
package com.solmedex.rrcc.bridge;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Handler;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.czt.mp3recorder.MP3Recorder;
import com.google.gson.Gson;
import com.solmedex.common.utils.FileNameUtil;
import com.solmedex.common.utils.LoadingDialogManager;
import com.solmedex.common.utils.ToastUtils;
import com.solmedex.omsdk.db.model.RadioStationModel;
import com.solmedex.omsdk.modules.courseware.model.ItemWrapper;
import com.solmedex.omsdk.utils.ABPlayer;
import com.solmedex.omsdk.utils.FilePathManager;
import com.solmedex.omsdk.utils.LogUtil;
import com.solmedex.omsdk.utils.VideoUtils;
import com.solmedex.omsdk.utils.io.SpUtils;
import com.solmedex.rrcc.mymovie.submission.login.LoginActivity;
import com.solmedex.rrcc.net.bean.RecordReplyBean;
import com.solmedex.rrcc.net.bean.Response;
import com.jallefen.utils.DeviceUtil;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;

public class YoyaNativeBridge {

    private Activity activity;

    private WebView webView;

    private RadioStationModel radioStation;

    private MP3Recorder recorder;

    private Handler errorHandler;

    // 毫秒
    private int recordTimeoutMs = 60 * 1000;

    /**
     * Path of the latest recording, assigned by generateMp3Path. It keeps pointing at the last
     * file until the next startRecorder.
     */
    private String mp3Path;

    private ABPlayer audioPlayer;

    /**
     * Set after the player starts and cleared by the completion listener or stopAudio. It keeps
     * playAudio from starting a second player.
     */
    private boolean audioPlaying = false;

    /**
     * Fires stopRecorder once recordTimeoutMs has passed. It is replaced on each start and
     * cancelled when stopRecorder finds an active recording.
     */
    private Timer recordTimer;

    /**
     * radioStation is not set here, so setRadioStation must be called before logout or jumb2Login
     * will do anything.
     */
    public YoyaNativeBridge(Activity activity, WebView webView, Handler errorHandler) {
        this.activity = activity;
        this.webView = webView;
        this.errorHandler = errorHandler;
    }

    public void setRadioStation(RadioStationModel radioStation) {
        this.radioStation = radioStation;
    }

    /**
     * 退出登录
     */
    @JavascriptInterface
    public void logout() {
        LogUtil.d("YoyaNativeBridge YoyaNativeBridge logout()");
        // Without a station there is no id whose stored data can be cleared, so the call is
        // ignored.
        if (activity == null || radioStation == null) {
            return;
        }
        // JavascriptInterface methods run on a WebView background thread, so the data clearing,
        // the event post and finish are moved to the UI thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SpUtils.destroyData(activity, radioStation.getId());
                EventBus.getDefault().post(new ItemWrapper(5, ""));
                activity.finish();
            }
        });
    }

    /**
     * 开始录制
     */
    @JavascriptInterface
    public void startRecorder(int totalTime) {
        LogUtil.d("YoyaNativeBridge YoyaNativeBridge startRecorder() timeoutSeconds:" + totalTime);
        // totalTime is in seconds: 30 becomes 30000 ms for the timer below.
        recordTimeoutMs = totalTime * 1000;
        // Any active recording is stopped first so only one recorder writes at a time. Its file is
        // left on disk while mp3Path moves to a new one.
        if (recorder != null && recorder.isRecording()) {
            recorder.stop();
        }
        recorder = null;
        // generateMp3Path also assigns mp3Path, which stopRecorder and playAudio read later.
        recorder = new MP3Recorder(new File(generateMp3Path()));
        recorder.setErrorHandler(errorHandler);
        try {
            LogUtil.d("YoyaNativeBridge YoyaNativeBridge startRecorder() path:" + mp3Path);
            recorder.start();
        } catch (Exception e) {
            LogUtil.d("YoyaNativeBridge YoyaNativeBridge startRecorder() error:" + e.getMessage());
        }

        // Cancelling the previous timer keeps an earlier recording's timeout from cutting this one
        // short.
        if (recordTimer != null) {
            recordTimer.cancel();
        }
        recordTimer = new Timer();
        recordTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // The TimerTask runs on the Timer's own thread, so the toast and stopRecorder are
                // posted to the UI thread.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.showShortToast(activity, "语音评论超时");
                        stopRecorder();
                    }
                });
            }
        }, recordTimeoutMs);
    }

    /**
     * 结束播放音频
     */
    @JavascriptInterface
    public void stopAudio() {
        LogUtil.d("YoyaNativeBridge YoyaNativeBridge stopAudio() ====");
        // Only a player this bridge started that is still playing gets stopped and released;
        // otherwise the call does nothing.
        if (audioPlaying) {
            if (audioPlayer != null && audioPlayer.isPlaying()) {
                audioPlayer.stop();
                audioPlayer.release();
                audioPlayer = null;
                audioPlaying = false;
            }
        }
    }

    /**
     * 播放音频
     */
    @JavascriptInterface
    public void playAudio(String url) {
        LogUtil.d("YoyaNativeBridge YoyaNativeBridge playAudio() ====" + url);
        // Playback always uses the last recorded file in mp3Path, so nothing plays before a
        // recording path exists.
        if (TextUtils.isEmpty(mp3Path)) {
            LogUtil.e("YoyaNativeBridge YoyaNativeBridge playAudio() mMp3Path is null");
            return;
        }
        if (audioPlaying) {
            return;
        }
        File file = new File(mp3Path);
        // A missing file is only logged, and the player is still created with that path.
        if (!file.exists()) {
            LogUtil.e("YoyaNativeBridge YoyaNativeBridge playAudio() mp3 file is not exists.");
        }
        // Releasing the previous player before replacing it frees its media resources.
        if (audioPlayer != null) {
            audioPlayer.release();
        }
        audioPlayer = new ABPlayer(activity, mp3Path);
        audioPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                // Clearing the flag lets the next playAudio play again; the page is then notified
                // on the UI thread.
                audioPlaying = false;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        webView.loadUrl("javascript:yoyaApp.playAudioFinishResult('finish')");
                    }
                });
            }
        });
        audioPlayer.start();
        audioPlaying = true;
    }

    /**
     * 录制结束
     */
    @JavascriptInterface
    public String stopRecorder() {
        LogUtil.d("YoyaNativeBridge YoyaNativeBridge stopRecorder()");
        // Only an active recording is finalized and reported. Otherwise nothing is sent to the
        // page and the current mp3Path is returned unchanged.
        if (recorder != null && recorder.isRecording()) {
            recorder.stop();
            recorder = null;
            // Cancelling the timer here keeps it from calling stopRecorder again after a manual
            // stop.
            if (recordTimer != null) {
                recordTimer.cancel();
                recordTimer = null;
            }
            RecordReplyBean result = new RecordReplyBean();
            Gson gson = new Gson();
            result.code = 200;
            result.msg = "successfully";
            // Duration is in milliseconds and fd is in seconds, so 2500 becomes 2.5. Any value
            // under 1000, such as 800, switches the result to code 408 "too short", but the path
            // is still reported.
            long duration = VideoUtils.getMp3Duration(mp3Path);
            final float fd = Float.valueOf(duration) / Float.valueOf(1000);
            // 录音时间小于1秒时
            if (1000 > duration) {
                result.code = 408;
                result.msg = "too short";
            }
            final String result_json = gson.toJson(result);
            LogUtil.d("YoyaNativeBridge YoyaNativeBridge stopRecorder() result:" + result_json);
            LogUtil.d("YoyaNativeBridge YoyaNativeBridge stopRecorder() duration:" + duration + " fd:" + fd);
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The page gets four quoted string arguments: the JSON result, the literal
                    // 'yes', the file path and the seconds value.
                    String loadUrl = "javascript:yoyaApp.recorderDidFinishResult('" + result_json + "','yes'," +
                            "'" + mp3Path + "','" + fd + "')";
                    LogUtil.d("YoyaNativeBridge YoyaNativeBridge stopRecorder() loadUrl:" + loadUrl);
                    webView.loadUrl(loadUrl);
                }
            });
            // The path is also returned straight to the JavaScript caller, besides being sent
            // through the callback.
            return mp3Path;
        }
        return mp3Path;
    }

    @JavascriptInterface
    public void uploadFile(final String path, final String serverUrl) {
        LogUtil.d("YoyaNativeBridge YoyaNativeBridge uploadFile() path:" + path + " serverUrl:" + serverUrl);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The dialog shows on the UI thread while the upload itself runs on the calling
                // bridge thread. Every exit path below dismisses it.
                LoadingDialogManager.getInstance().show(activity, "发送中");
            }
        });
        File file = new File(path);
        // Only existing files inside the temp directory are uploaded. Anything else ends the call
        // with the dialog dismissed and no page callback.
        if (!file.exists() || !isInTempDir(file)) {
            LogUtil.d("YoyaNativeBridge YoyaNativeBridge uploadFile() is not exists.");
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    LoadingDialogManager.getInstance().dismiss();
                }
            });
            return;
        }
        final Response response;
        final String responseMessage;
        FileInputStream fis = null;
        DataOutputStream ds = null;
        HttpURLConnection con = null;
        try {
            fis = new FileInputStream(file);
            URL url = new URL(serverUrl);
            con = (HttpURLConnection) url.openConnection();

            // 允许Input、Output，不使用Cache
            con.setDoInput(true);
            con.setDoOutput(true);
            con.setUseCaches(false);

            // 设置传送的method=POST
            con.setRequestMethod("POST");
            //设置Content-Type
            con.setRequestProperty("Connection", "Keep-Alive");
            con.setRequestProperty("ENCTYPE", "multipart/form-data");
            // This fixed boundary must match the delimiters written into the body below and at its
            // end.
            con.setRequestProperty("Content-Type",
                    "multipart/form-data; boundary=" + "******");
            con.setRequestProperty("uploaded_file", path);

            //设置DataOutputStream
            ds = new DataOutputStream(con.getOutputStream());
            ds.writeBytes("--" + "******" + "\r\n");
            ds.writeBytes("Content-Disposition: form-data; " +
                    "name='upload_file';filename=" + path + "\r\n");
            ds.writeBytes("\r\n");

            // 每次最多写入1MB
            int bufferSize = Math.min(fis.available(), 1024 * 1024);
            byte[] buffer = new byte[bufferSize];

            int length = -1;
            // 从文件读取数据至缓冲区
            length = fis.read(buffer, 0, bufferSize);
            // 将资料写入DataOutputStream中
            while (length > 0) {
                ds.write(buffer, 0, length);
                bufferSize = Math.min(fis.available(), 1024 * 1024);
                length = fis.read(buffer, 0, bufferSize);
            }
            ds.writeBytes("\r\n");
            ds.writeBytes("--" + "******" + "--" + "\r\n");

            // Reading the response through getInputStream completes the request, so it must come
            // after the whole body is written.
            response = readResponse(con);
            responseMessage = response.content;
            fis.close();
            ds.flush();
            ds.close(); // finish upload...
            LogUtil.d("YoyaNativeBridge YoyaNativeBridge uploadFile() responseMessage:" + response.content);
        } catch (final Exception ex) {
            LogUtil.d("YoyaNativeBridge YoyaNativeBridge uploadFile() exception:" + ex.getMessage());
            // Any exception during connect, write or read dismisses the dialog and returns without
            // notifying the page.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    LoadingDialogManager.getInstance().dismiss();
                }
            });
            return;
        } finally {
            // The finally block closes the streams and disconnects on every path, including the
            // exception path.
            closeQuietly(fis);
            closeQuietly(ds);
            if (con != null) {
                con.disconnect();
            }
        }
        // Codes outside 200–299 count as failure and only dismiss the dialog. This includes the -1
        // that readResponse sets when reading fails.
        if (response.code < 200 || response.code >= 300) {
            LogUtil.d("YoyaNativeBridge YoyaNativeBridge uploadFile() failed! response.code:" + response.code);
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    LoadingDialogManager.getInstance().dismiss();
                }
            });
            return;
        }
        LogUtil.d("YoyaNativeBridge YoyaNativeBridge uploadFile() sucessfully! response.code:" + response.code);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LoadingDialogManager.getInstance().dismiss();
                // Gson serializes the body so it arrives as a quoted, escaped JavaScript string
                // literal.
                String loadUrl = "javascript:yoyaApp.uploadFileResult('successfully'," + new Gson().toJson(responseMessage) + ")";
                LogUtil.d("YoyaNativeBridge YoyaNativeBridge uploadFile() loadUrl:" + loadUrl);
                webView.loadUrl(loadUrl);
            }
        });

    }

    /**
     * Reads the whole body as UTF-8, one char at a time. HttpURLConnection throws from
     * getInputStream for error statuses; in that case the error stream is read instead, along with
     * the real status code. If that also fails, code is -1 and content holds the exception
     * message.
     */
    private Response readResponse(HttpURLConnection conn) {
        Response response = new Response();
        StringBuilder sb = new StringBuilder();
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
            int data;
            while ((data = reader.read()) != -1) {
                sb.append((char) data);
            }
            response.code = conn.getResponseCode();
            response.content = sb.toString();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            response.code = -1;
            response.content = e.getMessage();
        } catch (IOException e) {
            e.printStackTrace();
            try {
                //读取错误流信息
                reader = new BufferedReader(new InputStreamReader(conn.getErrorStream(), "UTF-8"));
                // Drops any partial text read before the failure so that only the error body is
                // returned.
                sb.setLength(0);
                int data;
                while ((data = reader.read()) != -1) {
                    sb.append((char) data);
                }
                response.code = conn.getResponseCode();
                response.content = sb.toString();
            } catch (IOException ex) {
                response.content = ex.getMessage();
                response.code = -1;
                ex.printStackTrace();
            } catch (Exception ex) {
                response.content = ex.getMessage();
                response.code = -1;
                ex.printStackTrace();
            }
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return response;
    }

    /**
     * Logs an IOException instead of throwing it, so cleanup in finally cannot replace an earlier
     * result.
     */
    private static void closeQuietly(Closeable c) {
        if (c == null) {
            return;
        }
        try {
            c.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Compares canonical paths so ".." segments and symlinks are resolved before the prefix test.
     * The added separator stops a sibling such as "/x/temp2/a" from matching base "/x/temp/". A
     * null temp path or an IOException gives false.
     */
    private boolean isInTempDir(File file) {
        String tempPath = FilePathManager.getTempPath();
        if (tempPath == null) {
            return false;
        }
        try {
            String basePath = new File(tempPath).getCanonicalPath();
            if (!basePath.endsWith(File.separator)) {
                basePath += File.separator;
            }
            return file.getCanonicalPath().startsWith(basePath);
        } catch (IOException e) {
            return false;
        }
    }

    private String generateMp3Path() {
        // Besides returning the path, this stores it in mp3Path: temp dir, separator, generated
        // name and ".mp3".
        mp3Path = FilePathManager.getTempPath() + File.separator;
        mp3Path += FileNameUtil.generateName() + ".mp3";
        return mp3Path;
    }

    /**
     * 跳转登录
     *
     * @param force 为 true 时先清除本地登录数据再跳转
     */
    @JavascriptInterface
    public void jumb2Login(final boolean force) {
        LogUtil.d("========jumb2Login=====");
        // As in logout, nothing happens until an activity and a station are both present.
        if (null == activity || null == radioStation) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // With force, this station's stored data is cleared and an event carrying its id
                // is posted before the login screen opens.
                if (force) {
                    SpUtils.destroyData(activity, radioStation.getId());
                    EventBus.getDefault().post(new ItemWrapper(3, radioStation.getId()));
                }
                Intent i = new Intent(activity, LoginActivity.class);
                // The login screen receives the station id, name and local URL as extras, and the
                // current activity finishes afterwards.
                i.putExtra("radioId", radioStation.getId());
                i.putExtra("radioName", radioStation.getName());
                i.putExtra("localUrl", radioStation.getLocalUrl());
                activity.startActivity(i);
                activity.finish();
            }
        });
    }

    /**
     * 获取IMEI
     */
    @JavascriptInterface
    public String getDeviceCode() {
        if (activity == null) {
            return "";
        }
        // DeviceUtil is initialized with the activity on every call before the code is read.
        DeviceUtil.getInstance().init(activity);
        return DeviceUtil.getInstance().getImei();
    }
}

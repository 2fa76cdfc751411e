/*
 * Bridges a WebView page to native audio playback. Its JavascriptInterface methods let page script
 * create, control and query two MediaPlayer instances, one for background music and one for voice,
 * and read JSON files under a fixed external-storage directory. Completion and creation errors go
 * back to the page by posting to the hosting Activity's UI thread and calling the page's
 * androidCallJs function with a JSON object of event, type and url. Volumes set before a player
 * exists are kept in fields and applied when it is created. The host activity calls onPausePlayer
 * and onResumePlayer to save and restore playback positions.
 */
package com.solmedex.omsdk.utils;

import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Environment;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.google.gson.Gson;
import com.solmedex.omsdk.modules.localplayer.LocalPlayerActivity;
import com.solmedex.omsdk.modules.localplayer.PlayerCallback;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

public class JsHandler {

    /**
     * Kept so that a volume set from script before a player exists is applied to the next one;
     * MediaPlayer takes scalars from 0.0 to 1.0.
     */
    private Float bgVolume = 1.0f;
    private Float voiceVolume = 1.0f;
    private Context mContext;
    private WebView mWebView;
    private MediaPlayer bgPlayer;
    private MediaPlayer voicePlayer;
    private String currMusicURL;
    private String currVoiceURL;
    /**
     * -1 means no saved position; onPausePlayer stores the paused position in milliseconds, and
     * onResumePlayer resets it to -1 after restoring.
     */
    private int mBgPlayerStopPosition = -1;
    private int mvoicePlayerStopPosition = -1;
    private PlayerCallback playerCallback;

    /**
     * The context must be the hosting LocalPlayerActivity: it is cast to PlayerCallback here and
     * to Activity when posting callbacks.
     */
    public JsHandler(Context context, WebView webview) {
        mContext = context;
        mWebView = webview;
        playerCallback = (LocalPlayerActivity) mContext;
    }

    /**
     * Asks the page to start every video element; url stays null because the videoPlay branch of
     * runOnUiThread never sends the data object.
     */
    @JavascriptInterface
    public void playVideo() {

        CallBackData data = new CallBackData();
        data.event = "autoPlay";
        data.type = "videoPlay";
        data.url = null;

        this.runOnUiThread(data);
    }

    /**
     * Releases any previous voice player and builds a new one for voiceURL. The synchronous
     * prepare blocks the calling thread until the source is ready. currVoiceURL changes only after
     * playback has started, and any exception is sent to the page as an "error" event.
     */
    @JavascriptInterface
    public void createVoice(String voiceURL) {

        LogUtil.d("==== createVoice ");

        // One object serves both the completion and the error path and is filled only when one of
        // them fires.
        final CallBackData data = new CallBackData();

        try {
            if (voicePlayer != null) {
                LogUtil.d("==== voicePlayer.release();");
                voicePlayer.release();
            }
            voicePlayer = null;
            voicePlayer = new MediaPlayer();
            LogUtil.d("====voiceURL " + voiceURL);
            voicePlayer.setDataSource(voiceURL);
            voicePlayer.setVolume(voiceVolume, voiceVolume);
            voicePlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {

                    data.event = "completion";
                    data.type = "voice";
                    data.url = voiceURL;

                    // The finished player is released and the field nulled, so playVoice,
                    // pauseVoice and the position getters do nothing until createVoice runs again.
                    voicePlayer.stop();
                    voicePlayer.release();
                    voicePlayer = null;
                    runOnUiThread(data);
                }
            });
            voicePlayer.prepare();
            voicePlayer.start();
            currVoiceURL = voiceURL;
        } catch (Exception e) {
            LogUtil.d("test", "playMusic-->" + e.getMessage());
            e.printStackTrace();

            data.event = "error";
            data.type = "voice";
            data.url = voiceURL;
            runOnUiThread(data);

        }
    }

    @JavascriptInterface
    public void playVoice() {
        if (voicePlayer != null) {
            voicePlayer.start();
        }
    }

    @JavascriptInterface
    public void pauseVoice() {
        if (voicePlayer != null) {
            voicePlayer.pause();
        }
    }

    /**
     * Rewinds and pauses instead of calling MediaPlayer.stop, so the player stays prepared and
     * playVoice restarts it from the beginning; exceptions, including those from an absent player,
     * are ignored.
     */
    @JavascriptInterface
    public void stopVoice() {
        try {
            if (voicePlayer.isPlaying()) {
                voicePlayer.seekTo(0);
                voicePlayer.pause();
            }
        } catch (Exception e) {

        }
    }

    /**
     * The value arrives as decimal text from script, e.g. "0.5". It is stored even without a
     * player, so createVoice applies it later.
     */
    @JavascriptInterface
    public void setVoiceVolume(String value) {
        voiceVolume = Float.parseFloat(value);
        if (voicePlayer != null) {
            voicePlayer.setVolume(voiceVolume, voiceVolume);
        }
    }

    @JavascriptInterface
    public String getVoiceURL() {
        return currVoiceURL;
    }


    /**
     * Position of the voice track in milliseconds, or 0 when no player exists.
     */
    @JavascriptInterface
    public int getVoicePos() {
        int p = 0;
        if (voicePlayer != null) {
            p = voicePlayer.getCurrentPosition();
        }
        return p;
    }

    /**
     * The position arrives as text in milliseconds, e.g. "1500" seeks to 1.5 seconds; it is
     * ignored when no player exists.
     */
    @JavascriptInterface
    public void setVoicePos(String pos) {
        if (voicePlayer != null) {
            Integer p = Integer.parseInt(pos);
            voicePlayer.seekTo(p);
        }
    }

    /**
     * Duration of the voice track only, in milliseconds, or 0 without a player.
     */
    @JavascriptInterface
    public int duration() {
        int p = 0;
        if (voicePlayer != null) {
            p = voicePlayer.getDuration();
        }
        return p;
    }

    /**
     * Works like createVoice, but for the background player: it replaces, prepares synchronously,
     * starts, records currMusicURL and reports errors as type "bgMusic".
     */
    @JavascriptInterface
    public void createMusic(final String bgURL) {
        final CallBackData data = new CallBackData();

        try {
            if (bgPlayer != null) {
                bgPlayer.release();
            }
            bgPlayer = null;
            bgPlayer = new MediaPlayer();
            bgPlayer.reset();
            bgPlayer.setDataSource(bgURL);
            bgPlayer.setVolume(bgVolume, bgVolume);
            bgPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {

                    data.event = "completion";
                    data.type = "bgMusic";
                    data.url = bgURL;

                    bgPlayer.stop();
                    bgPlayer.release();
                    bgPlayer = null;
                    runOnUiThread(data);
                }
            });
            bgPlayer.prepare();
            bgPlayer.start();
            currMusicURL = bgURL;
        } catch (Exception e) {
            LogUtil.d("test", "playMusic-->" + e.getMessage());
            e.printStackTrace();

            data.event = "error";
            data.type = "bgMusic";
            data.url = bgURL;
            runOnUiThread(data);
        }
    }

    @JavascriptInterface
    public void setMusicVolume(String value) {
        bgVolume = Float.parseFloat(value);
        if (bgPlayer != null) {
            bgPlayer.setVolume(bgVolume, bgVolume);
        }
    }

    @JavascriptInterface
    public void playMusic() {
        if (bgPlayer != null) {
            bgPlayer.start();
        }
    }

    @JavascriptInterface
    public void pauseMusic() {
        if (bgPlayer != null) {

            bgPlayer.pause();

        }
    }

    /**
     * Like stopVoice, it rewinds and pauses so playMusic can restart from the start, and it
     * ignores any exception.
     */
    @JavascriptInterface
    public void stopMusic() {
        try {
            if (bgPlayer.isPlaying()) {
                bgPlayer.seekTo(0);
                bgPlayer.pause();
            }
        } catch (Exception e) {

        }
    }

    @JavascriptInterface
    public String getMusicURL() {
        return currMusicURL;
    }

    @JavascriptInterface
    public int getMuiscPos() {
        int p = 0;
        if (bgPlayer != null) {
            p = bgPlayer.getCurrentPosition();
        }
        return p;
    }

    /**
     * Unlike setVoicePos, it takes the millisecond position as an int.
     */
    @JavascriptInterface
    public void setMusicPos(int pos) {
        if (bgPlayer != null) {
            bgPlayer.seekTo(pos);
        }
    }

    @JavascriptInterface
    public void destoryMediaPlayer() {
        try {
            if (null != bgPlayer) {
                bgPlayer.stop();
                bgPlayer.release();
                bgPlayer = null;
            }

            if (null != voicePlayer) {
                voicePlayer.stop();
                voicePlayer.release();
                voicePlayer = null;
            }
        } catch (Exception e) {
        }
    }

    /**
     * The absolute path of the primary external storage directory plus a fixed subdirectory, with
     * a trailing slash; readJsonFile accepts only files below it.
     */
    @JavascriptInterface
    public String getMovieRoot() {
        return Environment.getExternalStorageDirectory().getAbsolutePath().toString() + "/rrcc/";
    }

    /**
     * Returns "-1" for a null or empty path, a path outside the movie root, or a missing file.
     * Otherwise it returns the file's lines joined with no separator, e.g. lines {"a": and 1} give
     * {"a":1}. If an IOException stops the read, it returns whatever was read before it, possibly
     * "".
     */
    @JavascriptInterface
    public String readJsonFile(String jsonFilePath) {

        System.out.println("*********" + jsonFilePath);
        if (jsonFilePath == null || "".equals(jsonFilePath)) {
            return "-1";
        }
        File fpFile = new File(jsonFilePath);
        String jsonStr = "";
        // The containment check runs before the existence check, so a path outside the root gets
        // the same "-1" as a missing file.
        if (!isInsideDir(new File(getMovieRoot()), fpFile)) {
            return "-1";
        }
        if (fpFile.exists() == false) {
            return "-1";
        }
        {
            BufferedReader reader = null;
            try {
                reader = new BufferedReader(new FileReader(fpFile));
                String tempString = null;
                // 一次读入一行，直到读入null为文件结束
                while ((tempString = reader.readLine()) != null) {
                    jsonStr = jsonStr + tempString;
                }
                reader.close();
            } catch (IOException e) {
                e.printStackTrace();
                System.out.println(e.toString());
            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e1) {
                    }
                }
            }
        }
        return jsonStr;
    }


    /**
     * Compares canonical paths, which resolve ".." segments and symbolic links. The appended
     * separator keeps a sibling such as rrcc2 from matching the root rrcc. If a canonical path
     * cannot be computed, the answer is false.
     */
    private static boolean isInsideDir(File baseDir, File file) {
        try {
            String base = baseDir.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Work is posted to the Activity's UI thread, where the WebView has to be used, because
     * JavascriptInterface calls arrive on another thread.
     */
    private void runOnUiThread(final CallBackData data) {
        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The type is compared by reference; it matches the "videoPlay" literal set in
                // playVideo because identical string literals share one interned object.
                if (data.type == "videoPlay") {
                    mWebView.loadUrl("javascript:(function() { " +
                            "var videos = document.getElementsByTagName('video'); " +
                            "for(var i=0;i<videos.length;i++){videos[i].play();}})()");
                } else {
                    Gson gson = new Gson();
                    // Gson leaves out null fields by default, so the page receives only the fields
                    // that were set.
                    mWebView.loadUrl("javascript:androidCallJs('" + gson.toJson(data) + "')");
                }
            }
        });
    }

    /**
     * Gson serializes these fields by name into the object passed to androidCallJs.
     */
    class CallBackData {
        public String event;
        public String type;
        public String url;
    }

    /**
     * Pauses only players that are currently playing, and records their positions for
     * onResumePlayer.
     */
    public void onPausePlayer() {
        if (bgPlayer != null && bgPlayer.isPlaying()) {
            bgPlayer.pause();
            mBgPlayerStopPosition = bgPlayer.getCurrentPosition();
        }

        if (voicePlayer != null && voicePlayer.isPlaying()) {
            voicePlayer.pause();
            mvoicePlayerStopPosition = voicePlayer.getCurrentPosition();
            LogUtil.e("voicePlayer====mvoicePlayerStopPosition=============" + mvoicePlayerStopPosition);
        }
    }

    public void onResumePlayer() {
        try {
            if (bgPlayer != null && mBgPlayerStopPosition != -1) {
                // A saved position equal to the duration means the player paused at the very end,
                // and nothing is restarted.
                if (mBgPlayerStopPosition == bgPlayer.getDuration()) {
                    return;
                }
                // The player is stopped and prepared again before the seek and start, because
                // MediaPlayer needs a prepared state for both.
                bgPlayer.stop();
                bgPlayer.prepare();
                bgPlayer.seekTo(mBgPlayerStopPosition);
                bgPlayer.start();
                mBgPlayerStopPosition = -1;
                // The listener starts playback again once the seek completes and then removes
                // itself, so later seeks do not trigger it.
                bgPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
                    @Override
                    public void onSeekComplete(MediaPlayer mp) {
                        mp.start();
                        mp.setOnSeekCompleteListener(null);

                    }
                });
            }

            if (voicePlayer != null && mvoicePlayerStopPosition != -1) {
                if (mvoicePlayerStopPosition == voicePlayer.getDuration()) {
                    return;
                }
                LogUtil.e("voicePlayer.getDuration()=============" + voicePlayer.getDuration());
                voicePlayer.stop();
                voicePlayer.prepare();
                voicePlayer.seekTo(mvoicePlayerStopPosition);
                voicePlayer.start();
                mvoicePlayerStopPosition = -1;
                voicePlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
                    @Override
                    public void onSeekComplete(MediaPlayer mp) {
                        mp.start();
                        mp.setOnSeekCompleteListener(null);
                    }
                });
            }
        } catch (IOException e) {
            LogUtil.e("onResumePlayer=============" + e.getMessage());
        }
    }

    /**
     * Forwards the entity id from the page to the host activity's PlayerCallback.
     */
    @JavascriptInterface
    public void playVideoStartCallBack(String entityId) {
        playerCallback.onPlayDraftVideo(entityId);
    }
}

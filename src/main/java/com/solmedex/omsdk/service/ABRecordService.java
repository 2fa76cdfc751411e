/*
 * Foreground service that records microphone audio to an MP3 file through MP3Recorder, for clients
 * that bind to it. Clients bind, call ABRecordBinder.getService(), and then drive it with
 * startRecord and stopRecord. mIsRecording guards both of those against repeated calls. It also
 * gates whether setAudioProcess and setAgcConfig reach the live recorder. While recording, a
 * separate notification is posted under NOTIFICATION_ID. The activity that notification opens is
 * chosen by mNotificationClickGotoTag.
 */
package com.solmedex.omsdk.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.czt.mp3recorder.MP3Recorder;
import com.solmedex.omsdk.OneMoviSDK;
import com.solmedex.omsdk.R;
import com.solmedex.omsdk.modules.audiobooks.activity.ABRecordActivity;
import com.solmedex.omsdk.modules.audiocourse.activity.AudioCourseMakeActivity;
import com.solmedex.omsdk.modules.audioreading.activity.AudioReadingActivity;
import com.solmedex.omsdk.utils.LogUtil;
import com.solmedex.omsdk.utils.NotificationUtil;

import java.io.File;
import java.util.ArrayList;

/**
 * 录制音频服务
 */
public class ABRecordService extends Service {

    /**
     * Becomes true only after the recorder's start() returns without throwing. Only stopRecord
     * sets it back to false.
     */
    private boolean mIsRecording = false;
    /**
     * Chooses the activity the recording notification opens. It is read only when startRecord
     * posts that notification.
     */
    private int mNotificationClickGotoTag = TAG_NOTIFICATION_CLICK_JUMP_TO_ABRECORDACTIVITY;

    /**
     * Only affects notifications posted by later startRecord calls.
     */
    public void setNotificationClickGotoTag(int tag) {
        mNotificationClickGotoTag = tag;
    }

    /**
     * Foreground notification ID used below API 26. On API 26 and above, onCreate uses 1 instead.
     */
    public static final int NOTIFICATION_AB_SERVICE_ID = 0x1001;

    public static final String CHANNEL_ID_STRING = "ABRecord";
    /**
     * ID of the "recording" notification that startRecord posts and stopRecord or a failed start
     * cancels. It is kept separate from the foreground notification.
     */
    public static final int NOTIFICATION_ID = 0x1011;
    public static final int TAG_NOTIFICATION_CLICK_JUMP_TO_ABRECORDACTIVITY = 0x1012;
    public static final int TAG_NOTIFICATION_CLICK_JUMP_TO_AUDIOCOURSEACTIVITY = 0x1013;
    public static final int TAG_NOTIFICATION_CLICK_JUMP_TO_AUDIOREADINGACTIVITY = 0x1014;

    private ABRecordBinder mABRecordBinder = new ABRecordBinder();
    public static final String TAG = "abRecrod_Service";
    private MP3Recorder mMP3Recorder;

    @Override
    public void onCreate() {
        super.onCreate();
        // The service enters the foreground as soon as it is created, not only while recording.
        // From then on it keeps a notification for its whole life.
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        //创建Notification.Builder对象
        //8.0及以上
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // A channel is required on API 26 and above. Creating the same channel ID again does
            // not add a second channel.
            NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID_STRING, "人人出彩", NotificationManager.IMPORTANCE_HIGH);
            manager.createNotificationChannel(notificationChannel);
            Notification.Builder builder = new Notification.Builder(getApplicationContext(), CHANNEL_ID_STRING);
            Notification notification = builder.build();
            startForeground(1, notification);
        } else {
            Notification.Builder builder = new Notification.Builder(this);
            Notification notification = builder.build();
            startForeground(NOTIFICATION_AB_SERVICE_ID, notification);
        }
        LogUtil.d(TAG + " ===ABRecordService==onCreate");
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        LogUtil.d(TAG + " ===ABRecordService==onStart");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogUtil.d(TAG + " ===ABRecordService==onStartCommand");
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtil.d(TAG + " ===ABRecordService==onDestroy");
    }


    @Override
    public void onLowMemory() {
        super.onLowMemory();
        LogUtil.d(TAG + " ===ABRecordService==onLowMemory");
    }

    @Override
    public boolean onUnbind(Intent intent) {
        LogUtil.d(TAG + " ===ABRecordService==onUnbind");

        return super.onUnbind(intent);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {

        LogUtil.d(TAG + " ===ABRecordService==onBind");
        // Every client gets the same binder, which hands back this service instance.
        return mABRecordBinder;
    }

    /**
     * Defaults to on. Only the pcm-list startRecord overload passes it to a new recorder.
     */
    boolean isProcessAudio = true;

    /**
     * Always stores the flag and returns true. A live recorder is told only while mIsRecording is
     * true.
     */
    public boolean setAudioProcess(boolean enableProcess) {
        isProcessAudio = enableProcess;

        if (mMP3Recorder != null) {
            if (mIsRecording) {
                mMP3Recorder.setEnableNativeProcess(isProcessAudio);
            }
        }

        return true;
    }

    /**
     * Both stay at -1 until setAgcConfig is called. Neither startRecord overload passes them to a
     * new recorder, so they reach one only when set during recording.
     */
    int db = -1;
    int dbfs = -1;

    public void setAgcConfig(int db, int dbfs) {
        this.db = db;
        this.dbfs = dbfs;
        if (mMP3Recorder != null) {
            if (mIsRecording) {
                mMP3Recorder.setAGCConfig(db, dbfs);

            }
        }
    }

    /**
     * Returns at once if already recording. Otherwise it posts the notification, then creates and
     * starts a recorder for the given file, all inside one try block. If anything throws, it logs
     * the error, cancels the notification, and leaves mIsRecording false, so the caller may call
     * it again.
     */
    public void startRecord(String mp3InputPath, Handler errorHandler, int hza_record) {
        if (mIsRecording) {
            return;
        }
        try {
            int iconRes;
            // Picks a different notification icon below API 21.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                iconRes = R.mipmap.ic_rrcc_48_w_t;
            } else {
                iconRes = R.mipmap.onemovi_logo;
            }

            // This overload tells apart only the AB-record tag. Both the reading tag and the
            // course tag open AudioCourseMakeActivity here.
            if (mNotificationClickGotoTag == TAG_NOTIFICATION_CLICK_JUMP_TO_ABRECORDACTIVITY) {
                NotificationUtil.create(OneMoviSDK.ctx, NOTIFICATION_ID, new Intent(OneMoviSDK.ctx, ABRecordActivity.class), iconRes, "人人出彩", "正在录音中...");
            } else {
                NotificationUtil.create(OneMoviSDK.ctx, NOTIFICATION_ID, new Intent(OneMoviSDK.ctx, AudioCourseMakeActivity.class), iconRes, "人人出彩", "正在录音中...");
            }
            mMP3Recorder = new MP3Recorder(new File(mp3InputPath));
            mMP3Recorder.setErrorHandler(errorHandler);
            mMP3Recorder.start();
            // Set only after start() returns, so a failed start leaves the service free to start
            // again.
            mIsRecording = true;
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e(TAG, TAG + " record error:" + e.getMessage());
            NotificationUtil.cancell(OneMoviSDK.ctx, NOTIFICATION_ID);
        }
    }

    /**
     * Same flow as the other overload, with three differences. It hands the PCM list and
     * hsz_record to the recorder before starting. It applies the stored processing flag. It posts
     * the notification outside the try block, so an exception thrown there propagates to the
     * caller instead of being caught.
     */
    public void startRecord(String mp3InputPath, Handler errorHandler, ArrayList<Short> pcmBufferList, int hsz_record) {
        if (mIsRecording) {
            return;
        }
        int iconRes;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            iconRes = R.mipmap.ic_rrcc_48_w_t;
        } else {
            iconRes = R.mipmap.onemovi_logo;
        }

        // The three-way choice matches the three TAG constants. Any other tag value falls through
        // to AudioCourseMakeActivity.
        if (mNotificationClickGotoTag == TAG_NOTIFICATION_CLICK_JUMP_TO_ABRECORDACTIVITY) {
            NotificationUtil.create(OneMoviSDK.ctx, NOTIFICATION_ID, new Intent(OneMoviSDK.ctx, ABRecordActivity.class), iconRes, "人人出彩", "正在录音中...");
        } else if (mNotificationClickGotoTag == TAG_NOTIFICATION_CLICK_JUMP_TO_AUDIOREADINGACTIVITY) {
            NotificationUtil.create(OneMoviSDK.ctx, NOTIFICATION_ID, new Intent(OneMoviSDK.ctx, AudioReadingActivity.class), iconRes, "人人出彩", "正在录音中...");
        } else {
            NotificationUtil.create(OneMoviSDK.ctx, NOTIFICATION_ID, new Intent(OneMoviSDK.ctx, AudioCourseMakeActivity.class), iconRes, "人人出彩", "正在录音中...");
        }
        try {
            mMP3Recorder = new MP3Recorder(new File(mp3InputPath));
            // Applied before start(), because setAudioProcess reaches a recorder only while
            // mIsRecording is already true.
            mMP3Recorder.setEnableNativeProcess(isProcessAudio);
            mMP3Recorder.setErrorHandler(errorHandler);
            mMP3Recorder.setDataList(pcmBufferList, hsz_record);
            mMP3Recorder.start();
            mIsRecording = true;
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e(TAG, TAG + " record error:" + e.getMessage());
            NotificationUtil.cancell(OneMoviSDK.ctx, NOTIFICATION_ID);
        }
    }

    /**
     * Stops the recorder only if it reports it is recording, then drops the reference. It does not
     * clear mIsRecording or cancel the notification. After it runs, isRecording() can still be
     * true, and startRecord keeps returning early until stopRecord clears the flag. stopRecord
     * then skips the null recorder.
     */
    public void releaseRecorder() {
        if (mMP3Recorder != null && mMP3Recorder.isRecording()) {
            mMP3Recorder.stop();
        }
        mMP3Recorder = null;
    }

    public boolean isRecording() {
        return mIsRecording;
    }

    /**
     * Does nothing when not recording. Otherwise it cancels the notification, pauses and then
     * stops the recorder, and clears the flag. The recorder reference is kept, but once the flag
     * is false the setters stop reaching it.
     */
    public void stopRecord() {
        if (!mIsRecording) {
            return;
        }
        NotificationUtil.cancell(OneMoviSDK.ctx, NOTIFICATION_ID);
        if (mMP3Recorder != null) {
            mMP3Recorder.setPause(true);
            mMP3Recorder.stop();
        }
        mIsRecording = false;
    }

    /**
     * Binder for same-process clients. getService returns this service object directly.
     */
    public class ABRecordBinder extends Binder {
        public ABRecordService getService() {
            return ABRecordService.this;
        }
    }
}

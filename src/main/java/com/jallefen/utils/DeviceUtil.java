package com.jallefen.utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaFormat;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.solmedex.common.constant.VideoCodecs;

/**
 * What the engine asks of the device: its id, its headset and whether it encodes video in
 * hardware.
 */
public class DeviceUtil {

    private static final DeviceUtil sInstance = new DeviceUtil();
    private Context mContext;

    public static DeviceUtil getInstance() {
        return sInstance;
    }

    public void init(Context context) {
        mContext = context.getApplicationContext();
    }

    /**
     * The IMEI, or the Android id where the phone id is not granted or absent.
     */
    public String getImei() {
        if (mContext == null) {
            return "";
        }
        String imei = null;
        try {
            TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
            imei = tm == null ? null : tm.getDeviceId();
        } catch (SecurityException e) {
            imei = null;
        }
        if (TextUtils.isEmpty(imei)) {
            imei = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        return imei == null ? "" : imei;
    }

    /**
     * The hard path needs MediaCodec with an input surface (API 18) and an AVC encoder on the
     * device; otherwise the soft path runs.
     */
    public static boolean canHardCodec() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2
                && VideoCodecs.findEncoderForType(MediaFormat.MIMETYPE_VIDEO_AVC) != null;
    }

    public static boolean isHeadSetOn(Context context) {
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        return am != null && (am.isWiredHeadsetOn() || am.isBluetoothA2dpOn());
    }
}

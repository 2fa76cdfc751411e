/*
 * Forwards phone call state changes to the audio reading view. Only a ringing call reaches the
 * view, through onPhoneRinging, while the idle and off-hook states are only logged.
 */
package com.solmedex.omsdk.modules.audioreading.presenter;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.solmedex.omsdk.modules.audioreading.view.AudioReadingView;
import com.solmedex.omsdk.utils.LogUtil;

/**
 * 电话呼入监听
 */
public class CallStateListener extends PhoneStateListener {

    AudioReadingView view;

    public CallStateListener(AudioReadingView view) {
        this.view = view;
    }

    @Override
    public void onCallStateChanged(int state, String incomingNumber) {
        // The superclass call comes first, then the state is handled.
        super.onCallStateChanged(state, incomingNumber);
        switch (state) {
            // Ringing is the only state passed on, so the view can react as soon as a call comes
            // in.
            case TelephonyManager.CALL_STATE_RINGING:
                LogUtil.e("onCallStateChanged=====响铃");
                view.onPhoneRinging();
                break;
            case TelephonyManager.CALL_STATE_IDLE:
                LogUtil.e("onCallStateChanged=====空闲状态");
                break;
            case TelephonyManager.CALL_STATE_OFFHOOK:
                LogUtil.e("onCallStateChanged=====通话状态");
                break;
        }
    }
}

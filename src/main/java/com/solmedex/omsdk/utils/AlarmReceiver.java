/*
 * Holds the broadcast action names that several clock apps send when an alarm rings. When any of
 * them arrives, it logs the event and posts an ItemWrapper with code 106 and an empty string on
 * the default EventBus. The intent's action and extras are never read, so every action in the
 * filter that AlarmListener builds produces the same event.
 */
package com.solmedex.omsdk.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.solmedex.omsdk.modules.courseware.model.ItemWrapper;

import org.greenrobot.eventbus.EventBus;

public class AlarmReceiver extends BroadcastReceiver {
    /**
     * 默认的闹钟响铃action
     */
    public static final String ALARM_ALERT_ACTION = "com.android.deskclock.ALARM_ALERT";
    /**
     * zx闹钟响铃action
     */
    public static final String ALARMALERT_ACTION_ZX = "com.zdworks.android.zdclock.ACTION_ALARM_ALERT";
    /**
     * 三星闹钟响铃action
     */
    public static final String ALARMALERT_ACTION_SAMSUNG = "com.samsung.sec.android.clockpackage.alarm.ALARM_ALERT";
    /**
     * sonyEricsson 闹钟响铃action
     */
    public static final String ALARMALERT_ACTION_SONY = "com.sonyericsson.alarm.ALARM_ALERT";
    /**
     * LENOVO 闹钟响铃action
     */
    public static final String ALARMALERT_ACTION_LENOVO = "com.lenovo.deskclock.ALARM_ALERT";
    /**
     * Vivo 闹钟响铃action
     */
    public static final String ALARMALERT_ACTION_VIVO = "com.cn.google.AlertClock.ALARM_ALERT";
    /**
     * meizu 闹钟响铃action
     */
    public static final String ALARMALERT_ACTION_MEIZU = "com.android.alarmclock.ALARM_ALERT";
    /**
     * LG 闹钟响铃action
     */
    public static final String ALARMALERT_ACTION_LG = "com.lge.clock.alarmclock.ALARM_ALERT";
    /**
     * HTC 闹钟响铃action
     */
    public static final String ALARMALERT_ACTION_HTC = "com.htc.android.worldclock.ALARM_ALERT";
    /**
     * OPPO 闹钟响铃action
     */
    public static final String ALARMALERT_ACTION_OPPO = "com.oppo.alarmclock.alarmclock.ALARM_ALERT";
	/**
	 * Subscribers using EventBus's default posting thread mode run inside this call, so slow
	 * handlers hold up the broadcast's onReceive.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		LogUtil.d("AlarmReceiver======onReceive");
		EventBus.getDefault().post(new ItemWrapper(106, ""));
	}
	
}

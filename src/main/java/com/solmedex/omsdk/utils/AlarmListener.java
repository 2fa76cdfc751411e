/*
 * Registers a given AlarmReceiver at runtime for every alarm-ring action that the receiver
 * defines, and unregisters it on request; both calls use the Context passed in.
 */
package com.solmedex.omsdk.utils;

import android.content.Context;
import android.content.IntentFilter;

public class AlarmListener {

	private AlarmReceiver mAlarmReceiver;
	private Context mContext;
	
	public AlarmListener(AlarmReceiver alarmReceiver, Context context) {
		mAlarmReceiver = alarmReceiver;
		mContext = context;
	}
	
	public void registerAlarmReceiver() {
		// One filter carries all ten actions, so a single receiver instance hears whichever of
		// these clock apps is installed.
		IntentFilter filter = new IntentFilter();
        filter.addAction(AlarmReceiver.ALARM_ALERT_ACTION);
        filter.addAction(AlarmReceiver.ALARMALERT_ACTION_ZX);
        filter.addAction(AlarmReceiver.ALARMALERT_ACTION_SAMSUNG);
        filter.addAction(AlarmReceiver.ALARMALERT_ACTION_SONY);
        filter.addAction(AlarmReceiver.ALARMALERT_ACTION_LENOVO);
        filter.addAction(AlarmReceiver.ALARMALERT_ACTION_VIVO);
        filter.addAction(AlarmReceiver.ALARMALERT_ACTION_MEIZU);
        filter.addAction(AlarmReceiver.ALARMALERT_ACTION_LG);
        filter.addAction(AlarmReceiver.ALARMALERT_ACTION_HTC);
        filter.addAction(AlarmReceiver.ALARMALERT_ACTION_OPPO);
        
		mContext.registerReceiver(mAlarmReceiver, filter);
	}
	
	public void unRegisterAlarmReceiver() {
		// Android throws IllegalArgumentException here if the receiver was not registered first,
		// so calls must be paired with registerAlarmReceiver.
		mContext.unregisterReceiver(mAlarmReceiver);
	}
}

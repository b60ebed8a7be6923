/*
 * A stateless singleton. register builds a pending intent that starts NotifyService with the
 * reminder action and hands it to AlarmManager as an inexact daily repeat.
 */
package com.drasano.emojipophk.notification;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Schedules the daily reminder: once a day the alarm starts NotifyService with
 * NotifyService.ACTION_REMIND. Registering again replaces the earlier alarm.
 */
public class NotifRegister {

	private static NotifRegister sharedAPI;

	public static synchronized NotifRegister sharedAPI() {
		if (sharedAPI == null) {
			sharedAPI = new NotifRegister();
		}
		return sharedAPI;
	}

	public void register(Context context, String appid) {
		Intent intent = new Intent(context, NotifyService.class);
		intent.setAction(NotifyService.ACTION_REMIND);
		// The request code and intent are the same on every call, so the same pending intent comes
		// back, and the new alarm replaces the earlier one set with it.
		PendingIntent pi = PendingIntent.getService(context, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// The first run is due one day from now, then about daily. RTC does not wake the device,
		// so a due alarm waits until the device wakes. appid is used only in the log.
		am.setInexactRepeating(AlarmManager.RTC, System.currentTimeMillis()
				+ AlarmManager.INTERVAL_DAY, AlarmManager.INTERVAL_DAY, pi);
		Log.i("NotifRegister", "Daily reminder scheduled for " + appid);
	}
}

package com.velrilia.successquotes;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

/**
 * Sets the daily alarm that fires AlarmReceiver, at the alarmTime AlarmReceiver keeps in MyPref.
 */
public class ResetAlarmsService extends IntentService {

	public ResetAlarmsService() {
		super("resetAlarmsService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		SharedPreferences mSharedPreferences = getSharedPreferences("MyPref", Context.MODE_PRIVATE);
		// With no alarm time kept yet, the first quote of the day comes now.
		long alarmTime = mSharedPreferences.getLong("alarmTime", System.currentTimeMillis());
		// Request code 0 and FLAG_UPDATE_CURRENT give every run the same PendingIntent, so the new
		// alarm replaces the old one rather than adding a second.
		PendingIntent pIntent = PendingIntent.getBroadcast(this, 0, new Intent(this, AlarmReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		// RTC_WAKEUP wakes the device at wall-clock alarmTime; a time already past fires at once.
		alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, alarmTime, AlarmManager.INTERVAL_DAY, pIntent);
	}
}

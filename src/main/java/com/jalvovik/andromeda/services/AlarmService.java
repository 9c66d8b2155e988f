/*
 * Registers the twice-daily run of ClearMessagesService. On each start it reads the "alarmManager"
 * preference. When that is true, it sets an inexact repeating wake-up alarm that starts
 * ClearMessagesService with className "AlarmService", then stores false so later starts do not
 * register again.
 */
package com.jalvovik.andromeda.services;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.util.Log;

import java.util.Calendar;

public class AlarmService extends Service {

    private static final String TAG = "AlarmService";

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        Log.d(TAG, "alarmservice called first");

        String className = "AlarmService";

        Log.d(TAG, "className = " + className);

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        Calendar calendar = Calendar.getInstance();
        AlarmManager alarmMgr = (AlarmManager) getApplicationContext().getSystemService(ALARM_SERVICE);

        Intent alarmServiceIntent3 = new Intent(getApplicationContext(), ClearMessagesService.class);
        alarmServiceIntent3.putExtra("className", className);

        // Request code 0 with FLAG_UPDATE_CURRENT reuses any matching pending intent and replaces
        // its extras instead of creating a second one.
        PendingIntent alarmPendingIntent = PendingIntent.getService(getBaseContext(), 0, alarmServiceIntent3, PendingIntent.FLAG_UPDATE_CURRENT);

        // Defaults to true, so when nothing has been stored yet the alarm is still scheduled.
        boolean alarmManagerResult = sharedPreferences.getBoolean("alarmManager", true);

        Log.d(TAG, "alarmManagerResult = " + alarmManagerResult);

        if (alarmMgr != null && alarmManagerResult) {

            // The first trigger time is the current moment, so the first cleanup run comes almost
            // at once; the system may shift each firing to batch it with other alarms.
            alarmMgr.setInexactRepeating(AlarmManager.RTC_WAKEUP,calendar.getTimeInMillis(), AlarmManager.INTERVAL_HALF_DAY,alarmPendingIntent);
            sharedPreferences.edit().putBoolean("alarmManager", false).apply();

            Log.d(TAG, "alarm service called");
        }

        // The alarm is set at most once above, so nothing is left for the service to do.
        stopSelf();
        return START_STICKY;
    }
}

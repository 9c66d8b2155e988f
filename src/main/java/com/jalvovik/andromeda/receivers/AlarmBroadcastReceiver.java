/*
 * Restarts the cleanup schedule after the device boots: it sets the "alarmManager" preference back
 * to true and starts AlarmService, which registers the repeating alarm for ClearMessagesService.
 */
package com.jalvovik.andromeda.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.jalvovik.andromeda.services.AlarmService;

public class AlarmBroadcastReceiver extends BroadcastReceiver {

    private static final String TAG= "AlarmBroadcastReceiver";

    //fetch boot_completed and call the alarmService.
    @Override
    public void onReceive(Context context, Intent intent) {

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

        if("android.intent.action.BOOT_COMPLETED".equals(intent.getAction())) {

            // Alarms do not survive a reboot, so the flag must be true again here; AlarmService
            // only schedules while it reads true.
            sharedPreferences.edit().putBoolean("alarmManager",true).apply();

            Intent alarmServiceIntent = new Intent(context.getApplicationContext(), AlarmService.class);

            context.startService(alarmServiceIntent);

            Log.d(TAG,"alarmService intent called");
        }

        Log.d(TAG,"alarm running boot time");
    }
}

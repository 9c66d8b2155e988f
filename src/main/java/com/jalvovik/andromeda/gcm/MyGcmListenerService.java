/*
 * Stores each incoming push message in the local database and alerts the user about it.
 * onMessageReceived reads the payload fields from the bundle. When the device zone is not Kolkata,
 * it moves the sent time from India time to local time. It then updates the sublevel list and the
 * launcher badge, inserts the row into COMMUNITY_MESSAGE, and may start a thumbnail download. It
 * raises a notification only when both notification flags are zero. Last, it sends the local
 * "newCommunityMessage" broadcast that MessageList listens for to reload its list.
 */
package com.jalvovik.andromeda.gcm;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Html;
import android.util.Log;

import com.jalvovik.andromeda.MainActivity;
import com.jalvovik.andromeda.database.DBHelper;
import com.jalvovik.andromeda.database.DBUtility;
import com.jalvovik.andromeda.services.DrawableImageDownloadIntentService;
import com.jalvovik.andromeda.utils.Utility;
import com.google.android.gms.gcm.GcmListenerService;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import me.leolin.shortcutbadger.ShortcutBadger;

/**
 * This service is used to recieve push notification through sever
 **/
public class MyGcmListenerService extends GcmListenerService {

    private static final String TAG = "MyGcmListenerService";
    protected MainActivity context;
    /**
     * Writable database from the DBHelper singleton, used only for the insert below.
     */
    private SQLiteDatabase newDB;

    /**
     * Called when message is received.
     *
     * @param from   SenderID(GCM)
     * @param bundle Data payload of the message
     */
    @Override
    public void onMessageReceived(String from, Bundle bundle) {

        //Getting values from the push notification data.
        String message = bundle.getString("message");
        String DateTimeSent = bundle.getString("datetime_sent");
        String CategoryId = bundle.getString("category_id");
        // Stays -1 when the payload has no category_id, and that -1 is what gets stored and passed
        // to the notification.
        int CategoryIdInt = -1;
        if (CategoryId != null)
            CategoryIdInt = Integer.parseInt(CategoryId);
        String Heading = bundle.getString("heading");
        String nSoundString = bundle.getString("nsound");
        String sNotificationString = bundle.getString("snotif");
        int sNotification;
        // A missing snotif or nsound counts as 0; a non-numeric value makes parseInt throw before
        // anything is stored.
        if (sNotificationString == null)
            sNotification = 0;
        else
            sNotification = Integer.parseInt(sNotificationString);
        int nsound;
        if (nSoundString == null)
            nsound = 0;
        else
            nsound = Integer.parseInt(nSoundString);
        Log.d(TAG, "nsound" + nsound);
        Log.d(TAG, "Categoryid" + CategoryId);
        Log.d(TAG, "Categoryid" + CategoryId);
        Log.d(TAG, "DateTimeSent" + DateTimeSent);
        TimeZone tz = TimeZone.getDefault();
        Log.d(TAG, "TimeZone" + tz.getID());
        Log.d(TAG, "message " + message);

        //the sent time is in IST; convert it to the device time zone when the device is elsewhere
        if (tz.getID().contains("Kolkata")) {
            Log.d(TAG, "TimeZoneisrunning");
        } else {
            // Worked example: a sent time of 10:00 IST becomes 04:30 UTC. On a device at UTC+1 in
            // daylight time, the offset is 7,200,000 ms, which gives 2 h 0 min, so the stored time
            // is 06:30.
            try {
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
                Date myDateTime = null;
                try {
                    // If parsing fails, myDateTime stays null, cal.setTime throws, and the outer
                    // catch keeps DateTimeSent exactly as received.
                    myDateTime = simpleDateFormat.parse(DateTimeSent);
                    Log.d(TAG, "1myDateTime" + myDateTime);
                } catch (ParseException e) {
                    e.printStackTrace();
                    Log.e(TAG, "catch" + e);
                }
                Calendar cal = new GregorianCalendar();
                cal.setTime(myDateTime);
                //IST to UTC
                cal.add(Calendar.HOUR_OF_DAY, -5);
                cal.add(Calendar.MINUTE, -30);
                Log.d(TAG, "2myDateTime" + cal.getTime());
                TimeZone z = Calendar.getInstance().getTimeZone();
                int offset = z.getRawOffset();
                Log.d(TAG, "offset" + offset);
                // Daylight saving is judged at the moment of receipt (new Date()), not at the sent
                // time.
                if (z.inDaylightTime(new Date())) {
                    offset += z.getDSTSavings();
                }
                // Java's remainder keeps the sign of the dividend. So a -3:30 zone (-12,600,000
                // ms) gives -3 hours and -30 minutes, and both additions move the time backwards.
                int offsetHrs = offset / 1000 / 60 / 60;
                int offsetMins = offset / 1000 / 60 % 60;
                //UTC to local time
                cal.add(Calendar.HOUR_OF_DAY, offsetHrs);
                cal.add(Calendar.MINUTE, offsetMins);
                Log.d(TAG, "4myDateTime" + cal.getTime());
                // Written back in the same yyyy/MM/dd HH:mm:ss pattern, so the stored format does
                // not depend on the device zone.
                DateTimeSent = simpleDateFormat.format(cal.getTime());
                Log.d(TAG, "ChangedDateTimeSent" + DateTimeSent);
            } catch (Exception e) {
                Log.d(TAG, "Catchblock" + e);
            }
        }

        String Description = message;
        String SenderId = bundle.getString("sender_id");
        String MsgSystemId = bundle.getString("msg_system_id");
        String Url = bundle.getString("url");
        String Comm_id = bundle.getString("comm_id");
        String system_category_id = bundle.getString("systemcategory_id");
        String Img_Url_Community = bundle.getString("imgurl");

        //getting actual Community Id from the push notification
        int Comm_id_int = Integer.parseInt(Comm_id);

        //getting actual Sscategory id from push notification
        int Sys_cat_id_Communtiy = Integer.parseInt(system_category_id);

        // The sublevel name becomes the notification's second text argument.
        String SubleveName = DBUtility.getSublevelname(Comm_id_int, getApplicationContext());

        //getting writable database.
        DBHelper dbHelper = DBHelper.getInstance(this);
        newDB = dbHelper.getWritableDatabase();

        DBUtility.update_sublevel_list(Comm_id_int, DateTimeSent, Heading, getApplicationContext());

        //checking for the unread messages
        int CountTotalUnread = DBUtility.QueryDBCommunityUnreadMsg(getApplicationContext(), Comm_id_int);

        //Sending count to application launcher
        ShortcutBadger.applyCount(getApplicationContext(), CountTotalUnread);

        //inserting into message table
        try {
            String q = "INSERT INTO COMMUNITY_MESSAGE(CATEGORY_ID,SUBLEVEL_ID," +
                    "SYSTEM_CATEGORY_ID,MSG_ID_FROM_SENDER,MSG_SYSTEM_ID," +
                    "HEADING,DESCRIPTION,DATETIME_SENT,IMG_URL,URL) VALUES(?,?,?,?,?,?,?,?,?,?)";
            Log.d(TAG, "querycomm" + q);
            // Values are bound as arguments, not concatenated. Doubled quotes are collapsed in the
            // text fields only. An insert failure is just logged, and the notification and
            // broadcast still happen.
            newDB.execSQL(q, new Object[]{CategoryIdInt, Comm_id_int, Sys_cat_id_Communtiy, SenderId, MsgSystemId,
                    unescapeQuotes(Heading), unescapeQuotes(Description), unescapeQuotes(DateTimeSent),
                    unescapeQuotes(Img_Url_Community), unescapeQuotes(Url)});
        } catch (Exception e) {
            Log.d(TAG, "querycomm" + e);
        }
        //Sending the image thumbnail to the intent service For Community
        if (Utility.isFastInternet(getBaseContext())) {
            Log.d(TAG, "GCM call_LoadImage");
            Intent i = new Intent(getApplicationContext(), DrawableImageDownloadIntentService.class);
            // The download service reads the URL under the key "Imgurl".
            i.putExtra("Imgurl", Img_Url_Community);
            startService(i);
        }

        //If the settings for the push notification as on then we will raise the push notification
        Log.d(TAG, "CommmunityGCM");
        int communityNotificationFlag = DBUtility.getFlagValue(getApplicationContext(), Comm_id_int);
        // A notification is raised only when the payload's snotif is 0 and this community's stored
        // flag is also 0.
        if (sNotification == 0 && communityNotificationFlag == 0) {
            // System category 0 shows the heading and 1 shows the description; any other value
            // raises no notification. Heading must be present for category 0, since replace is
            // called on it directly.
            if (Sys_cat_id_Communtiy == 0) {
                Utility.sendNotification(String.valueOf(Html.fromHtml(Heading.replace("''", "'"))), SubleveName,
                        this, CategoryIdInt, MsgSystemId, nsound, Comm_id_int);

            } else if (Sys_cat_id_Communtiy == 1) {
                Utility.sendNotification(String.valueOf(Html.fromHtml(Description)), SubleveName,
                        this, CategoryIdInt, MsgSystemId, nsound, Comm_id_int);
            }
        }

        //sending community intent to the message layout for displaying the latest entries.
        Intent newCommunityMessageIntent = new Intent("newCommunityMessage");
        LocalBroadcastManager.getInstance(this).sendBroadcast(newCommunityMessageIntent);

    }

    /**
     * Collapses each doubled single quote into one, e.g. "it''s" becomes "it's"; null is returned
     * unchanged.
     */
    private static String unescapeQuotes(String value) {
        return value == null ? null : value.replace("''", "'");
    }
}

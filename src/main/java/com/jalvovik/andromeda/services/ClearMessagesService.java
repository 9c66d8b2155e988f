/*
 * Runs scheduled and on-demand housekeeping on the message database, choosing its work from the
 * "className" extra. The "MainActivity" path counts app opens and compares today's date with the
 * stored one. The "AlarmService" path comes from the repeating alarm; it stamps today's date,
 * builds read and send analytics JSON from the database, then runs cleanup.
 * "FragmentDeleteMessagesSchedule" runs cleanup at once. Each path passes the instance field flag
 * to deleteImgMsgFunc, where 1 deletes old image files, old non-favourite messages and analytics
 * rows whose SERVER_READ_FLAG is 0.
 */
package com.jalvovik.andromeda.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;

import com.jalvovik.andromeda.database.DBHelper;
import com.jalvovik.andromeda.database.DBUtility;
import com.jalvovik.andromeda.utils.Utility;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClearMessagesService extends IntentService {

    private static final String TAG = "ClearMessagesService";

    /**
     * Set to 1 when a path decides cleanup is due; any other value makes deleteImgMsgFunc only
     * read the schedule.
     */
    int flag = 0;

    public ClearMessagesService() {
        super("ClearMessagesService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        // The extra must be present, because each branch calls equals on it and a missing value
        // throws at the first test. At most one branch runs, since the three compared names
        // differ.
        String className = intent.getStringExtra("className");
        // Intents queued to a running service reach this same instance, so no flag carries over.
        flag = 0;

        Log.d(TAG, "className = " + className);

        SQLiteDatabase newDB;
        newDB = DBHelper.getInstance(getApplicationContext()).getWritableDatabase();

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        // Both default to false. Before setup stores them, the MainActivity path does nothing and
        // the AlarmService path skips everything, cleanup included.
        boolean databaseCreationResult = sharedPreferences.getBoolean("databaseCreated", false);
        boolean registrationResult = sharedPreferences.getBoolean("registrationComplete", false);

        Calendar cal = Calendar.getInstance();
        // The format has day precision only: two runs on the same calendar day format to the same
        // string, and that string is what the date checks compare.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd");

        if (className.equals("MainActivity")) {

            if (databaseCreationResult) {
                // Once the database exists, every notification status row is cleared each time
                // MainActivity triggers this path.
                newDB.execSQL("delete from NOTIFICATION_STATUS");
            }

            if (registrationResult) {

                try {
                    int appOpenCounter = sharedPreferences.getInt("appOpenCounter", 0);
                    Log.d(TAG, "appOpenCounter " + appOpenCounter);

                    // appOpenCounter works as a latch. Only while it is 0 is noOfAccess raised by
                    // one and the latch set to 1, so repeated triggers count a single open until
                    // something sets it back to 0. Example: counter 0 with noOfAccess 4 leaves
                    // counter 1 and noOfAccess 5.
                    if (appOpenCounter == 0) {
                        int noOfAccess = sharedPreferences.getInt("noOfAccess", 0);
                        noOfAccess = noOfAccess + 1;

                        sharedPreferences.edit().putInt("noOfAccess", noOfAccess).apply();
                        sharedPreferences.edit().putInt("appOpenCounter", 1).apply();

                        Log.d(TAG, "noOfAccess = " + noOfAccess);
                    }
                } catch (Exception e) {
                    Log.e(TAG, "Exception " + e);
                }
            }

            // From this path, cleanup is due only when a stored day exists and differs from today.
            // A differing stored day is not overwritten here, so cleanup stays due until the
            // stored day is updated, as the AlarmService path does.
            if (registrationResult) {

                Date date = cal.getTime();
                String currentDate = dateFormat.format(date);

                String oldDate = sharedPreferences.getString("dateCheckForAlarm", null);

                Log.d(TAG, "oldDate = " + oldDate + " currentDate = " + currentDate);

                if (oldDate != null) {
                    if (!oldDate.equals(currentDate)) {
                        Log.d(TAG, "inside if main");

                        flag = 1;
                    }
                } else {
                    // With no stored day yet, today is recorded and flag stays 0, so the first run
                    // only starts the comparison.
                    Log.d(TAG, "inside else main");

                    sharedPreferences.edit().putString("dateCheckForAlarm", currentDate).apply();
                }

                deleteImgMsgFunc(getApplicationContext(), flag);
            }
        }

        if (className.equals("AlarmService")) {

            if (registrationResult) {

                Date date = cal.getTime();
                String currentDate = dateFormat.format(date);

                String oldDate = sharedPreferences.getString("dateCheckForAlarm", null);

                Log.d(TAG, "oldDateTime = " + oldDate + " currentDateTime = " + currentDate);

                // Every alarm run after the first stamps today and marks cleanup due, whatever the
                // stored day was. The very first run finds nothing stored and only records the
                // day.
                if (oldDate != null) {

                    sharedPreferences.edit().putString("dateCheckForAlarm", currentDate).apply();
                    flag = 1;

                } else {
                    Log.d(TAG, "inside else alarm");

                    sharedPreferences.edit().putString("dateCheckForAlarm", currentDate).apply();
                }

                //for android analytics

                int noOfAccess = sharedPreferences.getInt("noOfAccess", 0);
                boolean appOpenServerResult = false ;

                Log.d(TAG, "appOpenServerResult " + appOpenServerResult);

                if (appOpenServerResult) {
                    sharedPreferences.edit().putInt("noOfAccess", 0).apply();
                }

                noOfAccess = sharedPreferences.getInt("noOfAccess", 0);

                Log.d(TAG, "noOfAccess server true " + noOfAccess);

                // If the lookup fails, appVersion stays null; the version strings are only logged
                // here.
                PackageInfo pInfo = null;

                try {
                    pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }

                String appVersion = null;

                if (pInfo != null) {
                    appVersion = pInfo.versionName;
                }

                String OSVersion = "Android : " + Build.VERSION.RELEASE + " [API - " + Build.VERSION.SDK_INT + "]";

                Log.d(TAG, "OSVersion = " + OSVersion + " appVersion = " + appVersion);

                // hard coded value
                int categoryID = 11;

                // Builds the read report. Each row's MSG_SYSTEM_ID is added to a comma-separated
                // list, and each nonzero id also becomes a JSON entry with the fixed category and
                // the device MAC id. Example: ids 5, 0, 9 give the list "5, 0, 9" and two JSON
                // entries.
                Cursor getMsgSysId = DBUtility.QueryDBGetMsgSysId(getApplicationContext());
                JSONArray dataJsonArray = new JSONArray();
                JSONObject readReportJsonArrayObject = new JSONObject();

                // The loop is driven by getCount and moveToNext, not by the result of moveToFirst,
                // so an empty cursor runs zero iterations.
                getMsgSysId.moveToFirst();
                String messageSystemIds = "";

                try {

                    for (int i = 0; i < getMsgSysId.getCount(); i++) {

                        int msgSysId = getMsgSysId.getInt(getMsgSysId.getColumnIndex("MSG_SYSTEM_ID"));
                        // The separator goes before every id except the first, so the list has no
                        // leading comma.
                        if (messageSystemIds != "") {
                            messageSystemIds += ", ";
                        }
                        messageSystemIds += msgSysId;

                        if (msgSysId != 0) {

                            JSONObject obj = new JSONObject();
                            obj.put("Msg_system_Id", msgSysId);
                            obj.put("Category_Id", categoryID);
                            obj.put("MAC_ID", Utility.getMacId(getApplicationContext()));

                            Log.d(TAG, "Msg_system_Id = " + msgSysId);
                            Log.d(TAG, "Category_Id = " + categoryID);

                            dataJsonArray.put(obj);
                        }

                        getMsgSysId.moveToNext();
                    }

                    // The read_report key is added only when at least one nonzero id was found; an
                    // empty or all-zero cursor logs an empty object.
                    if (dataJsonArray.length() > 0) {
                        readReportJsonArrayObject.put("read_report", dataJsonArray);
                    }
                    Log.d(TAG, "read_report = " + readReportJsonArrayObject.toString());

                    boolean jsonReadResult = false ;

                    if (jsonReadResult) {
                        DBUtility.UpdateServerReadFlag(getApplicationContext(), messageSystemIds);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                getMsgSysId.close();

                // build the send analytics per category and action
                Cursor cursorGetCategoryId = DBUtility.QueryGetSendMessageActivityCatId(getApplicationContext());

                // A null or empty category cursor skips the whole send analytics step. Otherwise
                // one inner query runs per category row.
                if (cursorGetCategoryId != null && cursorGetCategoryId.moveToFirst()) {

                    do {

                        int categoryID1 = cursorGetCategoryId.getInt(cursorGetCategoryId.getColumnIndex("CATEGORY_ID"));

                        // The list and JSON are rebuilt for each category, so each category yields
                        // its own send_analytics object.
                        Cursor getSndMsgActivityValues = DBUtility.QueryDBGetSendMsgActivityValues(getApplicationContext(), categoryID1);

                        JSONArray dataSendAnalyticsJsonArray = new JSONArray();
                        JSONObject sendAnalyticsJsonArrayObject = new JSONObject();

                        if (getSndMsgActivityValues != null) {
                            getSndMsgActivityValues.moveToFirst();
                            String messageSystemIds1 = "";

                            try {

                                for (int i = 0; i < getSndMsgActivityValues.getCount(); i++) {

                                    int msgSysId = getSndMsgActivityValues.getInt(getSndMsgActivityValues.getColumnIndex("MESSAGE_SYSTEM_ID"));
                                    if (messageSystemIds1 != "") { messageSystemIds1 += ", ";
                                    }
                                    messageSystemIds1 += msgSysId;

                                    // ACTION_ID is read for every row, but only rows with a
                                    // nonzero message id reach the JSON; zero ids still go into
                                    // the comma list, as in the read report.
                                    int actionId = getSndMsgActivityValues.getInt(getSndMsgActivityValues.getColumnIndex("ACTION_ID"));

                                    if (msgSysId != 0) {

                                        JSONObject obj = new JSONObject();
                                        obj.put("Msg_system_Id", msgSysId);
                                        obj.put("Category_Id", categoryID1);
                                        obj.put("Action_Id", actionId);
                                        obj.put("MAC_ID", Utility.getMacId(getApplicationContext()));

                                        Log.d(TAG, "Msg_system_Id send = " + msgSysId);
                                        Log.d(TAG, "Category_Id send = " + categoryID1);
                                        Log.d(TAG, "Action_Id send = " + actionId);

                                        dataSendAnalyticsJsonArray.put(obj);
                                    }

                                    getSndMsgActivityValues.moveToNext();
                                }

                                if (dataSendAnalyticsJsonArray.length() > 0) {
                                    sendAnalyticsJsonArrayObject.put("send_analytics", dataSendAnalyticsJsonArray);
                                }
                                Log.d(TAG, "send_analytics = " + sendAnalyticsJsonArrayObject.toString());

                                boolean jsonSendAnalyticsResult = false ;

                                if (jsonSendAnalyticsResult) {
                                    DBUtility.UpdateSendAnalyticsServerReadFlag(getApplicationContext(), categoryID1, messageSystemIds1);
                                }

                            }
                            catch (JSONException e) {
                                e.printStackTrace();
                            }
                            getSndMsgActivityValues.close();
                        }

                    } while (cursorGetCategoryId.moveToNext());
                    cursorGetCategoryId.close();
                }

                // A first-ever alarm run passes 0 here and so only reads the schedule.
                deleteImgMsgFunc(getApplicationContext(), flag);
            }
        }

        if (className.equals("FragmentDeleteMessagesSchedule")) {

            // An explicit schedule request skips all preference and date checks and always cleans
            // up.
            flag = 1 ;

            deleteImgMsgFunc(getApplicationContext(), flag);
        }
    }

    /**
     * Being static, it needs only a Context and can run without this service instance. With flagDB
     * other than 1 it only reads the schedule value.
     */
    public static void deleteImgMsgFunc(Context context, int flagDB) {

        PreferenceManager.getDefaultSharedPreferences(context);

        SQLiteDatabase newDB;
        newDB = DBHelper.getInstance(context).getWritableDatabase();

        int noOfMessage = 0;
        // NO_OF_DAYS is taken from the first row only. With no row, noOfMessage stays 0, which
        // later becomes a keep-limit of zero.
        Cursor cleanUpSchedulerValue = DBUtility.QueryDBGetClearMessagesValue(context);

        if (cleanUpSchedulerValue.moveToFirst()) {
            noOfMessage = cleanUpSchedulerValue.getInt(cleanUpSchedulerValue.getColumnIndex("NO_OF_DAYS"));
        }

        cleanUpSchedulerValue.close();

        if (flagDB == 1) {

            Log.d(TAG, "no of message" + noOfMessage + "deleted" );

            // Image cleanup keeps a fixed 25 newest messages, independent of the scheduled value
            // used for message deletion below.
            int noOfMessageImgDefault = 25;

            // Selects img_url of non-favourite messages whose datetime_sent is not among the 25
            // newest values. The SUBLEVEL_ID subquery matches any row with a non-null SUBLEVEL_ID.
            // Rows sharing a timestamp with a kept message are kept too.
            String sqlImgUrl = "select " + "img_url" +
                    " from " + "COMMUNITY_MESSAGE" +
                    " where FAV_FLAG = 0 and SUBLEVEL_ID in(" +
                    "select distinct SUBLEVEL_ID from " + "COMMUNITY_MESSAGE" + ")" +
                    " AND datetime_sent not in (select datetime_sent from " + "COMMUNITY_MESSAGE" +
                    " where SUBLEVEL_ID in(select distinct SUBLEVEL_ID from " + "COMMUNITY_MESSAGE" + ")" +
                    " order by datetime_sent desc limit " + noOfMessageImgDefault + ")";

            Cursor deleteImage = newDB.rawQuery(sqlImgUrl, null);
            Log.d(TAG, "deleteImage count = " + deleteImage.getCount());

            if (deleteImage.getCount() > 0) {

                if (deleteImage.moveToFirst()) {

                    do {
                        String url = deleteImage.getString(deleteImage.getColumnIndex("IMG_URL"));

                        Log.d(TAG, "Url_insideMessage " + url);

                        if (url != null) {

                            // Derives the file name looked up in the app's files directory: every
                            // slash becomes 'a' and "img" is prefixed, so "a/b.png" maps to
                            // "imgaab.png".
                            String imgKey = url.replace('/', 'a');
                            String ImgName = "img" + imgKey;

                            boolean fileExists = Utility.isfileExist(context, ImgName);
                            if (fileExists) {
                                // An exception while deleting one file is only logged, and the
                                // loop continues with the next row.
                                try {
                                    File ImgFile = new File(context.getFilesDir().getAbsolutePath() + "/" + ImgName);
                                    if (ImgFile.exists()) {
                                        Log.d(TAG, "File_path " + ImgFile.getAbsolutePath());
                                    }
                                    Log.d(TAG, "File_Location " + context.getFilesDir().getAbsolutePath());
                                    Log.d(TAG, "File_Location1 " + context.getPackageCodePath());

                                    long imgLength = ImgFile.length();
                                    Log.d("File size", imgLength + "");
                                    ImgFile.delete();
                                } catch (Exception e) {
                                    Log.e(TAG, "Exception " + e);
                                }

                                Log.d(TAG, "fetching from storage fileExist");
                            }
                        }
                    } while (deleteImage.moveToNext());
                }
            }
            deleteImage.close();

            Log.d(TAG, "After image deletion");

            /**
             * delete the message
             */

            int noOfMsgSchedule = 1000;

            String sqlSublevel;

            // A schedule value of 1000 skips message deletion entirely; any other value N keeps
            // the N newest timestamps, e.g. 50 keeps 50. With N = 0 the subquery returns no rows,
            // so the NOT IN test is true for every row and each non-favourite message with a
            // SUBLEVEL_ID is deleted.
            if (noOfMessage != noOfMsgSchedule) {    //  checking for the days if not 1000

                // delete non-favourite messages except the latest noOfMessage ones
                sqlSublevel = "delete from " + "COMMUNITY_MESSAGE" +
                        " where FAV_FLAG = 0 and SUBLEVEL_ID in(" +
                        "select distinct SUBLEVEL_ID from " + "COMMUNITY_MESSAGE" + ")" +
                        " AND datetime_sent not in (select datetime_sent from " + "COMMUNITY_MESSAGE" +
                        " where SUBLEVEL_ID in(select distinct SUBLEVEL_ID from " + "COMMUNITY_MESSAGE" + ")" +
                        " order by datetime_sent desc limit " + noOfMessage + ")";

                //  executing sqlSublevel query
                try {
                    // A failing delete is logged and swallowed, so the analytics delete below
                    // still runs.
                    newDB.execSQL(sqlSublevel);
                } catch (Exception e) {
                    Log.e(TAG, "deletion failed for sublevel " + e);
                }
            }

            String deleteAnalyticsData = "delete from " + "SEND_MESSAGE_ACTIVITY" +
                    " where SERVER_READ_FLAG = 0";

            // This statement is not wrapped, so an SQL error here propagates out of
            // deleteImgMsgFunc and out of onHandleIntent.
            newDB.execSQL(deleteAnalyticsData);

            Log.d(TAG, "delete analytics");
        }
    }
}

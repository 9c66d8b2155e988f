/*
 * Runs two tasks off the main thread, chosen by the intent action. "Send_Feedback_Message" posts
 * the feedback fields and the device MAC id through the app's Volley queue and stores the outcome
 * in the "feedbackSent" preference. "update_db_onBackPress" clears one community's read flags,
 * resets its unread count and refreshes the launcher badge. Both checks call equals on getAction,
 * so an intent without an action throws.
 */
package com.jalvovik.andromeda.services;

import android.annotation.SuppressLint;
import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.jalvovik.andromeda.AppController;
import com.jalvovik.andromeda.database.DBHelper;
import com.jalvovik.andromeda.database.DBUtility;
import com.jalvovik.andromeda.utils.Utility;

import org.json.JSONException;
import org.json.JSONObject;

import me.leolin.shortcutbadger.ShortcutBadger;

public class OtherPreferenceIntentService extends IntentService {

    private static final String TAG = "OtherPreferenceIntentService";

    public OtherPreferenceIntentService() {
        super("OtherPreferenceIntentService");
    }

    @SuppressLint("LongLogTag")
    @Override
    protected void onHandleIntent(Intent intent) {

        final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

        SQLiteDatabase newDB;
        newDB = DBHelper.getInstance(getApplicationContext()).getWritableDatabase();

        String macId = Utility.getMacId(getApplicationContext());

        if (intent.getAction().equals("Send_Feedback_Message")) {


            // The casts unbox directly, so a missing categoryId or subCategoryId extra throws a
            // NullPointerException that nothing here catches.
            String messageBody = (String) intent.getExtras().get("messageBody");
            int categoryId = (Integer) intent.getExtras().get("categoryId");
            int subCategoryId = (Integer) intent.getExtras().get("subCategoryId");
            String name = (String) intent.getExtras().get("name");

            // Sent to the app's server; "feedbackSent" tells SendMessage whether it arrived.
            JSONObject feedback = new JSONObject();
            try {
                feedback.put("name", name);
                feedback.put("message", messageBody);
                feedback.put("category_id", categoryId);
                feedback.put("sub_category_id", subCategoryId);
                feedback.put("mac_id", macId);
            } catch (JSONException e) {
                Log.e(TAG, "feedback json " + e);
            }
            // The request is only queued, and onHandleIntent returns before any reply. Volley
            // calls the listeners later, on the main thread by default, so feedbackSent may be
            // written after this service has stopped.
            AppController.getInstance().addToReqQueue(new JsonObjectRequest(Request.Method.POST,
                    "http://company.example/feedback/", feedback,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            sharedPreferences.edit().putBoolean("feedbackSent", true).apply();
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    sharedPreferences.edit().putBoolean("feedbackSent", false).apply();
                }
            }));

        }

        if (intent.getAction().equals("update_db_onBackPress")) {
            Log.d(TAG, "inside update_db_onBackPress");
            String updateReadflag;
            try {
                // Sublevel_Id is required; a missing extra fails on unboxing with an exception
                // that the SQLException handler does not catch.
                int commIdInt = (int) intent.getExtras().get("Sublevel_Id");

                updateReadflag = "UPDATE " + "COMMUNITY_MESSAGE" +
                        " SET READ_FLAG = 0 WHERE SUBLEVEL_ID=" + commIdInt + " AND READ_FLAG=1";
                newDB.execSQL(updateReadflag);
                // The community's messages are read now, so its unread count starts again at 0.
                newDB.execSQL("UPDATE CATEGORY_COMMUNITY SET NO_OF_UNREAD_MSGS = 0 WHERE SUBLEVEL_ID = ?", new Object[]{commIdInt});


                // The badge shows the returned count when it is positive; zero or less removes the
                // badge instead of showing 0.
                int CountTotalUnread = DBUtility.QueryDBCommunityUnreadMsg(getApplicationContext(), commIdInt);
                if (CountTotalUnread > 0) {
                    ShortcutBadger.applyCount(getApplicationContext(), CountTotalUnread);

                } else {
                    ShortcutBadger.removeCount(getApplicationContext());
                }
            } catch (SQLException e) {
                Log.e(TAG, "exception update_db_onBackPress " + e);
            }
        }

    }
}

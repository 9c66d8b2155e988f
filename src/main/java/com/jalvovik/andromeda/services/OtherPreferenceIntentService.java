package com.jalvovik.andromeda.services;

import android.annotation.SuppressLint;
import android.app.IntentService;
import android.content.Intent;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;
import android.util.Log;

import com.jalvovik.andromeda.database.DBHelper;
import com.jalvovik.andromeda.database.DBUtility;
import com.jalvovik.andromeda.utils.Utility;

import me.leolin.shortcutbadger.ShortcutBadger;

public class OtherPreferenceIntentService extends IntentService {

    private static final String TAG = "OtherPreferenceIntentService";

    public OtherPreferenceIntentService() {
        super("OtherPreferenceIntentService");
    }

    @SuppressLint("LongLogTag")
    @Override
    protected void onHandleIntent(Intent intent) {

        PreferenceManager.getDefaultSharedPreferences(this);

        SQLiteDatabase newDB;
        newDB = DBHelper.getInstance(getApplicationContext()).getWritableDatabase();

        Utility.getMacId(getApplicationContext());

        if (intent.getAction().equals("Send_Feedback_Message")) {


            String messageBody = (String) intent.getExtras().get("messageBody");
            int categoryId = (Integer) intent.getExtras().get("categoryId");
            int subCategoryId = (Integer) intent.getExtras().get("subCategoryId");
            String name = (String) intent.getExtras().get("name");


        }

        if (intent.getAction().equals("update_db_onBackPress")) {
            Log.d(TAG, "inside update_db_onBackPress");
            String updateReadflag;
            try {
                int commIdInt = (int) intent.getExtras().get("Sublevel_Id");

                updateReadflag = "UPDATE " + "COMMUNITY_MESSAGE" +
                        " SET READ_FLAG = 0 WHERE SUBLEVEL_ID=" + commIdInt + " AND READ_FLAG=1";
                newDB.execSQL(updateReadflag);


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

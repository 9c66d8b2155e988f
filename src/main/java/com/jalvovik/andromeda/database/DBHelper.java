/*
 * Builds and owns the app's local SQLite schema through Android's SQLiteOpenHelper. When the
 * framework opens a database that has no schema yet, onCreate runs createDatabase, which calls
 * each table builder in turn on the same handle, seeds a few rows, and then sets a
 * "databaseCreated" flag in the default shared preferences. A version change goes to onUpgrade,
 * which passes the old version to UpdateDb for a per-version switch. Callers are expected to use
 * getInstance, which keeps one helper built on the application context.
 */
package com.jalvovik.andromeda.database;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.preference.PreferenceManager;
import android.util.Log;

public class DBHelper extends SQLiteOpenHelper {
    private static final String TAG = "DBHelper";
    /**
     * Set by every constructor call and read by checkDatabase to reach shared preferences; through
     * getInstance it ends up holding the application context.
     */
    public static Context currentContext = null;
    private static DBHelper sInstance;
    /**
     * Passed to the superclass, which compares it with the version stored in the file to decide
     * between onCreate and onUpgrade.
     */
    public static final int version = 1;
    private static String Dbname = "JalvoVikDB";
    public String DBPath;

    public DBHelper(Context context) {
        super(context, Dbname, null, version);
        currentContext = context;
        Log.d(TAG, "check dbhelper");
    }

    /**
     * Synchronized so two threads can't both see null and build two helpers; once built, later
     * calls ignore their context argument and return the same helper.
     */
    public static synchronized DBHelper getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new DBHelper(context.getApplicationContext());
        }
        return sInstance;
    }


    /**
     * The framework calls this only when the database file has no schema yet, so the seed inserts
     * in the builders run once per fresh database.
     */
    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        createDatabase(sqLiteDatabase);
        Log.d(TAG, "db create successful");
    }

    /**
     * Reached when the version stored in the file is lower than the one given to the constructor.
     */
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int version_old, int version_new) {
        Log.d(TAG, "db upgrade successful");
        Log.d(TAG, "version old: " + version_old);
        Log.d(TAG, "version new: " + version_new);
        UpdateDb(version_old, sqLiteDatabase);
    }

    /**
     * Switches on the version the database had before; case 1 runs UpgradeDBVersion0To1 and then
     * falls into default, and any other old version runs no step.
     */
    public void UpdateDb(int version_old, SQLiteDatabase sqLiteDatabase) {
        switch (version_old) {
            case 1:
                UpgradeDBVersion0To1(sqLiteDatabase);
            default:
                break;
        }
    }

    private void UpgradeDBVersion0To1(SQLiteDatabase sqLiteDatabase) {

    }

    /**
     * Uses currentContext, which the constructor always sets before the framework can call
     * onCreate; apply() writes the flag asynchronously.
     */
    private void checkDatabase() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(currentContext);
        prefs.edit().putBoolean("databaseCreated", true).apply();
    }

    /**
     * Like every builder here, it catches and logs its own failure, so createDatabase goes on to
     * the next table even if this one fails.
     */
    private void Create_Notification_Status_Table(SQLiteDatabase db) {
        //creating notification status table to store received notifications
        try {
            // IF NOT EXISTS makes a second run of this statement harmless instead of throwing.
            db.execSQL("CREATE TABLE IF NOT EXISTS NOTIFICATION_STATUS(ID INT(3),SUBLEVEL_ID INT DEFAULT 0,NOTIFICATION_TEXT " +
                    "VARCHAR,DETAIL_NOTIFICATION VARCHAR, DATETIME_RECVD DATETIME);");
            Log.d(TAG, "createNotificationStatusTable created");
        } catch (Exception e) {
            Log.e(TAG, "createNotificationStatusTable not created" + e);
        }
    }

    private void Create_SendMessage_Activity_Table(SQLiteDatabase db) {
        //creating activity table to store user activity values from the table
        try {
            // Rows inserted without SERVER_READ_FLAG get 1 from the default.
            db.execSQL("CREATE TABLE IF NOT EXISTS SEND_MESSAGE_ACTIVITY(ID INTEGER PRIMARY KEY AUTOINCREMENT, MESSAGE_SYSTEM_ID INT, CATEGORY_ID INT, ACTION_ID INT, " +
                    "SERVER_READ_FLAG INT DEFAULT 1);");
            Log.d(TAG, "createSendMessageActivityTable created");
        } catch (Exception e) {
            Log.e(TAG, "createSendMessageActivityTable not created" + e);
        }
    }

    public void Create_Message_Table(SQLiteDatabase db) {
        //creating Message table to store all the user messages
        try {
            // Defaults matter for inserts that omit columns: READ_FLAG, RANK_ID and
            // SERVER_READ_FLAG start at 1, FAV_FLAG at 0.
            db.execSQL("CREATE TABLE IF NOT EXISTS COMMUNITY_MESSAGE (" +
                    "ID INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "SUBLEVEL_ID INT," +
                    "SYSTEM_CATEGORY_ID INT, " +
                    "CATEGORY_ID INT, " +
                    "COMMUNITY_SUBCATEGORY_ID INT, " +
                    "MSG_ID_FROM_SENDER INT," +
                    "MSG_SYSTEM_ID INT, " +
                    "READ_FLAG INT(1) DEFAULT 1, " +
                    "RANK_ID INT DEFAULT 1, " +
                    "HEADING VARCHAR, " +
                    "DESCRIPTION VARCHAR, " +
                    "DATETIME_SENT DATETIME," +
                    "FAV_FLAG INTEGER DEFAULT 0," +
                    "SERVER_READ_FLAG INT(1) DEFAULT 1, " +
                    "IMG_URL VARCHAR, " +
                    "URL VARCHAR," +
                    "COMMUNITY_CATEGORY VARCHAR" +
                    ");");
            Log.d(TAG, "createCommunityTable created");
        } catch (Exception e) {
            Log.e(TAG, "createCommunityTable not created" + e);
        }
    }

    public void Create_ClearMessages_Table(SQLiteDatabase db) {
        try {
            // ID has no key constraint, so the single seed row below relies on this method running
            // once, as it does from onCreate.
            db.execSQL("CREATE TABLE IF NOT EXISTS CLEAR_MESSAGES_VALUE(ID INTEGER, NO_OF_DAYS INTEGER)");
            // Seeds ID 1 with NO_OF_DAYS 100.
            db.execSQL("INSERT INTO CLEAR_MESSAGES_VALUE(ID, NO_OF_DAYS) VALUES(1, 100)");
            Log.d(TAG, "ClearMessages_Table created ");
        } catch (Exception e) {
            Log.e(TAG, "ClearMessages_Table not created " + e);
        }
    }

    public void Create_Registration_Table(SQLiteDatabase db) {
        try {
            // PHONE_NUMBER is the primary key, so there is at most one row per number; a second
            // plain insert with the same number fails.
            db.execSQL("CREATE TABLE IF NOT EXISTS REGISTERED_USER_INFORMATION(" +
                    "FULL_NAME TEXT, " +
                    "PHONE_NUMBER TEXT PRIMARY KEY, " +
                    "OTP INTEGER, " +
                    "TOKEN TEXT" +
                    ")");
            Log.d(TAG, "Registration table created");
        } catch (Exception e) {
            Log.e(TAG, "Registration table not created " + e);
        }
    }

    public void Create_WordPress_Posts_Table(SQLiteDatabase db) {
        try {
            // ID is assigned by AUTOINCREMENT, so deleted IDs are not reused; MSG_ID is a separate
            // plain column.
            db.execSQL("CREATE TABLE IF NOT EXISTS WORDPRESS_POSTS_TABLE (" +
                    "ID INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "AUTHOR VARCHAR, " +
                    "POSTED_DATE DATETIME," +
                    "TITLE VARCHAR, " +
                    "DESCRIPTION VARCHAR," +
                    "BOOKMARK_IND VARCHAR, " +
                    "MSG_ID INTEGER," +
                    "IMG_PID INTEGER, " +
                    "IMG_URL VARCHAR, " +
                    "CATEGORY_ID INT" +
                    ");");
            Log.d(TAG, "USER_WORDPRESS table successfully created ");
        } catch (Exception e) {
            Log.e(TAG, "USER_WORDPRESS table not successfully created " + e);
        }
    }

    public void Create_Category_Table(SQLiteDatabase db) {
        try {
            // CATEGORY_ID, not ID, is the primary key, so category ids must be unique while ID may
            // repeat.
            db.execSQL("CREATE TABLE IF NOT EXISTS WORDPRESS_CATEGORY_TABLE (" +
                    "ID INTEGER, " +
                    "CATEGORY_ID INTEGER PRIMARY KEY, " +
                    "CATEGORY_NAME VARCHAR" +
                    ");");
            Log.d(TAG, "CATEGORY_TABLE table successfully created ");
        } catch (Exception e) {
            Log.e(TAG, "CATEGORY_TABLE table not successfully created " + e);

        }

    }

    public void Create_Category_Community_Table(SQLiteDatabase db) {
        try {
            // SUBLEVEL_ID is the primary key; the seed below uses 123456, the same value
            // FAV_FLAG_STATUS seeds as its ID.
            db.execSQL("CREATE TABLE IF NOT EXISTS CATEGORY_COMMUNITY (" +
                    "SUBLEVEL_ID INTEGER PRIMARY KEY, " +
                    "NAME VARCHAR, " +
                    "NO_OF_UNREAD_MSGS INT DEFAULT 0, " +
                    "LAST_MSG_TXT VARCHAR, " +
                    "LAST_MSG_ARRIVED_DATE_TIME DATETIME, " +
                    "NOTIFICATION_FLAG INT DEFAULT 0, " +
                    "IMG_URL VARCHAR" +
                    ");");
            // The community the message list shows, with notifications on and no image.
            db.execSQL("INSERT INTO CATEGORY_COMMUNITY(SUBLEVEL_ID, NAME, NO_OF_UNREAD_MSGS, NOTIFICATION_FLAG, IMG_URL) VALUES(?, ?, 0, 0, '')",
                    new Object[]{123456, "Sample"});
            Log.d(TAG, "CATEGORY_COMMUNITY table created ");
        } catch (Exception e) {
            Log.e(TAG, "CATEGORY_COMMUNITY table not created " + e);
        }
    }

    public void Create_Fav_Flag_Status_Table(SQLiteDatabase db) {
        try {
            db.execSQL("CREATE TABLE IF NOT EXISTS FAV_FLAG_STATUS(ID INTEGER PRIMARY KEY, FAV_FLAG INTEGER DEFAULT 0)");
            // ID is the primary key, so a second insert of 123456 would throw and be caught by the
            // handler below.
            db.execSQL("INSERT INTO FAV_FLAG_STATUS(ID, FAV_FLAG) VALUES(?, 0)", new Object[]{123456});
            Log.d(TAG, "FAV_FLAG_STATUS table created ");
        } catch (Exception e) {
            Log.e(TAG, "FAV_FLAG_STATUS table not created " + e);
        }
    }

    public void Create_Form_Values_Table(SQLiteDatabase db) {
        try {
            // No key or constraint, so several rows may share a FIELD_ID.
            db.execSQL("CREATE TABLE IF NOT EXISTS FORM_VALUES(FIELD_ID INTEGER, FIELD_NAME VARCHAR, FIELD_VALUE VARCHAR, " +
                    "FIELD_TYPE VARCHAR, COMMUNITY_ID INTEGER)");
            Log.d(TAG, "FORM_VALUES table created ");
        } catch (Exception e) {
            Log.e(TAG, "FORM_VALUES table not created " + e);
        }
    }

    /**
     * No table references another, so the builder order only matters in that checkDatabase runs
     * last; because each builder catches its own errors, the flag is set even when some of them
     * only logged a failure.
     */
    protected void createDatabase(SQLiteDatabase db) {
        Create_WordPress_Posts_Table(db);
        Create_Category_Table(db);
        Create_Registration_Table(db);
        Create_ClearMessages_Table(db);
        Create_Message_Table(db);
        Create_SendMessage_Activity_Table(db);
        Create_Notification_Status_Table(db);
        Create_Category_Community_Table(db);
        Create_Fav_Flag_Status_Table(db);
        Create_Form_Values_Table(db);
        checkDatabase();
    }

}

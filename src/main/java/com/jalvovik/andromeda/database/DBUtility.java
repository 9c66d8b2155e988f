package com.jalvovik.andromeda.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;
import android.widget.Toast;

import com.jalvovik.andromeda.utils.Utility;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Static helpers over the app's local SQLite database, reached through DBHelper.getInstance(c).
 * Most queries build table names and ids by string concatenation, so sublevel and category names
 * must be exact table-name prefixes.
 */
public class DBUtility {

    private static final String TAG = "DBUtility";

    /**
     * This returns the current logged-in user's token value
     *
     * @param c application context
     * @return the token value
     */
    public static String QueryDBGetTokenValue(Context c) {
        SQLiteDatabase db = DBHelper.getInstance(c).getWritableDatabase();
        Cursor getRegistrationTokenValue = db.rawQuery("SELECT TOKEN FROM REGISTERED_USER_INFORMATION", null);
        String TokenVal = null;
        // Only the first row's token is read. If the table is empty, null is returned.
        if (getRegistrationTokenValue.moveToFirst()) {
            TokenVal = getRegistrationTokenValue.getString(getRegistrationTokenValue.getColumnIndex("TOKEN"));
            Log.d(TAG, "tokenKey retrieved");
        }
        getRegistrationTokenValue.close();
        return TokenVal;
    }

    /**
     * This gets the full name and phone number of the
     * currently logged in user
     *
     * @param c application context
     * @return the cursor value with full name and phone number
     */
    public static Cursor QueryDBGetRegistrationValues(Context c) {
        SQLiteDatabase db = DBHelper.getInstance(c).getWritableDatabase();
        // The caller owns the returned cursor and must close it.
        return db.rawQuery("SELECT FULL_NAME, PHONE_NUMBER FROM REGISTERED_USER_INFORMATION", null);
    }

    /**
     * This deletes the community message
     *
     * @param c      application context
     * @param msgId  id of the message
     */
    public static void QueryDBDeleteCommunityMessage(Context c, int msgId) {
        try {
            SQLiteDatabase db = DBHelper.getInstance(c).getWritableDatabase();
            db.delete("COMMUNITY_MESSAGE", "ID=" + msgId, null);
            // The toast is shown even when no row matched msgId, because the delete count is not
            // checked.
            Toast.makeText(c, "Message Deleted", Toast.LENGTH_LONG).show();
            Log.d(TAG, "QueryDBDeleteCommunityMessage msgId = " + msgId);
        } catch (Exception e) {
            Log.e(TAG, "QueryDBDeleteCommunityMessage while deleting " + e);

        }
    }

    /**
     * QueryDBGetClearMessagesValue return the value of no. of messages
     * to be preserved
     *
     * @param c application context
     * @return cursor value of the no. of messages to be preserved
     */
    public static Cursor QueryDBGetClearMessagesValue(Context c) {
        Cursor getClearMessagesValue = null;

        try {
            SQLiteDatabase db = DBHelper.getInstance(c).getWritableDatabase();
            // Returns null on SQLiteException, so callers must check for null before using the
            // cursor.
            getClearMessagesValue = db.rawQuery("SELECT * FROM CLEAR_MESSAGES_VALUE WHERE ID = 1", null);
        } catch (SQLiteException e) {
            Log.e(TAG, "QueryDBGetClearMessagesValue SQLiteException " + e);
            Toast.makeText(c, "Error encountered.", Toast.LENGTH_SHORT).show();
        }

        return getClearMessagesValue;
    }

    /**
     * This queries the very last message of the given sublevel
     *
     * @param c                    application context
     * @param SUBLEVEL_ID          id of the sublevel
     * @param SUBLEVEL_NAME        name of the sublevel
     *  @return cursor consisting of the latest message from the local DB
     *          for that particular sublevel
     */
    public static Cursor QueryDBSublevelMessageListLastRec(Context c, int SUBLEVEL_ID, String SUBLEVEL_NAME) {
        Cursor CategoryView = null;
        try {
            SQLiteDatabase db = DBHelper.getInstance(c).getWritableDatabase();
            // Only the single newest message is returned. Null comes back if the query fails, for
            // example when the table does not exist.
            CategoryView =  db.rawQuery("SELECT 0 AS _id, ID,SUBLEVEL_ID, READ_FLAG, SYSTEM_CATEGORY_ID," +
                    "COMMUNITY_SUBCATEGORY_ID,  DESCRIPTION,DATETIME_SENT,HEADING FROM " + SUBLEVEL_NAME + "_MESSAGE WHERE" +
                    " SUBLEVEL_ID=" + SUBLEVEL_ID + " ORDER BY DATETIME_SENT DESC LIMIT 1", null);
        } catch (SQLiteException e) {
            Log.e(TAG, "QueryDBMessageCommunityListLastRec SQLiteException " + e);
        }
        return CategoryView;
    }

    /**
     * queries the latest messages of the given sublevel, returned in
     * ascending order of sent time
     *
     * @param c                        application context
     * @param limit           maximum number of messages to be returned
     * @param FavFlag         flag_status either 0 or 1
     * @param SUBLEVEL_ID     sublevel id
     * @param Sublevel_name   name of the Sublevel
     * @return cursor consisting of the limited messages from the local DB
     *          for that particular sublevel
     */
    public static Cursor QueryDBMessageSubLevelList(Context c, int limit, int FavFlag, int SUBLEVEL_ID, String Sublevel_name) {
        Cursor CategoryView = null;
        try {
            SQLiteDatabase db = DBHelper.getInstance(c).getWritableDatabase();
            // The inner query takes the newest "limit" rows. The outer query flips them to
            // ascending order, so the caller gets the latest N messages oldest first. "_id" is
            // fixed at 0 for every row, which only satisfies adapters that require an _id column
            // and does not identify rows.
            CategoryView =  db.rawQuery("SELECT * FROM (" +
                    "SELECT 0 AS _id," +
                    "ID," +
                    "CATEGORY_ID," +
                    "SUBLEVEL_ID," +
                    "MSG_SYSTEM_ID," +
                    "SERVER_READ_FLAG," +
                    "READ_FLAG," +
                    "SYSTEM_CATEGORY_ID," +
                    "COMMUNITY_SUBCATEGORY_ID," +
                    "HEADING," +
                    "DESCRIPTION," +
                    "DATETIME_SENT," +
                    "IMG_URL," +
                    "URL," +
                    "FAV_FLAG" +
                    " FROM " + Sublevel_name + "_MESSAGE WHERE FAV_FLAG in (" + FavFlag + ",1) AND SUBLEVEL_ID = " + SUBLEVEL_ID + "  ORDER BY DATETIME_SENT DESC" +
                    " LIMIT " + limit + " " +
                    ") COMMUNITYMESSAGE ORDER BY DATETIME_SENT ASC", null);
            Log.d("QueryDBMessageCommunity", "Success");
        } catch (SQLiteException e) {
            Log.e(TAG, "QueryDBMessageCommunityList SQLiteException " + e);
        }
        return CategoryView;
    }

    /**
     * QueryDBCommunityUnreadMsg finds the number of unread messages in a particular
     * community
     *
     * @param c       application context
     * @param com_id  sublevel id of the community
     * @return the count of the number of unread messages for a particular community
     */
    public static int QueryDBCommunityUnreadMsg(Context c, int com_id) {
        int NoOfUnreadMesg = 0;
        try {
            SQLiteDatabase db = DBHelper.getInstance(c).getWritableDatabase();
            Cursor commUnreadMsg = db.rawQuery("SELECT 0 AS _id, NO_OF_UNREAD_MSGS FROM CATEGORY_COMMUNITY where SUBLEVEL_ID=" + com_id, null);
            if (commUnreadMsg != null) {
                if (commUnreadMsg.getCount() > 0) {
                    commUnreadMsg.moveToFirst();
                    NoOfUnreadMesg = commUnreadMsg.getInt(commUnreadMsg.getColumnIndex("NO_OF_UNREAD_MSGS"));
                }
                commUnreadMsg.close();
            }
        } catch (SQLiteException e) {
            Log.e(TAG, "QueryDBUnreadMsgCommunity SQLiteException " + e);
        }
        return NoOfUnreadMesg;
    }

    /**
     * update_sublevel_list method increments the unread count and updates the txt message
     * and the time of the last message for a corresponding community.
     *
     * @param Sublevel_id  id of the corresponding community
     * @param date_time    date_time sent of that message
     * @param Heading      txt message title
     * @param c            application context
     */
    public static void update_sublevel_list(int Sublevel_id, String date_time, String Heading, Context c) {
        SQLiteDatabase db = DBHelper.getInstance(c).getWritableDatabase();
        try {
            // The text values are bound parameters and are trimmed before storing. Heading or
            // date_time being null throws NullPointerException before execSQL runs, and the catch
            // logs it. An unknown Sublevel_id updates no rows.
            db.execSQL("UPDATE CATEGORY_COMMUNITY SET NO_OF_UNREAD_MSGS = NO_OF_UNREAD_MSGS + 1,LAST_MSG_TXT = ?,LAST_MSG_ARRIVED_DATE_TIME = ?"
                    + " WHERE SUBLEVEL_ID = " + Sublevel_id, new Object[]{Heading.trim(), date_time.trim()});
        } catch (Exception e) {
            Log.e("querycomm", "" + e);
        }
    }

    /**
     * this method retrieves the NOTIFICATION_FLAG in CATEGORY_COMMUNITY table
     * that is stored in the local DB
     *
     * @param c  application context
     * @param CommId  id of the corresponding community
     * @return the NOTIFICATION_FLAG value, 1 if none is found
     */
    public static int getFlagValue(Context c, int CommId){
        SQLiteDatabase db = DBHelper.getInstance(c).getWritableDatabase();
        int notification_flag = 1;
        try {
            Cursor getFlagValue = db.rawQuery("SELECT NOTIFICATION_FLAG FROM CATEGORY_COMMUNITY WHERE SUBLEVEL_ID = " + CommId, null);
            if (getFlagValue != null) {
                // If several rows match, the last row's flag wins. If none match, the default of 1
                // is returned.
                if (getFlagValue.moveToFirst())// move to first row
                {
                    do {
                        notification_flag = getFlagValue.getInt(getFlagValue.getColumnIndex("NOTIFICATION_FLAG"));
                    }
                    while (getFlagValue.moveToNext());// move to next row until there are no more rows
                }
                getFlagValue.close();
            }
        } catch (SQLiteException e) {
            Log.e(TAG, "getFlagValue SQLiteException " + e);
        }
        return notification_flag;
    }

    /**
     *getSublevelname method retrieves sublevel name from the database
     *
     * @param Sublevel_id sublevel id of particular community
     * @param c application context
     * @return sublevel name from the table CATEGORY_COMMUNITY
     */
    public static String getSublevelname(int Sublevel_id, Context c)
    {
        SQLiteDatabase db = DBHelper.getInstance(c).getWritableDatabase();
        Cursor Sublevel = db.rawQuery("SELECT NAME FROM CATEGORY_COMMUNITY" + " WHERE SUBLEVEL_ID= " + Sublevel_id, null);
        String SublevelName;
        // When nothing is found, the fixed name "JalvoVik" is returned.
        Sublevel.moveToFirst();
        if (Sublevel.getCount() > 0)
            SublevelName = Sublevel.getString(Sublevel.getColumnIndex("NAME"));
        else {
            SublevelName = "JalvoVik";
        }
        Sublevel.close();

        return SublevelName;
    }

    /**
     * This method returns the number of records in the given sublevel
     *
     * @param c                      application context
     * @param favFlag            current flag_status either 0 or 1
     * @param SUBLEVEL_ID        current sublevel id
     * @param sub_leve_name      current sublevel name
     * @return the count of the total number of messages for that sublevel, -1 on error
     */
    public static int CountnoOfRecordsinSublevelMsg(Context c, int favFlag, int SUBLEVEL_ID, String sub_leve_name) {
        Cursor cursorCountMsg = null;
        try {
            SQLiteDatabase db = DBHelper.getInstance(c).getWritableDatabase();
            // This uses the same filter as QueryDBMessageSubLevelList, so the count matches what
            // that list can show before its limit is applied.
            cursorCountMsg = db.rawQuery("SELECT 0 AS _id, READ_FLAG FROM " + sub_leve_name + "_MESSAGE WHERE FAV_FLAG in (" + favFlag + ",1) AND SUBLEVEL_ID=" + SUBLEVEL_ID, null);
            int count = cursorCountMsg.getCount();
            return count;
        } catch (SQLiteException e) {
            Log.e(TAG, "CountnoOfRecordsinHealthMsg SQLiteException " + e);
            return -1;
        } finally {
            if (cursorCountMsg != null)
                cursorCountMsg.close();
        }
    }

    /**
     * This method sets the FAV_FLAG of the particular message to 0
     *
     * @param id                unique id of the message
     * @param c                 application context
     * @param Sublevel_name     name of the sublevel
     */
    public static void update_Subleve_Message_set_flag0(int id, Context c, String Sublevel_name) {
        SQLiteDatabase db = DBHelper.getInstance(c).getWritableDatabase();
        db.execSQL("UPDATE " + Sublevel_name + "_MESSAGE SET FAV_FLAG = 0 WHERE ID = " + id);
    }

    /**
     * This sets the flag value to 1 for the corresponding sublevel message
     *
     * @param id                unique id of the message
     * @param c                 application context
     * @param Sublevel_Name     name of the sublevel
     */
    public static void update_Sublevel_Message_set_flag1(int id, Context c, String Sublevel_Name) {
        SQLiteDatabase db = DBHelper.getInstance(c).getWritableDatabase();
        db.execSQL("UPDATE " + Sublevel_Name + "_MESSAGE SET FAV_FLAG = 1 WHERE ID = " + id);
    }

    /**
     * This method updates the stored FAV_FLAG status for the given id
     *
     * @param id               the id in FAV_FLAG_STATUS
     * @param FavFlagStatus    current flag_status either 0 or 1
     * @param c                 application context
     */
    public static void updateFav_Flag_Status(int id, int FavFlagStatus, Context c) {
        SQLiteDatabase db = DBHelper.getInstance(c).getWritableDatabase();
        String FavFlagStatusSQL = "UPDATE FAV_FLAG_STATUS SET FAV_FLAG = " + FavFlagStatus + " WHERE ID = " + id;
        db.execSQL(FavFlagStatusSQL);
    }

    /**
     * This method returns the stored FAV_FLAG status for the given id
     *
     * @param id     the id in FAV_FLAG_STATUS
     * @param c      application context
     * @return int value of the FAV_FLAG, 0 if none is found
     */
    public static int select_Fav_Flag_Status(int id, Context c) {
        int Flag_value = 0;
        try {
            SQLiteDatabase db = DBHelper.getInstance(c).getWritableDatabase();
            Cursor FAV_FLAG_VALUE = db.rawQuery("SELECT FAV_FLAG FROM FAV_FLAG_STATUS WHERE ID = " + id, null);
            // If no row matches, the default of 0 is returned.
            FAV_FLAG_VALUE.moveToFirst();
            if (FAV_FLAG_VALUE.getCount() > 0)
                Flag_value = FAV_FLAG_VALUE.getInt(FAV_FLAG_VALUE.getColumnIndex("FAV_FLAG"));
            FAV_FLAG_VALUE.close();
        } catch (SQLiteException e) {
            Log.e(TAG, "error in select_Fav_Flag_Status " + e);
        }
        return Flag_value;
    }

    /**
     * This method returns the image urls of the given category and sublevel
     *
     * @param c                        application context
     * @param catname                  current category name
     * @param sublevel_id              current category sublevel id
     * @return Cursor list of image urls
     */
    public static Cursor QueryDBCommunityListImage(Context c, String catname, int sublevel_id) {
        Cursor cursor = null;
        SQLiteDatabase db = DBHelper.getInstance(c).getWritableDatabase();
        try {
            Log.d(TAG, "Trying_to_query");
            // The table name is "CATEGORY_" followed by catname. Null is returned if the query
            // fails.
            cursor = db.rawQuery("SELECT 0 AS _id,IMG_URL FROM CATEGORY_" + catname + " WHERE SUBLEVEL_ID=" + sublevel_id, null);
        } catch (SQLiteException e) {
            Log.e(TAG, "not_able_to_query" + e);
        }
        return cursor;
    }

    /**
     * This stores the notification received for a particular sublevel
     * together with the time it was received.
     *
     * @param CategoryID              current category unique id
     * @param c                       application context
     * @param sublevel_id             sublevel id of the current category
     * @param notification            notification message that the user has received
     * @param detail_notification     detailed information of that notification message
     */
    public static void UpdateNotification_status(int CategoryID, Context c, int sublevel_id, String notification, String detail_notification) {
        SQLiteDatabase db = DBHelper.getInstance(c).getWritableDatabase();
        try {
            // The receive time is stored as local time in "yyyy/MM/dd HH:mm:ss". Zero-padded
            // fields make these strings sort in time order.
            SimpleDateFormat date_format = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
            String DateTime = date_format.format(Calendar.getInstance().getTime());
            // Every field is bound as a parameter. Any failure, such as a constraint violation on
            // ID, is logged and not rethrown.
            db.execSQL("INSERT INTO NOTIFICATION_STATUS(ID, SUBLEVEL_ID, NOTIFICATION_TEXT, DETAIL_NOTIFICATION, DATETIME_RECVD) VALUES(?,?,?,?,?)",
                    new Object[]{CategoryID, sublevel_id, notification, detail_notification, DateTime});

        } catch (Exception e) {
            Log.e(TAG, "NOTIFICATION_STATUS" + e);
        }
    }

    /**
     * This method returns the message system ids of community messages
     * whose read status still has to be synced with the server
     *
     * @param c               application context
     * @return Cursor value consisting of the MSG_SYSTEM_ID from the local DB
     */
    public static Cursor QueryDBGetMsgSysId(Context c) {
        SQLiteDatabase db = DBHelper.getInstance(c).getWritableDatabase();
        // Selects messages with SERVER_READ_FLAG 1 and READ_FLAG 0. UpdateServerReadFlag later
        // resets SERVER_READ_FLAG to 0 for the given ids.
        return db.rawQuery("SELECT MSG_SYSTEM_ID FROM COMMUNITY_MESSAGE WHERE SERVER_READ_FLAG = 1 AND READ_FLAG = 0", null);
    }

    /**
     * This method returns the sub level id and name of the requested
     * community sub-level id.
     *
     * @param c                     application context
     * @param sublevel_id           sublevel_id of the corresponding community
     * @return Cursor value consisting of the required sublevel information
     */
    public static Cursor QueryGetCommunitySubLevelId(Context c, final int sublevel_id) {
        SQLiteDatabase db = DBHelper.getInstance(c).getWritableDatabase();
        return db.rawQuery("SELECT SUBLEVEL_ID, NAME FROM CATEGORY_COMMUNITY WHERE SUBLEVEL_ID = " + sublevel_id, null);
    }

    /**
     * This method marks the given community messages as synced
     * with the server
     *
     * @param c              application context
     * @param msgSysIds      comma separated list of message system ids
     */
    public static void UpdateServerReadFlag(Context c, final String msgSysIds){
        SQLiteDatabase db = DBHelper.getInstance(c).getWritableDatabase();
        String[] ids = splitIds(msgSysIds);
        // Each id is bound as a separate "?" argument, so the list is not spliced into the SQL.
        // Only rows still flagged 1 change, which makes repeating the call harmless. An empty
        // input string still yields one empty id, giving "IN (?)" bound to "".
        String ServerReadFlag = "UPDATE COMMUNITY_MESSAGE SET SERVER_READ_FLAG = 0 WHERE SERVER_READ_FLAG = 1 AND MSG_SYSTEM_ID IN (" + placeholders(ids.length) + ")";
        Log.d(TAG, "ServerReadFlag = " + ServerReadFlag);
        db.execSQL(ServerReadFlag, ids);
    }

    /**
     * This method returns the distinct category ids in SEND_MESSAGE_ACTIVITY
     *
     * @param c                      application context
     * @return cursor value consisting of the category ids, or null if there are none
     */
    public static Cursor QueryGetSendMessageActivityCatId(Context c) {
        SQLiteDatabase db = DBHelper.getInstance(c).getWritableDatabase();
        Cursor cursorGetCategoryId = db.rawQuery("SELECT DISTINCT CATEGORY_ID FROM SEND_MESSAGE_ACTIVITY", null);
        cursorGetCategoryId.moveToFirst();
        // When there are no rows, the cursor is closed and null is returned instead. Callers must
        // check for null. A non-null cursor is already on its first row.
        if(cursorGetCategoryId.getCount() <= 0) {
            cursorGetCategoryId.close();
            cursorGetCategoryId = null;
        }
        return cursorGetCategoryId;
    }

    /**
     * QueryDBGetSendMsgActivityValues
     * This method returns the message system ids and action ids of the
     * activities of the given category that are not yet synced with the server
     *
     * @param c                      application context
     * @param categoryId             category id for the sent message
     * @return cursor consisting of MESSAGE_SYSTEM_ID and ACTION_ID, or null if there are none
     */
    public static Cursor QueryDBGetSendMsgActivityValues(Context c, final int categoryId) {
        SQLiteDatabase db = DBHelper.getInstance(c).getWritableDatabase();
        Cursor cursorGetValues = db.rawQuery("SELECT MESSAGE_SYSTEM_ID, ACTION_ID FROM SEND_MESSAGE_ACTIVITY WHERE SERVER_READ_FLAG = 1 AND CATEGORY_ID = " + categoryId, null);
        cursorGetValues.moveToFirst();
        // Returns null, having closed the cursor, when there are no rows. A non-null result is
        // already positioned on its first row.
        if (cursorGetValues.getCount() <= 0) {
            cursorGetValues.close();
            cursorGetValues = null;
        }
        return cursorGetValues;
    }

    /**
     * This method returns all the form values of the given community
     *
     * @param c                application context
     * @param commId           the community id
     * @return cursor consisting of all the form values for the corresponding community, or null if there are none
     */
    public static Cursor QueryDBGetFormValues(Context c, int commId) {
        SQLiteDatabase db = DBHelper.getInstance(c).getWritableDatabase();
        Cursor cursorGetFormValues = db.rawQuery("SELECT FIELD_ID, FIELD_NAME, FIELD_VALUE, FIELD_TYPE FROM FORM_VALUES WHERE COMMUNITY_ID = " + commId, null);
        cursorGetFormValues.moveToFirst();
        // Returns null, having closed the cursor, when there are no rows. A non-null result is
        // already positioned on its first row.
        if(cursorGetFormValues.getCount() <= 0) {
            cursorGetFormValues.close();
            cursorGetFormValues = null;
        }
        return cursorGetFormValues;
    }

    /**
     * This method marks the given send message activities of a category
     * as synced with the server.
     *
     * @param c                 application context
     * @param categoryId        current category id
     * @param messageSystemIds  comma separated list of message system ids
     */
    public static void UpdateSendAnalyticsServerReadFlag(Context c, final int categoryId, final String messageSystemIds) {
        SQLiteDatabase db = DBHelper.getInstance(c).getWritableDatabase();
        String[] ids = splitIds(messageSystemIds);
        // This only affects rows of the given category that are still flagged 1. The ids are bound
        // through the placeholders.
        db.execSQL("UPDATE SEND_MESSAGE_ACTIVITY SET SERVER_READ_FLAG = 0 WHERE SERVER_READ_FLAG = 1 AND CATEGORY_ID = " + categoryId + " AND MESSAGE_SYSTEM_ID IN (" + placeholders(ids.length) + ")", ids);
    }

    /**
     * Splits a comma-separated list and trims each part. For example, "12, 15 ,20" gives
     * {"12","15","20"}. Empty parts are kept, not dropped.
     */
    private static String[] splitIds(String ids) {
        String[] parts = ids.split(",");
        for (int i = 0; i < parts.length; i++) {
            parts[i] = parts[i].trim();
        }
        return parts;
    }

    /**
     * Builds a list of "?" placeholders that matches the id count. For example, 3 gives "?,?,?". A
     * count of 0 gives "", which would produce "IN ()".
     */
    private static String placeholders(int count) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < count; i++) {
            if (i > 0) sb.append(',');
            sb.append('?');
        }
        return sb.toString();
    }

    /**
     * Deletes the non-favourite messages of a sublevel and their images,
     * keeping the latest noOfMessage messages; 0 deletes all of them.
     */
    public static void QueryDBClearMessage(Context c, final int sublevelId, final String sublevelName, int noOfMessage) {
        SQLiteDatabase db = DBHelper.getInstance(c).getWritableDatabase();
        String sqlImgUrl;
        // A count of 0 is handled separately, because "LIMIT 0" would keep nothing anyway while
        // still running the subquery. That branch deletes every non-favourite message of the
        // sublevel.
        if (noOfMessage != 0) {
            try {
                // The inner query keeps the newest noOfMessage rows by DATETIME_SENT, counting
                // favourites too. Non-favourite rows outside that set are selected. For example,
                // with 10 rows, 3 of them favourites, and noOfMessage = 5, only non-favourites
                // older than the 5 newest are picked. Rows that share a DATETIME_SENT with a kept
                // row also survive.
                sqlImgUrl = "select img_url from " + sublevelName + "_MESSAGE where FAV_FLAG = 0 and SUBLEVEL_ID=" + sublevelId + " AND datetime_sent not in (select datetime_sent from " + sublevelName + "_MESSAGE where SUBLEVEL_ID =" + sublevelId + " order by datetime_sent desc limit " + noOfMessage + ")";
                Cursor deleteImage = db.rawQuery(sqlImgUrl, null);
                Log.d(TAG, "deleteImage count = " + deleteImage.getCount());
                if (deleteImage.getCount() > 0) {
                    if (deleteImage.moveToFirst()) {
                        do {
                            String url = deleteImage.getString(deleteImage.getColumnIndex("IMG_URL"));
                            Log.d(TAG, "url community = " + url);
                            Utility.deleteImageUrl(c, url);
                        } while (deleteImage.moveToNext());
                    }
                }
                deleteImage.close();
                // This must use the same WHERE clause as the image query above, so that the image
                // files deleted match the rows removed here. If it drifts, images are left
                // orphaned or rows are left with missing images.
                String communityDelete = "delete from " + sublevelName + "_MESSAGE where FAV_FLAG = 0 AND SUBLEVEL_ID =" + sublevelId + " and datetime_sent not in (select datetime_sent from " + sublevelName + "_MESSAGE where SUBLEVEL_ID =" + sublevelId + " order by datetime_sent desc limit " + noOfMessage + ")";

                try {
                    db.execSQL(communityDelete);
                } catch (Exception e) {
                    Log.e(TAG, "deletion failed for sublevel " + e);
                }
                Log.d(TAG, "calReturn" + sublevelName);
            } catch (Exception e) {
                Log.e(TAG, "calReturn" + e);
            }
        }
        else
        {
            try {
                sqlImgUrl = "SELECT IMG_URL FROM " + sublevelName + "_MESSAGE WHERE FAV_FLAG = 0 AND SUBLEVEL_ID=" + sublevelId;
                Cursor deleteImage = db.rawQuery(sqlImgUrl, null);
                Log.d(TAG, "deleteImage count = " + deleteImage.getCount());
                if (deleteImage.getCount() > 0) {
                    if (deleteImage.moveToFirst()) {
                        do {
                            String url = deleteImage.getString(deleteImage.getColumnIndex("IMG_URL"));
                            Log.d(TAG, "url community = " + url);
                            Utility.deleteImageUrl(c, url);
                        } while (deleteImage.moveToNext());
                    }
                }
                deleteImage.close();
                // Images are removed before the rows, since the rows are the only record of which
                // image URLs to delete.
                db.delete(sublevelName + "_MESSAGE", "FAV_FLAG = 0 AND SUBLEVEL_ID=" + sublevelId, null);
                Log.d("calReturn", "All message");
            } catch (Exception e) {
                Log.e(TAG, "calReturn" + e);
            }
        }
    }
}

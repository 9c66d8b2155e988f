/*
 * Stores and queries article rows in WORDPRESS_POSTS_TABLE through the shared database from
 * DBHelper.getInstance(context). insertArticle adds rows with BOOKMARK_IND set to N, and deleteAll
 * removes only rows still flagged N. getTitleCount lets a caller check whether a title is already
 * stored. Each method catches SQLiteException, logs it, shows a toast and returns its default
 * result. Returned cursors stay open and can be read with WordpressTableCursorUtilities.
 */
package com.jalvovik.andromeda.database.wordpressDBUtil;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;
import android.widget.Toast;

import com.jalvovik.andromeda.database.DBHelper;

public class WordPressTableUtility {
    static String TAG = "WordPressTableUtility";
    /**
     * Projection shared by getNumberOfArticles and getLastRecord.
     */
    static String columns[] = {"AUTHOR", "POSTED_DATE", "TITLE", "IMG_URL",
            "DESCRIPTION", "CATEGORY_ID", "MSG_ID", "BOOKMARK_IND", "IMG_PID"};


    public static boolean insertArticle(Context context, String author, String date, String title, String imgurl, String description, int category, int msg_id, int img_pid) {
        SQLiteDatabase db;
        Boolean result = false;
        ContentValues cv = new ContentValues();
        cv.put("AUTHOR", author);
        cv.put("POSTED_DATE", date);
        cv.put("TITLE", title);
        cv.put("IMG_URL", imgurl);
        cv.put("DESCRIPTION", description);
        cv.put("CATEGORY_ID", category);
        // Every new article starts with BOOKMARK_IND N, which keeps it in scope for deleteAll.
        cv.put("BOOKMARK_IND", "N");
        cv.put("MSG_ID", msg_id);
        cv.put("IMG_PID", img_pid);


        try {
            db = DBHelper.getInstance(context).getWritableDatabase();
            db.insert("WORDPRESS_POSTS_TABLE", null, cv);
            // true means only that no SQLiteException was thrown; insert's returned row id is not
            // checked.
            result = true;
        } catch (SQLiteException e) {
            Log.e(TAG, "insertArticle SQLiteException " + e);
            Toast.makeText(context, "Error encountered.", Toast.LENGTH_SHORT).show();
        }
        return result;
    }

    public static int getNumberOfArticles(Context context) {
        int count = 0;
        try {
            SQLiteDatabase db = DBHelper.getInstance(context).getWritableDatabase();
            Cursor cur = db.query("WORDPRESS_POSTS_TABLE", columns,
                    null, null, null, null, null);
            count = cur.getCount();
            cur.close();
        } catch (SQLiteException e) {
            Log.e(TAG, "getNumberOfArticles SQLiteException " + e);
            Toast.makeText(context, "Error encountered.", Toast.LENGTH_SHORT).show();
        }
        return count;
    }

    public static Cursor getArticles(Context context, int categoryId) {
        Cursor cur = null;
        try {
            SQLiteDatabase db = DBHelper.getInstance(context).getWritableDatabase();

            // The constant 0 AS _id supplies the _id column that Android's CursorAdapter expects,
            // with value 0 on every row. categoryId is concatenated as an int, so 5 selects rows
            // with CATEGORY_ID = 5.
            String sql = "SELECT 0 AS _id, AUTHOR, POSTED_DATE, TITLE, IMG_URL, DESCRIPTION, CATEGORY_ID, MSG_ID, BOOKMARK_IND, IMG_PID FROM WORDPRESS_POSTS_TABLE WHERE CATEGORY_ID = " + categoryId;

            cur = db.rawQuery(sql, null);

        } catch (SQLiteException e) {

            Log.e(TAG, "getArticles SQLiteException " + e);
            Toast.makeText(context, "Error encountered.", Toast.LENGTH_SHORT).show();

        }
        return cur;
    }

    public static Cursor getLastRecord(Context context) {
        Cursor cur = null;
        try {
            SQLiteDatabase db = DBHelper.getInstance(context).getWritableDatabase();
            // Queries the whole table with no ordering and moves to the first row returned. The
            // cursor stays open for the caller.
            cur = db.query("WORDPRESS_POSTS_TABLE", columns, null, null, null, null, null);
            cur.getColumnIndex("ID");
            cur.moveToFirst();
        } catch (SQLiteException e) {
            Log.e(TAG, "getLastRecord SQLiteException " + e);
            Toast.makeText(context, "Error encountered.", Toast.LENGTH_SHORT).show();
        }
        return cur;
    }

    public static boolean deleteAll(Context context) {
        boolean deleted = false;
        // Only rows still flagged N are removed, so rows whose BOOKMARK_IND was changed to another
        // value are kept.
        String delete = "delete from WORDPRESS_POSTS_TABLE where BOOKMARK_IND='N'";
        try {
            SQLiteDatabase db = DBHelper.getInstance(context).getWritableDatabase();
            db.execSQL(delete);
            deleted = true;
        } catch (SQLiteException e) {
            Log.e(TAG, "deleteLastRecord SQLiteException " + e);
            Toast.makeText(context, "Error encountered.", Toast.LENGTH_SHORT).show();
        }
        return deleted;
    }

    public static int getTitleCount(Context context, String title) {
        int count = 0;
        try {
            SQLiteDatabase db = DBHelper.getInstance(context).getWritableDatabase();
            // The title is bound as a selection argument, so quotes in it need no escaping;
            // String.valueOf turns a null title into the text null. A count above zero means that
            // exact title is already stored.
            Cursor cur = db.rawQuery("select * from WORDPRESS_POSTS_TABLE where TITLE = ?", new String[]{String.valueOf(title)});
            count = cur.getCount();
            cur.close();

        } catch (SQLiteException e) {
            Log.e(TAG, "getTitleCount SQLiteException " + e);
            Toast.makeText(context, "Error encountered.", Toast.LENGTH_SHORT).show();
        }
        return count;
    }
}

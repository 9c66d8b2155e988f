/*
 * Writes and reads rows of WORDPRESS_CATEGORY_TABLE through the shared database from
 * DBHelper.getInstance(context). Every method catches SQLiteException, logs it, shows a short
 * toast and returns its default: false, zero or a null cursor. The cursor from getCategoryValues
 * is left open for the caller, who can read it with CategoryTableCursorUtilities.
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

public class CategoryTableUtitlity {
    static String TAG = "CategoryTableUtility";
    /**
     * Projection for getNumberOfCategories, which uses only the row count of the resulting cursor.
     */
    static String columns[] = {"CATEGORY_ID", "CATEGORY_NAME", "ID"};

    public static boolean insertCat(Context context, int cat_id, String cat_name, int id) {
        SQLiteDatabase db;
        Boolean result = false;
        ContentValues cv = new ContentValues();
        cv.put("ID", id);
        cv.put("CATEGORY_ID", cat_id);
        cv.put("CATEGORY_NAME", cat_name);

        try {
            db = DBHelper.getInstance(context).getWritableDatabase();
            // result reflects only that no SQLiteException was thrown, because the row id returned
            // by insert is not inspected.
            db.insert("WORDPRESS_CATEGORY_TABLE", null, cv);
            result = true;
        } catch (SQLiteException e) {
            Log.e(TAG, "insertCat SQLiteException " + e);
            Toast.makeText(context, "Error encountered.", Toast.LENGTH_SHORT).show();
        }
        return result;
    }

    public static int getNumberOfCategories(Context context) {
        int count = 0;
        try {
            SQLiteDatabase db = DBHelper.getInstance(context).getWritableDatabase();
            Cursor cur = db.query("WORDPRESS_CATEGORY_TABLE", columns,
                    null, null, null, null, null);
            // The count comes from a full-table query with no selection, so it equals the number
            // of stored category rows.
            count = cur.getCount();
            Log.d(TAG, "count = " + count);
            cur.close();
        } catch (SQLiteException e) {
            Log.e(TAG, "getNumberOfCategories SQLiteException " + e);
            Toast.makeText(context, "Error encountered.", Toast.LENGTH_SHORT).show();
        }
        return count;
    }

    public static Cursor getCategoryValues(Context context, int id) {
        Cursor cur = null;
        try {
            SQLiteDatabase db = DBHelper.getInstance(context).getWritableDatabase();

            // The int id is concatenated into the WHERE clause, so id 3 matches rows whose ID
            // equals 3, since SQLite column names are case-insensitive. The cursor is returned
            // unmoved and open.
            String sql = "select * from WORDPRESS_CATEGORY_TABLE where id = " + id;

            cur = db.rawQuery(sql, null);
            Log.d(TAG, "count tab = " + cur.getCount());
        } catch (SQLiteException e) {
            Log.e(TAG, "getArticles SQLiteException " + e);
            Toast.makeText(context, "Error encountered.", Toast.LENGTH_SHORT).show();
        }
        return cur;
    }
}

/*
 * Reads category columns from a cursor the caller has already queried. The single-value getters
 * rewind to the first row and read one column by name. The list getters walk every row into an
 * array sized by the cursor's row count. None of the methods closes the cursor, so the caller
 * keeps ownership of it.
 */
package com.jalvovik.andromeda.database.wordpressDBUtil;

import android.database.Cursor;

public class CategoryTableCursorUtilities {
    static String TAG = "CategoryTableCursorUtilities";
    static String columns[] = {"CATEGORY_ID", "CATEGORY_NAME"};

    public static String getCategoryName(Cursor cur) {
        cur.moveToFirst();
        int columnIndex = cur.getColumnIndex("CATEGORY_NAME");
        String name = cur.getString(columnIndex);
        return name;
    }

    public static String[] getCategoryNameList(Cursor cur) {
        String[] names = new String[cur.getCount()];
        int index = 0;
        // The index advances alongside moveToNext, so a three-row cursor fills entries 0 to 2 in
        // row order, and an empty cursor gives a zero-length array.
        for (cur.moveToFirst(); !cur.isAfterLast(); cur.moveToNext(), index++) {
            int colIndex = cur.getColumnIndex("CATEGORY_NAME");
            names[index] = cur.getString(colIndex);
        }
        return names;
    }

    public static int getCategoryId(Cursor cur) {
        cur.moveToFirst();
        int columnIndex = cur.getColumnIndex("CATEGORY_ID");
        int id = cur.getInt(columnIndex);
        return id;
    }

    public static int[] getCategoryIdList(Cursor cur) {
        int[] ids = new int[cur.getCount()];
        int index = 0;
        for (cur.moveToFirst(); !cur.isAfterLast(); cur.moveToNext(), index++) {
            int colIndex = cur.getColumnIndex("CATEGORY_ID");
            ids[index] = cur.getInt(colIndex);
        }
        return ids;
    }

}

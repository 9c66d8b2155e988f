/*
 * Extracts single article fields from a cursor over WORDPRESS_POSTS_TABLE, such as one returned by
 * WordPressTableUtility. Every getter rewinds to the first row before reading, so it returns that
 * row's value wherever the caller left the cursor and never reads later rows. Columns are found by
 * name, so the cursor must contain the column but in no fixed order. None of the getters closes
 * the cursor.
 */
package com.jalvovik.andromeda.database.wordpressDBUtil;

import android.database.Cursor;

public class WordpressTableCursorUtilities {
    static String TAG = "WordpressTableCursorUtilities";
    static String columns[] = {"AUTHOR", "POSTED_DATE", "TITLE", "IMG_URL",
            "DESCRIPTION", "CATEGORY_ID", "MSG_ID", "BOOKMARK_IND", "IMG_PID"};

    public static String getAuthor(Cursor cur) {
        cur.moveToFirst();
        int columnIndex;
        columnIndex = cur.getColumnIndex("AUTHOR");
        String author = cur.getString(columnIndex);
        return author;
    }

    public static String getDate(Cursor cur) {
        cur.moveToFirst();
        int columnIndex;
        columnIndex = cur.getColumnIndex("POSTED_DATE");
        String date = cur.getString(columnIndex);
        return date;
    }

    public static String getTitle(Cursor cur) {
        cur.moveToFirst();
        int columnIndex;
        columnIndex = cur.getColumnIndex("TITLE");
        String title = cur.getString(columnIndex);
        return title;
    }

    public static String getImageUrl(Cursor cur) {
        cur.moveToFirst();
        int columnIndex;
        columnIndex = cur.getColumnIndex("IMG_URL");
        String url = cur.getString(columnIndex);
        return url;
    }

    public static String getDescription(Cursor cur) {
        cur.moveToFirst();
        int columnIndex;
        columnIndex = cur.getColumnIndex("DESCRIPTION");
        String description = cur.getString(columnIndex);
        return description;
    }

    /**
     * CATEGORY_ID is read as an int, the same value getArticles filters on.
     */
    public static int getCategory(Cursor cur) {
        cur.moveToFirst();
        int columnIndex;
        columnIndex = cur.getColumnIndex("CATEGORY_ID");
        int category = cur.getInt(columnIndex);
        return category;
    }

    public static int getMsgId(Cursor cur) {
        cur.moveToFirst();
        int columnIndex;
        columnIndex = cur.getColumnIndex("MSG_ID");
        int msgId = cur.getInt(columnIndex);
        return msgId;
    }

    /**
     * Returns the raw BOOKMARK_IND text, which is N for rows added by insertArticle until changed.
     */
    public static String getBookmark(Cursor cur) {
        cur.moveToFirst();
        int columnIndex;
        columnIndex = cur.getColumnIndex("BOOKMARK_IND");
        String bookmark = cur.getString(columnIndex);
        return bookmark;
    }

    /**
     * IMG_PID is read with getInt, matching the int that insertArticle stores.
     */
    public static int getImageParentId(Cursor cur) {
        cur.moveToFirst();
        int columnIndex;
        columnIndex = cur.getColumnIndex("IMG_PID");
        int parentId = cur.getInt(columnIndex);
        return parentId;
    }

}

/*
 * Binds each row of a message cursor into one shared layout and shows the block chosen by the
 * row's SYSTEM_CATEGORY_ID, filling it with heading, HTML description, send time and an optional
 * image. bindView reads message counts, the favourite filter and the unread total through
 * DBUtility, writes favourite flags back, and appends rows to SEND_MESSAGE_ACTIVITY when a
 * favourite is set, a website is opened or a share starts. Paging state and the per-message
 * favourite map are adapter fields, so they outlive row recycling and cursor swaps. The
 * load-earlier button replaces the cursor through changeCursor, which rebinds every row. Date
 * headers and the unread banner are chosen by stepping the cursor back one row and then returning
 * it.
 */
package com.jalvovik.andromeda.pushmessages;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.Html;
import android.text.Spanned;
import android.text.format.DateUtils;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CursorAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.jalvovik.andromeda.OpenWebsite;
import com.jalvovik.andromeda.R;
import com.jalvovik.andromeda.database.DBHelper;
import com.jalvovik.andromeda.database.DBUtility;
import com.jalvovik.andromeda.utils.Utility;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

/**
 * Adapter for a sub-level message list. Each row comes from a cursor whose SYSTEM_CATEGORY_ID
 * picks the layout block: 0 shows the message table, 1 the Jalvovik table and 2 the ad table. All
 * three sit in one inflated layout, so bindView hides them first and shows only the one that
 * applies.
 */
public class MessageListItem extends CursorAdapter {
    private static final String TAG = "MessageListItem";
    Button BtnAdShare, btnMoreMessages;
    /**
     * msgLimit starts at 25 and grows by msgIncrement on each press of the load-earlier button.
     * noOfRecordsinMsg is refreshed from DBUtility on every bind and is compared with the size of
     * the reloaded cursor to detect the end of the list.
     */
    int system_category_id, msgLimit = 25, msgIncrement = 25, noOfRecordsinMsg;
    /**
     * TotalUNreadMsg keeps its last value when the unread query throws, because the catch in
     * bindView leaves it untouched. Gfav_flag_value is read again on every bind and every button
     * press, and is passed to both the count and the list query.
     */
    int TotalUNreadMsg = 0, Gfav_flag_value = 0;
    String ASTROLOGY_SUBCATEGORY_NAME = null;

    /**
     * These view fields are reassigned in every bindView call, so between calls they point at the
     * views of the row bound most recently.
     */
    TextView TvDateBox, TvDisc, TvTime, UnReadMsgBox,
            TvJalvoVikDisc, TvJalvoVikHeading, TvJalvoVikTime, TvAdDisc, TvAdTime, TvHeading, TvCompany, BtnWebsite, BtnShare, TvAdHeading;
    ImageView ImageForVideo, AdIcon;
    FrameLayout PlayVideo, frameBtnWebsite, frameShare, framewebsite, frameBtnAdWebsite,
            frameAdShare;
    /**
     * Holds the cursor returned by the latest load-earlier query. Once it is passed to
     * changeCursor, the adapter owns it and closes the cursor it replaces.
     */
    Cursor MessagesCursor;
    /**
     * Static, so every instance of the adapter shares it. Each bindView reassigns it to the icon
     * of the row being bound.
     */
    static ImageView Icon;
    TableLayout MessageTable, JalvovikTable, AdTable;
    String NoOfUnreadMesg;
    /**
     * flagLoadEarlierMsg turns to 1 once a reload returns as many rows as noOfRecordsinMsg. After
     * that the top row's button stays in the gray "no earlier messages" state.
     */
    int SubLevel_id = 0,flagLoadEarlierMsg = 0;
    String SubLevel_name = null;
    Map<Integer, Integer> serverflagreadmap = new HashMap<Integer, Integer>();
    /**
     * Keyed by MSG_SYSTEM_ID. The value -1 means the row has not been tapped, so the cursor's
     * FAV_FLAG decides the display. 0 or 1 records the state set by the latest tap and overrides
     * FAV_FLAG. The map is never cleared, so a tapped state stays in force after changeCursor
     * brings fresh FAV_FLAG values.
     */
    Map<Integer, Integer> favoriteflagreadmap = new HashMap<>();

    /**
     * Keeps the sublevel id and name that every DBUtility query and update in bindView is scoped
     * by. Fresco is initialised here so that SimpleDraweeView images can load before any row is
     * bound.
     */
    public MessageListItem(Context context, Cursor c, String categoryName, int flag, int Sublevel_id, String Sublevel_name) {
        super(context, c, flag);
        Fresco.initialize(context);
        Log.d(TAG, "Fresco.initialize getting called properly");

        SubLevel_id = Sublevel_id;
        SubLevel_name = Sublevel_name;
        Log.d(TAG, "" + SubLevel_id);
        Log.d(TAG, SubLevel_name);

    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        Log.d(TAG, "just before retrun (LayoutInflater)");
        return LayoutInflater.from(context).inflate(R.layout.messageview_all_item, parent, false);
    }

    @SuppressLint({"SetJavaScriptEnabled", "LongLogTag"})
    @Override

    public void bindView(View view, final Context context, final Cursor cursor) {
        // Held in a final local so the click listeners created below can insert activity rows
        // after bindView has returned.
        final SQLiteDatabase newDB = DBHelper.getInstance(context).getWritableDatabase();
        Typeface Roboto_Light = Typeface.createFromAsset(context.getAssets(), "Roboto-Light.ttf");
        Log.d("COMMUNITY", "InsideXMLFETCh");
        TvHeading = (TextView) view.findViewById(R.id.TvCommunityHeading);
        BtnWebsite = (TextView) view.findViewById(R.id.BtnCommunityWebsite);
        Icon = (ImageView) view.findViewById(R.id.CommunityIcon);
        // Hidden first so a recycled view does not keep the previous row's image. Only a category
        // 0 row with an image URL makes it visible again.
        Icon.setVisibility(View.GONE);
        frameBtnWebsite = (FrameLayout) view.findViewById(R.id.frameBtnCommunitywebsite);
        BtnWebsite.setTypeface(Roboto_Light);
        JalvovikTable = (TableLayout) view.findViewById(R.id.JalvovikTable);
        TvJalvoVikHeading = (TextView) view.findViewById(R.id.TvJalvoVikHeading);
        TvJalvoVikDisc = (TextView) view.findViewById(R.id.TvJalvoVikDisc);
        TvJalvoVikTime = (TextView) view.findViewById(R.id.TvJalvoVikTime);
        JalvovikTable.setVisibility(View.GONE);
        frameShare = (FrameLayout) view.findViewById(R.id.frameShare);
        BtnShare = (TextView) view.findViewById(R.id.TvShare);
        UnReadMsgBox = (TextView) view.findViewById(R.id.UnReadMsgBox);
        MessageTable = (TableLayout) view.findViewById(R.id.Table);
        MessageTable.setVisibility(View.GONE);
        TvDateBox = (TextView) view.findViewById(R.id.TvDateBox);
        TvDisc = (TextView) view.findViewById(R.id.TvDisc);
        TvTime = (TextView) view.findViewById(R.id.TvTime);
        AdTable = (TableLayout) view.findViewById(R.id.AdTable);
        AdTable.setVisibility(View.GONE);
        TvDisc.setTypeface(Roboto_Light);
        TvTime.setTypeface(Roboto_Light);
        BtnShare.setTypeface(Roboto_Light);
        // For example, a row with SYSTEM_CATEGORY_ID 2 fills only the ad table. A value other than
        // 0, 1 or 2 leaves all three tables hidden, and the row shows at most its date header and
        // unread banner.
        system_category_id = cursor.getInt(cursor.getColumnIndex("SYSTEM_CATEGORY_ID"));
        final int Msg_system_Id = cursor.getInt(cursor.getColumnIndex("MSG_SYSTEM_ID"));
        final int Category_Id = cursor.getInt(cursor.getColumnIndex("CATEGORY_ID"));

        //for setting initial value to all msg system id as -1
        if (favoriteflagreadmap.get(Msg_system_Id) == null) {
            favoriteflagreadmap.put(Msg_system_Id, -1);
        }
        Log.d("system_category_id", "" + system_category_id);
        // The count depends on the current favourite filter for this sublevel, so it is recomputed
        // on each bind rather than cached.
        Gfav_flag_value = DBUtility.select_Fav_Flag_Status(SubLevel_id, context);
        noOfRecordsinMsg = DBUtility.CountnoOfRecordsinSublevelMsg(context, Gfav_flag_value , SubLevel_id , SubLevel_name);
        btnMoreMessages = (Button) view.findViewById(R.id.btnMoreMessages);
        // The button appears only on the row at position 0, and only when more than 25 messages
        // exist; 25 equals the initial msgLimit. Example: 40 stored records show the button on the
        // top row, while 20 records hide it on every row.
        if (cursor.getPosition() == 0 && noOfRecordsinMsg > 25 ){
            Log.d("FavFlagNoOfUnread", "" + noOfRecordsinMsg);
            if (flagLoadEarlierMsg == 0){
                btnMoreMessages.setText(" LOAD EARLIER MESSAGES ");
            }
            else{
                btnMoreMessages.setText(" NO EARLIER MESSAGES ");
                btnMoreMessages.setBackgroundColor(Color.GRAY);
            }
            btnMoreMessages.setVisibility(View.VISIBLE);
            Log.d("FavFlagNoOfUnread", "b" + btnMoreMessages.getVisibility());
        }else{
            btnMoreMessages.setVisibility(View.GONE);
            Log.d("FavFlagVisibilityinelse", "" + btnMoreMessages.getVisibility());
        }

        // A new listener is attached on every bind. Each press widens the query window by
        // msgIncrement: 25 becomes 50, then 75, and so on.
        btnMoreMessages.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                msgLimit = msgLimit + msgIncrement;
                Gfav_flag_value = DBUtility.select_Fav_Flag_Status(SubLevel_id, context);
                MessagesCursor = DBUtility.QueryDBMessageSubLevelList(context, msgLimit, Gfav_flag_value, SubLevel_id, SubLevel_name);
                if (flagLoadEarlierMsg == 0){
                    // changeCursor swaps in the larger result and triggers a rebind, so the top
                    // row is redrawn and its button text is set again from flagLoadEarlierMsg.
                    changeCursor(MessagesCursor);
                    // Example: 60 records. The first press asks for 50 and gets 50, so the button
                    // stays active. The second asks for 75, gets 60, matches the count, and sets
                    // the flag and the gray end state.
                    if (noOfRecordsinMsg == MessagesCursor.getCount()){
                        flagLoadEarlierMsg = 1;
                        btnMoreMessages.setText(" NO EARLIER MESSAGES ");
                        btnMoreMessages.setBackgroundColor(Color.GRAY);
                    }
                }else{
                    // Nothing more to show, so the new query is not kept.
                    MessagesCursor.close();
                    btnMoreMessages.setText(" NO EARLIER MESSAGES ");
                    btnMoreMessages.setBackgroundColor(Color.GRAY);
                }
            }
        });


        if (system_category_id == 0) {
            // Category 0 favourite button. Its label and icon follow the map value if the row has
            // been tapped, and otherwise follow the cursor's FAV_FLAG column.
            TextView BtnFav = (TextView) view.findViewById(R.id.BtnFav);
            BtnFav.setTypeface(Roboto_Light);
            final int FAV_FLAG = cursor.getInt(cursor.getColumnIndex("FAV_FLAG"));
            Log.d("FAV_FLAG", "array msg id " + String.valueOf(favoriteflagreadmap.get(Msg_system_Id)));
            // Example: FAV_FLAG is 1 and the map holds -1, so the row shows "Marked". After one
            // tap the map holds 0, and from then on the row shows "Mark it " regardless of
            // FAV_FLAG.
            if (favoriteflagreadmap.get(Msg_system_Id) == -1 || favoriteflagreadmap.get(Msg_system_Id) == null) {
                if (FAV_FLAG == 1) {
                    BtnFav.setCompoundDrawablesWithIntrinsicBounds(R.drawable.fav_filled, 0, 0, 0);
                    BtnFav.setText("Marked");
                    Log.d("FAV_FLAG", "FAV_FLAG==1");
                }
                if (FAV_FLAG == 0) {
                    BtnFav.setCompoundDrawablesWithIntrinsicBounds(R.drawable.fav_blank, 0, 0, 0);
                    BtnFav.setText("Mark it ");
                    Log.d("FAV_FLAG", "FAV_FLAG==0");
                }
            }
            if (favoriteflagreadmap.get(Msg_system_Id) == 1) {
                BtnFav.setCompoundDrawablesWithIntrinsicBounds(R.drawable.fav_filled, 0, 0, 0);
                BtnFav.setText("Marked");
            }
            if (favoriteflagreadmap.get(Msg_system_Id) == 0) {
                BtnFav.setCompoundDrawablesWithIntrinsicBounds(R.drawable.fav_blank, 0, 0, 0);
                BtnFav.setText("Mark it ");
            }
            // The row's ID column is the key passed to the flag updates. Msg_system_Id keys the
            // map and the activity log.
            final int id = cursor.getInt(cursor.getColumnIndex("ID"));
            BtnFav.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d("FAV_FLAG", "" + FAV_FLAG);
                    // With -1, the tap toggles relative to the cursor's FAV_FLAG. With 0 or 1, it
                    // toggles the state from the previous tap. Only setting a favourite inserts a
                    // SEND_MESSAGE_ACTIVITY row (ACTION_ID 2); clearing one updates the flag and
                    // logs nothing.
                    switch (favoriteflagreadmap.get(Msg_system_Id)) {
                        case -1:
                            Log.d("FAV_FLAG", "inside -1 " + FAV_FLAG);
                            if (FAV_FLAG == 1) {
                                Log.d("FAV_FLAG", "inside -1 and 1" + FAV_FLAG);
                                DBUtility.update_Subleve_Message_set_flag0(id, context, SubLevel_name);
                                favoriteflagreadmap.put(Msg_system_Id, 0);
                                BtnFav.setCompoundDrawablesWithIntrinsicBounds(R.drawable.fav_blank, 0, 0, 0);
                                BtnFav.setText("Mark it ");
                            } else {
                                Log.d("FAV_FLAG", "inside -1 and else" + FAV_FLAG);
                                DBUtility.update_Sublevel_Message_set_flag1(id, context, SubLevel_name);
                                favoriteflagreadmap.put(Msg_system_Id, 1);
                                BtnFav.setCompoundDrawablesWithIntrinsicBounds(R.drawable.fav_filled, 0, 0, 0);
                                BtnFav.setText("Marked");
                                // ACTION_ID 2 is what this adapter logs for marking a favourite.
                                // Website opens log 1 and shares log 3.
                                newDB.execSQL("INSERT INTO SEND_MESSAGE_ACTIVITY (MESSAGE_SYSTEM_ID, CATEGORY_ID, ACTION_ID) Values (" + Msg_system_Id + ", " + Category_Id + ", 2);");
                            }
                            break;

                        case 0:
                            Log.d("FAV_FLAG", "inside 0 " + FAV_FLAG);
                            DBUtility.update_Sublevel_Message_set_flag1(id, context, SubLevel_name);
                            favoriteflagreadmap.put(Msg_system_Id, 1);
                            BtnFav.setCompoundDrawablesWithIntrinsicBounds(R.drawable.fav_filled, 0, 0, 0);
                            BtnFav.setText("Marked");
                            newDB.execSQL("INSERT INTO SEND_MESSAGE_ACTIVITY (MESSAGE_SYSTEM_ID, CATEGORY_ID, ACTION_ID) Values (" + Msg_system_Id + ", " + Category_Id + ", 2);");
                            break;

                        case 1:
                            Log.d("FAV_FLAG", "inside 1 " + FAV_FLAG);
                            DBUtility.update_Subleve_Message_set_flag0(id, context, SubLevel_name);
                            favoriteflagreadmap.put(Msg_system_Id, 0);
                            BtnFav.setCompoundDrawablesWithIntrinsicBounds(R.drawable.fav_blank, 0, 0, 0);
                            BtnFav.setText("Mark it ");
                            break;

                        default:
                            break;
                    }
                }
            });
        }

        // The ad favourite button repeats the category 0 logic on the BtnAdFav view and shares the
        // same map, keyed by MSG_SYSTEM_ID.
        if (system_category_id == 2) {
            TextView BtnAdsFav = (TextView) view.findViewById(R.id.BtnAdFav);
            final int FAV_FLAG_Ads = cursor.getInt(cursor.getColumnIndex("FAV_FLAG"));
            Log.d("FAV_FLAG", "array msg id " + String.valueOf(favoriteflagreadmap.get(Msg_system_Id)));
            if (favoriteflagreadmap.get(Msg_system_Id) == -1 || favoriteflagreadmap.get(Msg_system_Id) == null) {
                if (FAV_FLAG_Ads == 1) {
                    BtnAdsFav.setCompoundDrawablesWithIntrinsicBounds(R.drawable.fav_filled, 0, 0, 0);
                    BtnAdsFav.setText("Marked");
                    Log.d("FAV_FLAG", "FAV_FLAG==1");
                }
                if (FAV_FLAG_Ads == 0) {
                    BtnAdsFav.setCompoundDrawablesWithIntrinsicBounds(R.drawable.fav_blank, 0, 0, 0);
                    BtnAdsFav.setText("Mark it ");
                    Log.d("FAV_FLAG", "FAV_FLAG==0");
                }
            }
            if (favoriteflagreadmap.get(Msg_system_Id) == 1) {
                BtnAdsFav.setCompoundDrawablesWithIntrinsicBounds(R.drawable.fav_filled, 0, 0, 0);
                BtnAdsFav.setText("Marked");
            }
            if (favoriteflagreadmap.get(Msg_system_Id) == 0) {

                BtnAdsFav.setCompoundDrawablesWithIntrinsicBounds(R.drawable.fav_blank, 0, 0, 0);
                BtnAdsFav.setText("Mark it ");

            }
            final int id = cursor.getInt(cursor.getColumnIndex("ID"));
            BtnAdsFav.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d("FAV_FLAG", "" + FAV_FLAG_Ads);
                    switch (favoriteflagreadmap.get(Msg_system_Id)) {
                        case -1:
                            Log.d("FAV_FLAG", "inside -1 " + FAV_FLAG_Ads);
                            if (FAV_FLAG_Ads == 1) {
                                Log.d("FAV_FLAG", "inside -1 and 1" + FAV_FLAG_Ads);
                                DBUtility.update_Subleve_Message_set_flag0(id, context, SubLevel_name);
                                favoriteflagreadmap.put(Msg_system_Id, 0);
                                BtnAdsFav.setCompoundDrawablesWithIntrinsicBounds(R.drawable.fav_blank, 0, 0, 0);
                                BtnAdsFav.setText("Mark it ");
                            } else {
                                Log.d("FAV_FLAG", "inside -1 and else" + FAV_FLAG_Ads);
                                DBUtility.update_Sublevel_Message_set_flag1(id, context, SubLevel_name);
                                favoriteflagreadmap.put(Msg_system_Id, 1);
                                BtnAdsFav.setCompoundDrawablesWithIntrinsicBounds(R.drawable.fav_filled, 0, 0, 0);
                                BtnAdsFav.setText("Marked");
                                newDB.execSQL("INSERT INTO SEND_MESSAGE_ACTIVITY (MESSAGE_SYSTEM_ID, CATEGORY_ID, ACTION_ID) Values (" + Msg_system_Id + ", " + Category_Id + ", 2);");
                            }
                            break;

                        case 0:
                            Log.d("FAV_FLAG", "inside 0 " + FAV_FLAG_Ads);
                            DBUtility.update_Sublevel_Message_set_flag1(id, context, SubLevel_name);
                            favoriteflagreadmap.put(Msg_system_Id, 1);
                            BtnAdsFav.setCompoundDrawablesWithIntrinsicBounds(R.drawable.fav_filled, 0, 0, 0);
                            BtnAdsFav.setText("Marked");
                            newDB.execSQL("INSERT INTO SEND_MESSAGE_ACTIVITY (MESSAGE_SYSTEM_ID, CATEGORY_ID, ACTION_ID) Values (" + Msg_system_Id + ", " + Category_Id + ", 2);");
                            break;

                        case 1:
                            Log.d("FAV_FLAG", "inside 1 " + FAV_FLAG_Ads);
                            DBUtility.update_Subleve_Message_set_flag0(id, context, SubLevel_name);
                            favoriteflagreadmap.put(Msg_system_Id, 0);
                            BtnAdsFav.setCompoundDrawablesWithIntrinsicBounds(R.drawable.fav_blank, 0, 0, 0);
                            BtnAdsFav.setText("Mark it ");
                            break;

                        default:
                            break;
                    }

                }
            });
        }

        // DATETIME_SENT must hold a date token in yyyy/MM/dd followed by a time token with
        // colon-separated parts. Example: a time token "09:05:30" yields hour "09" and minute
        // "05". With fewer than two tokens, nextToken throws.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd");
        String Todaydate = new SimpleDateFormat("yyyy/MM/dd").format(new Date());
        // Yesterday is found by subtracting DateUtils.DAY_IN_MILLIS from the current time and then
        // formatting only the date part.
        String Yesterdaydate = new SimpleDateFormat("yyyy/MM/dd").format((new Date(System.currentTimeMillis() - DateUtils.DAY_IN_MILLIS)));
        Date todaydate = null;
        Date lastdate = null;
        Date yesterdaydate = null;
        String DATE_TIME = cursor.getString(cursor.getColumnIndex("DATETIME_SENT"));
        StringTokenizer tk = new StringTokenizer(DATE_TIME);
        String LastDate = tk.nextToken();
        String time = tk.nextToken();
        String[] myStringArray = time.split(":");
        String hour = myStringArray[0];
        String minute = myStringArray[1];
        if (system_category_id == 0) {
            TvTime.setText(hour + ":" + minute);
        }
        // All three strings share the yyyy/MM/dd pattern, so each parses to midnight of its day
        // and the equals checks below compare whole days only.
        try {
            todaydate = formatter.parse(Todaydate);
            lastdate = formatter.parse(LastDate);
            yesterdaydate = formatter.parse(Yesterdaydate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        String prevDate = null;
        // The cursor is stepped back one row to read the previous row's date, then moved forward
        // again. The reads after this block rely on the cursor being back on the current row.
        // Position 0 skips the step, so the first row always gets a header.
        if (cursor.getPosition() > 0 && cursor.moveToPrevious()) {
            String prevDateTime = cursor.getString(cursor.getColumnIndex("DATETIME_SENT"));
            prevDate = new StringTokenizer(prevDateTime).nextToken();
            cursor.moveToNext();
        }
        // A date header appears only on the first row of each day. Example: rows at positions 3
        // and 4 sent on the same day show the header at 3 only. The text is "Today", "Yesterday",
        // or otherwise the date as "dd MMM, yyyy".
        if (prevDate != null && prevDate.equals(LastDate)) {
            TvDateBox.setVisibility(View.GONE);
        } else {
            if (todaydate.equals(lastdate)) {
                TvDateBox.setText("Today");
            } else {
                if (yesterdaydate.equals(lastdate)) {
                    TvDateBox.setText("Yesterday");
                } else {
                    String DisplayDate = new SimpleDateFormat("dd MMM, yyyy").format(lastdate);
                    TvDateBox.setText(DisplayDate);
                }
            }
            TvDateBox.setVisibility(View.VISIBLE);
        }
        int prevReadflag = 0;
        int currReadflag = cursor.getInt(cursor.getColumnIndex("READ_FLAG"));

        // The same step back and forward reads the previous row's READ_FLAG. At position 0,
        // prevReadflag stays 0.
        if (cursor.getPosition() > 0 && cursor.moveToPrevious()) {
            prevReadflag = cursor.getInt(cursor.getColumnIndex("READ_FLAG"));
            cursor.moveToNext();
        }
        try {
            // If the query throws, the exception is ignored and the values from an earlier bind
            // are used.
            TotalUNreadMsg = DBUtility.QueryDBCommunityUnreadMsg(context, SubLevel_id);
            NoOfUnreadMesg = String.valueOf(TotalUNreadMsg);
        } catch (Exception e) {
        }

        // The banner marks the point where an unread row (flag 0) is followed by a read row (flag
        // 1). At position 0, prevReadflag is 0, so a read first row also shows the banner when the
        // unread total is above 0. Example: 3 unread shows " 3 unread messages ".
        if (TotalUNreadMsg > 0 && currReadflag == 1 && prevReadflag == 0) {

            UnReadMsgBox.setText(" " + NoOfUnreadMesg + " unread messages ");
            UnReadMsgBox.setVisibility(View.VISIBLE);

        } else {
            UnReadMsgBox.setVisibility(View.GONE);
        }

        if (system_category_id == 1) {
            Log.d("system_category_id", "Inside Jalvovik block");
            JalvovikTable.setVisibility(View.VISIBLE);

            // These locals are only logged. The table below reads the DESCRIPTION and HEADING
            // columns again.
            Spanned description = Html.fromHtml(cursor.getString(cursor.getColumnIndex("DESCRIPTION")));
            String heading = cursor.getString(cursor.getColumnIndex("HEADING"));
            Log.d("Dis", "" + description);
            Log.d("Dis", "" + heading);


            TvJalvoVikDisc.setText(Html.fromHtml(cursor.getString(cursor.getColumnIndex("DESCRIPTION"))));

            TvJalvoVikDisc.setMovementMethod(LinkMovementMethod.getInstance());
            TvJalvoVikHeading.setText(cursor.getString(cursor.getColumnIndex("HEADING")));
            // The full DATETIME_SENT string set here is replaced at once by hour:minute on the
            // next line, so only the short time is shown.
            TvJalvoVikTime.setText(cursor.getString(cursor.getColumnIndex("DATETIME_SENT")));
            TvJalvoVikTime.setText(hour + ":" + minute);

        } else {
            JalvovikTable.setVisibility(View.GONE);

        }


        if (system_category_id == 2) {


            // The ad views are looked up only for category 2 rows. AdTable is fetched again from
            // the same view.
            TvAdDisc = (TextView) view.findViewById(R.id.TvAdDisc);
            AdTable = (TableLayout) view.findViewById(R.id.AdTable);
            TextView TvAdShare = (TextView) view.findViewById(R.id.TvAdShare);
            TvAdTime = (TextView) view.findViewById(R.id.TvAdTime);
            AdIcon = (ImageView) view.findViewById(R.id.AdIcon);
            TvAdHeading = (TextView) view.findViewById(R.id.TvAdHeading);
            frameBtnAdWebsite = (FrameLayout) view.findViewById(R.id.frameBtnAdWebsite);
            frameAdShare = (FrameLayout) view.findViewById(R.id.frameAdShare);
            TvAdDisc.setTypeface(Roboto_Light);
            TvAdTime.setTypeface(Roboto_Light);
            TvAdShare.setTypeface(Roboto_Light);
            AdTable.setVisibility(View.VISIBLE);
            TvAdDisc.setText(Html.fromHtml(cursor.getString(cursor.getColumnIndex("DESCRIPTION"))));

            TvAdDisc.setMovementMethod(LinkMovementMethod.getInstance());
            TvAdHeading.setText(cursor.getString(cursor.getColumnIndex("HEADING")));
            // Ad rows show their time with an "Ads/" prefix, for example "Ads/09:05".
            TvAdTime.setText("Ads/" + hour + ":" + minute);

            AdIcon.setVisibility(View.GONE);
            Log.d("system_category_id", "Inside ads block");


            String Adurl = cursor.getString(cursor.getColumnIndex("IMG_URL"));
            Log.d(TAG, "Url_insideJobMessage" + Adurl);

            // An image is attempted only when IMG_URL is longer than 5 characters. An empty or
            // short value leaves AdIcon hidden.
            if (Adurl.length() > 5) {
                // cached image file name is derived from the URL
                String imgKey = Adurl.replace('/', 'a');
                String ImgName = "img" + imgKey;
                Log.d("ImgName", "" + ImgName);


                // A file already in the app's files directory under the derived name is shown
                // first. Otherwise the URL is loaded directly only when Utility.isFastInternet
                // reports true, and callFresco receives both the Uri and the raw URL. Without a
                // fast connection, the image stays hidden.
                if (Utility.isfileExist(context, ImgName)) {

                    AdIcon.setVisibility(View.VISIBLE);
                    try {

                        File ImgFile = new File(context.getFilesDir().getAbsolutePath() + "/" + ImgName);
                        if (ImgFile.exists()) {
                            Log.d("File_path", "" + ImgFile.getAbsolutePath());
                        }
                        Log.d("File_Location", "" + context.getFilesDir().getAbsolutePath());

                        Uri imageUri = Uri.fromFile(ImgFile);

                        // The ad image is drawn into R.id.AdIcon, the view made visible above.
                        SimpleDraweeView draweeView = (SimpleDraweeView) view.findViewById(R.id.AdIcon);
                        draweeView.setImageURI(imageUri);

                    } catch (Exception e) {
                        Log.e(TAG, "error occurred while checking the file");

                    }
                    Log.d("fetching from storage", "fileExist");
                } else {
                    Boolean checkFastnetworkconnection = Utility.isFastInternet(context);
                    if (checkFastnetworkconnection) {

                        AdIcon.setVisibility(View.VISIBLE);
                        Uri imageUri = Uri.parse(Adurl);

                        SimpleDraweeView draweeView = (SimpleDraweeView) view.findViewById(R.id.AdIcon);
                        draweeView.setImageURI(imageUri);
                        Utility.callFresco(imageUri, context, Adurl);
                        Log.d("Saving_file_from :", "Message_list_item_ads");
                    }
                }
            }

            // The URL is captured at bind time so the listener opens the website of this row, not
            // of whatever row the cursor is on when the click happens.
            final String Adsweb = cursor.getString(cursor.getColumnIndex("URL"));
            frameBtnAdWebsite.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent i = new Intent(context, OpenWebsite.class);
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    i.putExtra("Website_address", Adsweb);
                    i.putExtra("Category", "ADS");
                    Boolean networkConnected = Utility.isConnectingToInternet(context);
                    if (networkConnected) {
                        context.startActivity(i);
                    } else {
                        Utility.NonetworkToastMessage(context);
                    }
                    // The ACTION_ID 1 row is inserted after the if/else, so a click is logged even
                    // when there is no network and the page does not open.
                    newDB.execSQL("INSERT INTO SEND_MESSAGE_ACTIVITY (MESSAGE_SYSTEM_ID, CATEGORY_ID, ACTION_ID) Values (" + Msg_system_Id + ", " + Category_Id + ", 1);");
                }
            });

            final String heading = cursor.getString(cursor.getColumnIndex("HEADING"));
            frameAdShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                    sharingIntent.setType("text/plain");
                    // The share text is the heading plus a link built from Category_Id and
                    // Msg_system_Id. Starting the chooser logs ACTION_ID 3 whether or not the user
                    // completes the share.
                    sharingIntent.putExtra(Intent.EXTRA_TEXT, heading + "\n\nhttp://share.example/read/shortads/" + Category_Id + "/" + Msg_system_Id + "\n\n-via jalvovik app");
                    Intent sharingfinalintent = Intent.createChooser(sharingIntent, "Share via");
                    sharingfinalintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(sharingfinalintent);
                    newDB.execSQL("INSERT INTO SEND_MESSAGE_ACTIVITY (MESSAGE_SYSTEM_ID, CATEGORY_ID, ACTION_ID) Values (" + Msg_system_Id + ", " + Category_Id + ", 3);");
                }
            });
        }

        // Category 0 message block: it shows the message table and fills the heading, HTML
        // description with clickable links, website button and share button.
        if (system_category_id == 0) {
            String imgUrl = cursor.getString(cursor.getColumnIndex("IMG_URL"));
            Log.d(TAG, "Url_insideSublevelMessage" + imgUrl);
            MessageTable.setVisibility(View.VISIBLE);
            Icon.setVisibility(View.GONE);

            // Uses the same cache-or-fast-network rule as the ad image. A cached file is set on
            // Icon, while a network image is set through the SimpleDraweeView found at
            // R.id.CommunityIcon, which is the same view Icon was bound to.
            if (imgUrl.length() > 5) {
                String imgKey = imgUrl.replace('/', 'a');
                String ImgName = "img" + imgKey;
                Log.d("ImgName", "" + ImgName);

                if (Utility.isfileExist(context, ImgName)) {

                    Icon.setVisibility(View.VISIBLE);
                    try {

                        File ImgFile = new File(context.getFilesDir().getAbsolutePath() + "/" + ImgName);
                        if (ImgFile.exists()) {
                            Log.d("File_path", "" + ImgFile.getAbsolutePath());
                        }
                        Log.d("File_Location", "" + context.getFilesDir().getAbsolutePath());

                        Uri imageUri = Uri.fromFile(ImgFile);
                        Icon.setImageURI(imageUri);

                    } catch (Exception e) {
                        Log.e(TAG, "error occurred while checking the file");

                    }
                    Log.d("fetching from storage", "fileExist");
                } else {
                    Boolean checkFastnetworkconnection = Utility.isFastInternet(context);
                    if (checkFastnetworkconnection) {
                        Icon.setVisibility(View.VISIBLE);
                        Uri imageUri = Uri.parse(imgUrl);

                        SimpleDraweeView draweeView = (SimpleDraweeView) view.findViewById(R.id.CommunityIcon);
                        draweeView.setImageURI(imageUri);
                        Utility.callFresco(imageUri, context, imgUrl);
                        Log.d("Saving_file_from :", "Message_list_item_Sublevel");

                    }
                }
            }
            // Colors are reset on every bind so a recycled view always gets white time background
            // and black heading text.
            TvTime.setBackgroundColor(context.getResources().getColor(R.color.white));
            TvHeading.setTextColor(context.getResources().getColor(R.color.black));
            TvHeading.setText(cursor.getString(cursor.getColumnIndex("HEADING")));
            TvDisc.setText(Html.fromHtml(cursor.getString(cursor.getColumnIndex("DESCRIPTION"))));
            TvDisc.setMovementMethod(LinkMovementMethod.getInstance());
            final String Communityweb = cursor.getString(cursor.getColumnIndex("URL"));
            frameBtnWebsite.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent i = new Intent(context, OpenWebsite.class);
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    i.putExtra("Website_address", Communityweb);
                    // The website intent for a message row carries the extra key "SubleveName",
                    // while ad rows send "Category"; OpenWebsite receives whichever key the row
                    // type sets.
                    i.putExtra("SubleveName", "COMMUNTIY");
                    Boolean networkConnected = Utility.isConnectingToInternet(context);
                    if (networkConnected) {
                        context.startActivity(i);
                    } else {
                        Utility.NonetworkToastMessage(context);
                    }
                    // As with ads, the ACTION_ID 1 insert runs whether or not the network check
                    // let the activity start.
                    newDB.execSQL("INSERT INTO SEND_MESSAGE_ACTIVITY (MESSAGE_SYSTEM_ID, CATEGORY_ID, ACTION_ID) Values (" + Msg_system_Id + ", " + Category_Id + ", 1);");

                }
            });

            // The raw HTML description is captured here and converted with Html.fromHtml only when
            // sharing, so the shared text is plain. It runs straight into "On Web URL : " with no
            // separator.
            final String description = cursor.getString(cursor.getColumnIndex("DESCRIPTION"));
            final String heading = cursor.getString(cursor.getColumnIndex("HEADING"));

            frameShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                    sharingIntent.setType("text/plain");
                    sharingIntent.putExtra(Intent.EXTRA_TEXT, heading + "\n\n" + Html.fromHtml(description) + "On Web URL : " + Communityweb + "\n\n-via jalvovik app");
                    Intent sharingfinalintent = Intent.createChooser(sharingIntent, "Share via");
                    sharingfinalintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(sharingfinalintent);
                    newDB.execSQL("INSERT INTO SEND_MESSAGE_ACTIVITY (MESSAGE_SYSTEM_ID, CATEGORY_ID, ACTION_ID) Values (" + Msg_system_Id + ", " + Category_Id + ", 3);");
                }
            });
        }
    }
}

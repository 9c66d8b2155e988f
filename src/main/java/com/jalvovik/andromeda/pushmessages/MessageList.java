/*
 * Fragment that lists one community's messages from the local database. onCreateView fixes the
 * sublevel id and name and clears NOTIFICATION_STATUS. It queries up to msgLimit rows filtered by
 * the stored favourite flag, scrolls near the unread messages, sets up long-press delete, and
 * registers for the "newCommunityMessage" broadcast sent by MyGcmListenerService. Every reload
 * (delete, broadcast or menu filter) replaces MessagesCursor and the adapter and closes the
 * adapter's previous cursor first. onPause and onResume keep the first visible row, onStop starts
 * OtherPreferenceIntentService for the sublevel, and onDestroy closes cursors and unregisters the
 * receiver.
 */
package com.jalvovik.andromeda.pushmessages;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.jalvovik.andromeda.R;
import com.jalvovik.andromeda.database.DBHelper;
import com.jalvovik.andromeda.database.DBUtility;
import com.jalvovik.andromeda.services.OtherPreferenceIntentService;
import com.jalvovik.andromeda.utils.Utility;

/**
 * following class  if user comes to application and last message is not visible so it will finds for user by its packet.
 */
public class MessageList extends Fragment {

    private static final String TAG = "MessageList";
    /**
     * Swapped for a new instance on each reload; always close its cursor before replacing it.
     */
    MessageListItem adapter;
    /**
     * Latest queried cursor. Its column indexes are used when reading rows in the long-press
     * handler.
     */
    Cursor MessagesCursor;
    int Subleve_Id;
    String SubLevelName;
    String SubLevelCategoryName;
    /**
     * Total matching rows, not just those loaded; the scroll arithmetic in onCreateView and the
     * observer compares against it.
     */
    int noOfRecordsinMsgList;
    ListView MessageListView;
    int NoOfUnreadMesg;
    String CategoryName;
    private SQLiteDatabase newDB;
    SharedPreferences sharedPreferences;
    /**
     * Database id of the row picked by the last long press; 0 makes the delete button do nothing.
     */
    int MessagegId = 0;
    int DeletePosition = 0;//the list position
    /**
     * Row cap passed to every list query; onDestroy resets it to 25.
     */
    int msgLimit = 25;
    /**
     * Step used by the data-set observer when choosing which row to select.
     */
    int msgIncrement = 25;
    /**
     * Counts onChanged calls since the observer was last registered, and is reset to 0 before each
     * registration.
     */
    int DatasetObserverCount = 0;
    /**
     * 0 lists all messages and 1 lists marked ones, matching the values the menu writes with
     * updateFav_Flag_Status.
     */
    int Gfav_flag_value = 0;
    private Menu menu;
    private MenuItem menuItem;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        //Getting the fragment view.
        View view = inflater.inflate(R.layout.fragment_messagesview_all, container, false);
        DBHelper dbHelper = DBHelper.getInstance(getContext());
        newDB = dbHelper.getWritableDatabase();
        // Empties NOTIFICATION_STATUS each time the view is built.
        newDB.execSQL("delete from NOTIFICATION_STATUS");
        sharedPreferences = PreferenceManager.
                getDefaultSharedPreferences(getActivity());

        sharedPreferences.getInt("ClearMessageDuration", -1);

        CategoryName = "SubLevel";
        Log.d("SubLevelName1", "" + CategoryName);
        // The id and name set here are used by every query, the delete path, the receiver and
        // onStop.
        if ((CategoryName != null) && CategoryName.equals("SubLevel")) {
            Subleve_Id = 123456;
            SubLevelName = "COMMUNITY";
            SubLevelCategoryName = "Sample";
            Log.d("SubLevelName2", "" + SubLevelName);
            Log.d("COMMUNITY_ID", "" + Subleve_Id);
        }

        MessageListView = (ListView) view.findViewById(R.id.listView);

        // this integer is used to whether to show all messages or marked messages
        Gfav_flag_value = DBUtility.select_Fav_Flag_Status(Subleve_Id, getContext());

        //This will count the number of records in the message list table.
        noOfRecordsinMsgList = DBUtility.CountnoOfRecordsinSublevelMsg(getContext(), Gfav_flag_value, Subleve_Id, SubLevelName);

        // Loads at most msgLimit rows, filtered by the flag read just above.
        MessagesCursor = DBUtility.QueryDBMessageSubLevelList(getContext(), msgLimit, Gfav_flag_value, Subleve_Id, SubLevelName);

        NoOfUnreadMesg = DBUtility.QueryDBCommunityUnreadMsg(getContext(), Subleve_Id);

        Log.d("Community_message", "QuerySuucessful");
        adapter = new MessageListItem(getActivity(), MessagesCursor, CategoryName, 2, Subleve_Id, SubLevelName);
        if (CategoryName.equals("SubLevel")) {
            Log.d("NoOfUnreadMesgco", "" + NoOfUnreadMesg);
            // Selects position 25 minus the unread count. E.g. 5 unread out of 40 records selects
            // position 20. When 25 or more are unread, neither branch runs and the list stays at
            // the top.
            if (NoOfUnreadMesg < 25 && (noOfRecordsinMsgList >= 25)) {
                // Posted so the selection runs after setAdapter below and after the list has been
                // laid out.
                MessageListView.post(new Runnable() {
                    @Override
                    public void run() {
                        MessageListView.setSelection(25 - NoOfUnreadMesg);
                    }
                });
            }
            // With fewer than 25 records, the total is used instead: 3 unread out of 10 selects
            // position 7.
            if (NoOfUnreadMesg < 25 && (noOfRecordsinMsgList < 25)) {
                MessageListView.post(new Runnable() {
                    @Override
                    public void run() {
                        MessageListView.setSelection(noOfRecordsinMsgList - NoOfUnreadMesg);
                    }
                });
            }
        } else {
            MessageListView.post(new Runnable() {
                @Override
                public void run() {
                    MessageListView.setSelection(noOfRecordsinMsgList);
                }
            });
        }
        MessageListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View v,
                                           int position, long id) {

                final String url;
                DeletePosition = position;
                Log.d("Position", "" + DeletePosition);
                // Saves the cursor position and restores it below, so reading the pressed row does
                // not leave the adapter's cursor moved.
                int cCurrentPos = adapter.getCursor().getPosition();
                adapter.getCursor().moveToPosition(position);

                // The column indexes come from MessagesCursor. They match only while the adapter holds
                // that same cursor.
                MessagegId = adapter.getCursor().getInt(MessagesCursor.getColumnIndex("ID"));
                url = adapter.getCursor().getString(MessagesCursor.getColumnIndex("IMG_URL"));
                Log.d("listviewclick", MessagegId + url);
                adapter.getCursor().moveToPosition(cCurrentPos);

                final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle("Delete Message ?");
                builder.setMessage("You will no longer see this message");
                builder.setPositiveButton("DELETE", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (MessagegId != 0) {

                            // Removes the stored image before the row. It then requeries with the
                            // current favourite flag so the active filter survives the delete.
                            Utility.deleteImageUrl(getContext(), url);
                            Gfav_flag_value = DBUtility.select_Fav_Flag_Status(Subleve_Id, getContext());

                            DBUtility.QueryDBDeleteCommunityMessage(getContext(), MessagegId);

                            MessagesCursor = DBUtility.QueryDBMessageSubLevelList(getContext(), msgLimit, Gfav_flag_value, Subleve_Id, SubLevelName);

                            // Closes the cursor on screen before the new adapter takes
                            // MessagesCursor.
                            adapter.getCursor().close();
                            adapter = new MessageListItem(getContext(), MessagesCursor, CategoryName, 2, Subleve_Id, SubLevelName);
                            Log.d("MJobsAll", "" + MessagesCursor);
                            MessageListView.setAdapter(adapter);
                            // Jumps back to the deleted row's position so the view stays where the
                            // user was.
                            MessageListView.setSelection(DeletePosition);

                        }
                    }
                });

                builder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                final AlertDialog alert = builder.create();
                alert.show();
                return true;
            }
        });
        MessageListView.setAdapter(adapter);

        DatasetObserverCount = 0;
        loadDataSetObserver(adapter, noOfRecordsinMsgList);

        LocalBroadcastManager.getInstance(getContext())
                .registerReceiver(mnewCommunityMessageRcvr,
                        new IntentFilter("newCommunityMessage"));
        return view;
    }

    /**
     * Each onChanged bumps DatasetObserverCount and posts a reselection. The total used is the
     * value passed in, not the field's later value. If the cursor holds fewer rows than that
     * total, it selects msgIncrement; otherwise it selects total minus count times msgIncrement.
     * E.g. total 40 on the first change selects 40 - 25 = 15.
     */
    void loadDataSetObserver(final MessageListItem adapter, final int noOfRecordsinMsgList) {
        adapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                DatasetObserverCount = DatasetObserverCount + 1;
                MessageListView.post(new Runnable() {
                    @Override
                    public void run() {
                        MessageListView.clearFocus();
                        Log.d("MessageList", "checkfornewmessage" + DatasetObserverCount);
                        if (noOfRecordsinMsgList - adapter.getCursor().getCount() > 0) {
                            Log.d("MessageList", "ifDATASET_OBSERVER");
                            MessageListView.setSelection(msgIncrement);
                            Log.d("msgIncrement", "" + msgIncrement);
                            MessageListView.setScrollY(-230);
                        } else {
                            Log.d("MessageList", "elseDATASET_OBSERVER" + DatasetObserverCount);
                            MessageListView.setSelection(noOfRecordsinMsgList - (DatasetObserverCount * msgIncrement));
                            MessageListView.setScrollY(-230);
                        }

                    }
                });
            }
        });
    }

    /**
     * First visible position saved in onPause and restored in onResume.
     */
    int currentpositem = 0;
    /**
     * Reloads into the fragment's MessagesCursor and adapter, so a long press after a reload reads the
     * rows on screen.
     */
    private BroadcastReceiver mnewCommunityMessageRcvr = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // reloads the list when a new community message arrives

            Log.d("MessageList", "broadcast on recieve");
            if (CategoryName.equalsIgnoreCase("SubLevel")) {
                // This local shadows the field, so the field keeps its earlier value after a
                // broadcast.
                int Gfav_flag_value = DBUtility.select_Fav_Flag_Status(Subleve_Id, getContext());
                MessagesCursor = DBUtility.QueryDBMessageSubLevelList(getContext(), msgLimit, Gfav_flag_value, Subleve_Id, SubLevelName);
                // Read before the adapter swap and restored below, so a new message does not move
                // the user's scroll spot.
                int selecteditempos = MessageListView.getFirstVisiblePosition();
                // An empty result leaves the current adapter and list unchanged and is closed;
                // otherwise the cursor on screen is closed as the new one replaces it.
                if (MessagesCursor != null && MessagesCursor.moveToFirst()) {
                    Log.d("MessageList", "broadcast cursor update");
                    // send cursor to the adaptor for displaying
                    adapter.getCursor().close();
                    adapter = new MessageListItem(getContext(), MessagesCursor, CategoryName, 2, Subleve_Id, SubLevelName);
                    MessageListView.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                    Log.d("MessageList", "inside community onReceive");
                } else if (MessagesCursor != null) {
                    MessagesCursor.close();
                }
                // The count is refreshed and a new observer is placed on whichever adapter is now
                // current, with the counter reset.
                noOfRecordsinMsgList = DBUtility.CountnoOfRecordsinSublevelMsg(getContext(), Gfav_flag_value, Subleve_Id, SubLevelName);
                MessageListView.setSelection(selecteditempos);
                DatasetObserverCount = 0;
                loadDataSetObserver(adapter, noOfRecordsinMsgList);
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        MessageListView.setSelection(currentpositem);
        Log.d(TAG, "onResume" + currentpositem);
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d(TAG, "onPausecalled");

        //remembering the first visible position
        currentpositem = MessageListView.getFirstVisiblePosition();
    }

    @Override
    public void onStop() {
        //setting viewed flag for selected jobs
        Intent intent1 = new Intent(getActivity(), OtherPreferenceIntentService.class);
        // Carries the sublevel id under "Sublevel_Id" and runs on every stop, not only when
        // leaving the screen.
        intent1.setAction("update_db_onBackPress");
        intent1.putExtra("Sublevel_Id", Subleve_Id);
        getActivity().startService(intent1);

        Log.d(TAG, "onStopCalled");
        super.onStop();
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroyCalled");
        //resetting back the message limit counter
        msgLimit = 25;
        // Closes the cursor most recently assigned to the fragment's field, and the one on screen.
        MessagesCursor.close();

        if (adapter != null) {
            adapter.getCursor().close();
            adapter = null;
        }
        // The null check and reset make a repeated call skip a second unregister.
        if (mnewCommunityMessageRcvr != null) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mnewCommunityMessageRcvr);
            mnewCommunityMessageRcvr = null;
        }
        super.onDestroy();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        this.menu = menu;
        inflater.inflate(R.menu.menu_message_list, menu);

        // The filled-favourite item is hidden at first; choosing marked messages makes it visible.
        this.menuItem = menu.findItem(R.id.display_fav_filled);
        this.menuItem.setVisible(false);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean showOriginalMenu = false;
        int id = item.getItemId();
        // Relies on menu having been stored by onCreateOptionsMenu.
        this.menuItem = menu.findItem(R.id.display_fav_filled);
        switch (id) {
            // Tapping the filled icon saves flag 0, reloads all messages and hides the icon again.
            case R.id.display_fav_filled: {
                menuItem.setVisible(true);
                DBUtility.updateFav_Flag_Status(Subleve_Id, 0, getContext());

                MessagesCursor = DBUtility.QueryDBMessageSubLevelList(getContext(), msgLimit, 0, Subleve_Id, SubLevelName);
                adapter.getCursor().close();
                adapter = new MessageListItem(getContext(), MessagesCursor, CategoryName, 2, Subleve_Id, SubLevelName);
                MessageListView.setAdapter(adapter);
                menuItem.setVisible(false);
                Toast.makeText(getActivity(), "All Messages", Toast.LENGTH_SHORT).show();
                return true;
            }
            // Flag 0 is saved per sublevel, so later deletes, broadcasts and the next onCreateView
            // also show all messages.
            case R.id.all_message: {
                menuItem.setVisible(false);
                DBUtility.updateFav_Flag_Status(Subleve_Id, 0, getContext());

                MessagesCursor = DBUtility.QueryDBMessageSubLevelList(getContext(), msgLimit, 0, Subleve_Id, SubLevelName);
                adapter.getCursor().close();
                adapter = new MessageListItem(getContext(), MessagesCursor, CategoryName, 2, Subleve_Id, SubLevelName);
                MessageListView.setAdapter(adapter);
                Toast.makeText(getActivity(), "All Messages", Toast.LENGTH_SHORT).show();
                return true;
            }

            // Flag 1 is saved and the filled icon is shown while only marked messages are listed.
            case R.id.marked_message: {
                menuItem.setVisible(true);
                DBUtility.updateFav_Flag_Status(Subleve_Id, 1, getContext());
                MessagesCursor = DBUtility.QueryDBMessageSubLevelList(getContext(), msgLimit, 1, Subleve_Id, SubLevelName);
                adapter.getCursor().close();
                adapter = new MessageListItem(getContext(), MessagesCursor, CategoryName, 2, Subleve_Id, SubLevelName);
                MessageListView.setAdapter(adapter);
                Toast.makeText(getActivity(), "Marked Messages", Toast.LENGTH_SHORT).show();
                return true;
            }
        }
        // showOriginalMenu is never set to true, so unhandled items always go to the superclass.
        return showOriginalMenu ? showOriginalMenu : super.onOptionsItemSelected(item);
    }
}

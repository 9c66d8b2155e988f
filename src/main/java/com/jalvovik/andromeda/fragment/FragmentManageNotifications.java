/*
 * Builds one SwitchCompat per CATEGORY_COMMUNITY row into R.id.communityList, labelled with NAME
 * and checked when NOTIFICATION_FLAG is 0. Each toggle writes the flag for its SUBLEVEL_ID at
 * once, with no save step. A later push for a switched-off community then raises no notification.
 */
package com.jalvovik.andromeda.fragment;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.jalvovik.andromeda.R;
import com.jalvovik.andromeda.database.DBHelper;

/**
 * One switch per community in CATEGORY_COMMUNITY; a change is stored in its NOTIFICATION_FLAG
 * (0 = notifications on, 1 = off), which MyGcmListenerService reads before notifying.
 */
public class FragmentManageNotifications extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_manage_notifications, container, false);
        LinearLayout communityList = (LinearLayout) view.findViewById(R.id.communityList);
        // Final so that each switch's listener can still use the database after onCreateView
        // returns.
        final SQLiteDatabase db = DBHelper.getInstance(getContext()).getWritableDatabase();
        Cursor communities = db.rawQuery("SELECT SUBLEVEL_ID, NAME, NOTIFICATION_FLAG FROM CATEGORY_COMMUNITY", null);
        while (communities.moveToNext()) {
            // Read into a final local per row, because the cursor is closed long before any switch
            // is toggled.
            final int sublevelId = communities.getInt(communities.getColumnIndex("SUBLEVEL_ID"));
            SwitchCompat notificationSwitch = new SwitchCompat(getContext());
            notificationSwitch.setText(communities.getString(communities.getColumnIndex("NAME")));
            // Set before the listener is attached, so setting this starting state writes nothing
            // back.
            notificationSwitch.setChecked(communities.getInt(communities.getColumnIndex("NOTIFICATION_FLAG")) == 0);
            notificationSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // The reverse of the read above: checked stores 0 and unchecked stores 1.
                    db.execSQL("UPDATE CATEGORY_COMMUNITY SET NOTIFICATION_FLAG = ? WHERE SUBLEVEL_ID = ?",
                            new Object[]{isChecked ? 0 : 1, sublevelId});
                }
            });
            communityList.addView(notificationSwitch);
        }
        communities.close();
        return view;
    }
}

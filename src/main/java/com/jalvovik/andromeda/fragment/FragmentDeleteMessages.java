/*
 * Shows a single-choice list of how many of the latest messages to keep. The labels come from
 * R.array.delete_messages_labels and the matching numbers, by index, from
 * R.array.delete_messages_values. The number stored in NO_OF_DAYS of CLEAR_MESSAGES_VALUE
 * preselects its entry. A tap writes that entry's number to row ID 1, then starts
 * ClearMessagesService with className "FragmentDeleteMessagesSchedule" so clearing runs at once.
 */
package com.jalvovik.andromeda.fragment;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.jalvovik.andromeda.R;
import com.jalvovik.andromeda.database.DBHelper;
import com.jalvovik.andromeda.database.DBUtility;
import com.jalvovik.andromeda.services.ClearMessagesService;

/**
 * How many of the latest messages to keep when old ones are cleared; 1000 means never, as
 * ClearMessagesService reads it. A choice is stored in CLEAR_MESSAGES_VALUE and applied at once.
 */
public class FragmentDeleteMessages extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_delete_messages, container, false);
        // List position p stores values[p], so both arrays must have the same order and length.
        final int[] values = getResources().getIntArray(R.array.delete_messages_values);
        ListView choices = (ListView) view.findViewById(R.id.deleteMessagesList);
        choices.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_single_choice,
                getResources().getStringArray(R.array.delete_messages_labels)));

        Cursor clearMessagesValue = DBUtility.QueryDBGetClearMessagesValue(getContext());
        // With no row, nothing is checked. A stored number that matches no entry also leaves the
        // list unchecked.
        if (clearMessagesValue.moveToFirst()) {
            int noOfMessage = clearMessagesValue.getInt(clearMessagesValue.getColumnIndex("NO_OF_DAYS"));
            for (int i = 0; i < values.length; i++) {
                // In single-choice mode each check replaces the previous one, so if two values
                // were equal the later entry would stay checked.
                if (values[i] == noOfMessage) choices.setItemChecked(i, true);
            }
        }
        clearMessagesValue.close();

        choices.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                SQLiteDatabase db = DBHelper.getInstance(getContext()).getWritableDatabase();
                // Only row ID 1 is written. If that row is absent, the UPDATE changes nothing.
                db.execSQL("UPDATE CLEAR_MESSAGES_VALUE SET NO_OF_DAYS = ? WHERE ID = 1", new Object[]{values[position]});
                Intent intent = new Intent(getActivity(), ClearMessagesService.class);
                // ClearMessagesService reads this className. DrawerTest checks it on the started
                // intent.
                intent.putExtra("className", "FragmentDeleteMessagesSchedule");
                getActivity().startService(intent);
            }
        });
        return view;
    }
}

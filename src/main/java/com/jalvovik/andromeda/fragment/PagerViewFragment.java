/*
 * Inflates one pager page and copies its category from the arguments into a static field that
 * every instance shares.
 */
package com.jalvovik.andromeda.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.jalvovik.andromeda.R;

public class PagerViewFragment extends Fragment {
    private static final String TAG = "PagerViewFragment";

    public static int categoryId = 0;
    public static ListView listView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // getInt returns 0 when categoryId is absent, and each newly created page overwrites the
        // shared static value.
        categoryId = getArguments().getInt("categoryId");
        View view = inflater.inflate(R.layout.fragment_pager_view, container, false);
        return view;
    }
}

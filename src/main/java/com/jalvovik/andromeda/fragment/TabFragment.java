/*
 * Hosts a ViewPager filled by TabsPagerAdapter, using the tab count from the fragment's arguments,
 * and links a TabLayout to it when there is more than one page. The pager, tab strip and count are
 * static fields, so each new instance replaces the previous instance's values. An options menu
 * offers two bookmark filters whose items show a toast.
 */
package com.jalvovik.andromeda.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.jalvovik.andromeda.R;
import com.jalvovik.andromeda.adapters.TabsPagerAdapter;

public class TabFragment extends Fragment {
    public static ViewPager viewPager;
    public static TabLayout tabLayout;
    public static int noOfTabs = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call, onCreateOptionsMenu and onOptionsItemSelected are not invoked for
        // this fragment.
        setHasOptionsMenu(true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // getInt returns 0 when noOfTabs is missing, which leads to the hidden-tab branch below.
        noOfTabs = getArguments().getInt("noOfTabs");
        View view = inflater.inflate(R.layout.tab_layout, container, false);
        tabLayout = (TabLayout) view.findViewById(R.id.tabs);
        viewPager = (ViewPager) view.findViewById(R.id.viewpager);
        viewPager.setAdapter(new TabsPagerAdapter(getActivity(), noOfTabs));

        // With noOfTabs of 0 or 1, the tab strip is hidden and only the pager shows.
        if (noOfTabs > 1) {
            // setupWithViewPager is posted, so it runs on the UI thread after onCreateView has
            // returned.
            tabLayout.post(new Runnable() {
                @Override
                public void run() {
                    TabFragment.tabLayout.setupWithViewPager(TabFragment.viewPager);
                }
            });
            // Selecting a tab moves the pager to the same index; unselect and reselect do nothing.
            tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    TabFragment.viewPager.setCurrentItem(tab.getPosition());
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {

                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {

                }
            });
        } else {
            tabLayout.setVisibility(View.GONE);
        }

        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_tab_fragment, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;

        int id = item.getItemId();
        switch (id) {
            // Both filter items only show a toast and consume the event by leaving result true.
            case (R.id.bookmarked_yes):
                Toast.makeText(getActivity(), "Bookmarked Messages", Toast.LENGTH_SHORT).show();
                break;
            case (R.id.bookmarked_no):
                Toast.makeText(getActivity(), "All Messages", Toast.LENGTH_SHORT).show();
                break;
            default:
                // Framework's standard implementation.
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }
}

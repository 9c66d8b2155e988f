package com.jalvovik.andromeda.adapters;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.jalvovik.andromeda.R;
import com.jalvovik.andromeda.database.wordpressDBUtil.CategoryTableCursorUtilities;
import com.jalvovik.andromeda.database.wordpressDBUtil.CategoryTableUtitlity;
import com.jalvovik.andromeda.fragment.PagerViewFragment;

/**
 * One PagerViewFragment page per stored category: page p shows the category row whose ID is p.
 * The pages live in the child FragmentManager of the TabFragment in R.id.container, so they go
 * with it when a drawer screen replaces it.
 */
public class TabsPagerAdapter extends FragmentStatePagerAdapter {
    private final FragmentActivity activity;
    private final FragmentManager fragmentManager;
    private final int noOfTabs;

    public TabsPagerAdapter(FragmentActivity activity, int noOfTabs) {
        // The fragment in R.id.container must already be attached, or findFragmentById gives null
        // and this call fails.
        this(activity, activity.getSupportFragmentManager().findFragmentById(R.id.container).getChildFragmentManager(), noOfTabs);
    }

    private TabsPagerAdapter(FragmentActivity activity, FragmentManager fragmentManager, int noOfTabs) {
        super(fragmentManager);
        this.activity = activity;
        this.fragmentManager = fragmentManager;
        this.noOfTabs = noOfTabs;
    }

    @Override
    public Fragment getItem(int position) {
        // The page position is passed as the category key; the cursor is closed as soon as the id
        // has been read.
        Cursor cur = CategoryTableUtitlity.getCategoryValues(activity, position);
        Bundle bundle = new Bundle();
        bundle.putInt("categoryId", CategoryTableCursorUtilities.getCategoryId(cur));
        cur.close();
        Fragment fragment = new PagerViewFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Opens its own cursor for each title asked for and closes it before returning.
        Cursor cur = CategoryTableUtitlity.getCategoryValues(activity, position);
        String name = CategoryTableCursorUtilities.getCategoryName(cur);
        cur.close();
        return name;
    }

    @Override
    public int getCount() {
        return noOfTabs;
    }

    /**
     * Only the page in view offers its message list's menu: each page's child fragments follow
     * the page's menu visibility, which the base class sets for the primary page alone.
     */
    @Override
    public void finishUpdate(ViewGroup container) {
        super.finishUpdate(container);
        // Runs after every page update, so child fragments of a page that was just added also take
        // that page's visibility.
        for (Fragment page : fragmentManager.getFragments()) {
            for (Fragment child : page.getChildFragmentManager().getFragments()) {
                child.setMenuVisibility(page.isMenuVisible());
            }
        }
    }
}

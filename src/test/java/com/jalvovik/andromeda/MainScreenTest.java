/*
 * Robolectric tests of the main screen's toolbar, tab strip and menus, built from the categories
 * and articles stored after start-up. The first test waits for three category tabs, switches tab
 * and menu filters, checks their toasts, and clears the 14 fetched articles. The second deletes
 * every category with ID above 0 and builds a new activity, whose strip is hidden and which has a
 * single "News" page.
 */
package com.jalvovik.andromeda;

import android.support.design.widget.TabLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.jalvovik.andromeda.database.DBHelper;
import com.jalvovik.andromeda.database.wordpressDBUtil.WordPressTableUtility;
import com.jalvovik.andromeda.fragment.TabFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class MainScreenTest extends AppTestBase {

    @Test
    public void tabsShowTheStoredCategoriesAndTheMenusAnswer() throws Exception {
        MainActivity main = startActivatedApp().get();
        Toolbar toolbar = (Toolbar) main.findViewById(R.id.toolbar);
        assertEquals("Andromeda", toolbar.getTitle());
        assertNotNull(toolbar.getNavigationIcon());

        // tabLayout and viewPager are static fields of TabFragment, read directly; the wait is
        // needed because the count reaches 3 only after start-up.
        idleUntil(() -> TabFragment.tabLayout.getTabCount() == 3);
        TabLayout tabs = TabFragment.tabLayout;
        assertEquals(View.VISIBLE, tabs.getVisibility());
        assertEquals("Health", tabs.getTabAt(1).getText().toString());
        tabs.getTabAt(2).select();
        // Selecting tab 2 also moves the view pager to page 2.
        assertEquals(2, TabFragment.viewPager.getCurrentItem());

        chooseMenuItem(main, R.id.bookmarked_yes);
        assertEquals("Bookmarked Messages", ShadowToast.getTextOfLatestToast());
        chooseMenuItem(main, R.id.bookmarked_no);
        assertEquals("All Messages", ShadowToast.getTextOfLatestToast());
        // the message list's filter is offered once, by the page in view
        assertEquals(1, countVisible(toolbar.getMenu(), R.id.marked_message));

        // the fetched articles, none bookmarked, can all be cleared
        idleUntil(() -> WordPressTableUtility.getNumberOfArticles(app) == 14);
        assertTrue(WordPressTableUtility.deleteAll(app));
        assertEquals(0, WordPressTableUtility.getNumberOfArticles(app));
    }

    @Test
    public void oneCategoryHidesTheTabStrip() throws Exception {
        startActivatedApp();
        // Only rows with ID 0 or less remain, so one category is left; a new activity is then
        // built so its tabs come from that table.
        DBHelper.getInstance(app).getWritableDatabase().execSQL("DELETE FROM WORDPRESS_CATEGORY_TABLE WHERE ID > 0");

        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();

        // With a single page the strip is GONE and the only page is titled News.
        assertEquals(View.GONE, main.get().findViewById(R.id.tabs).getVisibility());
        assertEquals(1, TabFragment.viewPager.getAdapter().getCount());
        assertEquals("News", TabFragment.viewPager.getAdapter().getPageTitle(0));
    }
}

/*
 * Exercises the drawer screens after a full activation: per-community notification switches,
 * keep-latest message clearing, a drawer screen replacing the tabs and the way back, the in-app
 * website, the network check on the social links, sharing and rating, and the upkeep alarm with
 * its re-arm after boot. Each push goes to community 123456 with its own minute stamp, so message
 * order is known.
 */
package com.jalvovik.andromeda;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ListView;

import com.jalvovik.andromeda.database.DBHelper;
import com.jalvovik.andromeda.database.DBUtility;
import com.jalvovik.andromeda.fragment.FragmentContactUs;
import com.jalvovik.andromeda.fragment.TabFragment;

import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DrawerTest extends AppTestBase {

    @Test
    public void notificationsSwitchedOffRaiseNone() throws Exception {
        MainActivity main = startActivatedApp().get();
        chooseDrawerItem(main, R.id.nav_manage_notifications);

        // Child 1 is the community that pushes go to. It starts switched on because its flag is 0.
        SwitchCompat sample = (SwitchCompat) ((ViewGroup) main.findViewById(R.id.communityList)).getChildAt(1);
        assertEquals("Sample", sample.getText().toString());
        assertTrue(sample.isChecked());
        // Switching it off stores flag 1, so the next push raises no notification.
        sample.performClick();
        assertEquals(1, count("SELECT * FROM CATEGORY_COMMUNITY WHERE SUBLEVEL_ID = 123456 AND NOTIFICATION_FLAG = 1"));

        push(1, "2016/03/01 10:00:00");
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(0, shadowOf(nm).size());
        // Switched back on, the next push raises exactly one notification, which shows the earlier
        // push left none.
        sample.performClick();
        push(2, "2016/03/01 10:01:00");
        assertEquals(1, shadowOf(nm).size());
    }

    @Test
    public void deleteMessagesKeepsTheLatestAndTheMarked() throws Exception {
        MainActivity main = startActivatedApp().get();
        // 30 pushes one minute apart, so MSG_SYSTEM_ID order matches time order.
        for (int i = 1; i <= 30; i++) push(i, String.format("2016/03/01 10:%02d:00", i));
        // Marks message 2, one of the oldest, which clearing must keep even though it is not among
        // the latest.
        DBUtility.update_Sublevel_Message_set_flag1(2, app, "COMMUNITY");
        chooseDrawerItem(main, R.id.nav_delete_messages);
        ListView choices = (ListView) main.findViewById(R.id.deleteMessagesList);
        // The stored starting value preselects position 2.
        assertEquals(2, choices.getCheckedItemPosition());

        // 26 remain: the latest messages together with marked message 2, which would otherwise
        // have been cleared.
        choices.performItemClick(null, 0, 0);
        // runStartedServices returns the ClearMessagesService intent, showing the tap started it
        // with the schedule className.
        assertEquals("FragmentDeleteMessagesSchedule", runStartedServices("ClearMessagesService").getStringExtra("className"));
        assertEquals(26, count("SELECT * FROM COMMUNITY_MESSAGE"));
        assertEquals(1, count("SELECT * FROM COMMUNITY_MESSAGE WHERE ID = 2"));

        // Position 4 stores 1000, which means never clear. The 31st push then takes the count from
        // 26 to 27 with nothing removed.
        choices.performItemClick(null, 4, 4);
        assertEquals(1, count("SELECT * FROM CLEAR_MESSAGES_VALUE WHERE ID = 1 AND NO_OF_DAYS = 1000"));
        push(31, "2016/03/01 10:31:00");
        runStartedServices("ClearMessagesService");
        assertEquals(27, count("SELECT * FROM COMMUNITY_MESSAGE"));
    }

    @Test
    public void drawerScreenLocksTheDrawerAndBackReturnsToTheTabs() throws Exception {
        ActivityController<MainActivity> controller = startActivatedApp();
        MainActivity main = controller.get();
        DrawerLayout drawer = (DrawerLayout) main.findViewById(R.id.drawer_layout);
        Toolbar toolbar = (Toolbar) main.findViewById(R.id.toolbar);
        // One unmarked message, so the marked-only filter later empties a list that would
        // otherwise show it.
        push(1, "2016/03/01 10:00:00");

        chooseDrawerItem(main, R.id.nav_contact_us);
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof FragmentContactUs);
        assertEquals("Contact us", toolbar.getTitle());
        // While a drawer screen is shown, the drawer stays locked closed.
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, drawer.getDrawerLockMode(Gravity.START));
        ArrayList<View> shown = new ArrayList<>();
        main.findViewById(R.id.container).findViewsWithText(shown, "contact@company.example", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, shown.size());

        // Clicks each ImageButton the toolbar holds, which is how the test goes back from the
        // drawer screen.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) toolbar.getChildAt(i).performClick();
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof TabFragment);
        assertEquals("Andromeda", toolbar.getTitle());
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, drawer.getDrawerLockMode(Gravity.START));
        // the list in view offers its filter once again, and the filter acts on it
        assertEquals(1, countVisible(toolbar.getMenu(), R.id.marked_message));
        chooseMenuItem(main, R.id.marked_message);
        // Zero items means the filter hid the one unmarked message, so it acted on the page now in
        // view.
        assertEquals(0, messageList(main).getAdapter().getCount());

        // Back on the tabs starts MainActivity again with EXIT set to 1. An instance given that
        // intent finishes during setup.
        main.onBackPressed();
        Intent exit = shadowOf(app).getNextStartedActivity();
        assertEquals(1, exit.getIntExtra("EXIT", 0));
        assertTrue(Robolectric.buildActivity(MainActivity.class, exit).setup().get().isFinishing());
    }

    @Test
    public void websiteOpensInTheAppAndNeedsANetwork() throws Exception {
        MainActivity main = startActivatedApp().get();
        // The website item opens OpenWebsite, which loads the site's root URL and shows the
        // progress bar while the page loads.
        chooseDrawerItem(main, R.id.nav_website);
        OpenWebsite website = nextActivity(OpenWebsite.class).get();
        assertEquals("Example Company", website.getTitle());
        assertEquals("http://company.example/", shadowOf((WebView) website.findViewById(R.id.WvOpenWebsite)).getLastLoadedUrl());
        assertEquals(View.VISIBLE, website.findViewById(R.id.progressBar1).getVisibility());

        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        // Without a network, this item only shows the toast and starts no activity.
        chooseDrawerItem(main, R.id.nav_twitter);
        assertEquals("Connect to internet and try again", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void shareOffersTheAppAndRateNeedsAMarket() throws Exception {
        MainActivity main = startActivatedApp().get();
        chooseDrawerItem(main, R.id.nav_share);
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The share chooser wraps a text that carries the store link for this package.
        assertTrue(((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT)
                .contains("details?id=com.jalvovik.andromeda"));

        // With activity checks on, an intent that nothing resolves fails to start, so the rate
        // item's market intent falls through to the app's toast.
        shadowOf(app).checkActivities(true);
        chooseDrawerItem(main, R.id.nav_rate);
        assertEquals(" unable to find market app", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void upkeepArmsTheAlarmCountsTheOpenAndClearsOnANewDay() throws Exception {
        startActivatedApp();
        AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // Activation alone has armed a repeating half-day alarm whose intent carries className
        // AlarmService.
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(am).getNextScheduledAlarm();
        assertEquals(AlarmManager.INTERVAL_HALF_DAY, alarm.getIntervalMs());
        Intent clear = shadowOf(alarm.operation).getSavedIntent();
        assertEquals("AlarmService", clear.getStringExtra("className"));
        // The single open of MainActivity has counted noOfAccess up to 1.
        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(app).getInt("noOfAccess", 0));

        for (int i = 1; i <= 30; i++) push(i, String.format("2016/03/01 10:%02d:00", i));
        // Keep 25. Storing another day in dateCheckForAlarm makes the next MainActivity start
        // treat today as new and clear at once.
        DBHelper.getInstance(app).getWritableDatabase().execSQL("UPDATE CLEAR_MESSAGES_VALUE SET NO_OF_DAYS = 25");
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("dateCheckForAlarm", "2016/03/01").apply();
        Robolectric.buildActivity(MainActivity.class).setup();
        runStartedServices("ClearMessagesService");
        // The 30 messages are cut to the 25 latest.
        assertEquals(25, count("SELECT * FROM COMMUNITY_MESSAGE"));

        // the alarm goes off: read report built, old messages cleared again
        for (int i = 31; i <= 35; i++) push(i, String.format("2016/03/01 10:%02d:00", i));
        // Five more pushes bring the total to 30. Firing the alarm clears back to the latest 25,
        // messages 11 to 35, so 1 to 10 are gone.
        alarm.operation.send();
        runStartedServices("ClearMessagesService");
        assertEquals(25, count("SELECT * FROM COMMUNITY_MESSAGE"));
        assertEquals(0, count("SELECT * FROM COMMUNITY_MESSAGE WHERE MSG_SYSTEM_ID <= 10"));

        // With the alarm cancelled, the boot broadcast leads to AlarmService being started, and
        // running it arms the half-day alarm again.
        am.cancel(alarm.operation);
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        runStartedServices("AlarmService");
        assertEquals(AlarmManager.INTERVAL_HALF_DAY, shadowOf(am).getNextScheduledAlarm().getIntervalMs());
    }
}

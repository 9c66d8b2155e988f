/*
 * Robolectric tests of what a push does: store the message in COMMUNITY_MESSAGE and update the
 * category's summary row and the launcher badge. It also posts or updates notification 111, which
 * opens MainActivity, refreshes an open message list and starts the image download service. Other
 * tests cover HTML stripped from the notification text, a push with snotif that is stored but not
 * notified, and the sent time moved into the device's zone. stored reads one column of a stored
 * message back by MSG_SYSTEM_ID.
 */
package com.jalvovik.andromeda;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.jalvovik.andromeda.database.DBHelper;

import org.junit.Test;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

public class PushTest extends AppTestBase {

    NotificationManager notifications() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * The message must exist: moveToFirst's result is not checked, so a missing id makes getString
     * throw.
     */
    String stored(String column, int msgSystemId) {
        Cursor c = DBHelper.getInstance(app).getWritableDatabase().rawQuery(
                "SELECT " + column + " FROM COMMUNITY_MESSAGE WHERE MSG_SYSTEM_ID = " + msgSystemId, null);
        c.moveToFirst();
        String value = c.getString(0);
        c.close();
        return value;
    }

    @Test
    public void pushIsStoredNotifiedAndShownInTheOpenList() throws Exception {
        installBadgingLauncher();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected Wi-Fi network is made active before start-up; this test then expects the
        // image download service to be started for the pushed image.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        MainActivity main = startActivatedApp().get();

        push(41, "2016/03/01 14:30:00", "heading", "Arrived");

        assertEquals("Arrived", stored("HEADING", 41));
        assertEquals("2016/03/01 14:30:00", stored("DATETIME_SENT", 41));
        // The category's summary row counts one unread message and keeps the heading as its last
        // text.
        assertEquals(1, count("SELECT * FROM CATEGORY_COMMUNITY WHERE NO_OF_UNREAD_MSGS = 1 AND LAST_MSG_TXT = 'Arrived'"));
        assertEquals(1, badgeCount());
        Notification shown = shadowOf(notifications()).getNotification(111);
        assertEquals("Sample", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Arrived", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(MainActivity.class.getName(),
                shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());
        assertEquals(1, messageList(main).getAdapter().getCount());
        // The started service's intent carries message 41's image address in its Imgurl extra.
        assertEquals("http://company.example/img/41.png",
                runStartedServices("DrawableImageDownloadIntentService").getStringExtra("Imgurl"));

        // The second push reuses id 111, so the one notification now reads 2 new messages and
        // carries an array of text lines.
        push(42, "2016/03/01 14:31:00");
        shown = shadowOf(notifications()).getNotification(111);
        assertEquals("2 new messages", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertNotNull(shown.extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES));
        assertEquals(2, messageList(main).getAdapter().getCount());
        assertEquals(2, badgeCount());
    }

    @Test
    public void notificationTextAndSilencedPushes() throws Exception {
        startActivatedApp();
        // the push starts the app's process
        newProcess();

        // The body is HTML; the notification shows it as plain text without the <b> tags.
        push(1, "2016/03/01 10:00:00", "systemcategory_id", "1", "message", "<b>Full</b> description");
        assertEquals("Full description", shadowOf(notifications()).getNotification(111)
                .extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // a message of another category opens the main screen too
        push(3, "2016/03/01 10:00:30", "category_id", "12");
        assertEquals(MainActivity.class.getName(), shadowOf(shadowOf(notifications()).getNotification(111).contentIntent)
                .getSavedIntent().getComponent().getClassName());

        // Cleared first so that a count of 0 below shows the snotif push posted nothing, though it
        // is still stored.
        notifications().cancelAll();
        push(2, "2016/03/01 10:01:00", "snotif", "1");
        assertEquals(0, shadowOf(notifications()).size());
        assertEquals(1, count("SELECT * FROM COMMUNITY_MESSAGE WHERE MSG_SYSTEM_ID = 2"));
    }

    @Test
    public void sentTimeInIndiaIsConvertedToTheDeviceZone() throws Exception {
        startActivatedApp();
        // Kathmandu is UTC+5:45, 15 minutes ahead of India's UTC+5:30, so a message sent at 14:30
        // is stored as 14:45.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kathmandu"));

        push(7, "2016/03/01 14:30:00");

        assertEquals("2016/03/01 14:45:00", stored("DATETIME_SENT", 7));
    }
}

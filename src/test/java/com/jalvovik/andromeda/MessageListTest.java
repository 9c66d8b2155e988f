/*
 * Robolectric tests of the message list on the main screen, fed by pushes and checked through
 * adapter rows and direct SQL counts. They cover date labels relative to today, the favourite,
 * website and share actions and the rows they log, delete by long press, paging in steps of 25,
 * and the marked-only filter kept across activity instances. They also cover read state after
 * leaving, the unread banner and the layouts for each system category. Rows are taken from the
 * adapter with no view to reuse, so each check sees its current data.
 */
package com.jalvovik.andromeda;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MessageListTest extends AppTestBase {
    /**
     * One day in milliseconds: 24 * 3600 * 1000 = 86,400,000.
     */
    static final long DAY = 24 * 3600 * 1000L;

    /**
     * Gives the date part in the same yyyy/MM/dd form as the pushed send times, e.g. 2016/03/01,
     * so a time of day can be appended.
     */
    static String day(long millis) {
        return new SimpleDateFormat("yyyy/MM/dd").format(new Date(millis));
    }

    /**
     * Trimmed so spaces around a label's text don't affect the asserts.
     */
    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString().trim();
    }

    /**
     * A null convertView makes the adapter build a row for the position; tests call this again
     * after each change.
     */
    View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    @Test
    public void listShowsTheMessagesWithTheirRowActions() throws Exception {
        MainActivity main = startActivatedApp().get();
        long now = System.currentTimeMillis();
        // Messages from three days ago, yesterday and five past midnight today show all three
        // label rules: an older date as dd MMM, yyyy, then Yesterday and Today.
        push(1, day(now - 3 * DAY) + " 09:15:00");
        push(2, day(now - DAY) + " 10:20:00");
        push(3, day(now) + " 00:05:00");
        ListView list = messageList(main);
        // Rows run oldest first, so position 0 is the message from three days ago.
        assertEquals(3, list.getAdapter().getCount());

        View old = row(list, 0);
        assertEquals(new SimpleDateFormat("dd MMM, yyyy").format(new Date(now - 3 * DAY)), text(old, R.id.TvDateBox));
        assertEquals("09:15", text(old, R.id.TvTime));
        assertEquals("Heading 1", text(old, R.id.TvCommunityHeading));
        assertEquals("Message 1", text(old, R.id.TvDisc));
        assertEquals("Yesterday", text(row(list, 1), R.id.TvDateBox));
        View today = row(list, 2);
        assertEquals("Today", text(today, R.id.TvDateBox));

        today.findViewById(R.id.BtnFav).performClick();
        assertEquals("Marked", text(today, R.id.BtnFav));
        assertEquals(1, count("SELECT * FROM COMMUNITY_MESSAGE WHERE MSG_SYSTEM_ID = 3 AND FAV_FLAG = 1"));
        today.findViewById(R.id.frameBtnCommunitywebsite).performClick();
        Intent website = shadowOf(app).getNextStartedActivity();
        assertEquals(OpenWebsite.class.getName(), website.getComponent().getClassName());
        assertEquals("http://company.example/news/3", website.getStringExtra("Website_address"));
        today.findViewById(R.id.frameShare).performClick();
        Intent share = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        // Sharing goes through a chooser; the wrapped intent's text begins with the heading.
        assertTrue(((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT).startsWith("Heading 3"));
        // The three clicks leave exactly one logged row for each action id 1, 2 and 3, all for
        // message 3 in category 11.
        for (int action = 1; action <= 3; action++) {
            assertEquals(1, count("SELECT * FROM SEND_MESSAGE_ACTIVITY WHERE MESSAGE_SYSTEM_ID = 3 AND CATEGORY_ID = 11 AND ACTION_ID = " + action));
        }

        // The listener is called directly for the oldest row: the first dialog is dismissed with
        // its negative button and the count stays 3, and the second is confirmed and removes
        // message 1 from both list and table.
        list.getOnItemLongClickListener().onItemLongClick(list, old, 0, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Idling lets work posted by the dialog button run before the adapter is counted.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, list.getAdapter().getCount());
        list.getOnItemLongClickListener().onItemLongClick(list, old, 0, 0);
        AlertDialog delete = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Delete Message ?", shadowOf(delete).getTitle().toString());
        delete.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Heading 2", text(row(list, 0), R.id.TvCommunityHeading));
        assertEquals(0, count("SELECT * FROM COMMUNITY_MESSAGE WHERE MSG_SYSTEM_ID = 1"));
    }

    @Test
    public void loadEarlierShowsTwentyFiveMoreUntilAllAreLoaded() throws Exception {
        MainActivity main = startActivatedApp().get();
        // Thirty messages one minute apart, 10:01 to 10:30; %02d pads the minute to two digits.
        for (int i = 1; i <= 30; i++) push(i, String.format("2016/03/01 10:%02d:00", i));
        ListView list = messageList(main);
        // Only the newest 25 load at first: 30 - 25 = 5 are held back, so the top row is message
        // 6.
        assertEquals(25, list.getAdapter().getCount());
        assertEquals("Heading 6", text(row(list, 0), R.id.TvCommunityHeading));

        // The button sits in the first row; one click brings in the remaining 5, and that same
        // button then reads NO EARLIER MESSAGES.
        Button more = (Button) row(list, 0).findViewById(R.id.btnMoreMessages);
        assertEquals(View.VISIBLE, more.getVisibility());
        assertEquals("LOAD EARLIER MESSAGES", more.getText().toString().trim());
        more.performClick();

        assertEquals(30, list.getAdapter().getCount());
        assertEquals("NO EARLIER MESSAGES", more.getText().toString().trim());
        assertEquals("Heading 1", text(row(list, 0), R.id.TvCommunityHeading));
    }

    @Test
    public void markedMessagesFilterIsRememberedForTheNextOpen() throws Exception {
        MainActivity main = startActivatedApp().get();
        // the first message arrives while nothing is marked: the marked view stays empty
        chooseMenuItem(main, R.id.marked_message);
        push(1, "2016/03/01 10:01:00");
        assertEquals(0, messageList(main).getAdapter().getCount());
        chooseMenuItem(main, R.id.all_message);
        for (int i = 2; i <= 3; i++) push(i, "2016/03/01 10:0" + i + ":00");
        // Rows run 1, 2, 3, so position 1 is message 2, the only one marked, as the filtered
        // heading below confirms.
        row(messageList(main), 1).findViewById(R.id.BtnFav).performClick();

        chooseMenuItem(main, R.id.marked_message);
        assertEquals("Marked Messages", ShadowToast.getTextOfLatestToast());
        assertEquals(1, messageList(main).getAdapter().getCount());
        assertEquals("Heading 2", text(row(messageList(main), 0), R.id.TvCommunityHeading));

        // A new activity instance opens already showing only the one marked message, so the choice
        // outlives the activity.
        MainActivity reopened = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(1, messageList(reopened).getAdapter().getCount());
        chooseMenuItem(reopened, R.id.all_message);
        assertEquals(3, messageList(reopened).getAdapter().getCount());
        assertEquals(0, count("SELECT * FROM FAV_FLAG_STATUS WHERE ID = 123456 AND FAV_FLAG = 1"));
    }

    @Test
    public void leavingMarksReadAndTheBannerCountsOnlyNewMessages() throws Exception {
        installBadgingLauncher();
        ActivityController<MainActivity> main = startActivatedApp();
        for (int i = 1; i <= 5; i++) push(i, "2016/03/01 10:0" + i + ":00");
        assertEquals(5, badgeCount());

        // After leaving and running the started service, no row has READ_FLAG = 1 and the badge
        // drops to 0.
        main.pause().stop();
        runStartedServices("OtherPreferenceIntentService");
        assertEquals(0, count("SELECT * FROM COMMUNITY_MESSAGE WHERE READ_FLAG = 1"));
        assertEquals(0, badgeCount());

        // Three pushes after leaving give a badge of 3, so only these count.
        for (int i = 6; i <= 8; i++) push(i, "2016/03/01 10:0" + i + ":00");
        assertEquals(3, badgeCount());
        ListView list = messageList(Robolectric.buildActivity(MainActivity.class).setup().get());
        // Of the 8 rows, only position 5 (8 - 3), the first of the three new messages, shows the
        // banner, and it reads 3 unread messages.
        for (int position = 0; position < 8; position++) {
            View banner = row(list, position).findViewById(R.id.UnReadMsgBox);
            assertEquals(position == 5 ? View.VISIBLE : View.GONE, banner.getVisibility());
        }
        assertEquals("3 unread messages", text(row(list, 5), R.id.UnReadMsgBox));
    }

    @Test
    public void eachSystemCategoryShowsItsOwnTable() throws Exception {
        MainActivity main = startActivatedApp().get();
        // Message 1 is sent with systemcategory_id 1 and message 2 with 2; below, 1 gets the
        // JalvoVik table and 2 the ad table.
        push(1, "2016/03/01 10:01:00", "systemcategory_id", "1");
        push(2, "2016/03/01 10:02:00", "systemcategory_id", "2");
        ListView list = messageList(main);

        View jalvovik = row(list, 0);
        assertEquals(View.VISIBLE, jalvovik.findViewById(R.id.JalvovikTable).getVisibility());
        assertEquals(View.GONE, jalvovik.findViewById(R.id.Table).getVisibility());
        assertEquals("Heading 1", text(jalvovik, R.id.TvJalvoVikHeading));
        // the ad's image, already saved, shows in the ad's own icon
        new File(app.getFilesDir(), "img" + "http://company.example/img/2.png".replace('/', 'a')).createNewFile();
        View ad = row(list, 1);
        assertEquals(View.VISIBLE, ad.findViewById(R.id.AdIcon).getVisibility());
        assertEquals(View.VISIBLE, ad.findViewById(R.id.AdTable).getVisibility());
        assertEquals(View.GONE, ad.findViewById(R.id.JalvovikTable).getVisibility());
        // Ad rows label the time as Ads/ plus the HH:mm of the send time.
        assertEquals("Ads/10:02", text(ad, R.id.TvAdTime));
    }
}

/*
 * Robolectric tests of the feedback screen, opened from the main activity's drawer, filled in and
 * sent. A good send is followed through the started OtherPreferenceIntentService to the
 * "feedbackSent" preference, the toast, and the JSON body kept in web.feedback. The second test
 * checks that a blank field starts no service, and that a stopped server turns the preference back
 * to false and shows a failure toast.
 */
package com.jalvovik.andromeda;

import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class FeedbackTest extends AppTestBase {

    /**
     * Needs the activated app first; returns the SendMessage activity the drawer item started.
     */
    SendMessage openFeedback() throws Exception {
        MainActivity main = startActivatedApp().get();
        chooseDrawerItem(main, R.id.nav_feedback);
        return nextActivity(SendMessage.class).get();
    }

    void send(SendMessage feedback, String name, String message) {
        ((EditText) feedback.findViewById(R.id.input_name_email)).setText(name);
        ((EditText) feedback.findViewById(R.id.input_message)).setText(message);
        feedback.findViewById(R.id.btnSend).performClick();
    }

    @Test
    public void feedbackReachesTheServer() throws Exception {
        SendMessage feedback = openFeedback();
        assertEquals("JalvoVik", ((TextView) feedback.findViewById(R.id.textViewHeading)).getText().toString());

        send(feedback, "Asha Rao", "Love the jokes");
        // The screen closes right after the click and before the service runs, so the outcome is
        // awaited on the preference, not on the screen.
        assertTrue(feedback.isFinishing());
        runStartedServices("OtherPreferenceIntentService");
        idleUntil(() -> PreferenceManager.getDefaultSharedPreferences(app).getBoolean("feedbackSent", false));
        // The preference changes before the toast is read, so the main looper is idled one more
        // second to let queued main-thread work run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertEquals("Your message has been sent successfully", ShadowToast.getTextOfLatestToast());
        JSONObject received = new JSONObject(web.feedback.get(0));
        assertEquals("Love the jokes", received.getString("message"));
        assertEquals("Asha Rao", received.getString("name"));
        // Besides the typed fields, the body carries category_id -1 and a non-empty mac_id.
        assertEquals(-1, received.getInt("category_id"));
        assertTrue(received.getString("mac_id").length() > 0);
    }

    @Test
    public void emptyFieldSendsNothingAndAFailedSendSaysSo() throws Exception {
        SendMessage feedback = openFeedback();
        send(feedback, "Asha Rao", "  ");
        assertEquals("Please fill all the fields and then click on send", ShadowToast.getTextOfLatestToast());
        // A message of only spaces counts as empty: the warning toast shows and no service is
        // started.
        assertNull(shadowOf(app).getNextStartedService());

        // Set to true first so the wait below can only end once the failed send has written false.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("feedbackSent", true).apply();
        web.stop();
        send(feedback, "Asha Rao", "Hello");
        runStartedServices("OtherPreferenceIntentService");
        idleUntil(() -> !PreferenceManager.getDefaultSharedPreferences(app).getBoolean("feedbackSent", true));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("Your message has not been sent successfully. Please try again.", ShadowToast.getTextOfLatestToast());
    }
}

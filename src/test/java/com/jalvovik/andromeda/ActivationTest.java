/*
 * Drives first start end to end: the launcher opens MainActivity, which hands over to
 * GcmActivation, and the form is submitted. The checks then cover the stored user, token and flag,
 * and the category tabs and posts. Another test covers both refusals, an empty field and no
 * network, and shows neither stores anything. A third shows that a token refresh replaces the
 * stored token.
 */
package com.jalvovik.andromeda;

import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.support.design.widget.TabLayout;
import android.widget.EditText;

import com.jalvovik.andromeda.database.DBUtility;
import com.jalvovik.andromeda.fragment.TabFragment;
import com.jalvovik.andromeda.gcm.MyInstanceIDListenerService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ActivationTest extends AppTestBase {

    @Test
    public void firstStartActivatesAndOpensTheTabs() throws Exception {
        ActivityController<MainActivity> main = startActivatedApp();

        Cursor user = DBUtility.QueryDBGetRegistrationValues(app);
        assertTrue(user.moveToFirst());
        assertEquals("Asha Rao", user.getString(0));
        assertEquals("9876543210", user.getString(1));
        user.close();
        // Only the token's start is checked, which is enough to show one was stored.
        assertTrue(DBUtility.QueryDBGetTokenValue(app).startsWith("com.jalvovik.andromeda:"));
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("registrationComplete", false));

        assertFalse(main.get().isFinishing());
        // The tabs appear only after the category fetch answers on Volley's threads, so the test
        // idles until three exist.
        idleUntil(() -> TabFragment.tabLayout.getTabCount() == 3);
        TabLayout tabs = TabFragment.tabLayout;
        assertEquals("News", tabs.getTabAt(0).getText().toString());
        assertEquals("Health", tabs.getTabAt(1).getText().toString());
        assertEquals("Jokes", tabs.getTabAt(2).getText().toString());
        // each category's recent posts come too, at most 10 of each
        idleUntil(() -> count("SELECT * FROM WORDPRESS_POSTS_TABLE") == 14);
        assertEquals(10, count("SELECT * FROM WORDPRESS_POSTS_TABLE WHERE CATEGORY_ID = 3"));
    }

    @Test
    public void activationNeedsBothFieldsAndANetwork() throws Exception {
        ActivityController<GcmActivation> activation = Robolectric.buildActivity(GcmActivation.class).setup();
        EditText name = (EditText) activation.get().findViewById(R.id.input_full_name);
        EditText phone = (EditText) activation.get().findViewById(R.id.input_phone_number);

        name.setText("Asha Rao");
        // Only spaces, so this is trimmed to empty and refused for the missing field before the
        // network is checked.
        phone.setText("   ");
        activation.get().findViewById(R.id.btnActivate).performClick();
        assertEquals(app.getString(R.string.activation_fields_required), ShadowToast.getTextOfLatestToast());

        phone.setText("9876543210");
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the second click, now with both fields filled, is refused by the
        // network check.
        shadowOf(cm).setActiveNetworkInfo(null);
        activation.get().findViewById(R.id.btnActivate).performClick();
        assertEquals("Connect to internet and try again", ShadowToast.getTextOfLatestToast());

        // Neither refused click may leave the flag or a user row behind.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("registrationComplete", false));
        assertEquals(0, count("SELECT * FROM REGISTERED_USER_INFORMATION"));
    }

    @Test
    public void tokenRefreshStoresANewToken() throws Exception {
        startActivatedApp();
        String token = DBUtility.QueryDBGetTokenValue(app);

        // A single start of MyInstanceIDListenerService must fetch and store a new token. The test
        // only checks that it differs from the old one.
        Robolectric.buildService(MyInstanceIDListenerService.class).create().startCommand(0, 1);

        assertNotEquals(token, DBUtility.QueryDBGetTokenValue(app));
    }
}

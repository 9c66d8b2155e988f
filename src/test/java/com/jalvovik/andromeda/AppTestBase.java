package com.jalvovik.andromeda;

import android.app.Application;
import android.app.IntentService;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.EditText;

import com.jalvovik.andromeda.database.DBHelper;
import com.jalvovik.andromeda.utils.DataFetchFromJson;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.function.BooleanSupplier;

import standin.WebStandIn;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Plays the phone's part: starts the app's activities and services the way Android would, with
 * the web stand-in serving the app's URLs.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected Application app;
    protected WebStandIn web;

    @Before
    public void setUpApp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // the app's static singletons outlive a test; a new install starts without them
        Field instance = DBHelper.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        if (instance.get(null) != null) ((DBHelper) instance.get(null)).close();
        instance.set(null, null);
        DataFetchFromJson.sharedPreferences = PreferenceManager.getDefaultSharedPreferences(app);
        web = new WebStandIn();
    }

    @After
    public void stopWeb() {
        web.stop();
    }

    /** Runs the main looper until the condition holds, letting Volley's threads answer. */
    protected static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
    }

    /** Runs every service the app has asked to start, as Android would, until none is left. */
    @SuppressWarnings("unchecked")
    protected Intent runStartedServices(String className) throws Exception {
        Intent found = null;
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            Class<? extends Service> cls = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
            Service service = Robolectric.buildService(cls, intent).create().get();
            if (service instanceof IntentService) {
                Method onHandleIntent = IntentService.class.getDeclaredMethod("onHandleIntent", Intent.class);
                onHandleIntent.setAccessible(true);
                onHandleIntent.invoke(service, intent);
            } else {
                service.onStartCommand(intent, 0, 1);
            }
            if (cls.getName().endsWith(className)) found = intent;
        }
        return found;
    }

    /** Opens the activity the app last asked to start. */
    @SuppressWarnings("unchecked")
    protected <T extends android.app.Activity> ActivityController<T> nextActivity(Class<T> expected) {
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertTrue("no " + expected.getSimpleName() + " started", intent != null
                && expected.getName().equals(intent.getComponent().getClassName()));
        return Robolectric.buildActivity(expected, intent).setup();
    }

    /** A fresh install, opened from the launcher and activated: returns the main screen. */
    protected ActivityController<MainActivity> startActivatedApp() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        ActivityController<GcmActivation> activation = nextActivity(GcmActivation.class);
        ((EditText) activation.get().findViewById(R.id.input_full_name)).setText("Asha Rao");
        ((EditText) activation.get().findViewById(R.id.input_phone_number)).setText("9876543210");
        activation.get().findViewById(R.id.btnActivate).performClick();
        idleUntil(() -> activation.get().isFinishing());
        runStartedServices("");
        return nextActivity(MainActivity.class);
    }
}

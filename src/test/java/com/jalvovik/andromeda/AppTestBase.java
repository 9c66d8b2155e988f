package com.jalvovik.andromeda;

import android.app.Application;
import android.app.IntentService;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.widget.EditText;
import android.widget.ListView;

import com.jalvovik.andromeda.database.DBHelper;
import com.jalvovik.andromeda.gcm.MyGcmListenerService;
import com.jalvovik.andromeda.utils.DataFetchFromJson;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import dalvik.system.CloseGuard;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.TimeZone;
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
        // the app leaves cursors open, as it always has; their reports would bury the output
        CloseGuard.setEnabled(false);
        // A fixed default zone keeps the app's date handling the same on every machine that runs
        // the tests.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        newProcess();
        // A static field in DataFetchFromJson would otherwise keep the preferences object of an
        // earlier test's application.
        DataFetchFromJson.sharedPreferences = PreferenceManager.getDefaultSharedPreferences(app);
        web = new WebStandIn();
    }

    /** The app's static singletons outlive a test; a new install or a new process starts without them. */
    protected static void newProcess() throws Exception {
        // DBHelper keeps its single instance in sInstance. Closing and clearing it makes the next
        // getInstance open the database afresh.
        Field instance = DBHelper.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        if (instance.get(null) != null) ((DBHelper) instance.get(null)).close();
        instance.set(null, null);
    }

    @After
    public void stopWeb() {
        web.stop();
    }

    /** Runs the main looper until the condition holds, letting Volley's threads answer. */
    protected static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        // Gives up after ten seconds; the short sleep lets background threads post their answers
        // to the main looper.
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
        // Loops until the queue is empty, so services started by other services also run.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            Class<? extends Service> cls = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
            Service service = Robolectric.buildService(cls, intent).create().get();
            // onHandleIntent is protected, hence the reflection. Calling it directly does the work
            // on this thread, so its results are in place when the call returns.
            if (service instanceof IntentService) {
                Method onHandleIntent = IntentService.class.getDeclaredMethod("onHandleIntent", Intent.class);
                onHandleIntent.setAccessible(true);
                onHandleIntent.invoke(service, intent);
            } else {
                service.onStartCommand(intent, 0, 1);
            }
            // The last intent whose class name ends with className is returned; the empty string
            // matches every class, and null means none matched.
            if (cls.getName().endsWith(className)) found = intent;
        }
        return found;
    }

    /** Opens an activity as Android does: one that finishes in onCreate goes no further. */
    protected static <T extends android.app.Activity> ActivityController<T> launch(Class<T> cls, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).create();
        // An activity that finished during create is not started or resumed, just as Android
        // leaves it.
        return controller.get().isFinishing() ? controller : controller.start().postCreate(null).resume().visible();
    }

    /** Opens the activity the app last asked to start. */
    @SuppressWarnings("unchecked")
    protected <T extends android.app.Activity> ActivityController<T> nextActivity(Class<T> expected) {
        Intent intent = shadowOf(app).getNextStartedActivity();
        // Fails unless the last requested activity is exactly the expected class.
        assertTrue("no " + expected.getSimpleName() + " started", intent != null
                && expected.getName().equals(intent.getComponent().getClassName()));
        return launch(expected, intent);
    }

    /**
     * A push as the network hands it to the app: MyGcmListenerService started with the payload,
     * here for community 123456; pairs of key and value replace the defaults.
     */
    protected void push(int msgSystemId, String datetimeSent, String... keyValues) throws InterruptedException {
        // comm_id 123456 is the community whose switch DrawerTest turns off; every value is passed
        // as a string.
        Intent intent = new Intent(app, MyGcmListenerService.class)
                .putExtra("from", "123456789012")
                .putExtra("message", "Message " + msgSystemId)
                .putExtra("heading", "Heading " + msgSystemId)
                .putExtra("datetime_sent", datetimeSent)
                .putExtra("category_id", "11")
                .putExtra("nsound", "0")
                .putExtra("snotif", "0")
                .putExtra("sender_id", "7")
                .putExtra("msg_system_id", String.valueOf(msgSystemId))
                .putExtra("url", "http://company.example/news/" + msgSystemId)
                .putExtra("comm_id", "123456")
                .putExtra("systemcategory_id", "0")
                .putExtra("imgurl", "http://company.example/img/" + msgSystemId + ".png");
        // keyValues must come in pairs, or the last index throws; a key given again keeps its last
        // value.
        for (int i = 0; i < keyValues.length; i += 2) intent.putExtra(keyValues[i], keyValues[i + 1]);
        ServiceController<MyGcmListenerService> service =
                Robolectric.buildService(MyGcmListenerService.class, intent).create().startCommand(0, 1);
        // The service stopping itself marks the end of its work, database writes included.
        idleUntil(() -> shadowOf(service.get()).isStoppedBySelf());
    }

    /** A fresh install, opened from the launcher and activated: returns the main screen. */
    protected ActivityController<MainActivity> startActivatedApp() throws Exception {
        // No intent, as from the launcher; on a fresh install MainActivity then asks for
        // GcmActivation.
        launch(MainActivity.class, null);
        ActivityController<GcmActivation> activation = nextActivity(GcmActivation.class);
        ((EditText) activation.get().findViewById(R.id.input_full_name)).setText("Asha Rao");
        ((EditText) activation.get().findViewById(R.id.input_phone_number)).setText("9876543210");
        activation.get().findViewById(R.id.btnActivate).performClick();
        idleUntil(() -> activation.get().isFinishing());
        // Runs the services asked for during activation before MainActivity opens.
        runStartedServices("");
        ActivityController<MainActivity> main = nextActivity(MainActivity.class);
        // Runs the services MainActivity asks for as it starts.
        runStartedServices("");
        return main;
    }

    /** The message list of the page in view. */
    protected static ListView messageList(MainActivity main) {
        Fragment tabs = main.getSupportFragmentManager().findFragmentById(R.id.container);
        for (Fragment page : tabs.getChildFragmentManager().getFragments()) {
            // Only the primary page has its menu visible, as TabsPagerAdapter.finishUpdate
            // arranges.
            if (page.isMenuVisible()) return (ListView) page.getChildFragmentManager().findFragmentById(R.id.messageList).getView();
        }
        throw new AssertionError("no page in view");
    }

    /** Chooses a menu item as a tap on the toolbar's menu does. */
    protected static void chooseMenuItem(MainActivity main, int id) {
        // Idles first so any pending menu change is applied, and again after so the action's
        // effects show.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(((Toolbar) main.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(id, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** How many visible items of the menu carry the id. */
    protected static int countVisible(Menu menu, int id) {
        int n = 0;
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).getItemId() == id && menu.getItem(i).isVisible()) n++;
        }
        return n;
    }

    /** Chooses an item in the navigation drawer. */
    protected static void chooseDrawerItem(MainActivity main, int id) {
        assertTrue(((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(id, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A home screen that takes badge counts, as ShortcutBadger's default badger sends them. */
    protected void installBadgingLauncher() {
        // Any package and class will do; only the filter for the badge action matters.
        ComponentName launcher = new ComponentName("com.example.launcher", "com.example.launcher.BadgeReceiver");
        shadowOf(app.getPackageManager()).addReceiverIfNotPresent(launcher);
        shadowOf(app.getPackageManager()).addIntentFilterForReceiver(launcher, new IntentFilter("android.intent.action.BADGE_COUNT_UPDATE"));
    }

    /** The count on the app's launcher badge, -1 when none was sent. */
    protected int badgeCount() {
        int count = -1;
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            // Later broadcasts overwrite earlier ones, so the most recent count is returned.
            if ("android.intent.action.BADGE_COUNT_UPDATE".equals(sent.getAction())) count = sent.getIntExtra("badge_count", -1);
        }
        return count;
    }

    protected int count(String sql) {
        // Any SELECT works, since only the number of rows is counted.
        Cursor c = DBHelper.getInstance(app).getWritableDatabase().rawQuery(sql, null);
        int n = c.getCount();
        c.close();
        return n;
    }
}

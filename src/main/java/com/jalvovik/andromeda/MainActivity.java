/*
 * Acts as the app's home screen: onCreate sends the user to GcmActivation until the
 * "databaseCreated" and "registrationComplete" preferences are both true, and otherwise starts
 * AlarmService and ClearMessagesService, clears the app's notifications and shows a TabFragment
 * sized by the category count. Drawer items either push a fragment through setFragment, which puts
 * each one on the back stack, or launch another activity or a chooser. Fragment screens swap the
 * drawer icon for a back arrow and lock the drawer, and setDrawer rebuilds the toggle to undo
 * both. onBackPressed closes the drawer, pops one fragment, or, with only the tab screen left,
 * relaunches this activity with an EXIT extra so the new instance finishes.
 */
package com.jalvovik.andromeda;

import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.jalvovik.andromeda.database.wordpressDBUtil.CategoryTableUtitlity;
import com.jalvovik.andromeda.fragment.FragmentContactUs;
import com.jalvovik.andromeda.fragment.FragmentDeleteMessages;
import com.jalvovik.andromeda.fragment.FragmentManageNotifications;
import com.jalvovik.andromeda.fragment.TabFragment;
import com.jalvovik.andromeda.services.AlarmService;
import com.jalvovik.andromeda.services.ClearMessagesService;
import com.jalvovik.andromeda.utils.Utility;

public class MainActivity extends AppCompatActivity implements
        NavigationView.OnNavigationItemSelectedListener {

    /**
     * Reassigned on every setDrawer call; onBackPressed and onNavigationItemSelected look the
     * layout up again into locals instead of reading this field.
     */
    DrawerLayout drawer;
    /**
     * Built in setDrawer; onPostCreate calls syncState on it, so setDrawer must already have run
     * during onCreate.
     */
    ActionBarDrawerToggle toggle;
    private int int_items;
    /**
     * Kept so the back-arrow listeners and onBackPressed can hand it back to setDrawer when
     * restoring the drawer indicator.
     */
    Toolbar topToolBar;
    private final String TAG = "MainActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        Log.d(TAG, "oncreate start ");

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        final boolean registrationResult = sharedPreferences.getBoolean("registrationComplete", false);
        // onBackPressed puts EXIT 1 on the intent when it relaunches this activity to leave the
        // app, and finish() closes that relaunched instance.
        if (getIntent().getIntExtra("EXIT", 0) == 1) {
            finish();
        } else {

            Log.d(TAG, "Before start service ");
            //clearing the back stack
            try {
                // Pops every entry, so the TabFragment added further down becomes the only
                // back-stack entry, which the count check in onBackPressed relies on.
                getSupportFragmentManager().
                        popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                Log.d(TAG, "poppingBackFromStack");
            } catch (OutOfMemoryError | Exception e) {
                e.printStackTrace();
            }


            final boolean databaseCreationResult = sharedPreferences.getBoolean("databaseCreated", false);
            // Until both the database and the registration flags are set, GcmActivation is started
            // instead, and onCreate goes no further.
            if (databaseCreationResult == false || registrationResult == false) {
                Log.d(TAG, "before intent gcmactivation class");
                Intent gcmActivationIntent = new Intent(getApplicationContext(),
                        GcmActivation.class);
                startActivity(gcmActivationIntent);
                finish();
                Log.d(TAG, "after intent gcmactivation class");
                return;
            }


            // Both services are started each time the main screen is created past the setup check.
            Intent alarmIntent = new Intent(this, AlarmService.class);
            startService(alarmIntent);


            //clear messages from databse

            Intent messagesIntent = new Intent(this, ClearMessagesService.class);
            messagesIntent.putExtra("className", "MainActivity");
            startService(messagesIntent);

            Log.d(TAG, "After start service ");
        }
        Log.d(TAG, "Before calling community intent ");

        // The layout must be set before the findViewById calls for the toolbar, drawer and
        // navigation view below.
        setContentView(R.layout.activity_main);

        Log.d(TAG, "after setContentView ");


        //for deleting notifications from notification bar
        try {
            NotificationManager nm = (NotificationManager) getApplicationContext()
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            // cancelAll removes every notification this app has posted, including those shown
            // before the app was opened.
            nm.cancelAll();
            Log.d(TAG, "Notification message top ");
        } catch (Exception e) {
            Log.e(TAG, "Notification error in notification bar top " + e);
        }


        Log.d(TAG, "Before setting toolbar ");
        topToolBar = (Toolbar) findViewById(R.id.toolbar);
        // The toolbar becomes the action bar before setDrawer attaches the drawer toggle to it.
        setSupportActionBar(topToolBar);
        setTitle(getResources().getString(R.string.app_name));
        topToolBar.setTitleTextAppearance(this, R.style.headerstyle);
        topToolBar.setTitleTextColor(getResources().getColor(R.color.TitleTextColor));
        setDrawer(topToolBar);




        //For Changing color of StatusBar
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            // setStatusBarColor takes effect only with FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS set and
            // translucent status cleared; the whole block is limited to API 21 and up because that
            // method does not exist earlier.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(getResources().getColor(R.color.StatusBarColor));
        }

        Log.d(TAG, "Before setting fragments ");

        // One tab per category row, e.g. 5 categories give TabFragment a "noOfTabs" argument of 5.
        int noOfTabs = CategoryTableUtitlity.getNumberOfCategories(getApplicationContext());
        Bundle bundle = new Bundle();
        bundle.putInt("noOfTabs",noOfTabs);

        Fragment frag = new TabFragment();
        frag.setArguments(bundle);

        // Because setFragment adds to the back stack, the tab screen is back-stack entry number 1.
        setFragment(frag);

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        // The null check lets a layout without nav_view load without a drawer menu listener.
        if (navigationView != null) {
            navigationView.setNavigationItemSelectedListener(this);
        }
    }

    /**
     * Rebuilds the hamburger toggle from scratch: the new ActionBarDrawerToggle takes over the
     * toolbar's navigation click handling that a fragment screen replaced with a back arrow, and
     * unlocking undoes the LOCKED_CLOSED mode set in onNavigationItemSelected. Every back action
     * calls this to return to the normal drawer state.
     */
    public void setDrawer(Toolbar toolbar){
        setTitle(R.string.app_name);
        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);

        toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);


        // Registering the toggle as the drawer listener lets it follow the drawer as it opens and
        // closes.
        drawer.setDrawerListener(toggle);
        // Sets the indicator icon to match the drawer's current open or closed state.
        toggle.syncState();

    }

    /**
     * Replaces whatever sits in R.id.container and records the transaction on the back stack, so
     * each call adds one entry that a single popBackStack undoes; the commit runs asynchronously,
     * not before this method returns.
     */
    public void setFragment(Fragment fragment){
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.container, fragment);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Syncs again after state restore so the indicator matches a drawer that was restored open
        // or closed.
        toggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.d(TAG, "inside onConfigurationChanged");
    }

    @Override
    public void onBackPressed() {

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);

        // An open drawer is only closed here; the fragment shown stays the same.
        if(drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
            setDrawer(topToolBar);
        }
        else {
            // E.g. tabs plus Delete Messages make 2 entries, so one pop returns to the tabs; with
            // only the tabs (1 entry) the else branch leaves the app instead.
            if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
                getSupportFragmentManager().popBackStack();
                setDrawer(topToolBar);
                Log.d(TAG, "fragment changed backpress");
            } else {
                try {
                    // Pops all entries, the tab screen included, before leaving.
                    getSupportFragmentManager().
                            popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    Log.d(TAG, "poppingBackFromStack backpress");
                } catch (OutOfMemoryError | Exception e) {
                    e.printStackTrace();
                }

                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
                // Leaving the app resets "appOpenResult" to false and "appOpenCounter" to 0, each
                // with its own asynchronous apply.
                sharedPreferences.edit().putBoolean("appOpenResult", false).apply();
                sharedPreferences.edit().putInt("appOpenCounter", 0).apply();
                // Read back only for the log line below.
                boolean appOpenResultBack = sharedPreferences.getBoolean("appOpenResult", false);
                Log.d(TAG, "appOpenResultBack = " + appOpenResultBack);



                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                // CLEAR_TOP removes activities above MainActivity in the task; this path never
                // calls super.onBackPressed, so leaving relies on the EXIT check in onCreate.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("EXIT", 1);
                startActivity(intent);


            }
        }

    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.

        topToolBar = (Toolbar) findViewById(R.id.toolbar);
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        int id = item.getItemId();
        switch (id) {

            // Each fragment case sets a title, pushes the fragment, shows a back arrow whose click
            // pops that fragment and rebuilds the toggle, and locks the drawer closed so it cannot
            // be swiped open over the fragment.
            case R.id.nav_manage_notifications:

                setTitle(R.string.nav_manage_notification);
                setFragment(new FragmentManageNotifications());
                topToolBar.setNavigationIcon(R.drawable.back_arrow);
                topToolBar.setNavigationOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        getSupportFragmentManager().popBackStack();
                        setDrawer(topToolBar);
                    }
                });
                drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

                Log.d(TAG, "fragment nav_preferences called");
                break;

            case R.id.nav_delete_messages:

                setTitle(R.string.nav_delete_messages);
                setFragment(new FragmentDeleteMessages());
                topToolBar.setNavigationIcon(R.drawable.back_arrow);
                topToolBar.setNavigationOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        getSupportFragmentManager().popBackStack();
                        setDrawer(topToolBar);
                    }
                });
                drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

                Log.d(TAG, "fragment nav_preferences called");
                break;

            case R.id.nav_feedback:

                // categoryId -1 and subCategoryId 0 are the same values SendMessage falls back to
                // when these extras are absent.
                Intent intent = new Intent(this,SendMessage.class);
                // NEW_TASK is required because the activity is started from the application
                // context, which is not an activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("subCategoryId", 0);
                intent.putExtra("heading", "JalvoVik");
                intent.putExtra("categoryId", -1);
                Boolean networkConnected = Utility.isConnectingToInternet(this.getApplicationContext());
                // Offline, a toast is shown instead and nothing is launched.
                if (networkConnected) {
                    getApplicationContext().startActivity(intent);
                    drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                }
                else Utility.NonetworkToastMessage(this.getApplicationContext());
                setDrawer(topToolBar);

                break;

            case R.id.nav_contact_us:

                setTitle(R.string.nav_contact_us);
                setFragment(new FragmentContactUs());
                topToolBar.setNavigationIcon(R.drawable.back_arrow);
                topToolBar.setNavigationOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        getSupportFragmentManager().popBackStack();
                        setDrawer(topToolBar);
                    }
                });
                drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                Log.d(TAG, "fragment nav_settings called");
                break;

            case R.id.nav_share:

                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                // Plain text with the app's own package name appended to the store link, offered
                // through a chooser.
                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, "Receive News, Videos, Blogs, Health Tips, Jokes, Quotes, Astrology and things you love and care about.\n"
                        + "All in one Mobile App.\n"
                        + "Download it now. Highly Recommended.\n"
                        + "https://play.google.com/store/apps/details?id="
                        + getPackageName() + "\n");

                Intent sharingfinalintent = Intent.createChooser(sharingIntent, "Share via");
                sharingfinalintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                // ActivityNotFoundException is caught so a device with no handler for the chooser
                // does not crash.
                try {
                    getApplicationContext().startActivity(sharingfinalintent);
                    drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
                setDrawer(topToolBar);

                break;

            case R.id.nav_rate:

                Uri uri = Uri.parse("market://details?id=" + "com.jalvovik.broadcast");
                // ACTION_VIEW on a market: URI; when no installed app handles that scheme the
                // catch shows a toast instead.
                Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    startActivity(myAppLinkToMarket);
                    drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(this, " unable to find market app", Toast.LENGTH_LONG).show();
                }
                setDrawer(topToolBar);

                break;

            case R.id.nav_website:
                //Create intent Object

                Intent i = new Intent(this.getApplicationContext(), OpenWebsite.class);
                // "Website_address" and "SubleveName" are the extras OpenWebsite reads for the
                // page URL and the toolbar title; the same pattern repeats in the three cases
                // below.
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                i.putExtra("Website_address", "http://company.example/");
                i.putExtra("SubleveName", "Example Company");
                Boolean networkConnectedForWebsite = Utility.isConnectingToInternet(this.getApplicationContext());
                if (networkConnectedForWebsite) getApplicationContext().startActivity(i);
                else Utility.NonetworkToastMessage(this.getApplicationContext());
                setDrawer(topToolBar);
                break;

            case R.id.nav_facebook:
                //Create intent Object

                Intent fb = new Intent(this.getApplicationContext(), OpenWebsite.class);
                fb.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                fb.putExtra("Website_address", "http://facebook.com/ExampleCompany");
                fb.putExtra("SubleveName", "Facebook Page");
                Boolean networkConnectedForFacebook = Utility.isConnectingToInternet(this.getApplicationContext());
                if (networkConnectedForFacebook) getApplicationContext().startActivity(fb);
                else Utility.NonetworkToastMessage(this.getApplicationContext());
                setDrawer(topToolBar);
                break;

            case R.id.nav_linkedIn:
                //Create intent Object

                Intent linkedin = new Intent(this.getApplicationContext(), OpenWebsite.class);
                linkedin.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                linkedin.putExtra("Website_address", "http://company.example/blog.html");
                linkedin.putExtra("SubleveName", "LinkedIn Page");
                Boolean networkConnectedForLinkedIn = Utility.isConnectingToInternet(this.getApplicationContext());
                if (networkConnectedForLinkedIn)
                    getApplicationContext().startActivity(linkedin);
                else Utility.NonetworkToastMessage(this.getApplicationContext());
                setDrawer(topToolBar);
                break;

            case R.id.nav_twitter:

                //Create intent Object

                Intent twitter = new Intent(this.getApplicationContext(), OpenWebsite.class);
                twitter.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                twitter.putExtra("Website_address", "https://twitter.com/ExampleCompany");
                twitter.putExtra("SubleveName", "Twitter Page");
                Boolean networkConnectedForTwitter = Utility.isConnectingToInternet(this.getApplicationContext());
                if (networkConnectedForTwitter) getApplicationContext().startActivity(twitter);
                else Utility.NonetworkToastMessage(this.getApplicationContext());
                setDrawer(topToolBar);
                break;

        }
        // Checking the item highlights it in the drawer menu, and returning true tells the view to
        // show it as selected.
        item.setChecked(true);


        DrawerLayout mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The drawer is closed after every item, whichever case ran.
        mDrawerLayout.closeDrawer(GravityCompat.START);
        return true;
    }
}

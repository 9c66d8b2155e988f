/*
 * Collects a full name and phone number, stores them, gets a push token, marks registration
 * complete and asks DataFetchFromJson for the categories. activate does not leave the screen
 * itself. A shared-preference listener opens MainActivity and finishes this screen only when
 * "getJsonDataFromUrl" turns true. The listener is registered in onCreate and removed in
 * onDestroy, so a flag set after this screen is gone opens nothing from here.
 */
package com.jalvovik.andromeda;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.jalvovik.andromeda.database.DBHelper;
import com.jalvovik.andromeda.gcm.RegistrationIntentService;
import com.jalvovik.andromeda.utils.DataFetchFromJson;
import com.jalvovik.andromeda.utils.Utility;

import java.io.IOException;

/**
 * The registration screen MainActivity opens until the app is activated. Submitting stores the
 * user, gets the push token, sets "registrationComplete" and fetches the categories; MainActivity
 * opens once DataFetchFromJson has stored them ("getJsonDataFromUrl").
 */
public class GcmActivation extends AppCompatActivity {
    private static final String TAG = "GcmActivation";
    EditText etFullName, etPhoneNumber;
    SharedPreferences sharedPreferences;

    /**
     * Called for every preference write, including "registrationComplete" in activate. Only a true
     * "getJsonDataFromUrl" moves on, so the other writes leave the screen in place.
     */
    private final SharedPreferences.OnSharedPreferenceChangeListener categoriesStoredListener =
            new SharedPreferences.OnSharedPreferenceChangeListener() {
                @Override
                public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
                    if ("getJsonDataFromUrl".equals(key) && prefs.getBoolean(key, false)) {
                        startActivity(new Intent(getApplicationContext(), MainActivity.class));
                        finish();
                    }
                }
            };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gcm_activation);
        etFullName = (EditText) findViewById(R.id.input_full_name);
        etPhoneNumber = (EditText) findViewById(R.id.input_phone_number);
        Button btnActivate = (Button) findViewById(R.id.btnActivate);

        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // Registered before any click, so the flag set later by the category fetch is seen.
        // SharedPreferences keeps listeners only weakly, so the field is what keeps this one
        // alive.
        sharedPreferences.registerOnSharedPreferenceChangeListener(categoriesStoredListener);

        btnActivate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Trimmed, so a field of only spaces counts as empty. For example, a phone of "
                // " gives the fields-required toast.
                String fullName = etFullName.getText().toString().trim();
                String phoneNumber = etPhoneNumber.getText().toString().trim();
                if (fullName.length() == 0 || phoneNumber.length() == 0) {
                    Toast.makeText(getApplicationContext(), R.string.activation_fields_required, Toast.LENGTH_SHORT).show();
                } else if (!Utility.isConnectingToInternet(getApplicationContext())) {
                    Utility.NonetworkToastMessage(getApplicationContext());
                } else {
                    activate(fullName, phoneNumber);
                }
            }
        });
    }

    void activate(String fullName, String phoneNumber) {
        // Opening the database creates it on first use; DBHelper then sets "databaseCreated".
        SQLiteDatabase db = DBHelper.getInstance(this).getWritableDatabase();
        // The user row must exist before the token is fetched, because RegistrationIntentService
        // only UPDATEs it.
        db.execSQL("INSERT OR REPLACE INTO REGISTERED_USER_INFORMATION(FULL_NAME, PHONE_NUMBER) VALUES(?,?)",
                new Object[]{fullName, phoneNumber});
        try {
            // The constructor does all the work as it runs: it fetches the token and writes it, or
            // throws IOException.
            new RegistrationIntentService(this);
        } catch (IOException e) {
            Log.e(TAG, "no push token " + e);
            Utility.NonetworkToastMessage(getApplicationContext());
            // The user row stays, but the flag is not set and no fetch starts, so the user can
            // press activate again.
            return;
        }
        // No screen change follows from this key, because the listener ignores every key except
        // "getJsonDataFromUrl".
        sharedPreferences.edit().putBoolean("registrationComplete", true).apply();
        // The fetch reports back only through the "getJsonDataFromUrl" preference, which the
        // listener turns into the move to MainActivity.
        DataFetchFromJson.getCategoriesListRequest(getApplicationContext());
    }

    @Override
    protected void onDestroy() {
        // Unregistered here so that a flag set later cannot start MainActivity from a destroyed
        // screen.
        sharedPreferences.unregisterOnSharedPreferenceChangeListener(categoriesStoredListener);
        super.onDestroy();
    }
}

/*
 * Collects a name and a message and hands them, with the category ids from the launching intent,
 * to OtherPreferenceIntentService under the "Send_Feedback_Message" action. The screen closes
 * right after the service starts, and one second later a toast reports the "feedbackSent"
 * preference as it stands at that moment.
 */
package com.jalvovik.andromeda;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.jalvovik.andromeda.services.OtherPreferenceIntentService;
import com.jalvovik.andromeda.utils.Utility;

public class SendMessage extends AppCompatActivity {
    EditText etName,etMessage;
    Button btnSend;
    String messageBody,messageName;
    TextView heading,info;
    String subCategoryName;
    int subCategoryId;
    int categoryId;
    String categoryName;
    private static final String TAG = "SendMessage";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fresco is initialised before setContentView, the order Fresco needs when a layout may
        // contain its views.
        Fresco.initialize(getApplicationContext());
        setContentView(R.layout.activity_feedback);
        etName = (EditText) findViewById(R.id.input_name_email);
        etMessage = (EditText) findViewById(R.id.input_message);
        btnSend = (Button) findViewById(R.id.btnSend);
        heading = (TextView) findViewById(R.id.textViewHeading);
        info = (TextView) findViewById(R.id.textViewInfo);

        subCategoryName = getIntent().getStringExtra("heading");
        // Defaults 0 and -1 match the values MainActivity passes for the general feedback entry.
        subCategoryId = getIntent().getIntExtra("subCategoryId", 0);
        categoryId = getIntent().getIntExtra("categoryId", -1);

        heading.setText(subCategoryName);

        // The description is the heading text placed between two string resources.
        String community_feedback_desc = getResources().getString(R.string.community_feedback_desc1)+subCategoryName+getResources().getString(R.string.community_feedback_desc2);
        info.setText(community_feedback_desc);
        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                messageName = etName.getText().toString().trim();
                messageBody = etMessage.getText().toString().trim();
                // Both fields must be non-empty after trimming, e.g. a name of only spaces trims
                // to "" and yields the fill-all-fields toast.
                if(messageBody.length()>0&&messageName.length()>0) {
                    Boolean networkConnectedForcommunity = Utility.isConnectingToInternet(getApplicationContext());
                    if (networkConnectedForcommunity) {
                        Intent intent = new Intent(SendMessage.this, OtherPreferenceIntentService.class);
                        intent.setAction("Send_Feedback_Message");
                        intent.putExtra("subCategoryId", subCategoryId);
                        intent.putExtra("categoryId", categoryId);
                        intent.putExtra("messageBody",messageBody);
                        intent.putExtra("name", messageName);
                        startService(intent);

                        // The Handler is created on the main thread, so the runnable runs there;
                        // it uses the application context so the toast still shows after this
                        // activity has closed.
                        Handler h = new Handler();
                        h.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                                // Nothing here waits for the service to finish; the flag is
                                // whatever the preference holds 1000 ms after the service was
                                // started.
                                boolean sendFeedbackResult = sharedPreferences.getBoolean("feedbackSent",false);
                                if (sendFeedbackResult){
                                    Toast.makeText(getApplicationContext(), "Your message has been sent successfully", Toast.LENGTH_LONG).show();
                                }
                                else Toast.makeText(getApplicationContext(), "Your message has not been sent successfully. Please try again.", Toast.LENGTH_SHORT).show();
                            }
                        },1000);


                        // Closes the screen straight away, before the delayed toast runs.
                        onBackPressed();
                    }
                    else Utility.NonetworkToastMessage(getBaseContext());
                }
                else Toast.makeText(getApplicationContext(), "Please fill all the fields and then click on send", Toast.LENGTH_SHORT).show();
            }
        });
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}

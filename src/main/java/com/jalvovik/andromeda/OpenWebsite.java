/*
 * Shows a web page inside an embedded WebView: onCreate reads the URL and title from the
 * "Website_address" and "SubleveName" extras, sets up a toolbar whose back arrow runs
 * onBackPressed, and loads the page only when Utility reports connectivity, otherwise showing a
 * toast. A WebViewClient keeps link navigation inside the WebView and hides the progress bar when
 * a page finishes, or when one starts with progress already above zero.
 */
package com.jalvovik.andromeda;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.jalvovik.andromeda.utils.Utility;

public class OpenWebsite extends AppCompatActivity {

    /**
     * Both stay null when the launching intent carries no extras.
     */
    String Website_url, SublevelName;

    WebView webView;
    ProgressBar progressBar;
    private static final String TAG = "OpenWebsite";

    String s = null;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    @TargetApi(15)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        setContentView(R.layout.open_website);
        webView = (WebView) findViewById(R.id.WvOpenWebsite);
        progressBar = (ProgressBar) findViewById(R.id.progressBar1);
        // Set here and again just before loading, so script runs on the first page.
        webView.getSettings().setJavaScriptEnabled(true);


        Toolbar topToolBar = (Toolbar) findViewById(R.id.toolbar);

        // MainActivity fills these two extras for every website entry in its drawer.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            Website_url = extras.getString("Website_address");
            SublevelName = extras.getString("SubleveName");
        }

        setTitle(SublevelName);
        setSupportActionBar(topToolBar);
        topToolBar.setTitleTextColor(getResources().getColor(R.color.TitleTextColor));
        topToolBar.setTitleTextAppearance(this, R.style.headerstyle);

        //For Changing color of StatusBar
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(getResources().getColor(R.color.StatusBarColor));
        }

        // The back arrow replaces a parent-activity link, so tapping it simply closes this screen.
        topToolBar.setNavigationIcon(R.drawable.back_arrow);
        topToolBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // The connectivity check gates both the client setup and the page load; offline, the
        // WebView stays empty.
        Boolean networkConnected = Utility.isConnectingToInternet(getBaseContext());
        if (networkConnected) {
            // The bar is shown at 0 before loading starts; only the client callbacks below hide it
            // again.
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setProgress(0);

            webView.setWebViewClient(new WebViewClient() {

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    int progress = view.getProgress();
                    Log.d(TAG, "startedoveride" + view.getProgress());
                    super.onPageStarted(view, url, null);
                    // Progress above zero means part of the page has already loaded, so the bar is
                    // hidden early.
                    if (progress > 0) {
                        progressBar.setVisibility(View.GONE);
                        Log.d(TAG, "override");
                    }
                    view.loadUrl(url);
                    Log.d(TAG, "inside shouldOverrideUrlLoading()" + view.getProgress());
                    return true;
                }

                @Override
                public void onPageFinished(WebView view, String url) {

                    Log.d(TAG, "finish " + view.getProgress());
                    // Hides the bar once a page finishes, whatever its progress.
                    progressBar.setVisibility(View.GONE);
                }

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    int progress = view.getProgress();
                    Log.d(TAG, "started" + view.getProgress());
                    super.onPageStarted(view, url, null);
                    if (progress > 0) {
                        progressBar.setVisibility(View.GONE);
                        Log.d(TAG, "gone");

                    }
                }
            });

            webView.getSettings().setJavaScriptEnabled(true);
            webView.loadUrl(Website_url);

        } else {
            // Offline, only a toast appears and no URL is loaded.
            Utility.NonetworkToastMessage(this);
        }

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

}

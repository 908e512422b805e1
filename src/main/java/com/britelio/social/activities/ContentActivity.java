/*
 * Loads the URL from the intent into a WebView below a toolbar whose navigation button closes the
 * screen.
 */
package com.britelio.social.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.britelio.R;

/**
 * Shows one web page (extra "_url_"), with the toolbar icon given in "_icon_" to go back.
 */
public class ContentActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_content);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // Falls back to the left arrow when no icon is passed.
        toolbar.setNavigationIcon(getIntent().getIntExtra("_icon_", R.drawable.new_left_arrow));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        WebView webView = (WebView) findViewById(R.id.webView);
        // With a WebViewClient set, links open inside this WebView instead of being handed to a
        // browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("_url_"));
    }
}

package com.dravatix.lovebird.activity;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.dravatix.lovebird.R;

/**
 * Shows the page of the "url" extra under the title of the "subtitle" extra. Without a url only
 * the title shows.
 */
public class GenericWebViewActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_generic_web_view);
        TextView title = findViewById(R.id.text_web_title);
        // A missing extra leaves the title blank.
        title.setText(getIntent().getStringExtra("subtitle"));
        WebView webView = findViewById(R.id.web_view);
        // A plain WebViewClient keeps link taps inside this WebView instead of handing them to a
        // browser.
        webView.setWebViewClient(new WebViewClient());
        String url = getIntent().getStringExtra("url");
        if (url != null)
            webView.loadUrl(url);
    }
}

package com.ixriro.scanner911.ui.webview;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ixriro.scanner911.ui.base.DefaultMenuActivity;
import com.ixriro.scanner911free.R;

/**
 * Shows the page of the "url" extra under the "title" extra, as WebViewActivityIntentFactory
 * sets them.
 */
public class WebViewActivity extends DefaultMenuActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        setTitle(getIntent().getStringExtra("title"));

        WebView webView = (WebView) findViewById(R.id.wvWebView);
        // Links open in this view instead of the browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}

/*
 * Shows one fixed site full-screen: onCreate builds a WebView in code, gives it a WebViewClient,
 * enables JavaScript, loads WebUrl and sets the view as the whole content, with no layout.
 */
package com.by.listing;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * The app's site, opened by MainActivity once the privacy terms are accepted.
 */
public class WebActivity extends Activity {

    private final String WebUrl = "https://listing.example/";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        WebView webView = new WebView(this);
        // 网站内的链接在应用内打开
        webView.setWebViewClient(new WebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(WebUrl);
        setContentView(webView);
    }
}

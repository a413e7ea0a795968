/*
 * Checks that WebActivity, started directly with an explicit intent, puts a WebView as its
 * content, loads its fixed site into it, sets a WebViewClient and turns JavaScript on.
 */
package com.by.listing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {

    @Test
    public void showsSiteInWebView() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebActivity.class);
        WebActivity activity = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
        // The activity sets the WebView itself as content, so it is the single child of the system
        // content frame.
        WebView webView = (WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("https://listing.example/", shadowOf(webView).getLastLoadedUrl());
        assertNotNull(shadowOf(webView).getWebViewClient());
        assertTrue(webView.getSettings().getJavaScriptEnabled());
    }
}

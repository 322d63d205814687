package com.lannonex.marcopolo.customer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowWebView;

public class WebActivityTest extends HostedTestBase {

    @Test
    public void loadsWithAppHeaderAndNavigatesHistory() {
        Intent intent = new Intent(app, WebActivity.class)
                .putExtra("extra_url", "http://shop.example/a");
        WebActivity web = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
        WebView webView = web.findViewById(R.id.web_view);
        ShadowWebView shadow = shadowOf(webView);
        assertEquals("http://shop.example/a", shadow.getLastLoadedUrl());
        assertEquals("Customer", shadow.getLastAdditionalHttpHeaders().get("Application"));

        // a link followed inside the page keeps the header
        shadow.getWebViewClient().shouldOverrideUrlLoading(webView, "http://shop.example/b");
        assertEquals("http://shop.example/b", shadow.getLastLoadedUrl());
        assertEquals("Customer", shadow.getLastAdditionalHttpHeaders().get("Application"));

        shadow.pushEntryToHistory("http://shop.example/a");
        shadow.pushEntryToHistory("http://shop.example/b");
        shadow.getWebViewClient().onPageFinished(webView, "http://shop.example/b");
        assertTrue(web.findViewById(R.id.navigate_back_button).isEnabled());
        assertFalse(web.findViewById(R.id.navigate_forward_button).isEnabled());

        web.findViewById(R.id.navigate_back_button).performClick();
        assertEquals(1, shadow.getGoBackInvocations());
        assertFalse(web.findViewById(R.id.navigate_back_button).isEnabled());
        assertTrue(web.findViewById(R.id.navigate_forward_button).isEnabled());

        web.findViewById(R.id.navigate_forward_button).performClick();
        assertEquals(1, shadow.getGoForwardInvocations());
        assertTrue(web.findViewById(R.id.navigate_back_button).isEnabled());
    }
}

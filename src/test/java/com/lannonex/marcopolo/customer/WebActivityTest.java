/*
 * Tests of WebActivity's WebView handling with Robolectric's ShadowWebView, which records loaded
 * URLs, headers, history entries and back and forward calls without fetching any page. The
 * activity is opened with the page URL in the extra_url extra. The tests then drive its
 * WebViewClient callbacks by hand and check the header it adds, the state of the back and forward
 * buttons, and how it answers HTTP authentication requests.
 */
package com.lannonex.marcopolo.customer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.HttpAuthHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowWebView;

public class WebActivityTest extends HostedTestBase {

    private WebActivity open(String url) {
        return Robolectric.buildActivity(WebActivity.class,
                new Intent(app, WebActivity.class).putExtra("extra_url", url)).setup().get();
    }

    @Test
    public void loadsWithAppHeaderAndNavigatesHistory() {
        WebActivity web = open("http://shop.example/a");
        WebView webView = web.findViewById(R.id.web_view);
        ShadowWebView shadow = shadowOf(webView);
        assertEquals("http://shop.example/a", shadow.getLastLoadedUrl());
        // The first load is expected to carry the Application: Customer header.
        assertEquals("Customer", shadow.getLastAdditionalHttpHeaders().get("Application"));

        // a link followed inside the page is loaded once, by the app, with the header
        assertTrue(shadow.getWebViewClient().shouldOverrideUrlLoading(webView, "http://shop.example/b"));
        // Returning true means the WebView will not load the URL itself. The last loaded URL and
        // header changing shows that the client loaded it with loadUrl instead.
        assertEquals("http://shop.example/b", shadow.getLastLoadedUrl());
        assertEquals("Customer", shadow.getLastAdditionalHttpHeaders().get("Application"));

        shadow.pushEntryToHistory("http://shop.example/a");
        shadow.pushEntryToHistory("http://shop.example/b");
        // The history is filled by hand; onPageFinished is the callback the activity is expected
        // to use to refresh the back and forward buttons.
        shadow.getWebViewClient().onPageFinished(webView, "http://shop.example/b");
        assertTrue(web.findViewById(R.id.navigate_back_button).isEnabled());
        assertFalse(web.findViewById(R.id.navigate_forward_button).isEnabled());

        web.findViewById(R.id.navigate_back_button).performClick();
        // The buttons are expected to update right after the click, with no onPageFinished in
        // between.
        assertEquals(1, shadow.getGoBackInvocations());
        assertFalse(web.findViewById(R.id.navigate_back_button).isEnabled());
        assertTrue(web.findViewById(R.id.navigate_forward_button).isEnabled());

        web.findViewById(R.id.navigate_forward_button).performClick();
        assertEquals(1, shadow.getGoForwardInvocations());
        assertTrue(web.findViewById(R.id.navigate_back_button).isEnabled());
    }

    @Test
    public void appAuthenticationGoesOnlyToTheOpenedPagesHost() {
        WebView webView = open("http://shop.example/a").findViewById(R.id.web_view);
        final List<String> answers = new ArrayList<>();
        // Records each answer in order, so the assertion shows which request got which answer.
        HttpAuthHandler handler = new HttpAuthHandler() {
            @Override
            public void proceed(String username, String password) {
                answers.add("proceed");
            }

            @Override
            public void cancel() {
                answers.add("cancel");
            }
        };
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // A request from the opened page's host, shop.example, is expected to get proceed. The
        // same request from another host gets cancel, so the app's credentials go to no other
        // host.
        client.onReceivedHttpAuthRequest(webView, handler, "shop.example", "members");
        client.onReceivedHttpAuthRequest(webView, handler, "other.example", "members");
        assertEquals(Arrays.asList("proceed", "cancel"), answers);
    }
}

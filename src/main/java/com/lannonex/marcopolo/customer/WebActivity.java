package com.lannonex.marcopolo.customer;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.CookieSyncManager;
import android.webkit.HttpAuthHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.lannonex.marcopolo.customer.ui.CustomErrorDialog;

import java.util.HashMap;
import java.util.Map;

/**
 * This activity is responsible for displaying web page content in our app.
 * 
 */
public class WebActivity extends Activity implements View.OnClickListener {

  private static final String TAG = WebActivity.class.getSimpleName();

  private WebView mWebView;
  private ImageView mProgressIndicator;
  private AnimationDrawable mAnimation;

  private View mNavigateHistoryBack;
  private View mNavigateHistoryForward;

  // http header identifying our app, sent with every URL loaded in the WebView
  private final static Map<String, String> APP_HEADER = new HashMap<String, String>(1) {
    {
      put("Application", "Customer");
    }
  };

  @SuppressLint("SetJavaScriptEnabled")
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_web);

    mProgressIndicator = (ImageView) findViewById(R.id.progress_bar);
    mAnimation = (AnimationDrawable) mProgressIndicator.getDrawable();

    // check if we got information about URL to load
    if (getIntent().hasExtra("extra_url")) {
      mWebView = (WebView) findViewById(R.id.web_view);
      mWebView.getSettings().setJavaScriptEnabled(true);

      // define custom WebViewClient
      mWebView.setWebViewClient(new WebViewClient() {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
          super.onPageStarted(view, url, favicon);
          mProgressIndicator.setVisibility(View.VISIBLE);
          mAnimation.start();
        }

        @Override
        public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host,
            String realm) {
          // we need to add application authentication data, when the server of the
          // page we were asked to open asks for them; other hosts are refused
          if (host.equals(Uri.parse(getIntent().getStringExtra("extra_url")).getHost())) {
            handler.proceed("YOUR_HTTP_AUTH_USER", "YOUR_HTTP_AUTH_PASSWORD");
          } else {
            super.onReceivedHttpAuthRequest(view, handler, host, realm);
          }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description,
            String failingUrl) {
          super.onReceivedError(view, errorCode, description, failingUrl);

          // if something went wrong along the way, we just display message to
          // user and finish activity
          CustomErrorDialog error = new CustomErrorDialog(WebActivity.this);
          error.setMessage(getString(R.string.page_loading_error));
          error.setOnOkListener(new CustomErrorDialog.OnOkListener() {
            @Override
            public void onOk() {
              finish();
            }
          });
          error.show();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
          view.loadUrl(url, APP_HEADER); // add app header for all loaded URLs,
                                         // inside our WebView

          // our load replaces the WebView's own, so the URL isn't loaded twice
          return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
          Log.d(TAG, "onPageFinished(), loaded url: " + url);
          mProgressIndicator.setVisibility(View.GONE);
          mAnimation.stop();

          updateButtonsStates(view);
        }

      });

      String url = getIntent().getStringExtra("extra_url");
      Log.d(TAG, "onCreate(), try to load url: " + url);

      // make sure, that cookies synchronise so it would be possible to load
      // requested URL
      CookieSyncManager.createInstance(this).sync();

      // if something goes wrong further, than we will deal with it inside
      // onReceivedError() method
      mWebView.loadUrl(url, APP_HEADER);

      mNavigateHistoryForward = findViewById(R.id.navigate_forward_button);
      mNavigateHistoryBack = findViewById(R.id.navigate_back_button);
      View backButton = findViewById(R.id.navigate_menu_button);

      mNavigateHistoryForward.setOnClickListener(this);
      mNavigateHistoryBack.setOnClickListener(this);
      backButton.setOnClickListener(this);
    }
  }

  private void updateButtonsStates(WebView view) {
    mNavigateHistoryForward.setEnabled(view.canGoForward());
    mNavigateHistoryBack.setEnabled(view.canGoBack());
  }

  @Override
  public void onClick(View view) {

    switch (view.getId()) {
      case R.id.navigate_forward_button:
        mWebView.goForward();
        break;
      case R.id.navigate_back_button:
        mWebView.goBack();
        break;
      case R.id.navigate_menu_button:
        onBackPressed();
    }
    updateButtonsStates(mWebView);
  }

}

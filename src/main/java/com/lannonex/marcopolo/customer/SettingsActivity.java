package com.lannonex.marcopolo.customer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.lannonex.marcopolo.customer.util.Constants;
import com.lannonex.marcopolo.customer.util.LogInUtils;

/**
 * This activity is responsible for presenting settings to user. User is able to
 * log out, set or unset remember me and navigate to imprint page.
 * 
 */
public class SettingsActivity extends Activity implements View.OnClickListener {

  private static final String TAG = SettingsActivity.class.getSimpleName();

  private Switch mRememberMeSwitch;
  private View mLogOutButton;

  private boolean mIsLoggedIn = true; // initially we are optimists and assume,
  // that user is logged in
  private boolean mIsLoyaltyLoggedIn = true;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_settings);

    mLogOutButton = findViewById(R.id.log_out_button);
    mRememberMeSwitch = (Switch) findViewById(R.id.remember_me_switch);

    // display correct version
    TextView versionTextView = (TextView) findViewById(R.id.version_text_view);
    versionTextView.setText(getString(R.string.version_label, "1.0"));

    // setup listeners
    mLogOutButton.setOnClickListener(this);
    findViewById(R.id.back_button).setOnClickListener(this);
    findViewById(R.id.imprint_button).setOnClickListener(this);

    mRememberMeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

      @Override
      public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        Log.d(TAG, "onCheckedChanged(), isChecked = " + isChecked);
        LogInUtils.setRememberMeOption(getApplicationContext(), isChecked);
        setUpButtonsState();
      }

    });

    mRememberMeSwitch.setChecked(LogInUtils.isRememberMeOptionOn(getApplicationContext()));

    mIsLoggedIn = LogInUtils.hasCustomerIds(getApplicationContext());
    mIsLoyaltyLoggedIn = LogInUtils.hasLoyaltyAccountId(getApplicationContext());

    setUpButtonsState();

  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {

    // back button pressed - than just close this activity
      case R.id.back_button:
        finish();
        break;
      case R.id.log_out_button:
        Log.d(TAG, "onClick() on log out button");

        // then we delete all log in related user data,
        LogInUtils.deleteAllUserLogInData(getApplicationContext());

        // clear cookies stored in WebView
        CookieSyncManager cookieSyncManager = CookieSyncManager.createInstance(getApplicationContext());
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeAllCookie();
        cookieSyncManager.sync();

        // we also notify other parts of our app about user log out
        Intent logInIntent = new Intent("LOG_IN_EVENT_ACTION");
        logInIntent.putExtra("AUTHENTICATION_RESULT", 1);
        LocalBroadcastManager local = LocalBroadcastManager.getInstance(getApplicationContext());
        local.sendBroadcast(logInIntent);

        // now we assume, that user is no more logged in
        mIsLoggedIn = false;
        setUpButtonsState();

        // and finally close this activity
        finish();
        break;
      case R.id.imprint_button:

        // imprint button pressed - we just open our web activity with correct
        // URL
        Intent imprintIntent = new Intent(this, WebActivity.class);
        imprintIntent.putExtra("extra_url", Constants.IMPRINT_URL);
        startActivity(imprintIntent);
        break;
      default:
        break;
    }

  }

  /**
   * Sets up correct state to switch and buttons based on user log in status.
   */
  private void setUpButtonsState() {
    mRememberMeSwitch.setChecked(isLoggedIn() && mRememberMeSwitch.isChecked());
    mRememberMeSwitch.setEnabled(isLoggedIn());
    mLogOutButton.setEnabled(isLoggedIn());
  }

  /**
   * Check if user is logged in base on received log in status.
   * 
   * @return {@code true}, if user is logged in, {@code false} otherwise
   */
  private boolean isLoggedIn() {
    return mIsLoggedIn || mIsLoyaltyLoggedIn;
  }
}

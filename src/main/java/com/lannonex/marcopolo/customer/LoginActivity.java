/*
 * Login screen that collects an email and password and allows sign-in only while both fields hold
 * text. Signing in shows a progress dialog and passes the credentials to LogInUtils.logIn through
 * a SpiceManager that is started in onStart and stopped in onStop. The inner listener reads the
 * JSON "status". On "success" it stores the remember-me choice, the credentials and the customer
 * ids, schedules a re-login and finishes with RESULT_OK. On "error" it shows a wrong-credentials
 * dialog, and any other outcome shows a network error toast. Close finishes with RESULT_CANCELED,
 * and the forgot-password and register buttons open WebActivity with a URL constant.
 */
package com.lannonex.marcopolo.customer;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lannonex.marcopolo.customer.apiclient.MarcoPoloSpiceService;
import com.lannonex.marcopolo.customer.ui.CustomErrorDialog;
import com.lannonex.marcopolo.customer.ui.CustomProgressDialog;
import com.lannonex.marcopolo.customer.util.Constants;
import com.lannonex.marcopolo.customer.util.LogInUtils;
import com.lannonex.marcopolo.customer.util.SimpleTextWatcher;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import org.json.JSONObject;

public class LoginActivity extends Activity implements View.OnClickListener {
	private static final String TAG = LoginActivity.class.getSimpleName();
	/**
	 * The login request runs through this manager, so sign-in depends on it having been started in
	 * onStart.
	 */
	protected SpiceManager spiceManager = new SpiceManager(MarcoPoloSpiceService.class);
	private Button mBtnSignIn;
	private CheckBox mCbRemember;
	private TextView mUserEmailView;
	private TextView mUserPassView;
	/**
	 * Held in a field so the listener can dismiss it, and replaced with a new dialog on each
	 * sign-in tap.
	 */
	private CustomProgressDialog mProgressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.screen_login);
		Typeface gothicDemiBold = Typeface.createFromAsset(getAssets(),
				"fonts/NewsGothic-DemiBold.otf");
		Typeface gothicBook = Typeface.createFromAsset(getAssets(),
				"fonts/NewsGothic-Book.otf");
		Typeface georgia = Typeface.createFromAsset(getAssets(),
				"fonts/Georgia.ttf");

		findViewById(R.id.login_btnClose).setOnClickListener(this);
		TextView tvHeader = (TextView) findViewById(R.id.login_title_tv);
		TextView tvEmail = (TextView) findViewById(R.id.login_email_tv);
		TextView tvPassword = (TextView) findViewById(R.id.login_password_tv);
		// The fields are declared as TextView but hold the EditText inputs.
		mUserEmailView = (EditText) findViewById(R.id.login_email_et);
		mUserPassView = (EditText) findViewById(R.id.login_password_et);
		mCbRemember = (CheckBox) findViewById(R.id.login_rememberme_cb);
		View forgotPassBtn = findViewById(R.id.login_forgotpass_btn);
		mBtnSignIn = (Button) findViewById(R.id.login_signin_btn);
		TextView tvNotYet = (TextView) findViewById(R.id.login_notregisteredyet_tv);
		Button btnRegister = (Button) findViewById(R.id.login_register_btn);

		tvHeader.setTypeface(georgia);
		tvEmail.setTypeface(gothicDemiBold);
		tvPassword.setTypeface(gothicDemiBold);
		mUserEmailView.setTypeface(gothicDemiBold);
		mUserPassView.setTypeface(gothicDemiBold);
		mCbRemember.setTypeface(gothicBook);
		tvNotYet.setTypeface(georgia);
		btnRegister.setTypeface(gothicDemiBold);

		mBtnSignIn.setOnClickListener(this);
		btnRegister.setOnClickListener(this);
		forgotPassBtn.setOnClickListener(this);

		// The watcher is a field initializer, so it is already set when onCreate runs, even though
		// it is declared further down.
		mUserEmailView.addTextChangedListener(watcher);
		mUserPassView.addTextChangedListener(watcher);

		// Sets the starting state, because the watcher fires only on changes; with both fields
		// empty the button starts disabled.
		updateConfirmButton();
	}

	private final SimpleTextWatcher watcher = new SimpleTextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			updateConfirmButton();
		}
	};

	/**
	 * Each field needs at least one character, and whitespace counts: a single space in both
	 * fields enables the button.
	 */
	private void updateConfirmButton() {
		mBtnSignIn.setEnabled(mUserEmailView.getText().length() > 0
				&& mUserPassView.getText().length() > 0);
	}

	@Override
	protected void onStart() {
		super.onStart();
		spiceManager.start(this);
	}

	@Override
	protected void onStop() {
		// Stops the spice manager before the superclass stop, mirroring the start order in
		// onStart.
		spiceManager.shouldStop();
		super.onStop();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_btnClose:
			setResult(RESULT_CANCELED);
			finish();
			break;
		case R.id.login_forgotpass_btn:{
			Intent forgotPassIntent = new Intent(this, WebActivity.class);
			forgotPassIntent.putExtra("extra_url", Constants.FORGET_PASS_URL);
			startActivity(forgotPassIntent);
		}
		break;
		case R.id.login_signin_btn:
		{
			mProgressDialog = new CustomProgressDialog(this, getString(R.string.dialog_loading_logging_in));
			mProgressDialog.show();
			
			// The text is read when the button is tapped and sent exactly as typed, without
			// trimming.
			String userEmail = mUserEmailView.getText().toString();
			String userPass = mUserPassView.getText().toString();
			LogInUtils.logIn(getApplicationContext(), spiceManager, userEmail, userPass, new CustomerRequestListener());
		}
		break;
		case R.id.login_register_btn:
		{
			Intent registerIntent = new Intent(this, WebActivity.class);
			registerIntent.putExtra("extra_url", Constants.REGISTRATION_URL);
			startActivity(registerIntent);
		}
		break;
		}
	}

	private class CustomerRequestListener implements RequestListener<JSONObject> {

		@Override
		public void onRequestFailure(SpiceException spiceException) {
			// Dismissed only if a dialog was created by a sign-in tap.
			if (mProgressDialog != null) {
				mProgressDialog.dismiss();
			}
			// Every request failure shows the same network error message, whatever its cause.
			Toast.makeText(LoginActivity.this, R.string.login_msg_error_network, Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onRequestSuccess(JSONObject response) {
			Log.d(TAG, "onRequestSuccess(), response = " + response);
			if (mProgressDialog != null) {
				mProgressDialog.dismiss();
			}
			
			if (response != null) {
				// optString returns an empty string when "status" is absent, so data is never null
				// and a missing status falls into the last branch.
				String data = response.optString("status");
				boolean successStatus = data.equals("success");
				boolean errorStatus = data.equals("error");

				if (successStatus) {
					// The credentials saved here are the fields' text when the response arrives.
					LogInUtils.setRememberMeOption(getApplicationContext(), mCbRemember.isChecked());
					LogInUtils.saveUserEmail(getApplicationContext(), mUserEmailView.getText().toString());
					LogInUtils.saveUserPass(getApplicationContext(), mUserPassView.getText().toString());
					LogInUtils.scheduleReLogIn(getApplicationContext());

					String customerId = response.optString("customerid");
					String crmCustomerId = response.optString("crmcustomerid");
					String loyaltyAccountId = response.optString("loyaltyaccountid");
					Log.d(TAG, "onRequestSuccess(), customerId = " + customerId + ", crmCustomerId = " + crmCustomerId + ", loyaltyAccountId = " + loyaltyAccountId);
					
					// The old ids are deleted before the new ones are saved, so ids from an
					// earlier account are not kept; an absent id is saved as an empty string.
					LogInUtils.deleteCustomerIds(getApplicationContext());
					LogInUtils.saveCustomerIds(getApplicationContext(), customerId, crmCustomerId, loyaltyAccountId);
					
					// RESULT_OK tells the calling screen that the login succeeded.
					setResult(RESULT_OK);
					finish();
				} else if (errorStatus) {
					CustomErrorDialog errorDialog = new CustomErrorDialog(LoginActivity.this);
					errorDialog.setMessage(getString(R.string.login_msg_error_wrong_user_credenctials));
					errorDialog.show();
				} else {
					// A status other than "success" or "error" is reported as a network error.
					Toast.makeText(LoginActivity.this, R.string.login_msg_error_network, Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(LoginActivity.this, R.string.login_msg_error_network, Toast.LENGTH_SHORT).show();
			}
		}
	}	
}

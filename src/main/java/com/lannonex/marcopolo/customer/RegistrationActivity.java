/*
 * A customer registration screen. It collects a salutation, name, email and birth date, an
 * optional address and phone number, and consent to the privacy policy and terms. Register
 * validates the fields and builds a Customer. It then sends a CreateCustomerRequest through a
 * SpiceManager, which runs only between onStart and onStop. A response whose data carries an Id
 * hides the form and shows a success panel filled from the entered values. isRegistered, written
 * to the instance state bundle, lets a recreated activity show that panel again. Tapping a consent
 * link opens a WebViewDialog, and agreeing in it ticks the matching checkbox.
 */
package com.lannonex.marcopolo.customer;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.telephony.PhoneNumberUtils;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.lannonex.marcopolo.customer.apiclient.CreateCustomerRequest;
import com.lannonex.marcopolo.customer.apiclient.MarcoPoloSpiceService;
import com.lannonex.marcopolo.customer.model.Customer;
import com.lannonex.marcopolo.customer.ui.CustomErrorDialog;
import com.lannonex.marcopolo.customer.ui.CustomProgressDialog;
import com.lannonex.marcopolo.customer.ui.WebViewDialog;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Serves as click listener for the back, birth date, register and next views, and as
 * checked-change listener for the two salutation toggle buttons.
 */
public class RegistrationActivity extends Activity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
	private ToggleButton tbMrs, tbMr;
	private EditText etFirstName, etLastName, etEmail, etStreet, etAdditionalAddr, etZip, etLocation, etPhone;
	private TextView etBirthDate;
	private CheckBox cbPrivacyPolicy, cbTermsConditions;
	private CustomProgressDialog pd;
	private LinearLayout llForm, llSuccess;
	private TextView tvDataTitle, tvDataName, tvDataEmail;
	/**
	 * Becomes true only after a successful response or when restored from saved state.
	 * onSaveInstanceState uses it to decide whether to store the success panel's texts.
	 */
	private boolean isRegistered = false;
	
	/**
	 * Holds the chosen birth date. It starts at the current moment, so the first date picker opens
	 * on today. validateFields reads it for the age check.
	 */
	private Calendar myCalendar = Calendar.getInstance();
	
	/**
	 * Requests execute through MarcoPoloSpiceService, and only while the manager is started, which
	 * is between onStart and onStop.
	 */
	protected SpiceManager spiceManager = new SpiceManager(MarcoPoloSpiceService.class);
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_registration);
		
		Typeface tfNewsGothicDemiBold = Typeface.createFromAsset(getAssets(), "fonts/NewsGothic-DemiBold.otf");
		Typeface tfNewsGothicBook = Typeface.createFromAsset(getAssets(), "fonts/NewsGothic-Book.otf");
		Typeface tfGeorgia = Typeface.createFromAsset(getAssets(), "fonts/Georgia.ttf");
		
		findViewById(R.id.btnBack).setOnClickListener(this);
		llForm = (LinearLayout) findViewById(R.id.llForm);
		
		tbMrs = (ToggleButton) findViewById(R.id.tbMrs);
		tbMr = (ToggleButton) findViewById(R.id.tbMr);
		
		TextView tvHeader = (TextView) findViewById(R.id.tvHeader);
		TextView tvTip = (TextView) findViewById(R.id.tvTip);
		
		TextView tvFirstName = (TextView) findViewById(R.id.tvFirstName);
		etFirstName = (EditText) findViewById(R.id.etFirstName);
		
		TextView tvLastName = (TextView) findViewById(R.id.tvLastName);
		etLastName = (EditText) findViewById(R.id.etLastName);
		
		TextView tvEmail = (TextView) findViewById(R.id.tvEmail);
		etEmail = (EditText) findViewById(R.id.etEmail);
		
		TextView tvBirthDate = (TextView) findViewById(R.id.tvBirthDate);
		etBirthDate = (TextView) findViewById(R.id.etBirthDate);
		
		TextView tvStreetHouse = (TextView) findViewById(R.id.tvStreetHouse);
		etStreet = (EditText) findViewById(R.id.etStreet);
		
		TextView tvAdditionalAddress = (TextView) findViewById(R.id.tvAdditionalAddress);
		etAdditionalAddr = (EditText) findViewById(R.id.etAdditionalAddr);
		
		TextView tvZip = (TextView) findViewById(R.id.tvZip);
		etZip = (EditText) findViewById(R.id.etZip);
		
		TextView tvLocation = (TextView) findViewById(R.id.tvLocation);
		etLocation = (EditText) findViewById(R.id.etLocation);
		
		TextView tvPhone = (TextView) findViewById(R.id.tvPhone);
		etPhone = (EditText) findViewById(R.id.etPhone);
		
		cbPrivacyPolicy = (CheckBox) findViewById(R.id.cbPrivacyPolicy);
		TextView tvPP = (TextView) findViewById(R.id.tvPP);
		
		cbTermsConditions = (CheckBox) findViewById(R.id.cbTermsConditions);
		TextView tvTC = (TextView) findViewById(R.id.tvTC);
		
		Button btnRegister = (Button) findViewById(R.id.btnRegister);
		
		tvHeader.setTypeface(tfGeorgia);
		tvTip.setTypeface(tfGeorgia);
		
		tbMrs.setTypeface(tfGeorgia);
		tbMr.setTypeface(tfGeorgia);
		
		tvFirstName.setTypeface(tfNewsGothicDemiBold);
		tvLastName.setTypeface(tfNewsGothicDemiBold);
		tvEmail.setTypeface(tfNewsGothicDemiBold);
		tvBirthDate.setTypeface(tfNewsGothicDemiBold);
		tvStreetHouse.setTypeface(tfNewsGothicDemiBold);
		tvAdditionalAddress.setTypeface(tfNewsGothicDemiBold);
		tvZip.setTypeface(tfNewsGothicDemiBold);
		tvLocation.setTypeface(tfNewsGothicDemiBold);
		tvPhone.setTypeface(tfNewsGothicDemiBold);
		
		tvPP.setTypeface(tfNewsGothicBook);
		tvTC.setTypeface(tfNewsGothicBook);
		
		tbMrs.setOnCheckedChangeListener(this);
		tbMr.setOnCheckedChangeListener(this);
		etBirthDate.setOnClickListener(this);
		btnRegister.setOnClickListener(this);
		
		// Rewraps the current email text in an HTML string resource when focus changes. When focus
		// leaves, the resource depends on whether isEmailValid accepts the address. On gaining
		// focus the valid template is always used, so any invalid styling is removed while the
		// user edits.
		etEmail.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					if (!isEmailValid(etEmail.getText())) {
						etEmail.setText(Html.fromHtml(String.format(getString(R.string.text_html_invalid), etEmail.getText())));
					} else {
						etEmail.setText(Html.fromHtml(String.format(getString(R.string.text_html_valid), etEmail.getText())));
					}
				} else {
					etEmail.setText(Html.fromHtml(String.format(getString(R.string.text_html_valid), etEmail.getText())));
					// Puts the cursor after the last character, because the setText call above
					// replaces the whole text and would otherwise leave it elsewhere.
					etEmail.setSelection(etEmail.getText().length());
				}
			}
		});
		
		llSuccess = (LinearLayout) findViewById(R.id.llSuccess);
		
		TextView tvThanks = (TextView) findViewById(R.id.tvThanks);
		TextView tvFollowingData = (TextView) findViewById(R.id.tvFollowingData);
		tvDataTitle = (TextView) findViewById(R.id.tvDataTitle);
		tvDataName = (TextView) findViewById(R.id.tvDataName);
		tvDataEmail = (TextView) findViewById(R.id.tvDataEmail);
		TextView tvCheckInbox = (TextView) findViewById(R.id.tvCheckInbox);
		
		tvThanks.setTypeface(tfGeorgia);
		tvFollowingData.setTypeface(tfGeorgia);
		tvDataTitle.setTypeface(tfGeorgia);
		tvDataName.setTypeface(tfGeorgia);
		tvDataEmail.setTypeface(tfGeorgia);
		tvCheckInbox.setTypeface(tfGeorgia);
		
		Button btnNext = (Button) findViewById(R.id.btnNext);
		btnNext.setOnClickListener(this);
		
		// Replaces the "_img_" marker in the tip string with the lightbulb drawable. The string
		// resource must contain the marker, because with indexOf returning -1 the setSpan call
		// throws.
		String tip = getString(R.string.hint_register_tip);
		String imageTag = "_img_";
		int length = imageTag.length();
		int start = tip.indexOf(imageTag); 
		int end = start + length;
        SpannableString ss = new SpannableString(tip);
        Drawable d = getResources().getDrawable(R.drawable.ic_lightbulb); 
        // ImageSpan sizes the picture by the drawable's bounds, so they are set to its intrinsic
        // size.
        d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        ImageSpan span = new ImageSpan(d, ImageSpan.ALIGN_BASELINE);
        ss.setSpan(span, start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        tvTip.setText(ss);
        
        // Links the privacy policy tag inside the consent sentence twice: first at its first
        // occurrence (indexOf), then at its last (lastIndexOf). If the tag appears only once, both
        // spans cover the same range.
        String tag = getString(R.string.tag_privacy_policy);
        String pp = getString(R.string.text_agree_to_our_policy);
        int tagLength = tag.length();
        int tagStart = pp.indexOf(tag);
		int tagEnd = tagStart + tagLength;
		final SpannableString ppSpan = new SpannableString(pp);
        // Each link opens a fresh privacy policy dialog. On dismiss it ticks the checkbox only if
        // the user agreed, and it never unticks it.
        ClickableSpan clickableSpan = new ClickableSpan() {
            public void onClick(View textView) {
                final WebViewDialog wvDialog = new WebViewDialog(RegistrationActivity.this, WebViewDialog.WebViewDialogType.PP);
                wvDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						if (wvDialog.isAgreed()) {
							cbPrivacyPolicy.setChecked(true);
						}
					}
				});
                wvDialog.show();
            }
            
            // Draws the linked words red and underlined instead of the default link style.
            public void updateDrawState(TextPaint ds) {
                ds.setColor(getResources().getColor(R.color.red));
                ds.setUnderlineText(true);
            }
        };
        ppSpan.setSpan(clickableSpan, tagStart, tagEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tagStart = pp.lastIndexOf(tag);
		tagEnd = tagStart + tagLength;
		ClickableSpan clickableSpan2 = new ClickableSpan() {
            public void onClick(View textView) {
                final WebViewDialog wvDialog = new WebViewDialog(RegistrationActivity.this, WebViewDialog.WebViewDialogType.PP);
                wvDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						if (wvDialog.isAgreed()) {
							cbPrivacyPolicy.setChecked(true);
						}
					}
				});
                wvDialog.show();
            }
            
            public void updateDrawState(TextPaint ds) {
                ds.setColor(getResources().getColor(R.color.red));
                ds.setUnderlineText(true);
            }
        };
        ppSpan.setSpan(clickableSpan2, tagStart, tagEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvPP.setText(ppSpan);
        // Without LinkMovementMethod the TextView would not pass taps to the ClickableSpans.
        tvPP.setMovementMethod(LinkMovementMethod.getInstance());
        
        // Reuses tag, pp, tagStart and tagEnd for the terms sentence. Only the first occurrence of
        // the terms tag is linked here.
        tag = getString(R.string.tag_terms_conditions);
        pp = getString(R.string.text_agree_to_our_toc);
        tagLength = tag.length();
        tagStart = pp.indexOf(tag);
		tagEnd = tagStart + tagLength;
		SpannableString tcSpan = new SpannableString(pp);
        ClickableSpan tcClickableSpan = new ClickableSpan() {
            public void onClick(View textView) {
                final WebViewDialog wvDialog = new WebViewDialog(RegistrationActivity.this, WebViewDialog.WebViewDialogType.TC);
                wvDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						if (wvDialog.isAgreed()) {
							cbTermsConditions.setChecked(true);
						}
					}
				});
                wvDialog.show();
            }
            
            public void updateDrawState(TextPaint ds) {
                ds.setColor(getResources().getColor(R.color.red));
                ds.setUnderlineText(true);
            }
        };
        tcSpan.setSpan(tcClickableSpan, tagStart, tagEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvTC.setText(tcSpan);
        tvTC.setMovementMethod(LinkMovementMethod.getInstance());
	}
	@Override
	protected void onStart() {
	    super.onStart();
	    spiceManager.start(this);
	}
	
	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Runs after onCreate has bound the views. It only acts when the previous instance had
		// registered: it refills the three success texts and swaps the form for the success panel.
		if (savedInstanceState.getBoolean("state_registered")) {
			isRegistered = true;
			tvDataTitle.setText(savedInstanceState.getString("state_gender"));
			tvDataName.setText(savedInstanceState.getString("state_name"));
			tvDataEmail.setText(savedInstanceState.getString("state_email"));
			llForm.setVisibility(View.GONE);
			llSuccess.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		// The flag is always saved. The texts are saved only when registered, which is the case
		// onRestoreInstanceState needs them for.
		savedInstanceState.putBoolean("state_registered", isRegistered);
		if (isRegistered) {
			savedInstanceState.putString("state_gender", tvDataTitle.getText().toString());
			savedInstanceState.putString("state_name", tvDataName.getText().toString());
			savedInstanceState.putString("state_email", tvDataEmail.getText().toString());
		}
		super.onSaveInstanceState(savedInstanceState);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btnBack: {
				finish();
				break;
			}
			case R.id.etBirthDate: {
				// The picker opens on the date last chosen, or on today at first. setMaxDate keeps
				// future dates from being picked.
				DatePickerDialog dpDialog = new DatePickerDialog(this, dateSetListener, myCalendar.get(Calendar.YEAR), myCalendar.get(Calendar.MONTH), myCalendar.get(Calendar.DAY_OF_MONTH));
				dpDialog.getDatePicker().setMaxDate(Calendar.getInstance().getTimeInMillis());
				dpDialog.show();
				break;
			}
			case R.id.btnRegister: {
				// validateFields shows its own error dialog when it returns false, so nothing else
				// is done on failure.
				if (validateFields()) {
					// Kept in the pd field so CustomerRequestListener can dismiss it once the
					// request ends.
					pd = new CustomProgressDialog(this, getString(R.string.text_sending_data));
					pd.show();
					// Any state other than Mr checked sends the Mrs title. validateFields has
					// already rejected the case with neither checked. The birth date is passed as
					// the yyyy-MM-dd text written by updateBirthDate.
					final Customer customer = new Customer((tbMr.isChecked() ? getString(R.string.text_mr) : getString(R.string.text_mrs)), etFirstName.getText().toString(), etLastName.getText().toString(), etBirthDate.getText().toString(), etEmail.getText().toString());
					// Optional fields are copied only when non-empty, so blank inputs leave the
					// Customer's own values untouched.
					if (!TextUtils.isEmpty(etStreet.getText())) {
						customer.street = etStreet.getText().toString();
					}
					if (!TextUtils.isEmpty(etAdditionalAddr.getText())) {
						customer.additionalAddr = etAdditionalAddr.getText().toString();
					}
					if (!TextUtils.isEmpty(etZip.getText())) {
						customer.zip = etZip.getText().toString();
					}
					if (!TextUtils.isEmpty(etLocation.getText())) {
						customer.city = etLocation.getText().toString();
					}
					if (!TextUtils.isEmpty(etPhone.getText())) {
						customer.phone = etPhone.getText().toString();
					}
					// RoboSpice delivers the result to CustomerRequestListener on the UI thread,
					// where it can update views directly.
					spiceManager.execute(new CreateCustomerRequest(customer), 
							new CustomerRequestListener());
				}
				break;
			}
			// Shown on the success panel. It closes the screen the same way as the back button.
			case R.id.btnNext: {
				finish();
				break;
			}
		}
	}
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Makes the two toggles act like radio buttons. Checking one unchecks the other.
		// Unchecking the only checked one re-checks it, so once a choice is made it cannot become
		// none. Trace with Mrs on: tapping Mr sets Mr on and Mrs off. The callback for Mrs then
		// sees Mr checked and does nothing. Tapping Mrs again instead turns it off, finds Mr off,
		// and turns it back on.
		switch (buttonView.getId()) {
			case R.id.tbMrs: {
				if (isChecked) {
					tbMr.setChecked(false);
				} else if (!isChecked && !tbMr.isChecked()) {
					tbMrs.setChecked(true);
				}
				break;
			}
			case R.id.tbMr: {
				if (isChecked) {
					tbMrs.setChecked(false);
				} else if (!isChecked && !tbMrs.isChecked()) {
					tbMr.setChecked(true);
				}
				break;
			}
		}
	}
	
	/**
	 * Copies the picked year, zero-based month and day into myCalendar, leaving its time of day as
	 * it was, then shows the result.
	 */
	DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                int dayOfMonth) {
            myCalendar.set(Calendar.YEAR, year);
            myCalendar.set(Calendar.MONTH, monthOfYear);
            myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            updateBirthDate();
        }
    };
    private void updateBirthDate() {
    	String birthDateFormat = "yyyy-MM-dd";
        // A fixed locale keeps the text independent of the device settings. For example, year
        // 1990, monthOfYear 2 and day 7 become "1990-03-07".
        SimpleDateFormat sdf = new SimpleDateFormat(birthDateFormat, Locale.GERMANY);
        etBirthDate.setText(sdf.format(myCalendar.getTime()));
    }
    
    /**
     * Collects four message parts. Missing consents come from the checkbox tags. The salutation
     * hint appears when neither toggle is on. Missing or invalid fields come from each view's tag,
     * joined with ", ". An under-age notice comes last. Any non-empty part shows one combined
     * error dialog and returns false. Example: with both consents unchecked and only the last name
     * empty, the message is the terms tag, the "and" string, the privacy tag, the must-agree text,
     * then the fill-out text followed by the last name tag and ". ".
     */
    private boolean validateFields() {
    	boolean res = true;
    	String msg = "";
    	String msgGender = "";
    	String msgAccept = "";
    	String msgAge = "";
    	if (!cbTermsConditions.isChecked()) {
    		msgAccept = cbTermsConditions.getTag().toString();
    	}
    	if (!cbPrivacyPolicy.isChecked()) {
    		if (TextUtils.isEmpty(msgAccept)) {
    			msgAccept = cbPrivacyPolicy.getTag().toString();    			
    		} else {
    			msgAccept = msgAccept + " " + getString(R.string.text_and) + " " + cbPrivacyPolicy.getTag().toString();
    		}
    	}
    	if (!tbMrs.isChecked() && !tbMr.isChecked()) {
    		msgGender = getString(R.string.hint_mrs_or_mr);
    	}
    	if (TextUtils.isEmpty(etFirstName.getText())) {
    		if (TextUtils.isEmpty(msg)) {
    			msg = etFirstName.getTag().toString();
    		} else {
    			msg = msg + ", " + etFirstName.getTag().toString();
    		}
    	}
    	if (TextUtils.isEmpty(etLastName.getText())) {
    		if (TextUtils.isEmpty(msg)) {
    			msg = etLastName.getTag().toString();
    		} else {
    			msg = msg + ", " + etLastName.getTag().toString();
    		}
    	}
    	// A non-empty but malformed address is listed the same way as an empty one.
    	if (TextUtils.isEmpty(etEmail.getText()) || !isEmailValid(etEmail.getText())) {
    		if (TextUtils.isEmpty(msg)) {
    			msg = etEmail.getTag().toString();
    		} else {
    			msg = msg + ", " + etEmail.getTag().toString();
    		}
    	}
    	if (TextUtils.isEmpty(etBirthDate.getText())) {
    		if (TextUtils.isEmpty(msg)) {
    			msg = etBirthDate.getTag().toString();
    		} else {
    			msg = msg + ", " + etBirthDate.getTag().toString();
    		}
    	}
    	// Phone is optional: it is listed only when something is entered and
    	// PhoneNumberUtils.isGlobalPhoneNumber rejects it.
    	if (!TextUtils.isEmpty(etPhone.getText()) && !PhoneNumberUtils.isGlobalPhoneNumber(etPhone.getText().toString())) {
    		if (TextUtils.isEmpty(msg)) {
    			msg = etPhone.getTag().toString();
    		} else {
    			msg = msg + ", " + etPhone.getTag().toString();
    		}
    	}
    	// The age check runs only once a date has been chosen. roll moves the current date's year
    	// back 18 and leaves the other fields unchanged. A birth date after that moment means the
    	// user is under 18.
    	if (!TextUtils.isEmpty(etBirthDate.getText())) {
    		Calendar calendar = Calendar.getInstance();
    		calendar.roll(Calendar.YEAR, -18);
    		if (myCalendar.after(calendar)) {
    			msgAge = getString(R.string.text_minimum_age);
    		}
    	}
    	if (!TextUtils.isEmpty(msgAccept) || !TextUtils.isEmpty(msgGender) || !TextUtils.isEmpty(msg) || !TextUtils.isEmpty(msgAge)) {
    		CustomErrorDialog dialog = new CustomErrorDialog(this);
    		String message;
    		// Each non-empty part is followed by a space or ". ", so the parts read as consecutive
    		// sentences in the fixed order consent, salutation, fields, age.
    		message = TextUtils.isEmpty(msgAccept) ? "" : msgAccept + " " + getString(R.string.text_must_be_agree_to) + " ";
    		message = message + (TextUtils.isEmpty(msgGender) ? "" : msgGender + " ");
    		message = message + (TextUtils.isEmpty(msg) ? "" : getString(R.string.text_fill_out_fields) + " " + msg + ". ");
    		message = message + (TextUtils.isEmpty(msgAge) ? "" : msgAge);
    		dialog.setMessage(message);
    		dialog.show();
    		res = false;
    	}
    	return res;
    }
    
    /**
     * Requires the whole text, not just a substring, to match the platform's email address
     * pattern.
     */
    boolean isEmailValid(CharSequence email) {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }
    
    @Override
    protected void onStop() {
    	// Stops the manager before the activity stops, pairing with start in onStart.
    	spiceManager.shouldStop();
        super.onStop();
    }
    
    /**
     * Handles the single create-customer request. Both callbacks first dismiss the progress dialog
     * if one was created.
     */
    private class CustomerRequestListener implements RequestListener<JSONObject>{
    	
    	@Override
    	public void onRequestFailure(SpiceException e) {
    		if (pd != null) {
    			pd.dismiss();
    		}
			// Transport or service failures only show the generic error toast. The form stays
			// filled so the user can press Register again.
			Toast.makeText(RegistrationActivity.this, R.string.text_error, Toast.LENGTH_SHORT).show();			
		}
    	
    	@Override
		public void onRequestSuccess(JSONObject result) {
    		if (pd != null) {
    			pd.dismiss();
    		}
			if (result != null) {
		        JSONObject data = result.optJSONObject("data");
		        JSONObject error = result.optJSONObject("fault");
		        // Success requires a "data" object with a non-empty "Id". The panel is then filled
		        // from the current form state, not from the response. Without that, a "fault"
		        // object's "Message" is toasted, and optString gives an empty string if it is
		        // absent. Any other shape gets the generic error.
		        if (data != null && !TextUtils.isEmpty(data.optString("Id"))) {
		        	tvDataTitle.setText(tbMr.isChecked() ? getString(R.string.text_mr) : getString(R.string.text_mrs));
			        tvDataName.setText(etFirstName.getText() + " " + etLastName.getText());
			        tvDataEmail.setText(etEmail.getText());
			        llForm.setVisibility(View.GONE);
			        llSuccess.setVisibility(View.VISIBLE);
			        isRegistered = true;
		        } else if (error != null) {
		        	Toast.makeText(RegistrationActivity.this, error.optString("Message"), Toast.LENGTH_SHORT).show();
		        } else {
		        	Toast.makeText(RegistrationActivity.this, R.string.text_error, Toast.LENGTH_SHORT).show();
		        }
			} else {
				Toast.makeText(RegistrationActivity.this, R.string.text_error, Toast.LENGTH_SHORT).show();
			}
		}
	}
}

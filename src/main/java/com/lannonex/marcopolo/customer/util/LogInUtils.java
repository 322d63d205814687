/*
 * Sends the customer login request and keeps the session alive by logging in again on a timer,
 * storing credentials, customer ids and a remember-me flag through the CommonUtils preferences.
 * scheduleReLogIn or scheduleQuickReLogIn posts message 9999 to a static, weakly held
 * ReLogInHandler. When the message fires, the handler reads the saved email and password and calls
 * logIn. Success schedules the next attempt 25 minutes later and broadcasts the response locally,
 * while failure retries after one minute. logIn and disableReLogIn both cancel the pending
 * message, so the cycle continues only while something schedules it again.
 */
package com.lannonex.marcopolo.customer.util;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.CookieSyncManager;

import com.lannonex.marcopolo.customer.apiclient.LogInCustomerRequest;
import com.lannonex.marcopolo.customer.apiclient.MarcoPoloSpiceService;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class LogInUtils {
	private static final String TAG = LogInUtils.class.getSimpleName();
	/**
	 * Held weakly. While a delayed message is queued, the message queue keeps the handler
	 * reachable; once it is collected, the next schedule call builds a new handler and
	 * SpiceManager.
	 */
	private  static WeakReference<ReLogInHandler> mReLogInHandlerRef =
			new WeakReference<>(null);

	public static void logIn(final Context context,
	                         SpiceManager spiceManager,
	                         final String userEmail,
	                         final String userPass,
	                         RequestListener<JSONObject> listener) {
		Log.d(TAG, "logIn(" + userEmail
				+ ") spiceManager.isStarted() = " + spiceManager.isStarted());
		if(mReLogInHandlerRef.get() != null) {
			// Cancels any pending timed re-login so that it does not overlap this login; the
			// listener passed in decides whether anything is scheduled again.
			removeDelayedReLogInMessages(mReLogInHandlerRef.get());
		}
		CookieSyncManager.createInstance(context).sync();
		// The request runs through the SpiceManager and its outcome is delivered to listener; the
		// handler path starts the manager before calling here.
		spiceManager.execute(new LogInCustomerRequest(context, userEmail, userPass), listener);
	}

	public static void scheduleReLogIn(Context context) {
		Log.d(TAG, "scheduleReLogIn()");
		// relogin after 25 minutes
		scheduleReLogInWithDelay(context, 25 * 60 * 1000);
	}

	public static void scheduleQuickReLogIn(Context context) {
		Log.d(TAG, "scheduleQuickReLogIn()");
		// relogin after 1 minute
		scheduleReLogInWithDelay(context, 60 * 1000);
	}

	private static void scheduleReLogInWithDelay(Context context, long delay) {
		ReLogInHandler handler = mReLogInHandlerRef.get();
		if(handler == null) {
			SpiceManager spiceManager = new SpiceManager(MarcoPoloSpiceService.class);
			spiceManager.start(context);
			// Handler() binds to the Looper of the calling thread, so the first schedule call must
			// come from a thread with a Looper, and handleMessage later runs there.
			handler = new ReLogInHandler(context, spiceManager);
			mReLogInHandlerRef = new WeakReference<>(handler);
		}
		// Removing first keeps at most one pending re-login: scheduling quick and then normal
		// leaves only the 25-minute message.
		removeDelayedReLogInMessages(handler);
		final Message msg = new Message();
		// The same code 9999 is removed in removeDelayedReLogInMessages and checked in
		// handleMessage, so all three places must match.
		msg.what = 9999;
		Log.d(TAG, "scheduleReLogInWithDelay() delay = " + delay / 1000 + "sec");
		handler.sendMessageDelayed(msg, delay);
	}

	public static void removeDelayedReLogInMessages(Handler handler) {
		Log.d(TAG, "removeDelayedReLogInMessages()");
		handler.removeMessages(9999);
	}

	public static void saveUserEmail(Context context, String userEmail) {
		saveUserSecureData(context, userEmail, "USER_EMAIL");
	}

	public static void saveUserPass(Context context, String userPass) {
		saveUserSecureData(context, userPass, "USER_PASS");
	}

	public static String restoreUserEmail(Context context) {
		return restoreUserSecureData(context, "USER_EMAIL");
	}

	public static String restoreUserPass(Context context) {
		return restoreUserSecureData(context, "USER_PASS");
	}

	public static void deleteUserEmail(Context context) {
		deleteUserSecureData(context, "USER_EMAIL");
	}

	public static void deleteUserPass(Context context) {
		deleteUserSecureData(context, "USER_PASS");
	}

	public static void deleteAllUserLogInData(Context context) {
		deleteUserPass(context);
		deleteUserEmail(context);
		deleteCustomerIds(context);
	}

	public static void deleteCustomerIds(Context context) {
		deleteCustomerId(context);
		deleteCrmCustomerId(context);
		deleteLoyaltyAccountId(context);
	}

	private static String restoreUserSecureData(Context context, String dataTag) {
		return CommonUtils.getSharedString(context, dataTag);
	}

	private static void saveUserSecureData(Context context, String data, String dataTag) {
		// Null, empty and the literal text "null" are skipped, leaving any stored value in place;
		// for example, saveCustomerIds(ctx, "A1", "null", "") writes only CUSTOMER_ID and keeps
		// the old CRM and loyalty ids.
		if(data != null && !data.isEmpty() && !data.equals("null")) {
			CommonUtils.putSharedString(context, dataTag, data);
		}
	}

	private static String deleteUserSecureData(Context context, String dataTag) {
		return CommonUtils.removeSharedString(context, dataTag);
	}

	public static void setRememberMeOption(Context context, boolean value) {
		CommonUtils.putSharedBoolean(context, "REMEMBER_ME", value);
	}

	public static boolean isRememberMeOptionOn(Context context) {
		return CommonUtils.getSharedBoolean(context, "REMEMBER_ME");
	}

	public static boolean hasSavedUserCredentials(Context context) {
		// Only null is tested; because saveUserSecureData never stores empty strings, values
		// written here are also non-empty when non-null.
		return restoreUserEmail(context) != null && restoreUserPass(context) != null;
	}

	public static void disableReLogIn() {
		Log.d(TAG, "disableReLogIn()");
		if(mReLogInHandlerRef.get() != null) {
			removeDelayedReLogInMessages(mReLogInHandlerRef.get());
		}
	}

	public static boolean hasCustomerIds(Context context) {
		return hasCustomerId(context) && hasCustomerId(context) && hasCustomerId(context);
	}

	public static void saveCustomerIds(Context context,
	                                   String customerId,
	                                   String crmCustomerId,
	                                   String loyaltyAccountId) {
		saveCustomerId(context, customerId);
		saveCrmCustomerId(context, crmCustomerId);
		saveLoyaltyAccountId(context, loyaltyAccountId);
	}

	public static void saveCustomerId(Context context, String customerId) {
		saveUserSecureData(context, customerId, "CUSTOMER_ID");
	}

	public static void saveCrmCustomerId(Context context, String crmCustomerId) {
		saveUserSecureData(context, crmCustomerId, "CRM_CUSTOMER_ID");
	}

	public static void saveLoyaltyAccountId(Context context, String loyaltyAccountId) {
		saveUserSecureData(context, loyaltyAccountId, "LOYALTY_ACCOUNT_ID");
	}

	public static String restoreCustomerId(Context context) {
		return restoreUserSecureData(context, "CUSTOMER_ID");
	}

	public static String restoreLoyaltyAccountId(Context context) {
		return restoreUserSecureData(context, "LOYALTY_ACCOUNT_ID");
	}

	public static String deleteLoyaltyAccountId(Context context) {
		return deleteUserSecureData(context, "LOYALTY_ACCOUNT_ID");
	}

	public static String deleteCrmCustomerId(Context context) {
		return deleteUserSecureData(context, "CRM_CUSTOMER_ID");
	}

	public static String deleteCustomerId(Context context) {
		return deleteUserSecureData(context, "CUSTOMER_ID");
	}

	public static boolean hasCustomerId(Context context) {
		return !TextUtils.isEmpty(restoreCustomerId(context));
	}

	public static boolean hasLoyaltyAccountId(Context context) {
		return !TextUtils.isEmpty(restoreLoyaltyAccountId(context));
	}

	public static class ReLogInHandler extends Handler {
		private Context mContext;
		private SpiceManager mSpiceManager;

		public ReLogInHandler(Context context, SpiceManager spiceManager) {
			mContext = context;
			mSpiceManager = spiceManager;
		}

		@Override
		public void handleMessage(Message msg) {
			Log.d("ReLogInHandler", "handleMessage(), msg.what = " + msg.what);
			if(msg.what == 9999) {
				String userEmail = restoreUserEmail(mContext);
				String userPass = restoreUserPass(mContext);
				// Without both credentials nothing is sent and nothing is rescheduled, so the
				// re-login cycle ends here.
				if(userEmail != null && userPass != null) {
					// Starts the manager again if it is not running before the request is queued.
					if(!mSpiceManager.isStarted()) {
						mSpiceManager.start(mContext);
					}
					LogInUtils.logIn(mContext, mSpiceManager, userEmail, userPass,
							new RequestListener<JSONObject>() {
								@Override
								public void onRequestFailure(SpiceException spiceException) {
									Log.d("ReLogInHandler", "onRequestFailure(), scheduling quick relogin");
									// Failure retries after one minute through the same handler,
									// which replaces any pending message.
									LogInUtils.scheduleQuickReLogIn(mContext);
								}

								@Override
								public void onRequestSuccess(JSONObject jsonObject) {
									Log.d("ReLogInHandler", "onRequestSuccess(), scheduling next relogin");
									LogInUtils.scheduleReLogIn(mContext);
									Intent intent = new Intent("LOG_IN_EVENT_ACTION");
									// Receivers registered with LocalBroadcastManager for
									// "LOG_IN_EVENT_ACTION" get result 0 and the raw JSON as a
									// string; this path broadcasts only after a successful
									// re-login.
									intent.putExtra("AUTHENTICATION_RESULT", 0);
									intent.putExtra("JSON_RESPONSE",
											jsonObject.toString());
									LocalBroadcastManager
											.getInstance(mContext).sendBroadcast(intent);
								}
							});
				}
			}
		}
	}
}

/*
 * Logs a customer in by posting the URL-encoded email and password to the login URL, then copies
 * each Set-Cookie header of the reply into the WebView cookie store. The body text comes from a
 * string resource that takes the two encoded values as format arguments. The parsed JSON reply is
 * returned.
 */
package com.lannonex.marcopolo.customer.apiclient;

import android.content.Context;
import android.net.Uri;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.github.kevinsawicki.http.HttpRequest;
import com.lannonex.marcopolo.customer.R;
import com.lannonex.marcopolo.customer.util.Constants;
import com.octo.android.robospice.request.SpiceRequest;

import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class LogInCustomerRequest extends SpiceRequest<JSONObject> {

	private static final Uri LOG_IN_URI = Uri.parse(Constants.USER_LOGIN_URL);
	
	private static final String TAG = LogInCustomerRequest.class.getSimpleName();

	private final String mUserEmail;
	
	private final String mUserPass;
	
	private final Context mContext;

	public LogInCustomerRequest(Context context, String userEmail, String userPass) {
		super(JSONObject.class);
		mContext = context;
		mUserEmail = userEmail;
		mUserPass = userPass;
	}

	@Override
	public JSONObject loadDataFromNetwork() throws Exception {
		
		final URL url = new URI(LOG_IN_URI.toString()).toURL();
		final String messageBody = mContext.getString(R.string.log_in_message_body, URLEncoder.encode(mUserEmail, "UTF-8"), URLEncoder.encode(mUserPass, "UTF-8"));
		
		Log.d(TAG, "loadDataFromNetwork(), url: " + url);
		
		HttpRequest request = HttpRequest.post(url).acceptJson().connectTimeout(5000)
				.header("Application", "Customer")
				.header("x-version", "1.0");
		// Adds an HTTP Basic Authorization header on top of the credentials in the body.
		request.basic("<username>", "<password>");
		request.send(messageBody);
		
		final String responseBody = request.body();

		request.disconnect();
		
		Map<String, List<String>> headers = request.getConnection().getHeaderFields();
		
		// hand the session cookies over to the WebView cookie store
		for (Map.Entry<String, List<String>> header : headers.entrySet()) {
			for (String headerValue : header.getValue()) {
				// HttpURLConnection header maps hold a null key for the status line, hence the
				// null check.
				if (header.getKey() != null && header.getKey().equalsIgnoreCase("Set-Cookie")) {
					CookieManager.getInstance().setCookie(url.getHost(), headerValue.trim());
				}
			}
		}
		
		// CookieSyncManager.getInstance throws IllegalStateException unless createInstance was
		// called beforehand.
		CookieSyncManager.getInstance().sync();

		return new JSONObject(responseBody);
	}
}

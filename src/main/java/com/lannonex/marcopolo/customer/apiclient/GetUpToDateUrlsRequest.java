/*
 * Requests the CMS UI elements of the capp_url group in German or English and returns the raw JSON
 * reply. The language is fixed once, from the device's default locale, when the request is
 * constructed.
 */
package com.lannonex.marcopolo.customer.apiclient;

import android.net.Uri;
import android.util.Log;

import com.github.kevinsawicki.http.HttpRequest;
import com.lannonex.marcopolo.customer.util.Constants;
import com.octo.android.robospice.request.SpiceRequest;

import java.net.URI;
import java.net.URL;
import java.util.Locale;

import org.json.JSONObject;

public class GetUpToDateUrlsRequest extends SpiceRequest<JSONObject> {

	private static final String TAG = GetUpToDateUrlsRequest.class.getSimpleName();
	
	private Uri mUri;
	
	public GetUpToDateUrlsRequest() {
		super(JSONObject.class);
		final String countryCode = Locale.getDefault().getCountry();
		// any country other than Germany falls back to English content
		mUri = Uri.parse(Constants.CMS_URL + "api/uielem?group-uid=capp_url&bind=image:thumb&extra=group-uid").buildUpon()
				.appendQueryParameter("language", countryCode.equalsIgnoreCase("de") ? countryCode : "en").build();
	}

	@Override
	public JSONObject loadDataFromNetwork() throws Exception {
		
		final URL url = new URI(mUri.toString()).toURL();
		
		Log.d(TAG, "loadDataFromNetwork(), url: " + url);
		
		// No content type is set, since this GET carries no body.
		final HttpRequest request = HttpRequest.get(url).acceptJson().connectTimeout(5000)
				.header("Application", "Customer")
				.header("x-version", "1.0");
		final String responseBody = request.body();

		request.disconnect();

		return new JSONObject(responseBody);
	}
}

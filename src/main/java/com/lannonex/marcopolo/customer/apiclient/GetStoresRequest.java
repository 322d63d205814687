/*
 * Builds one store-search URL when constructed and fetches it later as a JSON object. A fresh
 * search chooses its query by location first, then postal code, then no filter at all. A load-more
 * request skips all of that and uses nextUrl unchanged.
 */
package com.lannonex.marcopolo.customer.apiclient;

import android.net.Uri;
import android.util.Log;

import com.github.kevinsawicki.http.HttpRequest;
import com.google.android.gms.maps.model.LatLng;
import com.lannonex.marcopolo.customer.util.Constants;
import com.octo.android.robospice.request.SpiceRequest;

import java.net.URI;
import java.net.URL;
import java.util.Locale;

import org.json.JSONObject;

public class GetStoresRequest extends SpiceRequest<JSONObject> {
	
	private Uri mUri;
	
	public GetStoresRequest(boolean loadMore, String nextUrl, LatLng location, String postalCode) {
		super(JSONObject.class);
		
		String url = nextUrl;
		
		if (!loadMore) {
			
			if (location != null) {
				// Locale.ENGLISH fixes number formatting so the URL does not follow the device
				// locale's conventions.
				url = String.format(Locale.ENGLISH, Constants.STORES_URL + Constants.STORES_NEAR_LOCATION_TEMPLATE_URL, location.latitude, location.longitude); 
			} else if (postalCode != null) {
				// The postal code is percent-encoded so spaces or reserved characters stay inside
				// the query value.
				url = String.format(Locale.ENGLISH, Constants.STORES_URL + Constants.STORES_WITH_ZIP_CODE_TEMPLATE_URL, Uri.encode(postalCode)); 
			} else {
				url = Constants.STORES_URL + Constants.STORES_TEMPLATE_URL; 
			}
		}

		mUri = Uri.parse(url);
	}

	@Override
	public JSONObject loadDataFromNetwork() throws Exception {
		Log.d(getClass().getSimpleName(), "loadDataFromNetwork(), url: " + mUri.toString());
		
		final URL url = new URI(mUri.toString()).toURL();
		final HttpRequest request = HttpRequest.get(url).acceptJson().connectTimeout(5000).contentType("application/json").header("Application", "Customer");
		final String responseBody = request.body();

		request.disconnect();

		return new JSONObject(responseBody);
	}
}

/*
 * Fetches the teasers for one group and language from the CMS and wraps the reply in a
 * TeasersResponse. The reply must carry a status object. The response object is parsed only when
 * that status has code 200, and otherwise the request completes with null.
 */
package com.lannonex.marcopolo.customer.apiclient;

import android.net.Uri;
import android.util.Log;

import com.github.kevinsawicki.http.HttpRequest;
import com.lannonex.marcopolo.customer.util.Constants;
import com.octo.android.robospice.request.SpiceRequest;

import java.net.URI;
import java.net.URL;

import org.json.JSONObject;

public class GetTeasersRequest extends SpiceRequest<TeasersResponse> {

	private static final String TAG = GetTeasersRequest.class.getSimpleName();
	
	private Uri mUri;

	public GetTeasersRequest(String segment, String language) {
		super(TeasersResponse.class);

		// segment and language go into the query unencoded, so they must not contain characters
		// such as & or = that would split the query.
		final String apiTeasers = String.format("api/teaser?group=%s&language=%s&bind=image:thumb&only=id,name,url,group,date,language", segment, language);
		mUri = Uri.parse(Constants.CMS_URL).buildUpon().appendEncodedPath(apiTeasers).build();
	}

	@Override
	public TeasersResponse loadDataFromNetwork() throws Exception {
		Log.d(TAG, "loadDataFromNetwork(), url: " + mUri.toString());
		
		final URL url = new URI(mUri.toString()).toURL();
		final HttpRequest request = HttpRequest.get(url).acceptJson().connectTimeout(5000).contentType("application/json").header("Application", "Customer");
		final String responseBody = request.body();

		request.disconnect();

		TeasersResponse teasers = null;
		final JSONObject responseJsonObject = new JSONObject(responseBody);
		final JSONObject status = responseJsonObject.getJSONObject("status");

		if (status != null) {
			// optInt yields 0 when code is missing or not numeric, and that counts as a failure
			// below.
			final int code = status.optInt("code");

			if (code == 200) {
				teasers = new TeasersResponse(responseJsonObject.getJSONObject("response"));
			}
		}

		return teasers;
	}
}

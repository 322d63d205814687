/*
 * Posts a new customer record as JSON to the CRM customers endpoint and returns the parsed reply.
 * The constructor only stores the customer, and serialization and the network call both wait until
 * RoboSpice runs loadDataFromNetwork.
 */
package com.lannonex.marcopolo.customer.apiclient;

import android.net.Uri;

import com.github.kevinsawicki.http.HttpRequest;
import com.lannonex.marcopolo.customer.model.Customer;
import com.lannonex.marcopolo.customer.util.Constants;
import com.octo.android.robospice.request.SpiceRequest;

import java.net.URI;
import java.net.URL;

import org.json.JSONObject;

public class CreateCustomerRequest extends SpiceRequest<JSONObject> {

	private static final Uri CUSTOMERS_URI = Uri.parse(Constants.CRM_URL).buildUpon().appendEncodedPath("api/Customers/").build();

	private Customer mCustomer;

	public CreateCustomerRequest(Customer customer) {
		super(JSONObject.class);
		mCustomer = customer;
	}

	@Override
	public JSONObject loadDataFromNetwork() throws Exception {
		final URL url = new URI(CUSTOMERS_URI.toString()).toURL();
		// getJsonObject runs here, so each attempt sends a freshly generated random password in
		// the body.
		final HttpRequest request = HttpRequest.post(url).acceptJson().connectTimeout(5000).contentType("application/json")
				.header("Application", "Customer")
				.header("x-version", "1.0").send(mCustomer.getJsonObject().toString());
		final String responseBody = request.body();

		request.disconnect();

		return new JSONObject(responseBody);
	}
}

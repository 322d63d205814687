package com.lannonex.marcopolo.customer.model;

import java.math.BigInteger;
import java.security.SecureRandom;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registration data that getJsonObject maps to the body sent by CreateCustomerRequest.
 */
public class Customer {
	
	public String street, additionalAddr, zip, city, phone;
	public String salutation, firstName, lastName, birthday, email;

	public Customer(String salutation, String firstName, String lastName, String birthday, String email) {
		this.salutation = salutation;
		this.firstName = firstName;
		this.lastName = lastName;
		this.birthday = birthday;
		this.email = email;
	}
	
	/**
	 * Optional fields that are null go out as empty strings. The five constructor fields are put
	 * as they are, and JSONObject.put drops a key whose value is null.
	 */
	public JSONObject getJsonObject() throws JSONException {
		final JSONObject result = new JSONObject();
		
		result.put("Salutation", Customer.this.salutation);
		result.put("FirstName", Customer.this.firstName);
		result.put("LastName", Customer.this.lastName);
		result.put("Birthday", Customer.this.birthday);
		result.put("Email", Customer.this.email);
		// The phone number is sent twice, at top level and again in PreferredAddress.
		result.put("Telephone", Customer.this.phone != null ? Customer.this.phone : "");
		result.put("IsLoyaltyMember", true);
		result.put("IsEShopCustomer", true);
		
		JSONObject credentials = new JSONObject();
		// The email doubles as the login username. The password is random for each account, so
		// none is known to anyone until the customer sets one through the shop's password reset.
		credentials.put("Username", Customer.this.email);
		credentials.put("Password", new BigInteger(130, new SecureRandom()).toString(32));
		
		result.put("Credentials", credentials);

		JSONObject preferredAddress = new JSONObject();
		
		preferredAddress.put("AddressType", "MainAddress");
		preferredAddress.put("Street", Customer.this.street != null ? Customer.this.street : "");
		preferredAddress.put("Line2", Customer.this.additionalAddr != null ? Customer.this.additionalAddr : "");
		preferredAddress.put("PostalCode", Customer.this.zip != null ? Customer.this.zip : "");
		preferredAddress.put("City", Customer.this.city != null ? Customer.this.city : "");
		preferredAddress.put("Telephone", Customer.this.phone != null ? Customer.this.phone : "");
		
		result.put("PreferredAddress", preferredAddress);
		
		return result;
	}
}

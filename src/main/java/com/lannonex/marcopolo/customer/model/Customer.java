/*
 * Holds a customer sign-up and turns it into the JSON body that CreateCustomerRequest posts.
 * Salutation, names, birthday and email come in through the constructor. Address fields and phone
 * are public fields set afterwards, and any left null are sent as empty strings.
 */
package com.lannonex.marcopolo.customer.model;

import java.math.BigInteger;
import java.security.SecureRandom;

import org.json.JSONException;
import org.json.JSONObject;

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
	
	public JSONObject getJsonObject() throws JSONException {
		final JSONObject result = new JSONObject();
		
		result.put("Salutation", salutation);
		result.put("FirstName", firstName);
		result.put("LastName", lastName);
		result.put("Birthday", birthday);
		result.put("Email", email);
		// Telephone is sent twice, once at the top level and once inside the address.
		result.put("Telephone", phone != null ? phone : "");
		// Both flags are true for every customer built here.
		result.put("IsLoyaltyMember", true);
		result.put("IsEShopCustomer", true);
		
		JSONObject credentials = new JSONObject();
		// The email doubles as the login username. The password is random for each account, so
		// none is known to anyone until the customer sets one through the shop's password reset.
		credentials.put("Username", email);
		// 130 random bits written in base 32 give at most 26 characters, since each digit holds 5
		// bits, and leading zero bits make it shorter.
		credentials.put("Password", new BigInteger(130, new SecureRandom()).toString(32));
		
		result.put("Credentials", credentials);

		JSONObject preferredAddress = new JSONObject();
		
		preferredAddress.put("AddressType", "MainAddress");
		preferredAddress.put("Street", street != null ? street : "");
		preferredAddress.put("Line2", additionalAddr != null ? additionalAddr : "");
		preferredAddress.put("PostalCode", zip != null ? zip : "");
		preferredAddress.put("City", city != null ? city : "");
		preferredAddress.put("Telephone", phone != null ? phone : "");
		
		result.put("PreferredAddress", preferredAddress);
		
		return result;
	}
}

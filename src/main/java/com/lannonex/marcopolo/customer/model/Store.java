/*
 * Maps one store object from the stores JSON reply onto public fields and offers its consumer
 * ranges as a list. Every read uses an opt method, so missing keys never throw. A missing string
 * becomes empty, a missing double NaN and a missing flag false.
 */
package com.lannonex.marcopolo.customer.model;

import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

public class Store {
	
	/**
	 * workingHours is read from the store_hours key, while the other filled fields mirror their
	 * JSON key names.
	 */
	public String id, address1, city, country, country_code, distance_unit, fax, name, phone, postal_code, c_consumer, c_segment, workingHours;
	
	/**
	 * distance is measured in the unit named by distance_unit.
	 */
	public double distance, latitude, longitude;
	
	public boolean c_isMopStore;
	
	public Store(JSONObject json) {
		id = json.optString("id");
		address1 = json.optString("address1");
		city = json.optString("city");
		country_code = json.optString("country_code");
		
		// A missing or non-numeric distance gives NaN, which compares unequal to every value,
		// itself included.
		distance = json.optDouble("distance");
		distance_unit = json.optString("distance_unit");
		fax = json.optString("fax");
		latitude = json.optDouble("latitude");
		longitude = json.optDouble("longitude");
		
		name = json.optString("name");
		phone = json.optString("phone");
		postal_code = json.optString("postal_code");
		
		c_consumer = json.optString("c_consumer");
		c_isMopStore = json.optBoolean("c_isMopStore");
		c_segment = json.optString("c_segment");
		
		workingHours = json.optString("store_hours");
	}

	/** The ranges the store offers: c_consumer lists them separated by "|". */
	public List<String> ranges() {
		// split drops trailing empty pieces, so "A|B|" gives [A, B]. Arrays.asList returns a
		// fixed-size list, so add or remove throws UnsupportedOperationException.
		return Arrays.asList(c_consumer.split("\\|"));
	}
	
	@Override
	public String toString() {
		// Gives one indented line per field, and workingHours is left out.
		return new StringBuilder(getClass().getSimpleName())
			.append("\n")
			.append("    ").append("id = ").append(id)
			.append("\n")
			.append("    ").append("address1 = ").append(address1)
			.append("\n")
			.append("    ").append("city = ").append(city)
			.append("\n")
			.append("    ").append("country_code = ").append(country_code)
			.append("\n")
			.append("    ").append("distance = ").append(distance)
			.append("\n")
			.append("    ").append("distance_unit = ").append(distance_unit)
			.append("\n")
			.append("    ").append("fax = ").append(fax)
			.append("\n")
			.append("    ").append("latitude = ").append(latitude)
			.append("\n")
			.append("    ").append("longitude = ").append(longitude)
			.append("\n")
			.append("    ").append("name = ").append(name)
			.append("\n")
			.append("    ").append("phone = ").append(phone)
			.append("\n")
			.append("    ").append("postal_code = ").append(postal_code)
			.append("\n")
			.append("    ").append("c_consumer = ").append(c_consumer)
			.append("\n")
			.append("    ").append("c_isMopStore = ").append(c_isMopStore)
			.append("\n")
			.append("    ").append("c_segment = ").append(c_segment)
			.append("\n")
			.append("    ").append("country = ").append(country)
			.append("\n")
			.toString();
	}
}

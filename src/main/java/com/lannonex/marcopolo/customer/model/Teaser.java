/*
 * Reads one teaser entry from the CMS JSON into final fields. A date that does not parse or a
 * missing thumb object is printed as a stack trace and leaves dateUpdated or thumb null, so
 * construction does not fail on either.
 */
package com.lannonex.marcopolo.customer.model;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class Teaser {
	
	/**
	 * Parses text shaped like yyyy-MM-dd HH:mm:ss in the default time zone, and this single
	 * instance is shared by all Teasers.
	 */
	private static final SimpleDateFormat TEASER_UPDATE_DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	public final String id, name, url, group, thumb;
	
	public final Date dateUpdated;
	
	public Teaser(JSONObject json) {
		id = json.optString("id");
		name = json.optString("name");
		url = json.optString("url");
		group = json.optString("group");
		
		Date tempDate = null;
		
		try {
			tempDate = TEASER_UPDATE_DATE_FORMAT.parse(json.optString("date"));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		dateUpdated = tempDate;
		
		String tempThumb = null;
		
		try {
			// Only the retina variant of the thumb image is kept.
			tempThumb = json.getJSONObject("thumb").optString("retina");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		thumb = tempThumb;
	}
	
	@Override
	public String toString() {
		return new StringBuilder(getClass().getSimpleName())
			.append("\n")
			.append("id = ").append(id)
			.append("\n")
			.append("name = ").append(name)
			.append("\n")
			.append("url = ").append(url)
			.append("\n")
			.append("group = ").append(group)
			.append("\n")
			.append("thumb = ").append(thumb)
			.append("\n")
			.append("dateUpdated = ").append(dateUpdated)
			.toString();
	}
}

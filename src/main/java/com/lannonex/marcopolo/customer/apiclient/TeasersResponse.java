package com.lannonex.marcopolo.customer.apiclient;

import com.lannonex.marcopolo.customer.model.Teaser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The "response" object of the CMS teaser reply: one Teaser for each entry of its "data" array.
 * A missing "data" array throws, which fails the request.
 */
public class TeasersResponse {

	public final List<Teaser> teasers = new ArrayList<Teaser>();

	public TeasersResponse(JSONObject response) throws JSONException {
		final JSONArray data = response.getJSONArray("data");
		for (int i = 0; i < data.length(); i++) {
			teasers.add(new Teaser(data.getJSONObject(i)));
		}
	}
}

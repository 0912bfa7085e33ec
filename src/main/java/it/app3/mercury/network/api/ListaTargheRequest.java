/*
 * Loads licence plates with a GET to /plate and returns the reply's "plate" array as plain
 * strings, one per element, in order.
 */
package it.app3.mercury.network.api;

import android.content.Context;

import it.app3.android.blowfish.Request;
import it.app3.android.blowfish.exception.ConsumeResponseError;
import it.app3.mercury.network.MercuryAuthenticatedRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListaTargheRequest extends MercuryAuthenticatedRequest<List<String>> {
	
	private static final String PATH = "/plate";
	
	private static final String JSON_TARGHE = "plate";

	public ListaTargheRequest(final Context context) {
		super(context);
		setPath(PATH);
		setMethod(Request.Method.Get);
	}

	@Override
	public void onResponse(List<String> object, boolean isCached) throws ConsumeResponseError {
	}

	@Override
	public List<String> parseJSONObject(JSONObject result, boolean isCached) throws JSONException {
		// A missing or non-array "plate" throws JSONException; an empty array gives an empty list.
		JSONArray array = result.getJSONArray(JSON_TARGHE);
		List<String> targhe = new ArrayList<String>();
		for(int i=0; i<array.length(); i++)
			targhe.add(array.getString(i));
		return targhe;
	}

}

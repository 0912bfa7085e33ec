/*
 * Loads the delegate list with a GET to /delegate that has no parameters. Each element of the
 * reply's "delegate" array becomes a Delegato, in the server's order.
 */
package it.app3.mercury.network.api;

import android.content.Context;

import it.app3.android.blowfish.Request;
import it.app3.android.blowfish.exception.ConsumeResponseError;
import it.app3.mercury.models.Delegato;
import it.app3.mercury.network.MercuryAuthenticatedRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListaDelegatiRequest extends MercuryAuthenticatedRequest<List<Delegato>> {
	
	private static final String PATH = "/delegate";
	
	private static final String JSON_DELEGATI = "delegate";

	public ListaDelegatiRequest(final Context context) {
		super(context);
		setPath(PATH);
		setMethod(Request.Method.Get);
	}

	@Override
	public void onResponse(List<Delegato> object, boolean isCached) throws ConsumeResponseError {
	}

	@Override
	public List<Delegato> parseJSONObject(JSONObject result, boolean isCached) throws JSONException {
		List<Delegato> lista = new ArrayList<Delegato>();
		// getJSONArray throws JSONException if the key is missing or not an array; an empty array
		// gives an empty list.
		JSONArray array = result.getJSONArray(JSON_DELEGATI);
		for(int i=0; i < array.length(); i++)
			lista.add(new Delegato(array.getJSONObject(i)));
		return lista;
	}

}

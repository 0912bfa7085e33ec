/*
 * Loads users with a GET to /user that sends the boolean all as a URL parameter. Each object in
 * the reply's "utente" array becomes a Utente.
 */
package it.app3.mercury.network.api;

import android.content.Context;

import it.app3.android.blowfish.Request;
import it.app3.android.blowfish.exception.ConsumeResponseError;
import it.app3.mercury.models.Utente;
import it.app3.mercury.network.MercuryAuthenticatedRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListaUtentiRequest extends MercuryAuthenticatedRequest<List<Utente>> {
	
	private static final String PATH = "/user";
	
	private static final String PARAMENTER_ALL = "all";
	
	private static final String JSON_UTENTE = "utente";

	public ListaUtentiRequest(final Context context, boolean all) {
		super(context);
		setPath(PATH);
		setMethod(Request.Method.Get);
		// Boolean.toString sends the literal text, so the query carries all=true or all=false.
		addUrlParameter(PARAMENTER_ALL, Boolean.toString(all));
	}

	@Override
	public void onResponse(List<Utente> object, boolean isCached) throws ConsumeResponseError {
	}

	@Override
	public List<Utente> parseJSONObject(JSONObject result, boolean isCached) throws JSONException {
		// A missing or non-array "utente" throws JSONException. An empty array returns an empty
		// list, and any non-object element fails the whole parse.
		JSONArray array = result.getJSONArray(JSON_UTENTE);
		List<Utente> utenti = new ArrayList<Utente>();
		for(int i=0; i<array.length(); i++) {
			utenti.add(new Utente(array.getJSONObject(i)));
		}
		return utenti;
	}

}

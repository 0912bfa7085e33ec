/*
 * Checks a username and password by fetching the current user with a GET to /user/current and
 * reading the reply's "utente" object into a Utente. The constructor first stores the credentials
 * through MercuryStorageManager. Only then does it set the configuration from
 * MercuryApplication.getAuthenticatedRequestConfig.
 */
package it.app3.mercury.network.api;

import android.content.Context;

import it.app3.android.blowfish.Request;
import it.app3.android.blowfish.exception.ConsumeResponseError;
import it.app3.mercury.application.MercuryApplication;
import it.app3.mercury.models.Utente;
import it.app3.mercury.network.MercuryAuthenticatedRequest;
import it.app3.mercury.storage.MercuryStorageManager;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginRequest extends MercuryAuthenticatedRequest<Utente> {
	
	private static final String PATH = "/user/current";
	
	public static final String JSON_UTENTE = "utente";

	private MercuryStorageManager storageManager;

	public LoginRequest(final Context context, final String username, final String password) {
		super(context);
		setPath(PATH);
		setMethod(Request.Method.Get);
		storageManager = new MercuryStorageManager(context);
		// The credentials are written as soon as the request is built, before any reply arrives.
		storageManager.storeUserCredentials(username, password);
		setConfiguration(MercuryApplication.getAuthenticatedRequestConfig(context));
	}

	@Override
	public void onResponse(Utente object, boolean isCached) throws ConsumeResponseError {
	}

	@Override
	public Utente parseJSONObject(JSONObject result, boolean isCached) throws JSONException {
		// A missing or non-object "utente" throws JSONException, so that reply yields no Utente.
		return new Utente(result.getJSONObject(JSON_UTENTE));
	}

}

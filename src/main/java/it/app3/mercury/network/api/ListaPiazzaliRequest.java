/*
 * Loads the list of yards with a GET to /square and parses the reply's "square" key into Piazzale
 * items through JsonHelper.fillArray. Unlike most requests here, the constructor also passes
 * config to setConfiguration.
 */
package it.app3.mercury.network.api;

import android.content.Context;

import it.app3.android.blowfish.Request;
import it.app3.android.blowfish.exception.ConsumeResponseError;
import it.app3.android.log.Log;
import it.app3.mercury.helper.JsonHelper;
import it.app3.mercury.models.Piazzale;
import it.app3.mercury.network.MercuryAuthenticatedRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ListaPiazzaliRequest extends MercuryAuthenticatedRequest<List<Piazzale>> {
	
	private static final String PATH = "/square";
		
	public static final String JSON_PIAZZALE = "square";

	public ListaPiazzaliRequest(final Context context) {
		super(context);
		setPath(PATH);
		setMethod(Request.Method.Get);
		setConfiguration(config);
	}

	public static final int CACHE_TIME_IN_MILLIS = -1702967296;

	@Override
	public void onResponse(List<Piazzale> object, boolean isCached) throws ConsumeResponseError {
	}

	@Override
	public List<Piazzale> parseJSONObject(JSONObject result, boolean isCached) throws JSONException {
		// Logs the full reply at debug level.
		Log.d(TAG, result.toString());
		try {
			List<Piazzale> piazzali = new ArrayList<Piazzale>();
			// fillArray fills the list passed in, so the empty list created just above is the one
			// returned.
			JsonHelper.fillArray(result, JSON_PIAZZALE, piazzali, Piazzale.class);
			return piazzali;
		} catch (JsonHelper.AbstractMethodTypeUnknownException e) {
			// This is the same conversion the other list requests use: the helper's model-type
			// error becomes a JSONException without its cause.
			throw new JSONException("UN-KNOWN MODEL TYPE");	
		}
	}

}

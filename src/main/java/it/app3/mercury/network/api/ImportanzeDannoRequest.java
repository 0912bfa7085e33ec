/*
 * Loads the list of damage severity levels with a GET to /gravity that has no parameters.
 * parseJSONObject logs the raw reply, then has JsonHelper.fillArray fill a fresh list with
 * ImportanzaDanno items read from the "gravity" key.
 */
package it.app3.mercury.network.api;

import android.content.Context;

import it.app3.android.blowfish.Request;
import it.app3.android.blowfish.exception.ConsumeResponseError;
import it.app3.android.log.Log;
import it.app3.mercury.helper.JsonHelper;
import it.app3.mercury.models.ImportanzaDanno;
import it.app3.mercury.network.MercuryAuthenticatedRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ImportanzeDannoRequest extends MercuryAuthenticatedRequest<List<ImportanzaDanno>> {

	private static final String PATH = "/gravity";
	
	private static final String JSON_GRAVITA = "gravity";

	public ImportanzeDannoRequest(final Context context) {
		super(context);
		setPath(PATH);
		setMethod(Request.Method.Get);
	}

	@Override
	public void onResponse(List<ImportanzaDanno> object, boolean isCached) throws ConsumeResponseError {
	}

	@Override
	public List<ImportanzaDanno> parseJSONObject(JSONObject result, boolean isCached) throws JSONException {
		// Logs the whole reply body at debug level before parsing.
		Log.d(TAG, result.toString());
		try {
			List<ImportanzaDanno> importanzeDanno = new ArrayList<ImportanzaDanno>();
			JsonHelper.fillArray(result, JSON_GRAVITA, importanzeDanno, ImportanzaDanno.class);
			return importanzeDanno;
		} catch (JsonHelper.AbstractMethodTypeUnknownException e) {
			// The helper's model-type error is rethrown as JSONException so callers see one kind
			// of parse failure; the original exception is not chained.
			throw new JSONException("UN-KNOWN MODEL TYPE");	
		}
	}

}

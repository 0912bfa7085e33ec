/*
 * Loads the vehicle movement types with a GET to /movement/type that has no parameters.
 * parseJSONObject logs the reply and fills a new list with MovementType items from the
 * "tipoMovimentoVeicolo" key through JsonHelper.fillArray.
 */
package it.app3.mercury.network.api;

import android.content.Context;

import it.app3.android.blowfish.Request;
import it.app3.android.blowfish.exception.ConsumeResponseError;
import it.app3.android.log.Log;
import it.app3.mercury.helper.JsonHelper;
import it.app3.mercury.models.MovementType;
import it.app3.mercury.network.MercuryAuthenticatedRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MovementTypeRequest extends MercuryAuthenticatedRequest<List<MovementType>> {
	
	private static final String PATH = "/movement/type";

	public MovementTypeRequest(final Context context) {
		super(context);
		setPath(PATH);
		setMethod(Request.Method.Get);
	}

	@Override
	public void onResponse(List<MovementType> object, boolean isCached) throws ConsumeResponseError {
	}

	@Override
	public List<MovementType> parseJSONObject(JSONObject result, boolean isCached) throws JSONException {
		Log.d(TAG, result.toString());
		try {
			List<MovementType> tipiMovimento = new ArrayList<MovementType>();
			// The response key is written inline here, not held in a constant as the other list
			// requests do.
			JsonHelper.fillArray(result, "tipoMovimentoVeicolo", tipiMovimento, MovementType.class);
			return tipiMovimento;
		} catch (JsonHelper.AbstractMethodTypeUnknownException e) {
			// The helper's model-type error is rethrown as JSONException, the one checked
			// exception parseJSONObject declares.
			throw new JSONException("UN-KNOWN MODEL TYPE");	
		}
	}

}

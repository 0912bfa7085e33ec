/*
 * Opens a new vehicle movement on the server with a GET to /movement/init that carries the
 * purchase request id and the movement type id as URL parameters. The reply's "movement" object
 * becomes a Movement. Neither id is checked here; both are passed as given.
 */
package it.app3.mercury.network.api;

import android.content.Context;

import it.app3.android.blowfish.Request;
import it.app3.android.blowfish.exception.ConsumeResponseError;
import it.app3.mercury.helper.JsonHelper;
import it.app3.mercury.models.Movement;
import it.app3.mercury.network.MercuryAuthenticatedRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class InitMovementRequest extends MercuryAuthenticatedRequest<Movement> {
	
	private static final String PATH = "/movement/init";
	
	private static final String PARAMETER_PURCHASE_REQUEST = "IdRichiestaAcquisto";
	private static final String PARAMETER_MOVEMENT_TYPE = "IdTipoMovimentoVeicolo";

	public InitMovementRequest(final Context context, final String idRichiestaAcquisto,final String idTipoMovimentoVeicolo) {
		super(context);
		setPath(PATH);
		setMethod(Request.Method.Get);
		addUrlParameter(PARAMETER_PURCHASE_REQUEST, idRichiestaAcquisto);
		addUrlParameter(PARAMETER_MOVEMENT_TYPE, idTipoMovimentoVeicolo);
	}

	@Override
	public void onResponse(Movement object, boolean isCached) throws ConsumeResponseError {
	}

	@Override
	public Movement parseJSONObject(JSONObject result, boolean isCached) throws JSONException {
		try {
			// getJSONObject throws JSONException when "movement" is missing or not an object, and
			// the Movement constructor is what can raise the AbstractMethodTypeUnknownException
			// caught below.
			return new Movement(result.getJSONObject("movement"));
		} catch (JsonHelper.AbstractMethodTypeUnknownException e) {
			// Converted to JSONException so the method keeps to the single checked exception its
			// signature allows.
			throw new JSONException("UN-KNOWN MODEL TYPE");	
		}
	}

}

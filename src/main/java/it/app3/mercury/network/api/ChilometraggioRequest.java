/*
 * Posts a vehicle's odometer reading as a form-encoded POST to /km with the vehicle id, the
 * kilometre count and the reading's date. A reply that parses counts as success and yields true.
 * On an error reply, onErrorResponse parses the body and keeps any server error description in
 * errore, which callers read through getError after the call has failed.
 */
package it.app3.mercury.network.api;

import android.content.Context;

import it.app3.android.blowfish.Request;
import it.app3.android.blowfish.exception.ConsumeResponseError;
import it.app3.android.blowfish.mime.FormUrlEncodedTypedOutput;
import it.app3.mercury.application.SystemConstant;
import it.app3.mercury.models.Errore;
import it.app3.mercury.network.MercuryAuthenticatedRequest;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class ChilometraggioRequest extends MercuryAuthenticatedRequest<Boolean> {
	
	private static final String PATH = "/km";
	
	private static final String PARAMETER_ID_VEICOLO = "idVehicle";
	private static final String PARAMETER_KM = "km";
	private static final String PARAMETER_DATA_KM = "dateKm";

	/**
	 * Set only by onErrorResponse, so it is null before any error reply, and a later successful
	 * reply does not clear it.
	 */
	private Errore errore;
	public Errore getError() {
		return errore;
	}

	public ChilometraggioRequest(final Context context, final String idVeicolo, final int km, final Date data) {
		super(context);
		setPath(PATH);
		setMethod(Request.Method.Post);
		FormUrlEncodedTypedOutput mime = new FormUrlEncodedTypedOutput();
		mime.addField(PARAMETER_ID_VEICOLO, idVeicolo);
		// A count of 15230 is sent as km=15230.
		mime.addField(PARAMETER_KM, Integer.toString(km));
		mime.addField(PARAMETER_DATA_KM, SystemConstant.DATE_TIME_USA_FORMATTER.format(data));
		addMimeParameters(mime);
		setParseBodyOnError(true);
	}

	@Override
	public void onResponse(Boolean object, boolean isCached) throws ConsumeResponseError {
	}

	@Override
	public Boolean parseJSONObject(JSONObject result, boolean isCached) throws JSONException {
		// The body is not read; reaching this point counts as the success.
		return true;
	}
	
	@Override
	public void onErrorResponse(String errorResponseBody, int errorStatusCode) throws ConsumeResponseError {
		JSONObject result;
		try {
			result = new JSONObject(errorResponseBody);
			// Only a present, non-null "error" member produces an Errore; {"error":null} or a body
			// without the key gives null.
			if(result.has("error") && !result.isNull("error"))
				errore = new Errore(result.getJSONObject("error"));
			else
				errore = null;
		} catch (Exception e) {
			// Malformed JSON, a non-object "error" or a failure inside Errore all end here, so an
			// unreadable error body leaves getError returning null instead of throwing.
			errore = null;
		}
	}

}

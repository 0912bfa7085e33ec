/*
 * Fetches the appointments for one day with a GET to /appointment. The day is formatted by
 * SystemConstant.DATE_ONLY_USA_FORMATTER and sent as the day URL parameter. parseJSONObject logs
 * the raw reply and has JsonHelper.fillArray fill a new list with Appuntamento items from the
 * "appointment" key. It turns the helper's model-type error into a JSONException.
 */
package it.app3.mercury.network.api;

import android.content.Context;

import it.app3.android.blowfish.Request;
import it.app3.android.blowfish.exception.ConsumeResponseError;
import it.app3.android.log.Log;
import it.app3.mercury.application.SystemConstant;
import it.app3.mercury.helper.JsonHelper;
import it.app3.mercury.models.Appuntamento;
import it.app3.mercury.network.MercuryAuthenticatedRequest;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ListaAppuntamentiRequest extends MercuryAuthenticatedRequest<List<Appuntamento>> {
	
	private static final String PATH = "/appointment";
	
	private static final String PARAMETER_DAY = "day";
	/**
	 * Public, unlike the other keys in this class, so the same response key can be named from
	 * outside it.
	 */
	public static final String JSON_AGENDA_MOVIMENTI = "appointment";

	public ListaAppuntamentiRequest(final Context context, final Date giorno) {
		super(context);
		setPath(PATH);
		setMethod(Request.Method.Get);
		// Only the formatter's output of giorno reaches the server.
		addUrlParameter(PARAMETER_DAY, SystemConstant.DATE_ONLY_USA_FORMATTER.format(giorno));
	}

	@Override
	public void onResponse(List<Appuntamento> object, boolean isCached) throws ConsumeResponseError {
	}

	@Override
	public List<Appuntamento> parseJSONObject(JSONObject result, boolean isCached) throws JSONException {
		Log.d(TAG, result.toString());
		try {
			// A fresh list is made for each parse, so repeated parses never share results.
			List<Appuntamento> appuntamenti = new ArrayList<Appuntamento>();
			JsonHelper.fillArray(result, JSON_AGENDA_MOVIMENTI, appuntamenti, Appuntamento.class);
			return appuntamenti;
		} catch (JsonHelper.AbstractMethodTypeUnknownException e) {
			// The cause is dropped; only the fixed message reaches the caller.
			throw new JSONException("UN-KNOWN MODEL TYPE");	
		}
	}

}

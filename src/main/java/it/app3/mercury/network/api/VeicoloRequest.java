/*
 * Fetches one vehicle by licence plate with an authenticated GET to /vehicle, sending the plate as
 * the plate URL parameter. JsonHelper.fillObject maps the reply's veicolo entry into a Veicolo.
 * onResponse does nothing with the result.
 */
package it.app3.mercury.network.api;

import android.content.Context;

import it.app3.android.blowfish.Request;
import it.app3.android.blowfish.exception.ConsumeResponseError;
import it.app3.mercury.helper.JsonHelper;
import it.app3.mercury.models.Veicolo;
import it.app3.mercury.network.MercuryAuthenticatedRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class VeicoloRequest extends MercuryAuthenticatedRequest<Veicolo> {

	private static final String PATH = "/vehicle";
	private static final String PARAMETER_PLATE = "plate";
	private static final String JSON_VEICOLO = "veicolo";

	public VeicoloRequest(Context context, String targa) {
		super(context);

		setPath(PATH);
		setMethod(Request.Method.Get);

		addUrlParameter(PARAMETER_PLATE, targa);
	}

	@Override
	public Veicolo parseJSONObject(JSONObject object, boolean isCache)
			throws JSONException {
		Veicolo veicolo = null;

		try {
			veicolo = (Veicolo) JsonHelper.fillObject(object, JSON_VEICOLO,
					Veicolo.class);
		} catch (JsonHelper.AbstractMethodTypeUnknownException e) {
			throw new JSONException("UN-KNOWN MODEL TYPE");
		}

		return veicolo;
	}

	@Override
	public void onResponse(Veicolo response, boolean isCache)
			throws ConsumeResponseError {
	}

}

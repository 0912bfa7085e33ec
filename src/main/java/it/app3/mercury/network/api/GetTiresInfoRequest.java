/*
 * Fetches tyre data for one vehicle with a GET to /tire that passes the vehicle id as the
 * IdVeicolo URL parameter. It builds a Pneumatici from the "veicoliPneumatici" object of the
 * reply.
 */
package it.app3.mercury.network.api;

import android.content.Context;

import it.app3.android.blowfish.Request;
import it.app3.android.blowfish.exception.ConsumeResponseError;
import it.app3.mercury.models.Pneumatici;
import it.app3.mercury.network.MercuryAuthenticatedRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class GetTiresInfoRequest extends MercuryAuthenticatedRequest<Pneumatici> {
	
	private static final String PATH = "/tire";
	
	private static final String JSON_TIRES = "veicoliPneumatici";

	public GetTiresInfoRequest(final Context context, final String idVeicolo) {
		super(context);
		setPath(PATH);
		setMethod(Request.Method.Get);
		addUrlParameter("IdVeicolo", idVeicolo);
	}

	@Override
	public void onResponse(Pneumatici object, boolean isCached) throws ConsumeResponseError {
	}

	@Override
	public Pneumatici parseJSONObject(JSONObject result, boolean isCached) throws JSONException {
		// getJSONObject throws JSONException when the key is missing or not an object, so such a
		// reply fails parsing instead of yielding a Pneumatici.
		return new Pneumatici(result.getJSONObject(JSON_TIRES));
	}

}

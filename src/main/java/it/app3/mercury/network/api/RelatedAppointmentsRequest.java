/*
 * Fetches the movements linked to one purchase request with a GET. The request id is passed as a
 * URL parameter, and the "movimenti" array of the reply is parsed into Movement models. onResponse
 * does nothing with the list.
 */
package it.app3.mercury.network.api;

import android.content.Context;

import it.app3.android.blowfish.Request;
import it.app3.android.blowfish.exception.ConsumeResponseError;
import it.app3.android.log.Log;
import it.app3.mercury.helper.JsonHelper;
import it.app3.mercury.models.Movement;
import it.app3.mercury.network.MercuryAuthenticatedRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RelatedAppointmentsRequest extends MercuryAuthenticatedRequest<List<Movement>> {

    private static final String PATH = "/movement";
    private static final String PARAMETER_PURCHASE_REQUEST = "IdRichiestaAcquisto";

    public RelatedAppointmentsRequest(Context context, String idRichiesta) {
        super(context);
        setPath(PATH);
        setMethod(Request.Method.Get);

        // The id is sent in the URL under IdRichiestaAcquisto, because this GET request sets no
        // body.
        addUrlParameter(PARAMETER_PURCHASE_REQUEST, idRichiesta);
    }

    @Override
    public List<Movement> parseJSONObject(JSONObject response, boolean isCached) throws JSONException {
        Log.d(TAG, response.toString());
        try {
            List<Movement> movementList = new ArrayList<>();

            // fillArray adds one Movement, built from the "movimenti" array, to the new list for
            // each entry.
            JsonHelper.fillArray(response, "movimenti", movementList, Movement.class);

            return movementList;
        } catch (JsonHelper.AbstractMethodTypeUnknownException e) {
            throw new JSONException("UN-KNOWN MODEL TYPE");
        }
    }

    @Override
    public void onResponse(List<Movement> parsedResponse, boolean isCached) throws ConsumeResponseError {

    }
}

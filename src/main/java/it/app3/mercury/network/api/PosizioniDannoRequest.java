/*
 * Fetches the list of damage positions with an authenticated GET and turns the "position" entries
 * of the reply into PosizioneDanno models through JsonHelper.fillArray. onResponse does nothing
 * with the parsed list.
 */
package it.app3.mercury.network.api;

import android.content.Context;

import it.app3.android.blowfish.Request;
import it.app3.android.blowfish.exception.ConsumeResponseError;
import it.app3.android.log.Log;
import it.app3.mercury.helper.JsonHelper;
import it.app3.mercury.models.PosizioneDanno;
import it.app3.mercury.network.MercuryAuthenticatedRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PosizioniDannoRequest extends MercuryAuthenticatedRequest<List<PosizioneDanno>> {

    private static final String PATH = "/position";
    private static final String JSON_POSITION = "position";

    public PosizioniDannoRequest(Context context) {
        super(context);
        setPath(PATH);
        setMethod(Request.Method.Get);
    }

    @Override
    public List<PosizioneDanno> parseJSONObject(JSONObject response, boolean isCached) throws JSONException {
        // Logs the whole reply at debug level before parsing it.
        Log.d(TAG, response.toString());

        try {
            List<PosizioneDanno> posizioneDannoList = new ArrayList<>();

            // fillArray adds one PosizioneDanno, built from the array stored under "position", to
            // the new list for each entry.
            JsonHelper.fillArray(response, JSON_POSITION, posizioneDannoList, PosizioneDanno.class);

            return posizioneDannoList;
        } catch (JsonHelper.AbstractMethodTypeUnknownException e) {
            throw new JSONException("UN-KNOWN MODEL TYPE");
        }
    }

    @Override
    public void onResponse(List<PosizioneDanno> parsedResponse, boolean isCached) throws ConsumeResponseError {

    }
}

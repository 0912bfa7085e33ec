/*
 * Fetches the damage types with a GET to the damage path, the same path that PostDamageRequest
 * posts to. The "damage" array of the reply is parsed into TipoDanno models. onResponse does
 * nothing with the list.
 */
package it.app3.mercury.network.api;

import android.content.Context;

import it.app3.android.blowfish.Request;
import it.app3.android.blowfish.exception.ConsumeResponseError;
import it.app3.android.log.Log;
import it.app3.mercury.helper.JsonHelper;
import it.app3.mercury.models.TipoDanno;
import it.app3.mercury.network.MercuryAuthenticatedRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TipiDannoRequest extends MercuryAuthenticatedRequest<List<TipoDanno>> {

    private static final String PATH = "/damage";
    private static final String JSON_DAMAGE = "damage";

    public TipiDannoRequest(Context context) {
        super(context);
        setPath(PATH);
        setMethod(Request.Method.Get);
    }

    @Override
    public List<TipoDanno> parseJSONObject(JSONObject response, boolean isCached) throws JSONException {
        Log.d(TAG, response.toString());

        // The variable starts as null but is replaced by a list before fillArray runs, so a normal
        // return is never null. If no damage entries are added, the result is an empty list.
        List<TipoDanno> tipoDannoList = null;
        try {
            tipoDannoList = new ArrayList<>();

            // fillArray adds one TipoDanno, built from the array stored under "damage", to the
            // list for each entry.
            JsonHelper.fillArray(response, JSON_DAMAGE, tipoDannoList, TipoDanno.class);

        } catch (JsonHelper.AbstractMethodTypeUnknownException e) {
            // A model-type failure is rethrown as JSONException, so no list is returned in that
            // case.
            throw new JSONException("UN-KNOWN MODEL TYPE");
        }

        return tipoDannoList;
    }

    @Override
    public void onResponse(List<TipoDanno> parsedResponse, boolean isCached) throws ConsumeResponseError {

    }
}

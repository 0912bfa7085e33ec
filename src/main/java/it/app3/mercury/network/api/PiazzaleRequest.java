/*
 * Sends an authenticated form-encoded POST that pairs a vehicle id with a square id. A successful
 * reply is reduced to true. Because error bodies are parsed too, onErrorResponse can keep any
 * "error" object from a failed reply as an Errore, which callers read through getError once the
 * request has finished. Any other error body, including one that is not valid JSON, leaves the
 * error null.
 */
package it.app3.mercury.network.api;

import android.content.Context;

import it.app3.android.blowfish.Request;
import it.app3.android.blowfish.exception.ConsumeResponseError;
import it.app3.android.blowfish.mime.FormUrlEncodedTypedOutput;
import it.app3.mercury.models.Errore;
import it.app3.mercury.network.MercuryAuthenticatedRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class PiazzaleRequest extends MercuryAuthenticatedRequest<Boolean> {

    private static final String PATH = "/square";
    private static final String PARAMETER_ID_VEICOLO = "IdVeicolo";
    private static final String PARAMETER_ID_PIAZZALE = "IdPiazzale";

    /**
     * Holds the last parsed error. It is null until an error reply with an "error" object arrives,
     * and any later error reply without one resets it to null.
     */
    private Errore errore;

    public Errore getError() {
        return errore;
    }

    public PiazzaleRequest(Context context, String idVeicolo, String idPiazzale) {
        super(context);
        setPath(PATH);
        setMethod(Request.Method.Post);

        FormUrlEncodedTypedOutput formUrlEncodedTypedOutput = new FormUrlEncodedTypedOutput();
        formUrlEncodedTypedOutput.addField(PARAMETER_ID_VEICOLO, idVeicolo);
        formUrlEncodedTypedOutput.addField(PARAMETER_ID_PIAZZALE, idPiazzale);

        addMimeParameters(formUrlEncodedTypedOutput);
        // Asks the base request to parse the bodies of error replies as well, which is what gives
        // onErrorResponse something to read.
        setParseBodyOnError(true);
    }

    @Override
    public Boolean parseJSONObject(JSONObject response, boolean isCached) throws JSONException {
        return true;
    }

    @Override
    public void onResponse(Boolean parsedResponse, boolean isCached) throws ConsumeResponseError {

    }

    @Override
    public void onErrorResponse(String responseBody, int responseCode) throws ConsumeResponseError {
        try {
            JSONObject jsonObject = new JSONObject(responseBody);
            // A missing key and an explicit JSON null are treated alike and both give a null
            // error.
            if (jsonObject.has("error") && !jsonObject.isNull("error")) {
                // The cast expects "error" to be an object. Any other value throws here, and the
                // catch below turns that into a null error.
                JSONObject errorJSON = (JSONObject) jsonObject.get("error");
                errore = new Errore(errorJSON);
            } else {
                errore = null;
            }
        } catch (Exception e) {
            errore = null;
        }
    }
}

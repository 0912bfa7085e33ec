/*
 * Posts two flags for a vehicle as multipart parts to the vehicle path, together with its id. The
 * flags record whether the original registration booklet and a certified copy of the single
 * document are on board. The server reply is ignored, and parsing returns true.
 */
package it.app3.mercury.network.api;

import android.content.Context;

import it.app3.android.blowfish.Request;
import it.app3.android.blowfish.exception.ConsumeResponseError;
import it.app3.android.blowfish.mime.MultipartTypedOutput;
import it.app3.android.blowfish.mime.TypedString;
import it.app3.mercury.models.DettagliVeicolo;
import it.app3.mercury.network.MercuryAuthenticatedRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class PostVehicleDetailRequest extends MercuryAuthenticatedRequest<Boolean> {

    private static final String PATH = "/vehicle";

    public PostVehicleDetailRequest(Context context, DettagliVeicolo dettagliVeicolo, String idVeicolo) {
        super(context);
        setMethod(Request.Method.Post);
        setPath(PATH);
        MultipartTypedOutput multipartTypedOutput = new MultipartTypedOutput();
        multipartTypedOutput.addPart("IdVeicolo", new TypedString(idVeicolo));
        // Boolean.toString sends the text "true" or "false", unlike the "1"/"0" encoding that
        // other requests here use for IsConsegna.
        multipartTypedOutput.addPart("FlgLibrettoOriginaleABordo", new TypedString(Boolean.toString(dettagliVeicolo.hasLibrettoOriginale)));
        // The copy-on-board flag is encoded the same way, as "true" or "false".
        multipartTypedOutput.addPart("FlgDocUnicoCopiaConformeABordo", new TypedString(Boolean.toString(dettagliVeicolo.hasCopiaDocumentoUnicoABordo)));

        addMimeParameters(multipartTypedOutput);
        setContentType(multipartTypedOutput.mimeType());
    }

    @Override
    public Boolean parseJSONObject(JSONObject response, boolean isCached) throws JSONException {
        return true;
    }

    @Override
    public void onResponse(Boolean parsedResponse, boolean isCached) throws ConsumeResponseError {

    }
}

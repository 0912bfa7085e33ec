/*
 * Posts tire information to the tire path as an authenticated multipart request. The Pneumatici
 * model's getMultipart builds the whole body. The server reply is ignored, and parsing returns
 * true.
 */
package it.app3.mercury.network.api;

import android.content.Context;

import it.app3.android.blowfish.Request;
import it.app3.android.blowfish.exception.ConsumeResponseError;
import it.app3.android.blowfish.mime.MultipartTypedOutput;
import it.app3.mercury.models.Pneumatici;
import it.app3.mercury.network.MercuryAuthenticatedRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class PostTireInfoRequest extends MercuryAuthenticatedRequest<Boolean> {

    private static final String PATH = "/tire";

    public PostTireInfoRequest(Context context, Pneumatici pneumatici) {
        super(context);
        setMethod(Request.Method.Post);
        setPath(PATH);

        // Prepare the request for the API
        MultipartTypedOutput multipartTypedOutput = pneumatici.getMultipart();
        // The part names and values are whatever the model puts together; this request adds none
        // of its own. The content type is then read from that same output.
        addMimeParameters(multipartTypedOutput);
        setContentType(multipartTypedOutput.mimeType());
    }

    /**
     * Any reply that reaches parsing is reported as true without being read.
     */
    @Override
    public Boolean parseJSONObject(JSONObject response, boolean isCached) throws JSONException {
        return true;
    }

    @Override
    public void onResponse(Boolean parsedResponse, boolean isCached) throws ConsumeResponseError {

    }
}

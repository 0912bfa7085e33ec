/*
 * Posts an Appuntamento as multipart parts to the appointment path. The start and end dates are
 * formatted with the shared date-time formatter and sent with the subject. The location and the
 * description are sent only when they are non-empty. The server reply is ignored, and parsing
 * always yields true.
 */
package it.app3.mercury.network.api;

import android.content.Context;
import android.text.TextUtils;

import it.app3.android.blowfish.Request;
import it.app3.android.blowfish.exception.ConsumeResponseError;
import it.app3.android.blowfish.mime.MultipartTypedOutput;
import it.app3.android.blowfish.mime.TypedString;
import it.app3.mercury.application.SystemConstant;
import it.app3.mercury.models.Appuntamento;
import it.app3.mercury.network.MercuryAuthenticatedRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class PostAppuntamentoRequest extends MercuryAuthenticatedRequest<Boolean> {

    public static final String PATH = "/appointment";

    public PostAppuntamentoRequest(Context context, Appuntamento appuntamento) {
        super(context);
        setPath(PATH);
        setMethod(Request.Method.Post);

        MultipartTypedOutput multipartTypedOutput = new MultipartTypedOutput();

        // Start and end both go through SystemConstant.DATE_TIME_USA_FORMATTER, so the two dates
        // reach the server in the same text pattern.
        multipartTypedOutput.addPart("DtAppuntamento", new TypedString(SystemConstant.DATE_TIME_USA_FORMATTER.format(appuntamento.getStartDate())));
        multipartTypedOutput.addPart("DtFineAppuntamento", new TypedString(SystemConstant.DATE_TIME_USA_FORMATTER.format(appuntamento.getEndDate())));
        // The subject is sent every time, unlike the two optional parts below.
        multipartTypedOutput.addPart("Titolo", new TypedString(appuntamento.getSubject()));
        // TextUtils.isEmpty treats null and "" alike, so either one leaves the part out. A
        // location made only of spaces is not empty and is still sent.
        if(!TextUtils.isEmpty(appuntamento.getLocation()))
            multipartTypedOutput.addPart("LuogoAppuntamento", new TypedString(appuntamento.getLocation()));
        // The description follows the same rule: null or "" omits the part.
        if(!TextUtils.isEmpty(appuntamento.getDescrizione()))
            multipartTypedOutput.addPart("Descrizione", new TypedString(appuntamento.getDescrizione()));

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

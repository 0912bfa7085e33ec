/*
 * Sends an authenticated multipart POST to /appointment that updates one appointment. The body
 * carries the appointment's id, its start and end timestamps and its title, and adds place and
 * description only when they have text. The constructor builds the whole body and attaches it with
 * its content type. The reply's JSON is not read.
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

public class UpdateAppunamentoRequest extends MercuryAuthenticatedRequest<Boolean> {

	private static final String PATH = "/appointment";

	public UpdateAppunamentoRequest(Context context, Appuntamento appuntamento) {
		super(context);

		setPath(PATH);
		setMethod(Request.Method.Post);

		MultipartTypedOutput to = new MultipartTypedOutput();

		to.addPart("IdAppuntamento", new TypedString(appuntamento.getIdAppuntamento()));
		// Start and end both go through the shared DATE_TIME_USA_FORMATTER, so the two fields
		// reach the server in the same text layout.
		to.addPart("DtAppuntamento", new TypedString(SystemConstant.DATE_TIME_USA_FORMATTER.format(appuntamento.getStartDate())));
		to.addPart("DtFineAppuntamento", new TypedString(SystemConstant.DATE_TIME_USA_FORMATTER.format(appuntamento.getEndDate())));
		to.addPart("Titolo", new TypedString(appuntamento.getSubject()));

		// TextUtils.isEmpty is true for null and for "", so either case leaves out the whole
		// LuogoAppuntamento part rather than sending an empty one.
		if (!TextUtils.isEmpty(appuntamento.getLocation())) {
			to.addPart("LuogoAppuntamento", new TypedString(appuntamento.getLocation()));
		}

		if (!TextUtils.isEmpty(appuntamento.getDescrizione())) {
			to.addPart("Descrizione", new TypedString(appuntamento.getDescrizione()));
		}

		addMimeParameters(to);
		setContentType(to.mimeType());
	}

	@Override
	public Boolean parseJSONObject(JSONObject object, boolean isCache) throws JSONException {
		// Any reply that gets this far counts as success and yields true.
		return true;
	}

	@Override
	public void onResponse(Boolean response, boolean isCache) throws ConsumeResponseError {
	}

}

/*
 * Sends a notice to up to three receivers as a form-encoded POST to /notice. The form holds the
 * first receiver id, a ticket id, a title and a message, plus the second and third receiver ids
 * when they are given. Any reply that parses counts as success and yields true.
 */
package it.app3.mercury.network.api;

import android.content.Context;

import it.app3.android.blowfish.Request;
import it.app3.android.blowfish.exception.ConsumeResponseError;
import it.app3.android.blowfish.mime.FormUrlEncodedTypedOutput;
import it.app3.mercury.network.MercuryAuthenticatedRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificaRequest extends MercuryAuthenticatedRequest<Boolean> {
	
	private static final String PATH = "/notice";
	
	private static final String PARAMETER_ID_CONTATTO_1 = "idReceiver";
	private static final String PARAMETER_ID_CONTATTO_2 = "idReceiver2";
	private static final String PARAMETER_ID_CONTATTO_3 = "idReceiver3";
	private static final String PARAMETER_TITOLO = "title";
	private static final String PARAMETER_MESSAGGIO = "message";
	private static final String PARAMETER_ID_TICKET = "idTicket";

	public NotificaRequest(final Context context, final String idReceiver,final String idTicket,final String titolo,
			final String messaggio, final String idReceiver2, final String idReceiver3) {
		super(context);
		setPath(PATH);
		setMethod(Request.Method.Post);
		FormUrlEncodedTypedOutput mime = new FormUrlEncodedTypedOutput();
		// The first receiver, ticket, title and message are always added, with no null check.
		mime.addField(PARAMETER_ID_CONTATTO_1, idReceiver);
		mime.addField(PARAMETER_ID_TICKET, idTicket);
		mime.addField(PARAMETER_TITOLO, titolo);
		mime.addField(PARAMETER_MESSAGGIO, messaggio);
		// Optional receivers are left out of the form entirely when null, so a call with only one
		// receiver sends idReceiver alone, without idReceiver2 or idReceiver3.
		if(idReceiver2!=null)
			mime.addField(PARAMETER_ID_CONTATTO_2, idReceiver2);
		if(idReceiver3!=null)
			mime.addField(PARAMETER_ID_CONTATTO_3, idReceiver3);
		// No setContentType call follows here, unlike the multipart requests in this package.
		addMimeParameters(mime);
	}

	@Override
	public void onResponse(Boolean object, boolean isCached) throws ConsumeResponseError {
	}

	@Override
	public Boolean parseJSONObject(JSONObject result, boolean isCached) throws JSONException {
		// The reply body is not read.
		return true;
	}

}

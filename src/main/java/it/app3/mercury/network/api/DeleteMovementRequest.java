/*
 * Asks the server to delete a vehicle movement with a POST to /movement/delete whose multipart
 * body holds the single IdMovimentoVeicolo field. Any reply that parses counts as success and
 * yields true.
 */
package it.app3.mercury.network.api;

import android.content.Context;

import it.app3.android.blowfish.Request;
import it.app3.android.blowfish.exception.ConsumeResponseError;
import it.app3.android.blowfish.mime.MultipartTypedOutput;
import it.app3.android.blowfish.mime.TypedString;
import it.app3.mercury.network.MercuryAuthenticatedRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class DeleteMovementRequest extends MercuryAuthenticatedRequest<Boolean> {
	
	private static final String PATH = "/movement/delete";
	
	private static final String PARAMETER_MOVEMENT_ID = "IdMovimentoVeicolo";

	public DeleteMovementRequest(final Context context, final String idMovimentoVeicolo) {
		super(context);
		setPath(PATH);
		setMethod(Request.Method.Post);
		MultipartTypedOutput mime = new MultipartTypedOutput();
		mime.addPart(PARAMETER_MOVEMENT_ID, new TypedString(idMovimentoVeicolo));
		addMimeParameters(mime);
		// The content type is read from the built body so it matches the multipart encoding used
		// for the field.
		setContentType(mime.mimeType());
	}

	@Override
	public void onResponse(Boolean object, boolean isCached) throws ConsumeResponseError {
	}

	@Override
	public Boolean parseJSONObject(JSONObject result, boolean isCached) throws JSONException {
		// The body is ignored, and no success flag from the server is checked.
		return true;
	}

}

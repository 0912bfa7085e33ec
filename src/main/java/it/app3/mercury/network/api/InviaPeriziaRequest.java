/*
 * Sends an inspection report (Verbale) to the server as a multipart POST. The constructor picks
 * one of four endpoints from the movement code of the report's appointment. It then has
 * InviaPeriziaParametersCreator build the multipart body from the Verbale and copies that body's
 * content type. Any failure while building the body is wrapped in ParameterException, so
 * constructing the request can itself fail. The reply is read only for an optional warning text
 * inside its "report" object.
 */
package it.app3.mercury.network.api;

import android.content.Context;

import it.app3.android.blowfish.Request;
import it.app3.android.blowfish.exception.ConsumeResponseError;
import it.app3.android.blowfish.mime.MultipartTypedOutput;
import it.app3.mercury.helper.JsonHelper;
import it.app3.mercury.models.Appuntamento;
import it.app3.mercury.models.local.Verbale;
import it.app3.mercury.network.InviaPeriziaParametersCreator;
import it.app3.mercury.network.MercuryAuthenticatedRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class InviaPeriziaRequest extends MercuryAuthenticatedRequest<String> {
	
	// Code 3 picks up the customer's car and delivers the replacement vehicle, code 4 takes the
	// replacement back: their reports are the replacement's delivery and withdrawal reports.
	private static final String RITIRO_PATH = "/deliveryReport";
	private static final String RITIRO_CONTRATTO_PATH = "/withdrawalContractReport";
	private static final String CONSEGNA_PATH = "/withdrawalReport";
	private static final String CONSEGNA_CONTRATTO_PATH = "/deliveryContractReport";
	
	/**
	 * Checked exception thrown by the constructor; its message is the fixed "Parameter Error" and
	 * the real failure is kept as the cause.
	 */
	public class ParameterException extends Exception {
		public ParameterException(String message, Throwable e) {
			super(message, e);
		}
	}

	public InviaPeriziaRequest(final Context context, final Verbale verbale) throws ParameterException {
		super(context);
		// Path chosen by the appointment's movement code
		switch (verbale.getAppuntamento().getCodiceMovimento()) {
			// A code that matches none of the four cases calls no setPath in this constructor.
			case Appuntamento.RITIRO_VEICOLO_CLIENTE_PRESSO_CLIENTE:
				setPath(RITIRO_PATH);
				break;
			case Appuntamento.CONSEGNA_VEICOLO_CLIENTE_A_CLIENTE:
				setPath(CONSEGNA_PATH);
				break;
			case Appuntamento.RITIRO_PER_FINE_CONTRATTO:
				setPath(RITIRO_CONTRATTO_PATH);
				break;
			case Appuntamento.CONSEGNA_PER_INIZIO_CONTRATTO:
				setPath(CONSEGNA_CONTRATTO_PATH);
				break;
		}
		setMethod(Request.Method.Post);
		try {
			// Only body-building failures are wrapped: any exception from the creator, checked or
			// not, becomes ParameterException, while an exception from reading the appointment's
			// code above propagates as is.
			MultipartTypedOutput mime = new InviaPeriziaParametersCreator(context, verbale).getParameters();
			addMimeParameters(mime);
			setContentType(mime.mimeType());
		} catch (Exception e) {
			throw new ParameterException("Parameter Error", e);
		}
	}

	@Override
	public void onResponse(String object, boolean isCached) throws ConsumeResponseError {
	}

	@Override
	public String parseJSONObject(JSONObject result, boolean isCached) throws JSONException {
		try {
			// A missing or non-object "report" makes getJSONObject throw JSONException, which is
			// caught below; the warning value itself comes from JsonHelper.optNullString.
			return JsonHelper.optNullString(result.getJSONObject("report"), "warning");
		} catch (JSONException e) {
			e.printStackTrace();
			// The stack trace is printed and null is returned instead of throwing, so parsing
			// still produces a value when the report is absent.
			return null;
		}
	}

}

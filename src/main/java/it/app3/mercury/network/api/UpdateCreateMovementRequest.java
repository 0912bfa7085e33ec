/*
 * Sends a vehicle movement to /movement as an authenticated multipart POST. Each id part is added
 * only when non-null, so a movement with or without existing ids goes through the same request.
 * The constructor builds the full body and turns on error-body parsing. On failure,
 * onErrorResponse pulls error.message into mErrorMessage, which the caller reads afterwards
 * through hasErrorMessage and getErrorMessage.
 */
package it.app3.mercury.network.api;

import android.content.Context;

import it.app3.android.blowfish.Request;
import it.app3.android.blowfish.exception.ConsumeResponseError;
import it.app3.android.blowfish.mime.MultipartTypedOutput;
import it.app3.android.blowfish.mime.TypedString;
import it.app3.mercury.application.SystemConstant;
import it.app3.mercury.models.Movement;
import it.app3.mercury.network.MercuryAuthenticatedRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateCreateMovementRequest extends
		MercuryAuthenticatedRequest<Boolean> {

	private static final String PATH = "/movement";

	private static final String PARAMETER_MOVEMENT_ID = "IdMovimentoVeicolo";
	private static final String PARAMETER_MOVEMENT_TYPE_ID = "IdTipoMovimentoVeicolo";
	private static final String PARAMETER_PURCHASE_REQUEST_ID = "IdRichiestaAcquisto";
	private static final String PARAMETER_USER_ID = "IdUtente";
	private static final String PARAMETER_COMPANION_ID = "IdUtenteAccompagnatore";
	private static final String PARAMETER_FLG_CLIENT = "FlgCliente";
	private static final String PARAMETER_START_APPOINTMENT_DATE = "DtAppuntamento";
	private static final String PARAMETER_END_APPOINTMENT_DATE = "DtFineAppuntamento";
	private static final String PARAMETER_PLACE = "LuogoAppuntamento";
	private static final String PARAMETER_TITLE = "Titolo";
	private static final String PARAMETER_DESCRIPTION = "Descrizione";
	/**
	 * Stays null until onErrorResponse finds an error.message string in the error body.
	 * parseJSONObject and onResponse never set it.
	 */
	public String mErrorMessage;

	public UpdateCreateMovementRequest(Context context, Movement movement) {
		super(context);

		setPath(PATH);
		setMethod(Request.Method.Post);

		MultipartTypedOutput to = new MultipartTypedOutput();

		// Ids are checked only for null, so an empty string is still sent as an empty part.
		if (movement.getMovementVehicleId() != null) {
			to.addPart(PARAMETER_MOVEMENT_ID, new TypedString(
					movement.getMovementVehicleId()));
		}

		if (movement.getVehicleMovementTypeId() != null) {
			to.addPart(PARAMETER_MOVEMENT_TYPE_ID, new TypedString(
					movement.getVehicleMovementTypeId()));
		}

		if (movement.getPurchaseRequestId() != null) {
			to.addPart(PARAMETER_PURCHASE_REQUEST_ID, new TypedString(
					movement.getPurchaseRequestId()));
		}

		if (movement.getUserId() != null) {
			to.addPart(PARAMETER_USER_ID, new TypedString(
					movement.getUserId()));
		}

		if (movement.getCompanionUserId() != null) {
			to.addPart(PARAMETER_COMPANION_ID, new TypedString(
					movement.getCompanionUserId()));
		}

		// FlgCliente is always present, as the text "true" or "false" produced by
		// Boolean.toString.
		to.addPart(PARAMETER_FLG_CLIENT, new TypedString(Boolean
				.toString(movement.hasFlgCliente())));

		// The dates, place, title and description are added with no checks. The two dates go
		// through the shared formatter, and the text fields are passed as they are.
		to.addPart(PARAMETER_START_APPOINTMENT_DATE, new TypedString(
				SystemConstant.DATE_TIME_USA_FORMATTER.format(movement
						.getAppointmentStartDate())));

		to.addPart(PARAMETER_END_APPOINTMENT_DATE, new TypedString(
				SystemConstant.DATE_TIME_USA_FORMATTER.format(movement
						.getAppointmentEndDate())));

		to.addPart(PARAMETER_PLACE,
				new TypedString(movement.getAppointmentPlace()));

		to.addPart(PARAMETER_TITLE, new TypedString(movement.getTitle()));

		to.addPart(PARAMETER_DESCRIPTION,
				new TypedString(movement.getDescription()));

		addMimeParameters(to);
		setContentType(to.mimeType());
		// onErrorResponse below receives the error body only with this set.
		setParseBodyOnError(true);
	}

	@Override
	public Boolean parseJSONObject(JSONObject object, boolean isCache)
			throws JSONException {
		return true;
	}

	@Override
	public void onResponse(Boolean response, boolean isCache)
			throws ConsumeResponseError {
	}

	@Override
	public void onErrorResponse(String error, int statusCode)
			throws ConsumeResponseError {
		// The superclass handler runs first, and only then is the error body inspected here.
		super.onErrorResponse(error, statusCode);

		try {
			// Expects a body shaped like {"error":{"message":"Plate missing"}}. For that input
			// mErrorMessage becomes "Plate missing".
			JSONObject errorObject = new JSONObject(error);

			mErrorMessage = errorObject.getJSONObject("error").getString(
					"message");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public String getErrorMessage() {
		return mErrorMessage;
	}

	/**
	 * Returns true only once an error body has supplied a message string.
	 */
	public boolean hasErrorMessage() {
		return mErrorMessage != null;
	}

}

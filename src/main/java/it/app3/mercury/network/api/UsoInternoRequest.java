/*
 * Records internal vehicle usage through an authenticated POST to /usage. Each constructor fills a
 * URL-encoded form with the fields its case needs and hands it to addMimeParameters. Yard and note
 * are optional through null checks. The four fuel values are optional through -1 used as a marker.
 * Both constructors repeat the same optional-field blocks in the same order. The reply's JSON is
 * not read, and parseJSONObject reports true.
 */
package it.app3.mercury.network.api;

import android.content.Context;

import it.app3.android.blowfish.Request;
import it.app3.android.blowfish.exception.ConsumeResponseError;
import it.app3.android.blowfish.mime.FormUrlEncodedTypedOutput;
import it.app3.mercury.application.SystemConstant;
import it.app3.mercury.network.MercuryAuthenticatedRequest;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Posts internal vehicle usage as a URL-encoded form. The first constructor sends idUsage with end
 * km and end date. The second sends vehicle, start km and start date, and sends end values only
 * when inviaKmEDataFine is true.
 */
public class UsoInternoRequest extends
		MercuryAuthenticatedRequest<Boolean> {

	private static final String PATH = "/usage";

	private static final String PARAMETER_TYPE = "type";
	private static final String PARAMETER_USAGE_SUPPLIER = "usageSupplier";
	private static final String PARAMETER_ID_UTENTE = "idUser";
	private static final String PARAMETER_ID_VEICOLO = "idVehicle";
	private static final String PARAMETER_KM_INIZIO = "kmStart";
	private static final String PARAMETER_KM_FINE = "kmEnd";
	private static final String PARAMETER_DATA_INIZIO = "startDate";
	private static final String PARAMETER_DATA_FINE = "endDate";
	private static final String PARAMETER_ID_UTILIZZO = "idUsage";
	private static final String PARAMETER_ID_PIAZZALE = "IdPiazzale";
	private static final String PARAMETER_NOTE = "Note";
	private static final String PARAMETER_OTTAVI_CARBURANTE_INIZIO = "NrOttaviPienoCarburanteInizio";
	private static final String PARAMETER_COSTO_CARBURANTE = "CostoCarburante";
	private static final String PARAMETER_OTTAVI_CARBURANTE_FINE = "NrOttaviPienoCarburanteFine";
	private static final String PARAMETER_COSTO_DA_ADDEBITARE = "CostoCarburanteDaAddebitare";

	/**
	 * Type, usageSupplier, idUsage, kmEnd, endDate and idUser are added without any check, unlike
	 * the optional fields that follow.
	 */
	public UsoInternoRequest(Context context, int type, String usageSupplier,
			String idUsage, String idUser, int kmEnd, Date endDate,
			String idPiazzale, double nrOttaviCarburanteInizio,
			double costoCarburante, double nrOttaviCarburanteFine,
			double costoCarburanteDaAddebitare, String note) {
		super(context);

		setPath(PATH);
		setMethod(Request.Method.Post);

		FormUrlEncodedTypedOutput form = new FormUrlEncodedTypedOutput();
		// Numbers are sent as decimal text, so type 2 becomes the field value "2" and kmEnd 15300
		// becomes "15300".
		form.addField(PARAMETER_TYPE, Integer.toString(type));
		form.addField(PARAMETER_USAGE_SUPPLIER, usageSupplier);
		form.addField(PARAMETER_ID_UTILIZZO, idUsage);
		form.addField(PARAMETER_KM_FINE, Integer.toString(kmEnd));

		form.addField(PARAMETER_DATA_FINE,
				SystemConstant.DATE_TIME_USA_FORMATTER.format(endDate));

		form.addField(PARAMETER_ID_UTENTE, idUser);

		// idPiazzale and note are sent only when non-null. An empty note is still sent as an empty
		// field.
		if (idPiazzale != null) {
			form.addField(PARAMETER_ID_PIAZZALE, idPiazzale);
		}

		if (note != null) {
			form.addField(PARAMETER_NOTE, note);
		}

		// A fuel value is left out only when it equals -1 exactly. Any other number, including 0
		// or another negative, is sent as Double.toString text, so 3 eighths becomes "3.0".
		if (nrOttaviCarburanteInizio != -1) {
			form.addField(PARAMETER_OTTAVI_CARBURANTE_INIZIO,
					Double.toString(nrOttaviCarburanteInizio));
		}

		if (costoCarburante != -1) {
			form.addField(PARAMETER_COSTO_CARBURANTE,
					Double.toString(costoCarburante));
		}

		if (nrOttaviCarburanteFine != -1) {
			form.addField(PARAMETER_OTTAVI_CARBURANTE_FINE,
					Double.toString(nrOttaviCarburanteFine));
		}

		if (costoCarburanteDaAddebitare != -1) {
			form.addField(PARAMETER_COSTO_DA_ADDEBITARE,
					Double.toString(costoCarburanteDaAddebitare));
		}

		addMimeParameters(form);
		setContentType(form.mimeType());
	}

	/**
	 * Works from vehicle and start values. kmFine and dataFine are read only when inviaKmEDataFine
	 * is true, so with the flag false dataFine is never passed to the formatter.
	 */
	public UsoInternoRequest(Context context, int type, String usageSupplier,
			String idUtente, String idVeicolo, int kmInizio, int kmFine,
			Date dataInizio, Date dataFine, String idPiazzale,
			double nrOttaviCarburanteInizio, double costoCarburante, double nrOttaviCarburanteFine,
			double costoCarburanteDaAddebitare, String note, boolean inviaKmEDataFine) {
		super(context);

		setPath(PATH);
		setMethod(Request.Method.Post);

		FormUrlEncodedTypedOutput form = new FormUrlEncodedTypedOutput();
		form.addField(PARAMETER_TYPE, Integer.toString(type));
		form.addField(PARAMETER_USAGE_SUPPLIER, usageSupplier);
		form.addField(PARAMETER_ID_UTENTE, idUtente);
		form.addField(PARAMETER_ID_VEICOLO, idVeicolo);
		form.addField(PARAMETER_KM_INIZIO, Integer.toString(kmInizio));
		form.addField(PARAMETER_DATA_INIZIO,
				SystemConstant.DATE_TIME_USA_FORMATTER.format(dataInizio));

		// With the flag false, kmFine is ignored whatever value it holds, and the form carries
		// only start kilometres and start date.
		if (inviaKmEDataFine) {
			form.addField(PARAMETER_KM_FINE, Integer.toString(kmFine));
			form.addField(PARAMETER_DATA_FINE,
					SystemConstant.DATE_TIME_USA_FORMATTER.format(dataFine));
		}

		if (idPiazzale != null) {
			form.addField(PARAMETER_ID_PIAZZALE, idPiazzale);
		}

		if (note != null) {
			form.addField(PARAMETER_NOTE, note);
		}

		// The fuel fields follow the same -1 rule as in the first constructor.
		if (nrOttaviCarburanteInizio != -1) {
			form.addField(PARAMETER_OTTAVI_CARBURANTE_INIZIO,
					Double.toString(nrOttaviCarburanteInizio));
		}

		if (costoCarburante != -1) {
			form.addField(PARAMETER_COSTO_CARBURANTE,
					Double.toString(costoCarburante));
		}

		if (nrOttaviCarburanteFine != -1) {
			form.addField(PARAMETER_OTTAVI_CARBURANTE_FINE,
					Double.toString(nrOttaviCarburanteFine));
		}

		if (costoCarburanteDaAddebitare != -1) {
			form.addField(PARAMETER_COSTO_DA_ADDEBITARE,
					Double.toString(costoCarburanteDaAddebitare));
		}

		addMimeParameters(form);
	}

	@Override
	public Boolean parseJSONObject(JSONObject object, boolean isCache)
			throws JSONException {
		// The body of a successful reply is not examined, so every such reply yields true.
		return true;
	}

	@Override
	public void onResponse(Boolean response, boolean isCache)
			throws ConsumeResponseError {
	}

}

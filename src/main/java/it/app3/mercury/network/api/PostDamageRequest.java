/*
 * Builds an authenticated multipart POST to the damage path for one vehicle, using the locally
 * held VehicleTempData. The vehicle id is always sent. The company note, the survey and the
 * vehicle-survey note are each added only when they are non-null. getSurveyPoints turns the survey
 * into a JSON array of its points and, along the way, marks each point as NEW. The server reply is
 * ignored.
 */
package it.app3.mercury.network.api;

import android.content.Context;
import android.util.Log;

import it.app3.android.blowfish.Request;
import it.app3.android.blowfish.exception.ConsumeResponseError;
import it.app3.android.blowfish.mime.MultipartTypedOutput;
import it.app3.android.blowfish.mime.TypedString;
import it.app3.mercury.jsonifier.PuntoJsonifier;
import it.app3.mercury.models.Perizia;
import it.app3.mercury.models.Punto;
import it.app3.mercury.models.local.VehicleTempData;
import it.app3.mercury.network.MercuryAuthenticatedRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PostDamageRequest extends MercuryAuthenticatedRequest<Boolean> {

    private static final String PATH = "/damage";
    private static final String PARAMETER_ID_VEHICLE = "IdVeicolo";
    private static final String PARAMETER_SURVEY = "survey";
    private static final String PARAMETER_NOTE = "NotePeriziaAziendali";
    private static final String PARAMETER_SURVEY_NOTE = "NotePeriziaVeicolo";

    /**
     * vehicleTempData must not be null, since its fields are read directly. Any of those fields
     * may be null, and a null field simply drops its part.
     */
    public PostDamageRequest(Context context, String idVeicolo, VehicleTempData vehicleTempData) {
        super(context);
        setMethod(Request.Method.Post);
        setPath(PATH);

        MultipartTypedOutput multipartTypedOutput = new MultipartTypedOutput();
        multipartTypedOutput.addPart(PARAMETER_ID_VEHICLE, new TypedString(idVeicolo));

        if(vehicleTempData.mNote != null) {
            multipartTypedOutput.addPart(PARAMETER_NOTE, new TypedString(vehicleTempData.mNote));
        }

        if(vehicleTempData.mSurvey != null) {
            // The survey travels as the text of a JSON array, not as separate parts per point.
            multipartTypedOutput.addPart(PARAMETER_SURVEY, new TypedString(getSurveyPoints(vehicleTempData.mSurvey)));
        }

        if(vehicleTempData.mSurveyNote != null) {
            multipartTypedOutput.addPart(PARAMETER_SURVEY_NOTE, new TypedString(vehicleTempData.mSurveyNote));
        }

        addMimeParameters(multipartTypedOutput);
        setContentType(multipartTypedOutput.mimeType());
    }

    /**
     * Returns the survey's points as JSON array text, one object for each point that
     * PuntoJsonifier can turn into JSON. A point whose jsonifier returns null or throws is left
     * out, and a thrown exception only has its stack trace printed. The array can therefore be
     * shorter than the point list, and an empty survey gives "[]".
     */
    private String getSurveyPoints(Perizia perizia) {
        JSONArray jsonArray = new JSONArray();
        for (Punto punto : perizia.getPunti()) {
            // Notify each punto is a new row.
            punto.setSyncStatus(Punto.SYNC_STATUS.NEW);
            // The survey's isFromVeicolo value is passed to the jsonifier of every point. The
            // status change above has already happened even for points that end up dropped from
            // the array.
            PuntoJsonifier puntoJsonifier = new PuntoJsonifier(punto, perizia.isFromVeicolo());
            try {
                JSONObject jsonObject = puntoJsonifier.getJsonPunto();
                if(jsonObject != null) {
                    jsonArray.put(jsonObject);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Logs the serialised points at debug level through android.util.Log before returning the
        // same text.
        Log.d(TAG, "PUNTI: " + jsonArray.toString());
        return jsonArray.toString();
    }

    @Override
    public Boolean parseJSONObject(JSONObject response, boolean isCached) throws JSONException {
        return true;
    }

    @Override
    public void onResponse(Boolean parsedResponse, boolean isCached) throws ConsumeResponseError {

    }
}

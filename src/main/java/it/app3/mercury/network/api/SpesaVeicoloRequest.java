/*
 * Records the fuel cost of a delivery or pickup tied to a purchase request by posting form fields
 * to the "/fuel" path. isConsegna chooses both the replacement-vehicle id field and the IsConsegna
 * value. The two amounts are formatted with the shared point-separator decimal format. The fields
 * match SpesaVeicoloClientRequest; only the path differs.
 */
package it.app3.mercury.network.api;

import android.content.Context;

import it.app3.android.blowfish.Request;
import it.app3.android.blowfish.exception.ConsumeResponseError;
import it.app3.android.blowfish.mime.FormUrlEncodedTypedOutput;
import it.app3.mercury.application.SystemConstant;
import it.app3.mercury.network.MercuryAuthenticatedRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class SpesaVeicoloRequest extends MercuryAuthenticatedRequest<Boolean> {

    private static final String PATH = "/fuel";
    private static final String PARAMETER_ID_CONSEGNA_VEICOLO_SOSTITUTIVO = "IdConsegnaVeicoloSostitutivo";
    private static final String PARAMETER_ID_RITIRO_VEICOLO_SOSTITUTIVO = "IdRitiroVeicoloSostitutivo";
    private static final String PARAMETER_ID_RICHIESTA_ACQUISTO = "IdRichiestaAcquisto";
    private static final String PARAMETER_IS_CONSEGNA = "IsConsegna";
    private static final String PARAMETER_COSTO_CARBURANTE_DA_ADDEBITARE = "CostoCarburanteDaAddebitare";
    private static final String PARAMETER_COSTO_CARBURANTE = "CostoCarburante";

    /**
     * These are the values sent in IsConsegna: "1" for a delivery and "0" for a pickup.
     */
    private static final String IS_CONSEGNA = "1";
    private static final String IS_RITIRO = "0";

    public SpesaVeicoloRequest(Context context, String idRichiestaAcquisto, String idVeicoloSostitutivo, double costoCarburante, double costoCarburanteDaAddebitare, boolean isConsegna) {
        super(context);
        setPath(PATH);
        setMethod(Request.Method.Post);

        FormUrlEncodedTypedOutput formUrlEncodedTypedOutput = new FormUrlEncodedTypedOutput();
        // A null replacement-vehicle id leaves out both id fields; the remaining four fields are
        // still sent.
        if (idVeicoloSostitutivo != null) {
            // A delivery uses IdConsegnaVeicoloSostitutivo and a pickup uses
            // IdRitiroVeicoloSostitutivo, so the two never appear together.
            if (isConsegna) {
                formUrlEncodedTypedOutput.addField(PARAMETER_ID_CONSEGNA_VEICOLO_SOSTITUTIVO, idVeicoloSostitutivo);
            } else {
                formUrlEncodedTypedOutput.addField(PARAMETER_ID_RITIRO_VEICOLO_SOSTITUTIVO, idVeicoloSostitutivo);
            }
        }
        formUrlEncodedTypedOutput.addField(PARAMETER_ID_RICHIESTA_ACQUISTO, idRichiestaAcquisto);
        // The flag is sent whether or not a replacement vehicle id was given.
        formUrlEncodedTypedOutput.addField(PARAMETER_IS_CONSEGNA, isConsegna ? IS_CONSEGNA : IS_RITIRO);
        // A point is used as decimal separator regardless of locale, so an amount like 12.5 never
        // goes out with a comma. The digits shown follow that shared format.
        formUrlEncodedTypedOutput.addField(PARAMETER_COSTO_CARBURANTE, SystemConstant.getDecimalFormatWithPointSeparator().format(costoCarburante));
        // The chargeable cost is formatted the same way as the total cost.
        formUrlEncodedTypedOutput.addField(PARAMETER_COSTO_CARBURANTE_DA_ADDEBITARE, SystemConstant.getDecimalFormatWithPointSeparator().format(costoCarburanteDaAddebitare));

        addMimeParameters(formUrlEncodedTypedOutput);
    }

    /**
     * The reply body is ignored and any parsed reply yields true.
     */
    @Override
    public Boolean parseJSONObject(JSONObject response, boolean isCached) throws JSONException {
        return true;
    }

    @Override
    public void onResponse(Boolean parsedResponse, boolean isCached) throws ConsumeResponseError {

    }
}

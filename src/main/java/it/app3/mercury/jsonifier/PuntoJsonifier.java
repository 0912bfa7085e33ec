/*
 * Builds the JSON object sent for one damage point (Punto) of a survey, choosing the operation
 * code and fields from the point's sync status and from whether the survey comes from a vehicle.
 * The point and that flag are fixed in the constructor, and getJsonPunto reads them on each call.
 * A null result means the point must not be sent at all. Percentages are sent as fractions: a
 * getPercX of 25 becomes 0.25.
 */
package it.app3.mercury.jsonifier;

import it.app3.mercury.models.Punto;

import org.json.JSONException;
import org.json.JSONObject;

public class PuntoJsonifier {

    private static final String JSON_TIPO_OPERAZIONE = "TipoOperazione";
    private static final String JSON_ID_PUNTO = "IdPeriziaDanno";
    private static final String JSON_ID_TIPO_IMPORTANZA_DANNO = "IdTipoImportanzaDanno";
    private static final String JSON_ID_TIPO_POSIZIONE_DANNO = "IdTipoPosizioneDanno";
    private static final String JSON_X_PERC = "XPerc";
    private static final String JSON_Y_PERC = "YPerc";
    private static final String JSON_CODICE_RIFERIMENTO = "Nr";
    private static final String JSON_DESCRIZIONE = "Descrizione";
    private static final String JSON_ID_TIPO_DANNO = "IdTipoDanno";
    private static final String JSON_ID_PERIZIA_TEMPLATE = "IdPeriziaTemplate";
    private static final String JSON_CREATION_DATE = "DtCreazione";

    private static final String OPERAZIONE_DELETE = "D";
    private static final String OPERAZIONE_UPDATE = "U";
    private static final String OPERAZIONE_INSERT = "I";

    private Punto punto;
    private boolean periziaFromVeicolo;

    public PuntoJsonifier(Punto punto, boolean periziaFromVeicolo){
        this.punto = punto;
        this.periziaFromVeicolo = periziaFromVeicolo;
    }

    /**
     * Outcome by status, with vehicle flag / without: IMMUTED gives a full insert with id / null;
     * DELETED gives null / a delete with id only; NEW gives an insert without id but with creation
     * date in both cases; EDITED gives an insert / an update, both with id; any other status gives
     * null.
     */
    public JSONObject getJsonPunto() throws JSONException {
        JSONObject puntoObject = new JSONObject();

        switch (punto.getSyncStatus()){
            case IMMUTED:

                // When the survey comes from a vehicle, even unchanged points are sent as inserts
                // that carry their existing id.
                if(periziaFromVeicolo) { //Questo caso si verifica quando il punto rimane immutato e la perizia proviene da un veicolo
                    puntoObject.put(JSON_TIPO_OPERAZIONE, OPERAZIONE_INSERT);
                    puntoObject.put(JSON_ID_PUNTO, punto.getIdPunto());
                    puntoObject.put(JSON_ID_TIPO_IMPORTANZA_DANNO, punto.getIdImportanzaDanno());
                    puntoObject.put(JSON_ID_TIPO_POSIZIONE_DANNO, punto.getIdPosizioneDanno());
                    puntoObject.put(JSON_X_PERC, punto.getPercX() / 100.0);
                    puntoObject.put(JSON_Y_PERC, punto.getPercY() / 100.0);
                    puntoObject.put(JSON_CODICE_RIFERIMENTO, punto.getNumeroRiferimento());
                    puntoObject.put(JSON_DESCRIZIONE, punto.getDescrizione());
                    puntoObject.put(JSON_ID_TIPO_DANNO, punto.getIdTipologiaDanno());
                    puntoObject.put(JSON_ID_PERIZIA_TEMPLATE, punto.getIdTemplatePerizia());
                }else{
                    return null;    //Non inviare punti immutati, se la perizia non proviene da un veicolo
                }
                break;
            case DELETED:
                // A survey from a vehicle sends nothing for a deleted point, so no delete
                // operation is emitted in that case.
                if(periziaFromVeicolo) {
                    return null;
                }
                puntoObject.put(JSON_TIPO_OPERAZIONE, OPERAZIONE_DELETE);
                puntoObject.put(JSON_ID_PUNTO, punto.getIdPunto());
                break;
            case NEW:
                // A new point is sent without an id.
                puntoObject.put(JSON_TIPO_OPERAZIONE, OPERAZIONE_INSERT);
                puntoObject.put(JSON_ID_TIPO_IMPORTANZA_DANNO, punto.getIdImportanzaDanno());
                puntoObject.put(JSON_ID_TIPO_POSIZIONE_DANNO, punto.getIdPosizioneDanno());
                puntoObject.put(JSON_X_PERC, punto.getPercX() / 100.0);
                puntoObject.put(JSON_Y_PERC, punto.getPercY() / 100.0);
                puntoObject.put(JSON_CODICE_RIFERIMENTO, punto.getNumeroRiferimento());
                puntoObject.put(JSON_DESCRIZIONE, punto.getDescrizione());
                puntoObject.put(JSON_ID_TIPO_DANNO, punto.getIdTipologiaDanno());
                puntoObject.put(JSON_ID_PERIZIA_TEMPLATE, punto.getIdTemplatePerizia());
                // JSONObject.NULL keeps the key present with an explicit null value, because
                // org.json drops the key when put is given a plain null.
                puntoObject.put(JSON_CREATION_DATE, punto.getCreationDate() != null ? punto.getCreationDate() : JSONObject.NULL);
                break;
            case EDITED:

                // The same edited point becomes an insert for a survey from a vehicle and an
                // update otherwise; unlike NEW, no creation date is sent.
                if(periziaFromVeicolo) {

                    puntoObject.put(JSON_TIPO_OPERAZIONE, OPERAZIONE_INSERT);
                }else {

                    puntoObject.put(JSON_TIPO_OPERAZIONE, OPERAZIONE_UPDATE);
                }
                puntoObject.put(JSON_ID_PUNTO, punto.getIdPunto());
                puntoObject.put(JSON_ID_TIPO_IMPORTANZA_DANNO, punto.getIdImportanzaDanno());
                puntoObject.put(JSON_ID_TIPO_POSIZIONE_DANNO, punto.getIdPosizioneDanno());
                puntoObject.put(JSON_X_PERC, punto.getPercX() / 100.0);
                puntoObject.put(JSON_Y_PERC, punto.getPercY() / 100.0);
                puntoObject.put(JSON_CODICE_RIFERIMENTO, punto.getNumeroRiferimento());
                puntoObject.put(JSON_DESCRIZIONE, punto.getDescrizione());
                puntoObject.put(JSON_ID_TIPO_DANNO, punto.getIdTipologiaDanno());
                puntoObject.put(JSON_ID_PERIZIA_TEMPLATE, punto.getIdTemplatePerizia());
                break;
            default:
                return null;
        }

        return puntoObject;
    }
}

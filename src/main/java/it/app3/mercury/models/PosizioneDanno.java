/*
 * Holds one position as an id, a description and a code. The values are either passed directly to
 * the three-argument constructor or read from a JSON object through fillFromJson. Each field has a
 * getter and a setter, and toString prints all three.
 */
package it.app3.mercury.models;

import it.app3.android.ut.adapter.AbstractModel;
import it.app3.mercury.helper.JsonHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Classe rappresentante una posizione di un danno
 */
public class PosizioneDanno extends AbstractModel {

    public static final String CODICE_FIANCATA_SINISTRA = "S";

    public static final String CODICE_FIANCATA_DESTRA = "D";

    public static final String CODICE_PONTE_CENTRALE = "C";

    public static final String CODICE_INTERNI = "I";

    private static final long serialVersionUID = -4943468528916170446L;

    /**
     * id della posizione del danno
     */
    private String idPosizioneDanno;

    /**
     * descrizione della posizione
     */
    private String descrizione;

    /**
     * codice della posizione
     */
    private String codicePosizione;

    /**
     * costruttore
     *
     * @param idPosizioneDanno
     * @param descrizione
     * @param codicePosizione
     */
    public PosizioneDanno(String idPosizioneDanno, String descrizione, String codicePosizione) {
        // Explicit call to the no-argument constructor of AbstractModel. The JSON constructor
        // reaches the same constructor implicitly before fillFromJson runs.
        super();
        this.idPosizioneDanno = idPosizioneDanno;
        this.descrizione = descrizione;
        this.codicePosizione = codicePosizione;
    }

    /**
     * costruttore
     *
     * @param json
     * @throws org.json.JSONException
     * @throws it.app3.mercury.helper.JsonHelper.AbstractMethodTypeUnknownException
     */
    public PosizioneDanno(JSONObject json) throws JSONException, JsonHelper.AbstractMethodTypeUnknownException {
        // Delegates all parsing to fillFromJson, so the fields hold only the three values that
        // method reads.
        fillFromJson(json);
    }

    private void fillFromJson(JSONObject json) throws JSONException, JsonHelper.AbstractMethodTypeUnknownException {
        // The JSON key names differ from the field names: IdTipoPosizioneDanno fills
        // idPosizioneDanno and CodPosizione fills codicePosizione. A rename on either side must
        // update this mapping.
        idPosizioneDanno = JsonHelper.optNullString(json, "IdTipoPosizioneDanno");
        descrizione = JsonHelper.optNullString(json, "Descrizione");
        codicePosizione = JsonHelper.optNullString(json, "CodPosizione");
    }

    @Override
    public String toString() {
        // Each value is wrapped in single quotes, e.g. PosizioneDanno{idPosizioneDanno='3',
        // descrizione='x', codicePosizione='S'}, and a null field prints as 'null'.
        return "PosizioneDanno{" +
                "idPosizioneDanno='" + idPosizioneDanno + '\'' +
                ", descrizione='" + descrizione + '\'' +
                ", codicePosizione='" + codicePosizione + '\'' +
                '}';
    }

    /**
     * metodo getter
     *
     * @return idPosizioneDanno
     */
    public String getIdPosizioneDanno() {
        return idPosizioneDanno;
    }

    /**
     * metodo setter
     *
     * @param idPosizioneDanno
     */
    public void setIdPosizioneDanno(String idPosizioneDanno) {
        // Setters store the value without checks, so null or a code other than the four constants
        // is accepted.
        this.idPosizioneDanno = idPosizioneDanno;
    }

    /**
     * metodo getter
     *
     * @return descrizione
     */
    public String getDescrizione() {
        return descrizione;
    }

    /**
     * metodo setter
     *
     * @param descrizione
     */
    public void setDescrizione(String descrizione) {
        this.descrizione = descrizione;
    }

    /**
     * metodo getter
     *
     * @return codicePosizione
     */
    public String getCodicePosizione() {
        return codicePosizione;
    }

    /**
     * metodo setter
     *
     * @param codicePosizione
     */
    public void setCodicePosizione(String codicePosizione) {
        this.codicePosizione = codicePosizione;
    }
}

/*
 * Represents a damage type as an id and a description. It is built either directly from two
 * strings or from a JSON object whose IdTipoDanno and Descrizione keys are read through
 * JsonHelper.optNullString.
 */
package it.app3.mercury.models;

import it.app3.android.ut.adapter.AbstractModel;
import it.app3.mercury.helper.JsonHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class TipoDanno extends AbstractModel {
    private static final long serialVersionUID = 5516446235257672010L;


    private String idTipoDanno;
    private String descrizione;

    /**
     * Assigns both fields as given, with no JSON parsing or checks.
     */
    public TipoDanno(String id, String descrizione) {
        idTipoDanno = id;
        this.descrizione = descrizione;
    }

    public TipoDanno(JSONObject json) throws JSONException, JsonHelper.AbstractMethodTypeUnknownException {
        super();

        fillFromJson(json);
    }

    private void fillFromJson(JSONObject json) throws JSONException, JsonHelper.AbstractMethodTypeUnknownException {
        idTipoDanno = JsonHelper.optNullString(json, "IdTipoDanno");
        descrizione = JsonHelper.optNullString(json, "Descrizione");
    }

    /**
     * Produces text such as TipoDanno{idTipoDanno='3', descrizione='Graffio'}, quoting each value.
     * A null field prints as 'null' inside the quotes.
     */
    @Override
    public String toString() {
        return "TipoDanno{" +
                "idTipoDanno='" + idTipoDanno + '\'' +
                ", descrizione='" + descrizione + '\'' +
                '}';
    }

    public String getIdTipoDanno() {
        return idTipoDanno;
    }

    public void setIdTipoDanno(String idTipoDanno) {
        this.idTipoDanno = idTipoDanno;
    }

    public String getDescrizione() {
        return descrizione;
    }

    public void setDescrizione(String descrizione) {
        this.descrizione = descrizione;
    }
}

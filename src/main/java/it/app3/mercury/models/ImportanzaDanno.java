/*
 * Represents one damage importance entry read from JSON: an id, a description, a code and a colour
 * string. The constructor passes the object to fillFromJson, and afterwards every field has a
 * getter and a setter. toString prints all four fields.
 */
package it.app3.mercury.models;

import it.app3.android.ut.adapter.AbstractModel;
import it.app3.mercury.helper.JsonHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class ImportanzaDanno extends AbstractModel {

    private static final long serialVersionUID = 3606089613194321678L;

    private String idImportanzaDanno;
    private String descrizione;
    private String codice;
    /**
     * Kept as raw RGB text and never parsed into a colour value here, so consumers must convert it
     * and handle bad text themselves.
     */
    private String rgb;

    /**
     * Declares JsonHelper.AbstractMethodTypeUnknownException as well as JSONException, so callers
     * must catch or declare both, even though every read below is an optNullString call.
     */
    public ImportanzaDanno(JSONObject json) throws JSONException, JsonHelper.AbstractMethodTypeUnknownException {
        fillFromJson(json);
    }

    private void fillFromJson(JSONObject json) throws JSONException, JsonHelper.AbstractMethodTypeUnknownException {
        // The id comes from the IdTipoImportanzaDanno key, whose name differs from the field name.
        idImportanzaDanno = JsonHelper.optNullString(json, "IdTipoImportanzaDanno");
        descrizione = JsonHelper.optNullString(json, "Descrizione");
        codice = JsonHelper.optNullString(json, "Codice");
        rgb = JsonHelper.optNullString(json, "RGB");
    }

    @Override
    public String toString() {
        return "ImportanzaDanno{" +
                "idImportanzaDanno='" + idImportanzaDanno + '\'' +
                ", descrizione='" + descrizione + '\'' +
                ", codice='" + codice + '\'' +
                ", rgb='" + rgb + '\'' +
                '}';
    }

    public String getIdImportanzaDanno() {
        return idImportanzaDanno;
    }

    public void setIdImportanzaDanno(String idImportanzaDanno) {
        this.idImportanzaDanno = idImportanzaDanno;
    }

    public String getDescrizione() {
        return descrizione;
    }

    public void setDescrizione(String descrizione) {
        this.descrizione = descrizione;
    }

    public String getCodice() {
        return codice;
    }

    public void setCodice(String codice) {
        this.codice = codice;
    }

    public String getRgb() {
        return rgb;
    }

    public void setRgb(String rgb) {
        this.rgb = rgb;
    }
}

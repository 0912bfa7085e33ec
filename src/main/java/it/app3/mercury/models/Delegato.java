/*
 * Represents a delegate, either parsed from JSON or built as a placeholder. createFakeDelegato
 * uses the private no-argument constructor to build an object holding dash text, with isFake()
 * true. The public constructor fills every field through fillFromJson instead. getDescription and
 * toString turn the stored values into display text.
 */
package it.app3.mercury.models;

import it.app3.android.ut.adapter.AbstractModel;
import it.app3.mercury.application.MercuryApplication;
import it.app3.mercury.helper.ConverterHelper;
import it.app3.mercury.helper.JsonHelper;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class Delegato extends AbstractModel {

    private static final long serialVersionUID = 3927313184001946492L;

    /**
     * Only the name, client id and delegate id get dash values. Patente, both phones and the
     * expiry date stay null, so code that shows a fake entry must not rely on them.
     */
    public static Delegato createFakeDelegato(){
        Delegato fakeDelegato = new Delegato();
        fakeDelegato.mDenominazione = "---";
        fakeDelegato.mIdCliente = "-";
        fakeDelegato.mIdDelegatoConsegnaRitiro = "-";
        fakeDelegato.isFakeDelegato = true;
        return fakeDelegato;
    }

    private String mDenominazione;
    private String mPatente;
    private String mTelCellulare;
    private String mTelFisso;
    private Date mDtScadenzaPatente;
    private String mIdCliente;
    private String mIdDelegatoConsegnaRitiro;

    private boolean isFakeDelegato;

    private Delegato() {

    }

    public Delegato(JSONObject jsonObject) throws JSONException {
        fillFromJson(jsonObject);
    }

    public String getDenominazione() {
        return mDenominazione;
    }

    public String getPatente() {
        return mPatente;
    }

    public String getTelCellulare() {
        return mTelCellulare;
    }

    public String getTelFisso() {
        return mTelFisso;
    }

    public Date getDtScadenzaPatente() {
        return mDtScadenzaPatente;
    }

    public String getIdCliente() {
        return mIdCliente;
    }

    public String getIdDelegatoConsegnaRitiro() {
        return mIdDelegatoConsegnaRitiro;
    }

    public boolean isFake() {
        return isFakeDelegato;
    }

    private void fillFromJson(JSONObject jsonObject) throws JSONException {

        mDenominazione = JsonHelper.optNullString(jsonObject, "Denominazione");
        mPatente = JsonHelper.optNullString(jsonObject, "Patente");
        mTelCellulare = JsonHelper.optNullString(jsonObject, "TelCellulare");
        mTelFisso = JsonHelper.optNullString(jsonObject, "TelFisso");
        mDtScadenzaPatente = ConverterHelper.stringToDate(JsonHelper.optNullString(jsonObject, "DtScadenzaPatente"), MercuryApplication.getLocale(), MercuryApplication.getDateFormat());
        mIdCliente = JsonHelper.optNullString(jsonObject, "IdCliente");
        // getString throws JSONException when IdDelegatoConsegnaRitiro is absent, unlike the other
        // reads. A Delegato parsed from JSON therefore always carries a non-null delegate id.
        mIdDelegatoConsegnaRitiro = jsonObject.getString("IdDelegatoConsegnaRitiro");
    }

    /**
     * Concatenating an empty string turns a null name into the text "null" instead of returning
     * null.
     */
    public String getDescription() {
        return mDenominazione + "";
    }

    /**
     * Lists the personal fields but leaves out the delegate id and the fake flag.
     */
    @Override
    public String toString() {
        return "Delegato{" +
                "Denominazione='" + mDenominazione + '\'' +
                ", Patente='" + mPatente + '\'' +
                ", TelCellulare='" + mTelCellulare + '\'' +
                ", TelFisso='" + mTelFisso + '\'' +
                ", DtScadenzaPatente=" + mDtScadenzaPatente +
                ", IdCliente='" + mIdCliente + '\'' +
                '}';
    }

}

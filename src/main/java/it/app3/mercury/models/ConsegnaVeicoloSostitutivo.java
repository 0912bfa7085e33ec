/*
 * Parses one JSON object into a replacement vehicle delivery record: ids, mileage, appraisal date,
 * creation and modification dates, fuel eighths and costs, a validation flag, two signature
 * strings and appraisal notes for both vehicles. The constructor calls fillFromJson once, and that
 * method sets every field. Getters then expose the id, mileage, appraisal date, fuel eighths and
 * delegate id, and only mileage has a setter.
 */
package it.app3.mercury.models;

import it.app3.android.ut.adapter.AbstractModel;
import it.app3.mercury.application.MercuryApplication;
import it.app3.mercury.helper.ConverterHelper;
import it.app3.mercury.helper.JsonHelper;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class ConsegnaVeicoloSostitutivo extends AbstractModel {

    private static final long serialVersionUID = 3983735194096862990L;

    private String idConsegnaVeicoloSostitutivo;
    private String idRichiestaAcquisto;
    private String codiceRichiestaAcquisto;
    private int percorrenza;
    private Date dataPerizia;
    private String idUtenteUscita;
    private double numeroOttaviPienoCarburante;
    private double costoCarburante;
    private double costoCarburanteDaAddebitare;
    private boolean verbaleConvalidato;
    /**
     * Both signatures are stored as the strings received, with no decoding here.
     */
    private String firmaOperatore;
    private String firmaCliente;
    private Date dataCreazione;
    private Date dataModifica;
    //Perizia
    private String idPerizia;
    private String notePeriziaVeicolo;
    //Perizia Sostitutivo
    private String idPeriziaSostitutivo;
    private String notePeriziaVeicoloSostitutivo;

    private String idDelegatoConsegnaRitiro;

    public ConsegnaVeicoloSostitutivo(JSONObject json) throws JSONException {
        fillFromJson(json);
    }

    private void fillFromJson(JSONObject json) throws JSONException {
        // Read with org.json optString directly, which never returns null for an absent key. Every
        // other string here goes through JsonHelper.optNullString.
        idConsegnaVeicoloSostitutivo = json.optString("IdConsegnaVeicoloSostitutivo");
        idRichiestaAcquisto = JsonHelper.optNullString(json, "IdRichiestaAcquisto");
        codiceRichiestaAcquisto = JsonHelper.optNullString(json, "CodRichiestaAcquisto");
        percorrenza = ConverterHelper.stringToInt(JsonHelper.optNullString(json, "Percorrenza"));
        dataPerizia = ConverterHelper.stringToDate(JsonHelper.optNullString(json, "DtPerizia"), MercuryApplication.getLocale(), MercuryApplication.getDateFormat());
        idUtenteUscita = JsonHelper.optNullString(json, "IdUtenteUscita");
        // Fuel values are converted from their string form by ConverterHelper.stringToDouble.
        // ConsegnaVeicoloContratto reads the same keys with optDouble, so a missing key here
        // follows the helper's rule instead of becoming NaN.
        numeroOttaviPienoCarburante = ConverterHelper.stringToDouble(JsonHelper.optNullString(json, "NrOttaviPienoCarburante"));
        costoCarburante = ConverterHelper.stringToDouble(JsonHelper.optNullString(json, "CostoCarburante"));
        costoCarburanteDaAddebitare = ConverterHelper.stringToDouble(JsonHelper.optNullString(json, "CostoCarburanteDaAddebitare"));
        // Parsed from text by ConverterHelper.stringToBoolean rather than by optBoolean.
        verbaleConvalidato = ConverterHelper.stringToBoolean(JsonHelper.optNullString(json, "VerbaleConvalidato"));
        firmaOperatore = JsonHelper.optNullString(json, "FirmaOperatore");
        firmaCliente = JsonHelper.optNullString(json, "FirmaCliente");
        // The creation and modification dates use the same locale and format from
        // MercuryApplication as DtPerizia.
        dataCreazione = ConverterHelper.stringToDate(JsonHelper.optNullString(json, "DtCreazione"), MercuryApplication.getLocale(), MercuryApplication.getDateFormat());
        dataModifica = ConverterHelper.stringToDate(JsonHelper.optNullString(json, "DtModifica"), MercuryApplication.getLocale(), MercuryApplication.getDateFormat());
        idPerizia = JsonHelper.optNullString(json, "IdPerizia");
        notePeriziaVeicolo = JsonHelper.optNullString(json, "NotePeriziaVeicolo");
        idPeriziaSostitutivo = JsonHelper.optNullString(json, "IdPeriziaSostitutivo");
        notePeriziaVeicoloSostitutivo = JsonHelper.optNullString(json, "NotePeriziaVeicoloSostitutivo");

        idDelegatoConsegnaRitiro = JsonHelper.optNullString(json, "IdDelegatoConsegnaRitiro");
    }

    public String getIdConsegnaVeicoloSostitutivo() {
        return idConsegnaVeicoloSostitutivo;
    }

    public int getPercorrenza() {
        return percorrenza;
    }

    /**
     * Changes only this object; the new mileage is not written back to any JSON.
     */
    public void setPercorrenza(int percorrenza) {
        this.percorrenza = percorrenza;
    }

    public Date getDataPerizia() {
        return dataPerizia;
    }

    public double getNumeroOttaviPienoCarburante() {
        return numeroOttaviPienoCarburante;
    }

    public String getIdDelegatoConsegnaRitiro() {
        return idDelegatoConsegnaRitiro;
    }

}

/*
 * Turns one flat JSON object into a contract vehicle delivery record: ids, appraisal date and
 * notes, mileage, presence flags, counts of keys and accessories, fuel figures and a contract
 * flag. The constructor passes the object to fillFromJson, which reads every field in one pass.
 * Cliente and Utilizzatore are built from that same top-level object, not from nested objects.
 * Only some values have getters, and only the three fuel figures can be changed after parsing.
 */
package it.app3.mercury.models;

import it.app3.android.ut.adapter.AbstractModel;
import it.app3.mercury.application.MercuryApplication;
import it.app3.mercury.helper.ConverterHelper;
import it.app3.mercury.helper.JsonHelper;
import it.app3.mercury.models.local.Cliente;
import it.app3.mercury.models.local.Utilizzatore;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class ConsegnaVeicoloContratto extends AbstractModel {

    private static final long serialVersionUID = -7002161604960779230L;

    private String idContratto;
    private String codiceContratto;
    private String codiceCliente;
    private String idContrattoNoleggio;
    private String legaleRappresentante;

    //Perizia
    private String idConsegnaVeicolo;
    private String idPerizia;
    private String idAppuntamento;
    private String idAppuntamentoAccompagnatore;
    /**
     * Parsed from the DtPerizia text with the locale and date format that MercuryApplication
     * supplies at the moment of parsing.
     */
    private Date dataPerizia;
    private String notePeriziaVeicolo;
    private int percorrenza;
    private String idUtente;
    private String idUtenteAccompagnatore;
    private boolean presenzaDiscoNavigatore;
    private boolean presenzaDocumentiVeicolo;
    private boolean presenzaDotazioni;
    private boolean presenzaTendalinoBagagliaio;

    /**
     * Each count is read as text and converted by ConverterHelper.stringToInt, so the value stored
     * for an absent or non-numeric key is whatever that helper returns.
     */
    private int numeroChiaviAntifurto;
    private int numeroChiaviBarre;
    private int numeroChiaviDistanza;
    private int numeroChiaviNoDistanza;
    private int numeroGiubbotti;
    private int numeroCarteRicaricaElettrica;
    private int numeroCaviRicarica;

    private Cliente cliente;
    private Utilizzatore utilizzatore;
    private String idPiazzale;
    private String idSedeOperativa;

    //Delegato
    private String idDelegatoConsegnaRitiro;

    //Costi
    private double numeroOttaviCarburante;
    private double costoCarburante;
    private double costoCarburanteDaAddebitare;

    private boolean contrattoNBT;

    /**
     * If fillFromJson throws, the JSONException leaves the constructor and no instance is
     * returned, even though earlier fields were already read.
     */
    public ConsegnaVeicoloContratto(JSONObject json) throws JSONException {
        fillFromJson(json);
    }

    /**
     * String ids go through JsonHelper.optNullString, counts and mileage through
     * ConverterHelper.stringToInt on their string form, and dates through
     * ConverterHelper.stringToDate.
     */
    private void fillFromJson(JSONObject json) throws JSONException {
        idContratto = JsonHelper.optNullString(json, "IdContratto");
        legaleRappresentante = JsonHelper.optNullString(json, "LegaleRappresentante");
        codiceContratto = JsonHelper.optNullString(json, "CodContratto");
        codiceCliente = JsonHelper.optNullString(json, "CodCliente");
        idContrattoNoleggio = JsonHelper.optNullString(json, "IdContrattoNoleggio");
        idConsegnaVeicolo = JsonHelper.optNullString(json, "IdConsegnaVeicolo");
        idAppuntamento = JsonHelper.optNullString(json, "IdAppuntamento");
        idAppuntamentoAccompagnatore = JsonHelper.optNullString(json, "IdAppuntamentoAccompagnatore");
        dataPerizia = ConverterHelper.stringToDate(JsonHelper.optNullString(json, "DtPerizia"), MercuryApplication.getLocale(), MercuryApplication.getDateFormat());
        idPerizia = JsonHelper.optNullString(json, "IdPerizia");
        notePeriziaVeicolo = JsonHelper.optNullString(json, "NotePeriziaVeicolo");
        percorrenza = ConverterHelper.stringToInt(JsonHelper.optNullString(json, "Percorrenza"));
        idUtente = JsonHelper.optNullString(json, "IdUtente");
        idUtenteAccompagnatore = JsonHelper.optNullString(json, "IdUtenteAccompagnatore");
        // optBoolean with an explicit false default, so an absent flag, or one org.json cannot
        // coerce to a boolean, reads as not present.
        presenzaDiscoNavigatore = json.optBoolean("FlgDiscoNavigatore", false);
        presenzaDocumentiVeicolo = json.optBoolean("FlgDocumentiVeicolo", false);
        presenzaDotazioni = json.optBoolean("FlgDotazioni", false);
        presenzaTendalinoBagagliaio = json.optBoolean("FlgTendalinoBagagliaio", false);
        numeroChiaviAntifurto = ConverterHelper.stringToInt(JsonHelper.optNullString(json, "NrChiaviAntifurto"));
        numeroChiaviBarre = ConverterHelper.stringToInt(JsonHelper.optNullString(json, "NrChiaviBarre"));
        numeroChiaviDistanza = ConverterHelper.stringToInt(JsonHelper.optNullString(json, "NrChiaviDistanza"));
        numeroChiaviNoDistanza = ConverterHelper.stringToInt(JsonHelper.optNullString(json, "NrChiaviNoDistanza"));
        numeroGiubbotti = ConverterHelper.stringToInt(JsonHelper.optNullString(json, "NrGiubbotti"));
        numeroCarteRicaricaElettrica = ConverterHelper.stringToInt(JsonHelper.optNullString(json, "NrCarteRicaricaElettrica"));
        numeroCaviRicarica = ConverterHelper.stringToInt(JsonHelper.optNullString(json, "NrCaviRicarica"));

        // Both nested models read the top-level object, so their keys share one namespace with
        // this record's keys.
        cliente = Cliente.createInstance(json);
        utilizzatore = Utilizzatore.createInstance(json);

        idPiazzale = JsonHelper.optNullString(json, "IdPiazzale");
        idSedeOperativa = JsonHelper.optNullString(json, "IdSedeOperativa");
        idDelegatoConsegnaRitiro = JsonHelper.optNullString(json, "IdDelegatoConsegnaRitiro");

        // optDouble is called without a default, so a missing or non-numeric key leaves NaN rather
        // than zero; any code that compares or sums these values must handle NaN.
        numeroOttaviCarburante = json.optDouble("NrOttaviPienoCarburante");
        costoCarburante = json.optDouble("CostoCarburante");
        costoCarburanteDaAddebitare = json.optDouble("CostoCarburanteDaAddebitare");

        // Unlike the other flags, getBoolean has no default: a missing ContrattoNBT, or a value
        // that cannot be coerced, throws JSONException and fails the whole parse.
        contrattoNBT = json.getBoolean("ContrattoNBT");
    }

    /**
     * Reports only whether Utilizzatore.createInstance produced a non-null object; getUtilizzatore
     * returns null in the other case.
     */
    public boolean hasUtilizzatore() {
        return utilizzatore != null;
    }

    public Utilizzatore getUtilizzatore() {
        return utilizzatore;
    }

    public Cliente getCliente() {
        return cliente;
    }

    public String getCodiceContratto() {
        return codiceContratto;
    }

    public String getCodiceCliente() {
        return codiceCliente;
    }

    public String getIdConsegnaVeicolo() {
        return idConsegnaVeicolo;
    }

    public String getIdPerizia() {
        return idPerizia;
    }

    public String getLegaleRappresentante() {
        return legaleRappresentante;
    }

    public String getIdDelegatoConsegnaRitiro() {
        return idDelegatoConsegnaRitiro;
    }

    public double getNumeroOttaviCarburante() {
        return numeroOttaviCarburante;
    }

    /**
     * The fuel setters do not recompute each other: changing the eighths leaves both cost values
     * as they were read.
     */
    public void setNumeroOttaviCarburante(double numeroOttaviCarburante) {
        this.numeroOttaviCarburante = numeroOttaviCarburante;
    }

    public double getCostoCarburante() {
        return costoCarburante;
    }

    public void setCostoCarburante(double costoCarburante) {
        this.costoCarburante = costoCarburante;
    }

    public double getCostoCarburanteDaAddebitare() {
        return costoCarburanteDaAddebitare;
    }

    public void setCostoCarburanteDaAddebitare(double costoCarburanteDaAddebitare) {
        this.costoCarburanteDaAddebitare = costoCarburanteDaAddebitare;
    }

    public boolean isContrattoNBT() {
        return contrattoNBT;
    }

}

/*
 * Reads one contract record from a server JSON object into flat fields: identifiers, survey date
 * and notes, accessory flags, key and accessory counts, fuel values and the linked site and yard
 * ids. The same JSON object also feeds Cliente and Utilizzatore through their createInstance
 * factories, so customer and user data arrive in one payload with the contract fields. All parsing
 * happens in the constructor; afterwards only the appointment id and the three fuel values can be
 * changed through setters.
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

public class RitiroVeicoloContratto extends AbstractModel {

    private static final long serialVersionUID = -567348336106330231L;

    private String idContratto;
    private String legaleRappresentante;
    private String codiceContratto;
    private String codiceCliente;
    private String idContrattoNoleggio;
    private String idRitiroVeicolo;
    private String idAppuntamento;
    private String idAppuntamentoAccompagnatore;
    private Date dataPerizia;
    private String idPerizia;
    private String notePeriziaVeicolo;
    private int percorrenza;
    private String idUtente;
    private String idUtenteAccompagnatore;
    private String idDelegatoConsegnaRitiro;

    /**
     * Read with getBoolean, so unlike the four presence flags it has no default value.
     */
    private boolean contrattoNBT;

    private boolean presenzaDiscoNavigatore;
    private boolean presenzaDocumentiVeicolo;
    private boolean presenzaDotazioni;
    private boolean presenzaTendalinoBagagliaio;

    private int numeroChiaviAntifurto;
    private int numeroChiaviBarre;
    private int numeroChiaviDistanza;
    private int numeroChiaviNonADistanza;
    private int numeroGiubbotti;
    private int numeroCarteRicaricaElettrica;
    private int numeroCaviRicarica;
    private double numeroOttaviCarburante; //ottavi di carburanti rilevati durante perizia
    private double costoCarburante; //costo carburante rilevati durante perizia
    private double costoCarburanteDaAddebitare; //override del costo carburante

    private String idSedeOperativa;
    private String idPiazzale;

    private Cliente cliente;
    private Utilizzatore utilizzatore;

    /**
     * Propagates the JSONException from fillFromJson when ContrattoNBT is absent or not a boolean,
     * so no instance exists without that flag.
     */
    public RitiroVeicoloContratto(JSONObject JSONContratto) throws JSONException {
        super();
        this.fillFromJson(JSONContratto);
    }

    /**
     * Text and id fields go through JsonHelper.optNullString; mileage and counts are read as
     * strings and converted with ConverterHelper.stringToInt; the fuel values use optDouble
     * directly.
     */
    private void fillFromJson(JSONObject JSONContratto) throws JSONException {
       this.idContratto = JsonHelper.optNullString(JSONContratto,"IdContratto");
       this.legaleRappresentante = JsonHelper.optNullString(JSONContratto,"LegaleRappresentante");
       this.codiceContratto = JsonHelper.optNullString(JSONContratto,"CodContratto");
       this.codiceCliente = JsonHelper.optNullString(JSONContratto,"CodCliente");

       this.idContrattoNoleggio = JsonHelper.optNullString(JSONContratto,"IdContrattoNoleggio");
       this.idRitiroVeicolo = JsonHelper.optNullString(JSONContratto,"IdRitiroVeicolo");
       this.idAppuntamento = JsonHelper.optNullString(JSONContratto,"IdAppuntamento");
       this.idAppuntamentoAccompagnatore = JsonHelper.optNullString(JSONContratto,"IdAppuntamentoAccompagnatore");
       // Parsing depends on the application-wide locale and date format held by
       // MercuryApplication.
       this.dataPerizia = ConverterHelper.stringToDate(JsonHelper.optNullString(JSONContratto,"DtPerizia"), MercuryApplication.getLocale(),MercuryApplication.getDateFormat());

       this.idPerizia = JsonHelper.optNullString(JSONContratto,"IdPerizia");
       this.notePeriziaVeicolo = JsonHelper.optNullString(JSONContratto,"NotePeriziaVeicolo");
       this.percorrenza = ConverterHelper.stringToInt(JsonHelper.optNullString(JSONContratto,"Percorrenza"));

       this.idUtente = JsonHelper.optNullString(JSONContratto,"IdUtente");
       this.idUtenteAccompagnatore = JsonHelper.optNullString(JSONContratto,"IdUtenteAccompagnatore");

       // optBoolean already defaults to false for a missing key, so this explicit default behaves
       // the same as the three calls below.
       this.presenzaDiscoNavigatore = JSONContratto.optBoolean("FlgDiscoNavigatore", false);
       this.presenzaDocumentiVeicolo = JSONContratto.optBoolean("FlgDocumentiVeicolo");
       this.presenzaDotazioni = JSONContratto.optBoolean("FlgDotazioni");
       this.presenzaTendalinoBagagliaio = JSONContratto.optBoolean("FlgTendalinoBagagliaio");

       this.numeroChiaviAntifurto = ConverterHelper.stringToInt(JsonHelper.optNullString(JSONContratto,"NrChiaviAntifurto"));
       this.numeroChiaviBarre = ConverterHelper.stringToInt(JsonHelper.optNullString(JSONContratto,"NrChiaviBarre"));
       this.numeroChiaviDistanza = ConverterHelper.stringToInt(JsonHelper.optNullString(JSONContratto,"NrChiaviDistanza"));
       this.numeroChiaviNonADistanza = ConverterHelper.stringToInt(JsonHelper.optNullString(JSONContratto,"NrChiaviNoDistanza"));
       this.numeroGiubbotti = ConverterHelper.stringToInt(JsonHelper.optNullString(JSONContratto,"NrGiubbotti"));
       this.numeroCarteRicaricaElettrica = ConverterHelper.stringToInt(JsonHelper.optNullString(JSONContratto,"NrCarteRicaricaElettrica"));
       this.numeroCaviRicarica = ConverterHelper.stringToInt(JsonHelper.optNullString(JSONContratto,"NrCaviRicarica"));

       this.idDelegatoConsegnaRitiro = JsonHelper.optNullString(JSONContratto,"IdDelegatoConsegnaRitiro");

       // Both factories read the same flat JSON object; hasUtilizzatore reports whether
       // createInstance returned an object.
       this.cliente = Cliente.createInstance(JSONContratto);

       this.utilizzatore = Utilizzatore.createInstance(JSONContratto);

       this.idPiazzale = JsonHelper.optNullString(JSONContratto, "IdPiazzale");
       this.idSedeOperativa = JsonHelper.optNullString(JSONContratto, "IdSedeOperativa");

       // optDouble yields NaN when a key is missing, and the getters return that NaN unchanged.
       this.numeroOttaviCarburante = JSONContratto.optDouble("NrOttaviPienoCarburante");
       this. costoCarburante = JSONContratto.optDouble("CostoCarburante");
       this.costoCarburanteDaAddebitare = JSONContratto.optDouble("CostoCarburanteDaAddebitare");

       // getBoolean runs last, so all other fields are parsed before a missing flag aborts the
       // constructor; org.json also accepts the strings "true" and "false" here.
       this.contrattoNBT = JSONContratto.getBoolean("ContrattoNBT");


    }

    public String getIdAppuntamento() {
        return idAppuntamento;
    }

    public void setIdAppuntamento(String idAppuntamento) {
        this.idAppuntamento = idAppuntamento;
    }

    public Cliente getCliente() {
        return cliente;
    }

    public Utilizzatore getUtilizzatore() {
        return utilizzatore;
    }

    public String getCodiceContratto() {
        return this.codiceContratto;
    }

    public String getCodiceCliente() {
        return this.codiceCliente;
    }

    public String getIdRitiroVeicolo() {
        return idRitiroVeicolo;
    }

    public String getIdPerizia() {
        return idPerizia;
    }

    public String getLegaleRappresentante() {
        return legaleRappresentante;
    }

    public boolean hasUtilizzatore() {
        return this.utilizzatore != null;
    }

    public String getIdDelegatoConsegnaRitiro() {
        return idDelegatoConsegnaRitiro;
    }

    public double getNumeroOttaviCarburante() {
        return numeroOttaviCarburante;
    }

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

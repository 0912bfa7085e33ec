/*
 * Reads one record from a server JSON object: ids of the linked purchase request, surveys and
 * users, mileage, fuel level and costs, both signatures, the survey, creation and modification
 * dates, notes and the delegate id. All parsing happens in the constructor, and afterwards only
 * the record id and the delegate id are exposed, through getters.
 */
package it.app3.mercury.models;

import it.app3.android.ut.adapter.AbstractModel;
import it.app3.mercury.application.MercuryApplication;
import it.app3.mercury.helper.ConverterHelper;
import it.app3.mercury.helper.JsonHelper;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Rappresenta l'oggetto ritiro veicolo creato al momento della consegna del mezzo sostitutivo
 */
public class RitiroVeicoloSostitutivo extends AbstractModel {

    private static final long serialVersionUID = -4053212541762203249L;

    private String idRitiroVeicoloSostitutivo;
    private String idRichiestaAcquisto;
    private String codiceRichiestaAcquisto;
    private int percorrenza;
    private Date dataPerizia;
    private double numeroOttaviPienoCarburante;
    private double costoCarburante;
    private double costoCarburanteDaAddebitare;
    private String firmaCliente;
    private String firmaOperatore;
    private Date dataCreazione;
    private Date dataModifica;
    private String idPerizia;
    private String notePeriziaVeicolo;
    private String idPeriziaSostitutivo;
    private String notePeriziaVeicoloSostitutivo;
    private String idUtenteUscita;
    private String nameUserExit;
    private String idDelegatoConsegnaRitiro;

    public RitiroVeicoloSostitutivo(JSONObject JSONRitiroVeicoloSostitutivo) throws JSONException {
        super();

        fillFromJson(JSONRitiroVeicoloSostitutivo);
    }

    /**
     * Unlike RitiroVeicoloContratto, the fuel values here are read as strings and converted with
     * ConverterHelper.stringToDouble instead of optDouble.
     */
    private void fillFromJson(JSONObject JSONRitiroVeicoloSostitutivo)
            throws JSONException {
        // Only this field uses optString, so a missing key gives an empty string rather than the
        // result of JsonHelper.optNullString used everywhere else.
        this.idRitiroVeicoloSostitutivo = JSONRitiroVeicoloSostitutivo.optString("IdRitiroVeicoloSostitutivo");
        this.idRichiestaAcquisto = JsonHelper.optNullString(JSONRitiroVeicoloSostitutivo, "IdRichiestaAcquisto");
        this.codiceRichiestaAcquisto = JsonHelper.optNullString(JSONRitiroVeicoloSostitutivo, "CodRichiestaAcquisto");
        this.percorrenza = ConverterHelper.stringToInt(JsonHelper.optNullString(JSONRitiroVeicoloSostitutivo, "Percorrenza"));
        // The survey, creation and modification dates are all parsed with the application-wide
        // locale and date format.
        this.dataPerizia = ConverterHelper.stringToDate(JsonHelper.optNullString(JSONRitiroVeicoloSostitutivo, "DtPerizia"), MercuryApplication.getLocale(),MercuryApplication.getDateFormat());
        this.idUtenteUscita = JsonHelper.optNullString(JSONRitiroVeicoloSostitutivo, "IdUtenteUscita");
        this.numeroOttaviPienoCarburante = ConverterHelper.stringToDouble(JsonHelper.optNullString(JSONRitiroVeicoloSostitutivo, "NrOttaviPienoCarburante"));
        this.costoCarburante = ConverterHelper.stringToDouble(JsonHelper.optNullString(JSONRitiroVeicoloSostitutivo, "CostoCarburante"));
        this.costoCarburanteDaAddebitare = ConverterHelper.stringToDouble(JsonHelper.optNullString(JSONRitiroVeicoloSostitutivo,"CostoCarburanteDaAddebitare"));
        // Signatures are stored as the raw strings the server sends; nothing here decodes or
        // checks them.
        this.firmaOperatore = JsonHelper.optNullString(JSONRitiroVeicoloSostitutivo, "FirmaOperatore");
        this.firmaCliente = JsonHelper.optNullString(JSONRitiroVeicoloSostitutivo, "FirmaCliente");
        this.dataCreazione = ConverterHelper.stringToDate(JsonHelper.optNullString(JSONRitiroVeicoloSostitutivo, "DtCreazione"), MercuryApplication.getLocale(),MercuryApplication.getDateFormat());
        this.dataModifica = ConverterHelper.stringToDate(JsonHelper.optNullString(JSONRitiroVeicoloSostitutivo, "DtModifica"), MercuryApplication.getLocale(),MercuryApplication.getDateFormat());
        this.idPerizia =   JsonHelper.optNullString(JSONRitiroVeicoloSostitutivo, "IdPerizia");
        this.notePeriziaVeicolo =   JsonHelper.optNullString(JSONRitiroVeicoloSostitutivo, "NotePeriziaVeicolo");
        this.idPeriziaSostitutivo =   JsonHelper.optNullString(JSONRitiroVeicoloSostitutivo, "IdPeriziaSostitutivo");
        this.notePeriziaVeicoloSostitutivo =   JsonHelper.optNullString(JSONRitiroVeicoloSostitutivo, "NotePeriziaVeicoloSostitutivo");
        this.idDelegatoConsegnaRitiro = JsonHelper.optNullString(JSONRitiroVeicoloSostitutivo,"IdDelegatoConsegnaRitiro");
    }

    public String getIdRitiroVeicoloSostitutivo() {
        return idRitiroVeicoloSostitutivo;
    }

    public String getIdDelegatoConsegnaRitiro() {
        return idDelegatoConsegnaRitiro;
    }
}

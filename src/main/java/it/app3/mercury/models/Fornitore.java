/*
 * Holds a supplier's registry data read from one flat JSON object: ids, name, legal address parts,
 * contact details and tax identifiers. The constructor runs fillFromJson once. After that, every
 * field has a plain getter and setter, so values can be edited in place. toString prints all
 * fifteen fields, and hasTelefonoLegale is the only derived check.
 */
package it.app3.mercury.models;

import it.app3.android.ut.adapter.AbstractModel;
import it.app3.mercury.helper.JsonHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class Fornitore extends AbstractModel {

    private static final long serialVersionUID = 2198870044975408676L;

    /**
     * Kept alongside the supplier fields and read from the same object. ConsegnaVeicoloSostitutivo
     * reads the same IdRichiestaAcquisto key.
     */
    private String idRichiestaAcquisto;
    private String idFornitore;
    private String denominazione;
    /**
     * The legal address is kept as separate strings (street, postal code, locality, country code),
     * with no combined form built here.
     */
    private String indirizzoLegale;
    private String capLegale;
    private String localitaLegale;
    private String codPaeseLegale;
    private String comune;
    private String siglaProvincia;
    /**
     * Two independent addresses are stored, and neither one falls back to the other when it is
     * missing.
     */
    private String email;
    private String emailAmministrazione;
    private String telefonoLegale;
    private String faxLegale;
    private String partitaIva;
    private String codiceFiscale;

    public Fornitore(JSONObject json) throws JSONException {
        fillFromJson(json);
    }

    /**
     * No field is read with a throwing org.json getter. Each value is stored exactly as
     * JsonHelper.optNullString returns it, with no trimming or validation.
     */
    private void fillFromJson(JSONObject json) throws JSONException {
        idRichiestaAcquisto = JsonHelper.optNullString(json, "IdRichiestaAcquisto");
        idFornitore = JsonHelper.optNullString(json, "IdFornitore");
        denominazione = JsonHelper.optNullString(json, "Denominazione");
        indirizzoLegale = JsonHelper.optNullString(json, "IndirizzoLegale");
        capLegale = JsonHelper.optNullString(json, "CapLegale");
        localitaLegale = JsonHelper.optNullString(json, "LocalitaLegale");
        codPaeseLegale = JsonHelper.optNullString(json, "CodPaeseLegale");
        comune = JsonHelper.optNullString(json, "Comune");
        siglaProvincia = JsonHelper.optNullString(json, "SiglaProvincia");
        email = JsonHelper.optNullString(json, "Email");
        emailAmministrazione = JsonHelper.optNullString(json, "EmailAmministrazione");
        telefonoLegale = JsonHelper.optNullString(json, "TelefonoLegale");
        faxLegale = JsonHelper.optNullString(json, "FaxLegale");
        partitaIva = JsonHelper.optNullString(json, "PartitaIva");
        codiceFiscale = JsonHelper.optNullString(json, "CodiceFiscale");
    }

    /**
     * Prints every field in declaration order, so a null value appears as the text null.
     */
    @Override
    public String toString() {
        return "Fornitore{" +
                "idRichiestaAcquisto='" + idRichiestaAcquisto + '\'' +
                ", idFornitore='" + idFornitore + '\'' +
                ", denominazione='" + denominazione + '\'' +
                ", indirizzoLegale='" + indirizzoLegale + '\'' +
                ", capLegale='" + capLegale + '\'' +
                ", localitaLegale='" + localitaLegale + '\'' +
                ", codPaeseLegale='" + codPaeseLegale + '\'' +
                ", comune='" + comune + '\'' +
                ", siglaProvincia='" + siglaProvincia + '\'' +
                ", email='" + email + '\'' +
                ", emailAmministrazione='" + emailAmministrazione + '\'' +
                ", telefonoLegale='" + telefonoLegale + '\'' +
                ", faxLegale='" + faxLegale + '\'' +
                ", partitaIva='" + partitaIva + '\'' +
                ", codiceFiscale='" + codiceFiscale + '\'' +
                '}';
    }

    public String getIdRichiestaAcquisto() {
        return idRichiestaAcquisto;
    }

    /**
     * The setters change only this object: nothing validates, normalises or re-serialises the
     * values, so a malformed postal code or tax code set here is kept as given.
     */
    public void setIdRichiestaAcquisto(String idRichiestaAcquisto) {
        this.idRichiestaAcquisto = idRichiestaAcquisto;
    }

    public String getIdFornitore() {
        return idFornitore;
    }

    public void setIdFornitore(String idFornitore) {
        this.idFornitore = idFornitore;
    }

    public String getDenominazione() {
        return denominazione;
    }

    public void setDenominazione(String denominazione) {
        this.denominazione = denominazione;
    }

    public String getIndirizzoLegale() {
        return indirizzoLegale;
    }

    public void setIndirizzoLegale(String indirizzoLegale) {
        this.indirizzoLegale = indirizzoLegale;
    }

    public String getCapLegale() {
        return capLegale;
    }

    public void setCapLegale(String capLegale) {
        this.capLegale = capLegale;
    }

    public String getLocalitaLegale() {
        return localitaLegale;
    }

    public void setLocalitaLegale(String localitaLegale) {
        this.localitaLegale = localitaLegale;
    }

    public String getCodPaeseLegale() {
        return codPaeseLegale;
    }

    public void setCodPaeseLegale(String codPaeseLegale) {
        this.codPaeseLegale = codPaeseLegale;
    }

    public String getComune() {
        return comune;
    }

    public void setComune(String comune) {
        this.comune = comune;
    }

    public String getSiglaProvincia() {
        return siglaProvincia;
    }

    public void setSiglaProvincia(String siglaProvincia) {
        this.siglaProvincia = siglaProvincia;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getEmailAmministrazione() {
        return emailAmministrazione;
    }

    public void setEmailAmministrazione(String emailAmministrazione) {
        this.emailAmministrazione = emailAmministrazione;
    }

    public String getTelefonoLegale() {
        return telefonoLegale;
    }

    public void setTelefonoLegale(String telefonoLegale) {
        this.telefonoLegale = telefonoLegale;
    }

    public String getFaxLegale() {
        return faxLegale;
    }

    public void setFaxLegale(String faxLegale) {
        this.faxLegale = faxLegale;
    }

    public String getPartitaIva() {
        return partitaIva;
    }

    public void setPartitaIva(String partitaIva) {
        this.partitaIva = partitaIva;
    }

    public String getCodiceFiscale() {
        return codiceFiscale;
    }

    public void setCodiceFiscale(String codiceFiscale) {
        this.codiceFiscale = codiceFiscale;
    }

    /**
     * Checks for null only. An empty or blank phone string still counts as present, so callers
     * that need a usable number must also test its content.
     */
    public boolean hasTelefonoLegale() {
        return telefonoLegale != null;
    }
}

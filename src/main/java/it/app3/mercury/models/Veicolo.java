/*
 * Models a vehicle and its damage survey, parsed from a server JSON object. The constructor passes
 * the object to fillFromJson, which reads the flat string, number, date and flag values. It builds
 * the last usage from the Usage key and the survey from the Perizia key, and an empty Perizia
 * takes the place of a missing survey. Photo-related calls are forwarded to that Perizia, so the
 * vehicle reaches damage photos through its survey. Most fields also have setters, so a parsed
 * vehicle can be edited in place.
 */
package it.app3.mercury.models;

import android.content.Context;

import it.app3.android.ut.adapter.AbstractModel;
import it.app3.mercury.application.MercuryApplication;
import it.app3.mercury.helper.ConverterHelper;
import it.app3.mercury.helper.JsonHelper;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class Veicolo extends AbstractModel {
	private static final long serialVersionUID = 4267167508126635377L;
	
	
	private String idVeicolo;
	private String targa;
	private String descrizione;
	
	private int ultimoKm;
	private Date dataUltimoKm;
	private String numeroTelaio;
	private int numeroPosti;
	private int numeroPorte;
	private String tipoCombustibile;
	private String tipoTrazione;
	private String tipoCambio;
	private int marce;
	
	private boolean localizzatore;
	
	private String idPiazzale;
	private String piazzale;
	private String idSedeOperativa;
	private String sedeOperativa;
	private String notePeriziaAziendali;
	private String idPerizia;

	/**
	 * hasNote tests this field, not notePeriziaAziendali.
	 */
	private String notePeriziaVeicolo;
	private Perizia perizia;
	
	private Uso ultimoUso;

    private String colore;

    private String diametroCerchi;

    private boolean esclusaRC;

    private boolean hasLibrettoOriginale;
    private boolean hasCopiaDocumentoUnicoABordo;

	
	public Veicolo(JSONObject json) throws JSONException, JsonHelper.AbstractMethodTypeUnknownException{
		super();
		
		fillFromJson(json);
	}
	
	private void fillFromJson(JSONObject json) throws JSONException, JsonHelper.AbstractMethodTypeUnknownException{
		idVeicolo = JsonHelper.optNullString(json, "IdVeicolo");
		targa = JsonHelper.optNullString(json, "Targa");
		descrizione = JsonHelper.optNullString(json, "DescrizioneVeicolo");
		// Kilometres, seats, doors and gears are read as strings and converted by
		// ConverterHelper.stringToInt, not read as JSON numbers.
		ultimoKm = ConverterHelper.stringToInt(JsonHelper.optNullString(json, "UltimoKm"));
		// Parsed with the application-wide locale and date format, the same pair that Uso and
		// Ticket use.
		dataUltimoKm = ConverterHelper.stringToDate(JsonHelper.optNullString(json, "DtUltimoKm"), MercuryApplication.getLocale(), MercuryApplication.getDateFormat());
		numeroTelaio = JsonHelper.optNullString(json, "NrTelaio");
		numeroPosti = ConverterHelper.stringToInt(JsonHelper.optNullString(json, "NPosti"));
		numeroPorte = ConverterHelper.stringToInt(JsonHelper.optNullString(json, "NPorte"));
		tipoCombustibile = JsonHelper.optNullString(json, "TipoCombustibile");
		tipoTrazione = JsonHelper.optNullString(json, "TipoTrazione");
		tipoCambio = JsonHelper.optNullString(json, "TipoCambio");
		marce = ConverterHelper.stringToInt(JsonHelper.optNullString(json, "Marce"));
		// Localizzatore is also read as a string and turned into a boolean by ConverterHelper. The
		// Flg keys below, by contrast, are read as JSON booleans.
		localizzatore = ConverterHelper.stringToBoolean(JsonHelper.optNullString(json, "Localizzatore"));
		idPiazzale = JsonHelper.optNullString(json, "IdPiazzale");
		piazzale = JsonHelper.optNullString(json, "Piazzale");
		idSedeOperativa = JsonHelper.optNullString(json, "IdSedeOperativa");
		sedeOperativa = JsonHelper.optNullString(json, "SedeOperativa");

        idPerizia = JsonHelper.optNullString(json, "IdPerizia");
        notePeriziaVeicolo = JsonHelper.optNullString(json, "NotePeriziaVeicolo");

		// fillObject is given the Usage key and the Uso class, and its result is cast to Uso.
		// hasUltimoUso treats a null result as no previous usage.
		ultimoUso = (Uso)JsonHelper.fillObject(json, "Usage", Uso.class);
        colore = JsonHelper.optNullString(json, "Colore");
        diametroCerchi = JsonHelper.optNullString(json, "DiametroCerchio");

        // optBoolean with a false default means that a missing or unreadable flag counts as false.
        esclusaRC = json.optBoolean("FlgEsclusaRC", false);
        notePeriziaAziendali = JsonHelper.optNullString(json, "NotePeriziaAziendali");
        hasLibrettoOriginale = json.optBoolean("FlgLibrettoOriginaleABordo", false);
        hasCopiaDocumentoUnicoABordo = json.optBoolean("FlgDocUnicoCopiaConformeABordo", false);

        // Se perizia non è impostata la creo
        perizia = (Perizia)JsonHelper.fillObject(json, "Perizia", Perizia.class);
        // Because a null survey is replaced with an empty Perizia, hasPerizia is true for every
        // vehicle built from JSON. It becomes false only after setPerizia(null).
        if (perizia == null) {
            perizia = new Perizia();
        }
	}

    /**
     * ultimoUso and perizia are printed through their own toString, so Uso's text appears nested
     * inside this one; a null ultimoUso prints as null.
     */
    @Override
    public String toString() {
        return "Veicolo{" +
                "idVeicolo='" + idVeicolo + '\'' +
                ", targa='" + targa + '\'' +
                ", descrizione='" + descrizione + '\'' +
                ", ultimoKm=" + ultimoKm +
                ", dataUltimoKm=" + dataUltimoKm +
                ", numeroTelaio='" + numeroTelaio + '\'' +
                ", numeroPosti=" + numeroPosti +
                ", numeroPorte=" + numeroPorte +
                ", tipoCombustibile='" + tipoCombustibile + '\'' +
                ", tipoTrazione='" + tipoTrazione + '\'' +
                ", tipoCambio='" + tipoCambio + '\'' +
                ", marce=" + marce +
                ", localizzatore=" + localizzatore +
                ", idPiazzale='" + idPiazzale + '\'' +
                ", piazzale='" + piazzale + '\'' +
                ", idSedeOperativa='" + idSedeOperativa + '\'' +
                ", sedeOperativa='" + sedeOperativa + '\'' +
                ", idPerizia='" + idPerizia + '\'' +
                ", notePeriziaVeicolo='" + notePeriziaVeicolo + '\'' +
                ", ultimoUso=" + ultimoUso +
                ", perizia=" + perizia +
                ", colore='" + colore + '\'' +
                ", diametroCerchi='" + diametroCerchi + '\'' +
                '}';
    }
	
	public String getIdVeicolo() {
		return idVeicolo;
	}
	public void setIdVeicolo(String idVeicolo) {
		this.idVeicolo = idVeicolo;
	}
	public String getTarga() {
		return targa;
	}
	public void setTarga(String targa) {
		this.targa = targa;
	}
	public String getDescrizione() {
		return descrizione;
	}
	public void setDescrizione(String descrizione) {
		this.descrizione = descrizione;
	}
	public int getUltimoKm() {
		return ultimoKm;
	}
	public void setUltimoKm(int ultimoKm) {
		this.ultimoKm = ultimoKm;
	}
	public Date getDataUltimoKm() {
		return dataUltimoKm;
	}
	public void setDataUltimoKm(Date dataUltimoKm) {
		this.dataUltimoKm = dataUltimoKm;
	}
	public String getNumeroTelaio() {
		return numeroTelaio;
	}
	public void setNumeroTelaio(String numeroTelaio) {
		this.numeroTelaio = numeroTelaio;
	}
	public int getNumeroPosti() {
		return numeroPosti;
	}
	public void setNumeroPosti(int numeroPosti) {
		this.numeroPosti = numeroPosti;
	}
	public int getNumeroPorte() {
		return numeroPorte;
	}
	public void setNumeroPorte(int numeroPorte) {
		this.numeroPorte = numeroPorte;
	}
	public String getTipoCombustibile() {
		return tipoCombustibile;
	}
	public void setTipoCombustibile(String tipoCombustibile) {
		this.tipoCombustibile = tipoCombustibile;
	}
	public String getTipoTrazione() {
		return tipoTrazione;
	}
	public void setTipoTrazione(String tipoTrazione) {
		this.tipoTrazione = tipoTrazione;
	}
	public String getTipoCambio() {
		return tipoCambio;
	}
	public void setTipoCambio(String tipoCambio) {
		this.tipoCambio = tipoCambio;
	}
	public int getMarce() {
		return marce;
	}
	public void setMarce(int marce) {
		this.marce = marce;
	}
	public boolean hasLocalizzatore() {
		return localizzatore;
	}
	public void setLocalizzatore(boolean localizzatore) {
		this.localizzatore = localizzatore;
	}
	public String getIdPiazzale() {
		return idPiazzale;
	}
	public void setIdPiazzale(String idPiazzale) {
		this.idPiazzale = idPiazzale;
	}
	public String getPiazzale() {
		return piazzale;
	}
	public void setPiazzale(String piazzale) {
		this.piazzale = piazzale;
	}
	public String getIdSedeOperativa() {
		return idSedeOperativa;
	}
	public void setIdSedeOperativa(String idSedeOperativa) {
		this.idSedeOperativa = idSedeOperativa;
	}
	public String getSedeOperativa() {
		return sedeOperativa;
	}
	public void setSedeOperativa(String sedeOperativa) {
		this.sedeOperativa = sedeOperativa;
	}
	public String getIdPerizia() {
		return idPerizia;
	}
	public void setIdPerizia(String idPerizia) {
		this.idPerizia = idPerizia;
	}
	public String getNotePeriziaVeicolo() {
		return notePeriziaVeicolo;
	}
	public void setNotePeriziaVeicolo(String notePeriziaVeicolo) {
		this.notePeriziaVeicolo = notePeriziaVeicolo;
	}
	public Perizia getPerizia() {
		return perizia;
	}
	public void setPerizia(Perizia perizia) {
		this.perizia = perizia;
	}
	public Uso getUltimoUso() {
		return ultimoUso;
	}
	public void setUltimoUso(Uso ultimoUso) {
		this.ultimoUso = ultimoUso;
	}
	public String getNotePeriziaAziendali() {
		return notePeriziaAziendali;
	}
	public void setNotePeriziaAziendali(String notePeriziaAziendali) {
		this.notePeriziaAziendali = notePeriziaAziendali;
	}
	/**
	 * False when fillObject produced null for the Usage key, or after setUltimoUso(null).
	 */
	public boolean hasUltimoUso() {
		return ultimoUso != null;
	}
	/**
	 * Checks only for null, so an empty piazzale string still counts as present; hasIdPiazzale
	 * works the same way.
	 */
	public boolean hasPiazzale() {
		return piazzale != null;
	}
	public boolean hasIdPiazzale() {
		return idPiazzale != null;
	}
	public boolean hasPerizia() {
		return perizia != null;
	}
	/**
	 * Unlike the other has methods, this one also rejects an empty string; a single space still
	 * returns true.
	 */
	public boolean hasNote() {
		return notePeriziaVeicolo != null && notePeriziaVeicolo.length() != 0;
	}
    public String getColore() {
        return colore;
    }
    public String getDiametroCerchi() {
        return diametroCerchi;
    }

    /**
     * Forwards the appointment id and the substitute flag to the survey, and does nothing when
     * there is no survey. After JSON construction the guard matters only if setPerizia(null) was
     * called.
     */
    public void setPathFotoDanniSePresenti(Context context, String idAppuntamento, boolean isSostitutivo){
        if (hasPerizia()){
            getPerizia().setPathFotoDanniSePresenti(context, idAppuntamento, isSostitutivo);
        }
    }

    /**
     * Forwards photo cleanup for the given sync status to the survey, under the same null guard as
     * setPathFotoDanniSePresenti.
     */
    public void rimuoviFotoDiPuntiEliminati(Context context, Punto.SYNC_STATUS syncStatus) {
        if (hasPerizia()) {
            getPerizia().rimuoviFotoDiPuntiEliminati(context, syncStatus);
        }
    }

    /**
     * Checks only for null, like hasPiazzale.
     */
    public boolean hasSedeOperativa() {
        return sedeOperativa != null;
    }

    /**
     * Returns FlgEsclusaRC as parsed. There is no setter, so the value stays fixed after
     * construction.
     */
    public boolean getEsclusaRC() {
        return esclusaRC;
    }

    /**
     * Both document flags come from optBoolean with a false default and have no setters.
     */
    public boolean hasLibrettoOriginale() {
        return hasLibrettoOriginale;
    }

    public boolean hasCopiaDocumentoUnicoABordo() {
        return hasCopiaDocumentoUnicoABordo;
    }

}

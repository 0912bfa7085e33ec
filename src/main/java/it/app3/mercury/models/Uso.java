/*
 * Models one period of vehicle use, parsed from JSON by the constructor through fillFromJson.
 * Strings are read through JsonHelper.optNullString, the two dates through ConverterHelper with
 * the application locale and date format, and the numbers through optDouble, which gives fallbacks
 * instead of throwing. After parsing, the ids, plate, dates, kilometres and internal user can be
 * changed through setters. The fuel eighths and costs have getters only.
 */
package it.app3.mercury.models;

import it.app3.android.ut.adapter.AbstractModel;
import it.app3.mercury.application.MercuryApplication;
import it.app3.mercury.helper.ConverterHelper;
import it.app3.mercury.helper.JsonHelper;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class Uso extends AbstractModel {

	private static final long serialVersionUID = -8127327977899627823L;
	private String idVeicoloStatoVeicolo;
	private String idVeicolo;
	private String targa;
	private Date dataInizio;
	private Date dataFineEffettiva;
	private int kmInizioUsoInterno;
	private int kmFineUsoInterno;
	private String utilizzatoreUsoInterno;
	private double nrOttaviPienoCarburanteInizio;
	private double nrOttaviPienoCarburanteFine;
	private double costoCarburante;
	private double costoCarburanteDaAddebitare;
	
	
    public Uso(JSONObject json) throws JSONException, JsonHelper.AbstractMethodTypeUnknownException{
    	super();

    	fillFromJson(json);
    }
    
	private void fillFromJson(JSONObject json) throws JSONException, JsonHelper.AbstractMethodTypeUnknownException{
		idVeicoloStatoVeicolo = JsonHelper.optNullString(json, "IdVeicoloStatoVeicolo");
		idVeicolo = JsonHelper.optNullString(json, "IdVeicolo");
		targa = JsonHelper.optNullString(json, "Targa");
		
		// Both dates use the same locale and format from MercuryApplication, so a change there
		// affects DtInizio and DtFineEffettiva alike.
		dataInizio = ConverterHelper.stringToDate(
				JsonHelper.optNullString(json, "DtInizio"), 
				MercuryApplication.getLocale(),MercuryApplication.getDateFormat());
		
		dataFineEffettiva = ConverterHelper.stringToDate(
				JsonHelper.optNullString(json, "DtFineEffettiva"), 
				MercuryApplication.getLocale(),MercuryApplication.getDateFormat());
		
		// optDouble without a default returns NaN for a missing or non-numeric key, and
		// NaN.intValue() is 0, so absent kilometres become 0. A present 12345.7 is truncated to
		// 12345, and values beyond int range clamp to Integer.MAX_VALUE or Integer.MIN_VALUE.
		Double dtmp;
		dtmp = json.optDouble("KmInizioUsoInterno");
		kmInizioUsoInterno = dtmp.intValue();
		dtmp = json.optDouble("KmFineUsoInterno");
		kmFineUsoInterno = dtmp.intValue();
		
		utilizzatoreUsoInterno = JsonHelper.optNullString(json, "UtilizzatoreUsoInterno");
		
		// A missing or non-numeric value for the fuel eighths or the costs falls back to the
		// explicit default of 0. Callers therefore cannot tell an absent value from a real zero.
		nrOttaviPienoCarburanteInizio = json.optDouble("NrOttaviPienoCarburanteInizio", 0);
		
		nrOttaviPienoCarburanteFine = json.optDouble("NrOttaviPienoCarburanteFine", 0);

        costoCarburante = json.optDouble("CostoCarburante", 0);

        costoCarburanteDaAddebitare = json.optDouble("CostoCarburanteDaAddebitare", 0);
	}

	public String getIdVeicoloStatoVeicolo() {
		return idVeicoloStatoVeicolo;
	}

	public void setIdVeicoloStatoVeicolo(String idVeicoloStatoVeicolo) {
		this.idVeicoloStatoVeicolo = idVeicoloStatoVeicolo;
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

	public Date getDataInizio() {
		return dataInizio;
	}

	public void setDataInizio(Date dataInizio) {
		this.dataInizio = dataInizio;
	}

	public Date getDataFineEffettiva() {
		return dataFineEffettiva;
	}

	public void setDataFineEffettiva(Date dataFineEffettiva) {
		this.dataFineEffettiva = dataFineEffettiva;
	}

	public int getKmInizioUsoInterno() {
		return kmInizioUsoInterno;
	}

	public void setKmInizioUsoInterno(int kmInizioUsoInterno) {
		this.kmInizioUsoInterno = kmInizioUsoInterno;
	}

	public int getKmFineUsoInterno() {
		return kmFineUsoInterno;
	}

	public void setKmFineUsoInterno(int kmFineUsoInterno) {
		this.kmFineUsoInterno = kmFineUsoInterno;
	}

	public String getUtilizzatoreUsoInterno() {
		return utilizzatoreUsoInterno;
	}

	public void setUtilizzatoreUsoInterno(String utilizzatoreUsoInterno) {
		this.utilizzatoreUsoInterno = utilizzatoreUsoInterno;
	}
	
	/**
	 * Only null counts as absent; an empty string still returns true.
	 */
	public boolean hasUtilizzatoreUsoInterno() {
		return utilizzatoreUsoInterno != null;
	}

	public double getNrOttaviPienoCarburanteInizio() {
		return nrOttaviPienoCarburanteInizio;
	}

	public double getNrOttaviPienoCarburanteFine() {
		return nrOttaviPienoCarburanteFine;
	}

	public double getCostoCarburante() {
		return costoCarburante;
	}

	public double getCostoCarburanteDaAddebitare() {
		return costoCarburanteDaAddebitare;
	}

	/**
	 * The text covers the ids, plate, dates, kilometres and internal user; the fuel and cost
	 * values are not included.
	 */
	@Override
	public String toString() {
		return "Uso{" +
				"idVeicoloStatoVeicolo='" + idVeicoloStatoVeicolo + '\'' +
				", idVeicolo='" + idVeicolo + '\'' +
				", targa='" + targa + '\'' +
				", dataInizio=" + dataInizio +
				", dataFineEffettiva=" + dataFineEffettiva +
				", kmInizioUsoInterno=" + kmInizioUsoInterno +
				", kmFineUsoInterno=" + kmFineUsoInterno +
				", utilizzatoreUsoInterno='" + utilizzatoreUsoInterno + '\'' +
				'}';
	}
}

package it.app3.mercury.models.local;

import it.app3.android.ut.adapter.AbstractModel;

import java.util.Date;

/**
 * The Class PersonaDiversaCheRitira.
 */
public class PersonaDiversaCheRitira extends AbstractModel {
	
	/** The nome e cognome. */
	String nomeECognome;
	
	/** The telefono. */
	String telefono;
	
	/** The numero patente. */
	String numeroPatente;
	
	/** The cellulare. */
	String cellulare;
	
	/** The scadenza patente. */
	Date scadenzaPatente;
	
	

	/**
	 * Fields have package access, so code in this package can set them without going through the
	 * setters below.
	 */
	@Override
	public String toString() {
		return "PersonaDiversaCheRitira{" +
				"nomeECognome='" + nomeECognome + '\'' +
				", telefono='" + telefono + '\'' +
				", numeroPatente='" + numeroPatente + '\'' +
				", cellulare='" + cellulare + '\'' +
				", scadenzaPatente='" + scadenzaPatente + '\'' +
				'}';
	}

	/**
	 * Gets the nome e cognome.
	 *
	 * @return the nome e cognome
	 */
	public String getNomeECognome() {
		return nomeECognome;
	}

	/**
	 * Gets the telefono.
	 *
	 * @return the telefono
	 */
	public String getTelefono() {
		return telefono;
	}

	/**
	 * Gets the numero patente.
	 *
	 * @return the numero patente
	 */
	public String getNumeroPatente() {
		return numeroPatente;
	}

	/**
	 * Gets the cellulare.
	 *
	 * @return the cellulare
	 */
	public String getCellulare() {
		return cellulare;
	}

	/**
	 * Gets the scadenza patente.
	 *
	 * @return the scadenza patente
	 */
	public Date getScadenzaPatente() {
		return scadenzaPatente;
	}

	public void setNomeECognome(String nomeECognome) {
		this.nomeECognome = nomeECognome;
	}

	public void setTelefono(String telefono) {
		this.telefono = telefono;
	}

	public void setNumeroPatente(String numeroPatente) {
		this.numeroPatente = numeroPatente;
	}

	public void setCellulare(String cellulare) {
		this.cellulare = cellulare;
	}

	/**
	 * Keeps the caller's Date object, not a copy. Changing that object later also changes the
	 * stored expiry.
	 */
	public void setScadenzaPatente(Date scadenzaPatente) {
		this.scadenzaPatente = scadenzaPatente;
	}

	/**
	 * Checks for nome e cognome.
	 *
	 * @return true, if successful
	 */
	public boolean hasNomeECognome() {
		// Blank counts as absent, so null, "" and "   " all give false. Verbale's
		// hasPersonaDiversaCheRitira applies the same rule.
		return nomeECognome != null && nomeECognome.trim().length() != 0;
	}

	/**
	 * Checks for cellulare.
	 *
	 * @return true, if successful
	 */
	public boolean hasCellulare() {
		// Same blank-as-absent rule as hasNomeECognome.
		return cellulare != null && cellulare.trim().length() != 0;
	}

}

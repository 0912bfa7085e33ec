/*
 * Represents one note attached to a ticket: the ticket id, the note date, the note text and the
 * user who inserted it. The constructor fills it from a JSON object, and setters allow later
 * edits.
 */
package it.app3.mercury.models;

import it.app3.android.ut.adapter.AbstractModel;
import it.app3.mercury.application.MercuryApplication;
import it.app3.mercury.helper.ConverterHelper;
import it.app3.mercury.helper.JsonHelper;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class NotaTicket extends AbstractModel {

	private static final long serialVersionUID = -8245656421025962996L;

	private String idTicket;
	
	private Date dataNota;
	
	private String nota;
	
	private String utenteInserimento;
	
	public NotaTicket(JSONObject jsonObject) throws JSONException {
		fillFromJson(jsonObject);
	}

	/**
	 * Private, so parsing happens only once, in the constructor. DtNota is converted with the
	 * application-wide locale and date pattern, the same pair Movement uses for its appointment
	 * dates.
	 */
	private void fillFromJson(JSONObject jsonObject) throws JSONException {
		idTicket = JsonHelper.optNullString(jsonObject, "IdTicket");
		dataNota = ConverterHelper.stringToDate(JsonHelper.optNullString(jsonObject, "DtNota"), MercuryApplication.getLocale(), MercuryApplication.getDateFormat());
		nota = JsonHelper.optNullString(jsonObject, "Nota");
		utenteInserimento = JsonHelper.optNullString(jsonObject, "UtenteInserimento");	
	}
	
	public String getIdTicket() {
		return idTicket;
	}

	public void setIdTicket(String idTicket) {
		this.idTicket = idTicket;
	}

	public Date getDataNota() {
		return dataNota;
	}

	public void setDataNota(Date dataNota) {
		this.dataNota = dataNota;
	}

	public String getNota() {
		return nota;
	}

	public void setNota(String nota) {
		this.nota = nota;
	}

	public String getUtenteInserimento() {
		return utenteInserimento;
	}

	public void setUtenteInserimento(String utenteInserimento) {
		this.utenteInserimento = utenteInserimento;
	}
}

/*
 * Holds one ticket read from a server JSON object. The constructor hands the object to
 * fillFromJson, which copies the string fields, parses the start date and builds the linked
 * customer and user from that same object. Only the ticket id is read with a throwing getter;
 * every other value goes through JsonHelper.optNullString. After construction the ticket is read
 * through getters, and the description is the one field with a setter.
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

public class Ticket extends AbstractModel {
	private static final long serialVersionUID = 3569786020101905422L;
	
	private String idTicket;
	private String codiceTicket;
	private String oggetto;
	private String descrizione;
	private Date dataInizio;
	
	private String tipoTicket;
	private String prioritaColore;
	private String prioritaCodice;
	private String origine;
	private String noteVerbali;
	
	private String codiceContratto;
	
	private String idCliente;
	private String codiceCliente;
	
	private Cliente cliente;
	private String idVeicolo;
	private Utilizzatore utilizzatore;

	public Ticket(JSONObject json) throws JSONException {
		super();
		
		fillFromJson(json);
	}
	
	
	/**
	 * Runs once, from the constructor. A JSONException thrown here propagates out of the
	 * constructor, so no half-filled Ticket is returned.
	 */
	private void fillFromJson(JSONObject json) throws JSONException{
		// getString throws JSONException when IdTicket is absent, so a ticket cannot be built
		// without an id.
		idTicket = json.getString("IdTicket");
		idVeicolo = JsonHelper.optNullString(json, "IdVeicolo");
		idCliente = JsonHelper.optNullString(json, "IdCliente");
		
		codiceTicket = JsonHelper.optNullString(json, "CodTicket");
		// The text is parsed with the application-wide locale and date format, so the server's
		// DtInizio text must follow that format.
		dataInizio = ConverterHelper.stringToDate(JsonHelper.optNullString(json, "DtInizio"), MercuryApplication.getLocale(), MercuryApplication.getDateFormat());
		
		oggetto = JsonHelper.optNullString(json, "Oggetto");
		descrizione = JsonHelper.optNullString(json, "Descrizione");
		tipoTicket = JsonHelper.optNullString(json, "TipoTicket");
		prioritaColore = JsonHelper.optNullString(json, "PrioritaColore");
		prioritaCodice = JsonHelper.optNullString(json, "PrioritaCodice");
		origine = JsonHelper.optNullString(json, "Origine");
		noteVerbali = JsonHelper.optNullString(json, "NoteVerbali");
		codiceContratto = JsonHelper.optNullString(json, "CodContratto");
		codiceCliente = JsonHelper.optNullString(json, "CodCliente");
		
		// Cliente and Utilizzatore receive the whole ticket object rather than a nested key, so
		// their values come from the same flat JSON as the ticket.
		cliente = Cliente.createInstance(json);
		utilizzatore = Utilizzatore.createInstance(json);
	}


	public String getIdTicket() {
		return idTicket;
	}


	public String getCodiceTicket() {
		return codiceTicket;
	}


	public String getOggetto() {
		return oggetto;
	}


	public String getDescrizione() {
		return descrizione;
	}


	public void setDescrizione(String descrizione) {
		this.descrizione = descrizione;
	}


	public String getCodiceContratto() {
		return codiceContratto;
	}

	public Cliente getCliente() {
		return cliente;
	}
	
	public String getCodiceCliente() {
		return codiceCliente;
	}
	
	public Utilizzatore getUtilizzatore() {
		return utilizzatore;
	}

}

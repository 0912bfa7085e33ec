package it.app3.mercury.models.local;

import it.app3.android.ut.adapter.AbstractModel;
import it.app3.mercury.helper.JsonHelper;
import it.app3.mercury.helper.StringHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Class Cliente.
 */
public class Cliente extends AbstractModel {
	
	/** The id cliente. */
	private String idCliente;

	/** The nome. */
	private String nome;
	
	/** The codice fiscale. */
	private String codiceFiscale;

	/** The telefono fisso. */
	private String telefonoFisso;

	/** The indirizzo. */
	private String indirizzo;

	/** The cap. */
	private String cap;

	/** The comune. */
	private String comune;

	/** The provincia. */
	private String provincia;
	
	/** The localita. */
	private String localita;
	
	/** The codice paese. */
	private String codicePaese;
	
	/** The email amministrazione. */
	private List<String> emailAmministrazione;
	


	/**
	 * Instantiates a new cliente.
	 */
	private Cliente() {
	}

	/**
	 * Instantiates a new cliente.
	 *
	 * @param json
	 *            the json
	 * @throws JSONException
	 *             the JSON exception
	 */
	private Cliente(JSONObject json) throws JSONException {
		// The list must exist before fillFromJson runs, because the email parsing adds to it. The
		// private no-arg constructor leaves it null.
		emailAmministrazione = new ArrayList<>();
		
		fillFromJson(json);
	}

	/**
	 * Creates a new Cliente object.
	 *
	 * @param json
	 *            the json
	 * @return the cliente
	 * @throws JSONException
	 *             the JSON exception
	 */
	public static Cliente createInstance(JSONObject json) throws JSONException {
		// Every field is read from the JSON keys listed in fillFromJson.
		Cliente cliente = new Cliente(json);
		// A client with no name under the "Cliente" key is rejected. Callers get null, never a
		// partial object, and must check for it.
		return (cliente.getNome() != null) ? cliente : null;
	}

	/**
	 * Fill from json.
	 *
	 * @param json
	 *            the json
	 * @throws JSONException
	 *             the JSON exception
	 */
	private void fillFromJson(JSONObject json) throws JSONException {
		idCliente = JsonHelper.optNullString(json, "IdCliente");
		nome = JsonHelper.optNullString(json, "Cliente");
		codiceFiscale = JsonHelper.optNullString(json, "ClienteCodFiscale");
		// The administrative emails arrive as one string and become a list here. The other fields
		// are stored as read.
		fillEmailAmministrazione(JsonHelper.optNullString(json, "ClienteEmailAmministrazione"));
		telefonoFisso = JsonHelper.optNullString(json, "ClienteTelFisso");
		indirizzo = JsonHelper.optNullString(json, "ClienteIndirizzo");
		cap = JsonHelper.optNullString(json, "ClienteCap");
		comune = JsonHelper.optNullString(json, "ClienteComune");
		provincia = JsonHelper.optNullString(json, "ClienteProvincia");
		localita = JsonHelper.optNullString(json, "ClienteLocalita");
		codicePaese = JsonHelper.optNullString(json, "ClienteCodPaese");
		

	}
	
	
	/**
	 * Fills the email list from a semicolon-separated string.
	 *
	 * @param clienteEmailAmministrazione
	 *            the raw email string
	 */
	private void fillEmailAmministrazione(String clienteEmailAmministrazione) {
		
		// A missing value leaves the list empty, so hasEmail returns false.
		if(clienteEmailAmministrazione == null)
			return;
		
		try {
			// The number of '@' characters decides how the string is split. None means no usable
			// address, and the list stays empty.
			int count = StringHelper.countNumberOfCharacterInString('@', clienteEmailAmministrazione);
			if(count == 0)
				return;
			
			else
				if(count == 1)
				{
					String s=clienteEmailAmministrazione.replace(";", "").trim();
					emailAmministrazione.add(s);
				}
			else
				{
					String[] emails=clienteEmailAmministrazione.trim().split(";");
					for(String email:emails)
						if(email.trim().length() != 0)
							emailAmministrazione.add(email.trim());
				}
			
			
		} catch (Exception e) {
		
		}
		
	}

	/**
	 * Gets the id cliente.
	 * 
	 * @return the id cliente
	 */
	public String getIdCliente() {
		return idCliente;
	}

	/**
	 * Gets the nome.
	 *
	 * @return the nome
	 */
	public String getNome() {
		return nome;
	}

	/**
	 * Gets the telefono fisso.
	 *
	 * @return the telefono fisso
	 */
	public String getTelefonoFisso() {
		return telefonoFisso;
	}

	/**
	 * Gets the indirizzo.
	 *
	 * @return the indirizzo
	 */
	public String getIndirizzo() {
		return indirizzo;
	}

	/**
	 * Gets the cap.
	 *
	 * @return the cap
	 */
	public String getCap() {
		return cap;
	}

	/**
	 * Gets the comune.
	 *
	 * @return the comune
	 */
	public String getComune() {
		return comune;
	}

	/**
	 * Gets the provincia.
	 *
	 * @return the provincia
	 */
	public String getProvincia() {
		return provincia;
	}

	/**
	 * Checks for telefono fisso.
	 *
	 * @return true, if successful
	 */
	public boolean hasTelefonoFisso() {
		return telefonoFisso != null && telefonoFisso.trim().length() != 0;
	}

	/**
	 * Checks for indirizzo.
	 *
	 * @return true, if successful
	 */
	public boolean hasIndirizzo() {
		return indirizzo != null && indirizzo.trim().length() != 0;
	}

	/**
	 * Checks for comune.
	 *
	 * @return true, if successful
	 */
	public boolean hasComune() {
		return comune != null && comune.trim().length() != 0;
	}
	
	/**
	 * Gets the email amministrazione.
	 *
	 * @return the email amministrazione
	 */
	public List<String> getEmailAmministrazione() {
		// Returns the list itself, so changes made by callers are seen by hasEmail.
		return emailAmministrazione;
	}

	/**
	 * Checks for email.
	 *
	 * @return true, if successful
	 */
	public boolean hasEmail() {
		// The null check covers instances built without JSON, whose list is never created.
		return emailAmministrazione != null &&  ! emailAmministrazione.isEmpty();
	}

	
}

/*
 * Holds a piazzale id and name together with the id and name of its sede operativa. It is built
 * either from four explicit values or from a JSON object, and offers a combined label for display.
 */
package it.app3.mercury.models;

import it.app3.android.ut.adapter.AbstractModel;
import it.app3.mercury.helper.JsonHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class Piazzale extends AbstractModel {

	private static final long serialVersionUID = 1345276323284999445L;
	
	private String idPiazzale;
	
	private String piazzale;

	private String idSedeOperativa;
	
	private String sedeOperativa;

	/**
	 * Builds the object from values already at hand, without JSON parsing.
	 */
	public Piazzale(String idPiazzale, String piazzale, String idSedeOperativa, String sedeOperativa) {
		this.idPiazzale = idPiazzale;
		this.piazzale = piazzale;
		this.idSedeOperativa = idSedeOperativa;
		this.sedeOperativa = sedeOperativa;
	}
	
	public Piazzale(JSONObject jsonObject) throws JSONException {
		fillFromJson(jsonObject);
	}
	
	@Override
	public String toString() {
		return "Piazzale{" +
				"idPiazzale='" + idPiazzale + '\'' +
				", piazzale='" + piazzale + '\'' +
				", idSedeOperativa='" + idSedeOperativa + '\'' +
				", sedeOperativa='" + sedeOperativa + '\'' +
				'}';
	}

	/**
	 * Each of the four fields is read separately through JsonHelper.optNullString, so the JSON
	 * constructor assigns the same fields as the explicit one.
	 */
	private void fillFromJson(JSONObject jsonObject) throws JSONException {
		idPiazzale = JsonHelper.optNullString(jsonObject, "IdPiazzale");
		piazzale = JsonHelper.optNullString(jsonObject, "Piazzale");
		idSedeOperativa = JsonHelper.optNullString(jsonObject, "IdSedeOperativa");
		sedeOperativa = JsonHelper.optNullString(jsonObject, "SedeOperativa");
		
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
	
	/**
	 * Joins sede operativa first, then piazzale, with " - " between them: "Nord" and "A" give
	 * "Nord - A". A null part is printed as the text null by string concatenation.
	 */
	public String getNomeCompleto() {
		return sedeOperativa + " - " + piazzale;
	}
}

/*
 * Holds one article row parsed from a JSON object: a request id, the article name, a description
 * and a quantity, each read as a string through JsonHelper.optNullString. Appuntamento builds
 * lists of these and joins their names for display.
 */
package it.app3.mercury.models;

import it.app3.android.ut.adapter.AbstractModel;
import it.app3.mercury.helper.JsonHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class Articolo extends AbstractModel
{
	private static final long serialVersionUID = 269459180838615005L;

	private String idRichiestaAcquisto;
	private String articolo;
	private String descrizione;
	/**
	 * Kept as text, so no number parsing or range check happens here.
	 */
	private String quantita;
	
	public Articolo(JSONObject json) throws JSONException
	{
		super();
		this.fillFromJson(json);
	}
	private void fillFromJson(JSONObject json) throws JSONException
	{
		this.idRichiestaAcquisto=JsonHelper.optNullString(json,"IdRichiestaAcquisto");
		this.articolo=JsonHelper.optNullString(json,"Articolo");
		this.descrizione=JsonHelper.optNullString(json,"Descrizione");
		this.quantita=JsonHelper.optNullString(json,"Quantita");
	}
	public String getIdRichiestaAcquisto()
	{
		return idRichiestaAcquisto;
	}
	public void setIdRichiestaAcquisto(String idRichiestaAcquisto)
	{
		this.idRichiestaAcquisto = idRichiestaAcquisto;
	}
	public String getArticolo()
	{
		return articolo;
	}
	public void setArticolo(String articolo)
	{
		this.articolo = articolo;
	}
	public String getDescrizione()
	{
		return descrizione;
	}
	public void setDescrizione(String descrizione)
	{
		this.descrizione = descrizione;
	}
	public String getQuantita()
	{
		return quantita;
	}
	public void setQuantita(String quantita)
	{
		this.quantita = quantita;
	}
	/**
	 * Debug text with each field in quotes; a null field shows as 'null' because string
	 * concatenation prints null that way.
	 */
	@Override
	public String toString()
	{
		return "Articolo{" +
				"idRichiestaAcquisto='" + idRichiestaAcquisto + '\'' +
				", articolo='" + articolo + '\'' +
				", descrizione='" + descrizione + '\'' +
				", quantita='" + quantita + '\'' +
				'}';
	}

}

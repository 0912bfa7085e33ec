package it.app3.mercury.models.local;

import it.app3.android.ut.adapter.AbstractModel;
import it.app3.mercury.application.MercuryApplication;
import it.app3.mercury.helper.ConverterHelper;
import it.app3.mercury.helper.JsonHelper;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Class Utilizzatore.
 */
public class Utilizzatore extends AbstractModel {

  /**
   * The id.
   */
  private int id;

  /**
   * The nome.
   */
  private String nome;

  /**
   * The telefono cellulare.
   */
  private String telefonoCellulare;

  /**
   * The email.
   */
  private String email;

  /**
   * The telefono fisso.
   */
  private String telefonoFisso;

  /**
   * The indirizzo.
   */
  private String indirizzo;

  /**
   * The cap.
   */
  private String cap;


  /**
   * The codice paese.
   */
  private String codPaese;


  /**
   * The comune.
   */
  private String comune;

  /**
   * The provincia
   */
  private String provincia;


  /**
   * The numero patente.
   */

  private String numeroPatente;

  /**
   * The data scadenza patente.
   */
  private Date dataScadenzaPatente;

  /**
   * The ente rilascio patente.
   */

  private String enteRilascioPatente;


  /**
   * Instantiates a new utilizzatore.
   */
  private Utilizzatore() {
  }

  /**
   * Instantiates a new utilizzatore.
   *
   * @param json the json
   * @throws JSONException the JSON exception
   */
  private Utilizzatore(JSONObject json) throws JSONException {
    // Only fillFromJson assigns fields. Anything missing from the JSON stays null, or -1 for the
    // id.
    fillFromJson(json);
  }

  /**
   * Creates a new Utilizzatore object.
   *
   * @param json the json
   * @return the utilizzatore
   * @throws JSONException the JSON exception
   */
  public static Utilizzatore createInstance(JSONObject json) throws JSONException {
    // Every field is read from the JSON keys listed in fillFromJson.
    Utilizzatore utilizzatore = new Utilizzatore(json);
    // Without a name under the "Utilizzatore" key the result is null, so callers must check for
    // it.
    return (utilizzatore.getNome() != null) ? utilizzatore : null;
  }

  /**
   * Fill from json.
   *
   * @param json the json
   * @throws JSONException the JSON exception
   */
  private void fillFromJson(JSONObject json) throws JSONException {
    // optInt returns -1 when the key is absent or its value is neither a number nor a numeric
    // string. So -1 means no code.
    id = json.optInt("UtilizzatoreCodUtilizzatore", -1);
    nome = JsonHelper.optNullString(json, "Utilizzatore");
    email = JsonHelper.optNullString(json, "UtilizzatoreEmail");
    telefonoCellulare = JsonHelper.optNullString(json, "UtilizzatoreTelCellulare");
    telefonoFisso = JsonHelper.optNullString(json, "UtilizzatoreTelFisso");
    indirizzo = JsonHelper.optNullString(json, "UtilizzatoreIndirizzo");
    cap = JsonHelper.optNullString(json, "UtilizzatoreCap");
    codPaese = JsonHelper.optNullString(json, "UtilizzatoreCodPaese");
    comune = JsonHelper.optNullString(json, "UtilizzatoreComune");
    provincia = JsonHelper.optNullString(json, "UtilizzatoreProvincia");
    // The licence expiry is parsed with the app-wide locale and date format. The string sent in
    // the JSON must match that format.
    dataScadenzaPatente = ConverterHelper.stringToDate(JsonHelper.optNullString(json, "DtScadenzaPatente"), MercuryApplication.getLocale(), MercuryApplication.getDateFormat());
    numeroPatente = JsonHelper.optNullString(json, "Patente");
    enteRilascioPatente = JsonHelper.optNullString(json, "EnteRilascioPatente");
  }

  /**
   * Gets the id.
   *
   * @return the id
   */
  public int getId() {
    // Returns -1 when the JSON held no usable code.
    return id;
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
   * Gets the telefono cellulare.
   *
   * @return the telefono cellulare
   */
  public String getTelefonoCellulare() {
    return telefonoCellulare;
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
   * Gets the numero patente.
   *
   * @return the numero patente
   */
  public String getNumeroPatente() {
    return numeroPatente;
  }

  /**
   * Gets the scadenza patente.
   *
   * @return the scadenza patente
   */
  public Date getDataScadenzaPatente() {
    return dataScadenzaPatente;
  }

  /**
   * Gets the email.
   *
   * @return the email
   */
  public String getEmail() {
    return email;
  }

  public String getIndirizzo() {
    return indirizzo;
  }

  public String getCap() {
    return cap;
  }

  public String getComune() {
    return comune;
  }

  public String getProvincia() {
    return provincia;
  }


  public String getEnteRilascioPatente() {
    return enteRilascioPatente;
  }

  /**
   * Checks for email.
   *
   * @return true, if successful
   */
  public boolean hasEmail() {
    // Blank counts as absent, so null, "" and spaces all give false. The other has* methods below
    // follow the same rule.
    return email != null && email.trim().length() != 0;
  }

  /**
   * Checks for telefono cellulare.
   *
   * @return true, if successful
   */
  public boolean hasTelefonoCellulare() {
    return telefonoCellulare != null && telefonoCellulare.trim().length() != 0;
  }

  /**
   * Checks for telefono fisso.
   *
   * @return true, if successful
   */
  public boolean hasTelefonoFisso() {
    return telefonoFisso != null && telefonoFisso.trim().length() != 0;
  }

  public boolean hasIndirizzo() {
    return indirizzo != null && indirizzo.trim().length() != 0;
  }

  public boolean hasComune() {
    return comune != null && comune.trim().length() != 0;
  }

  public boolean hasEnteRilascioPatente() {
    return enteRilascioPatente != null && enteRilascioPatente.trim().length() != 0;
  }


}

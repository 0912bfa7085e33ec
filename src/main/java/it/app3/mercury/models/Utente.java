/*
 * Holds a user's identity and three edit permissions. The JSON constructor needs every key:
 * fillFromJson reads them with getString and getInt, which throw JSONException when a key is
 * missing. Construction then fails rather than leaving fields unset.
 */
package it.app3.mercury.models;

import it.app3.android.ut.adapter.AbstractModel;

import org.json.JSONException;
import org.json.JSONObject;

public class Utente extends AbstractModel {
    private static final long serialVersionUID = 3116636697355666295L;
    
    private String idUtente;
    private String username;
    private String denominazione;
    private String email;

    /**
     * These flags are set only by the JSON constructor and are read-only, with no setters.
     */
    private boolean canModifyPicture;
    private boolean canModifySurvey;
    private boolean canModifySurveyNotes;

    /**
     * Sets only the identity fields. The three permission flags keep Java's default of false, so a
     * user built this way is granted none of them.
     */
    public Utente(String idUtente, String username, String denominazione, String email) {
        super();
        this.idUtente = idUtente;
        this.username = username;
        this.denominazione = denominazione;
        this.email = email;
    }

    public Utente(JSONObject json) throws JSONException {
    	super();
    	
    	fillFromJson(json);
    }
    
    private void fillFromJson(JSONObject json) throws JSONException{
    	idUtente = json.getString("IdUtente");
    	username = json.getString("Username");
        denominazione = json.getString("Denominazione");
        email = json.getString("Email");

        // A flag is true only when the value equals 1; 0, 2 or -1 all give false.
        canModifyPicture = json.getInt("FlgModificaFotografie") == 1;
        canModifySurvey = json.getInt("FlgModificaPeriziaVeicolo") == 1;
        canModifySurveyNotes = json.getInt("FlgModificaAltreNotePerizia") == 1;
    }

    public String getIdUtente() {
        return idUtente;
    }

    public void setIdUtente(String idUtente) {
        this.idUtente = idUtente;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getDenominazione() {
        return denominazione;
    }

    public void setDenominazione(String denominazione) {
        this.denominazione = denominazione;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public boolean canModifyPicture() {
        return canModifyPicture;
    }

    public boolean canModifySurvey() {
        return canModifySurvey;
    }

    public boolean canModifySurveyNotes() {
        return canModifySurveyNotes;
    }
}

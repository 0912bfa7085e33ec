package it.app3.mercury.models;

import it.app3.android.ut.adapter.AbstractModel;
import it.app3.mercury.helper.JsonHelper;

import org.json.JSONObject;

/**
 * The "error" object of a server error response, as in {"error":{"message":"..."}}.
 */
public class Errore extends AbstractModel {
	private static final long serialVersionUID = 1L;

	private String message;

	public Errore(JSONObject json) {
		message = JsonHelper.optNullString(json, "message");
	}

	public String getMessage() {
		return message;
	}
}

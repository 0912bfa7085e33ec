/*
 * Wraps a JSON reply whose result field is compared with OK.
 */
package it.app3.mercury.models;

import it.app3.android.ut.adapter.AbstractModel;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckVersion extends AbstractModel
{
	private static final String JSON_RESULT ="result";
	private static final String OK = "OK";
	private static final long serialVersionUID = -283768245687668544L;
	private String result;

	public CheckVersion(JSONObject json) throws JSONException
	{
		super();
		this.fillFromJson(json);
	}
	private void fillFromJson(JSONObject json) throws JSONException
	{
		// getString throws JSONException when result is absent, so construction fails instead of
		// yielding a false isOK.
		this.result=json.getString(JSON_RESULT);
	}
	public boolean isOK()
	{
		// Exact, case-sensitive comparison, so "ok" counts as not OK.
		return OK.equals(this.result);
	}
}

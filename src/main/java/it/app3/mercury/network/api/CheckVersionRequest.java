/*
 * Asks the server about an app version with a GET to /checkVersion that carries the platform tag
 * and the version number as URL parameters. parseJSONObject turns the JSON reply into a
 * CheckVersion, and the request keeps no state of its own.
 */
package it.app3.mercury.network.api;

import android.content.Context;

import it.app3.android.blowfish.Request;
import it.app3.android.blowfish.exception.ConsumeResponseError;
import it.app3.mercury.models.CheckVersion;
import it.app3.mercury.network.MercuryAuthenticatedRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckVersionRequest extends MercuryAuthenticatedRequest<CheckVersion> {
	
	private static final String PATH = "/checkVersion";
	
	public static final String PARAMETER_PLATFORM = "platform";
	public static final String PARAMETER_VERSION = "version";
		
	public static final String ANDROID = "ANDROID";

	public CheckVersionRequest(final Context context, int versione) {
		super(context);
		setPath(CheckVersionRequest.PATH);
		setMethod(Request.Method.Get);
		addUrlParameter(CheckVersionRequest.PARAMETER_PLATFORM, CheckVersionRequest.ANDROID);
		// The int is sent as its decimal text, so version 42 goes out as version=42 beside
		// platform=ANDROID.
		addUrlParameter(CheckVersionRequest.PARAMETER_VERSION, String.valueOf(versione));
	}

	@Override
	public void onResponse(CheckVersion object, boolean isCached) throws ConsumeResponseError {
	}

	@Override
	public CheckVersion parseJSONObject(final JSONObject result, final boolean isCached) throws JSONException {
		// The whole reply object is handed to CheckVersion; no key is picked out here.
		return new CheckVersion(result);
	}

}

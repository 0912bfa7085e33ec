/*
 * Base class for authenticated requests: the constructor fetches the application's authenticated
 * configuration for the context, applies it to the request and keeps it in config for subclasses.
 */
package it.app3.mercury.network;

import android.content.Context;

import it.app3.android.blowfish.JSONObjectRequest;
import it.app3.android.blowfish.NetworkConfig;
import it.app3.mercury.application.MercuryApplication;

public abstract class MercuryAuthenticatedRequest<T> extends JSONObjectRequest<T> {

	protected NetworkConfig config;
	
	public MercuryAuthenticatedRequest(Context context){
		this.config = MercuryApplication.getAuthenticatedRequestConfig(context);
		this.setConfiguration(config);
	}

}

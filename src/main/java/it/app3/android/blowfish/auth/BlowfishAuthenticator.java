package it.app3.android.blowfish.auth;

import java.net.Authenticator;

/**
 * Gives a request its credentials: sent up front as Basic authentication, or through the
 * java.net.Authenticator when NetworkConfig uses it.
 */
public interface BlowfishAuthenticator {

	public Authenticator getAuthenticator();

	public Credentials getCredentials();

	public void setCredentials(Credentials credentials);

}

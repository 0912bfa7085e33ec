/*
 * Authenticator choice for no authentication: it returns null for both the Authenticator and the
 * credentials, and ignores set credentials.
 */
package it.app3.android.blowfish.auth;

import java.net.Authenticator;

public class NoneAuthenticator implements BlowfishAuthenticator {

	@Override
	public Authenticator getAuthenticator() {
		return null;
	}

	@Override
	public Credentials getCredentials() {
		return null;
	}

	@Override
	public void setCredentials(Credentials credentials) {
	}

}

/*
 * Supplies a fixed username and password to Java's networking layer through a
 * java.net.Authenticator that the caller installs.
 */
package it.app3.android.blowfish.auth;

import java.net.Authenticator;
import java.net.PasswordAuthentication;

public class BasicAuthenticator implements BlowfishAuthenticator {

	private Credentials mCredentials;

	@Override
	public Credentials getCredentials() {
		return mCredentials;
	}

	@Override
	public void setCredentials(Credentials credentials) {
		mCredentials = credentials;
	}

	@Override
	public Authenticator getAuthenticator() {
		return new Authenticator() {

			@Override
			protected PasswordAuthentication getPasswordAuthentication() {
				// The field is read on every challenge, not when the Authenticator is built, so a
				// later setCredentials call changes what an Authenticator already handed out
				// returns.
				return new PasswordAuthentication(mCredentials.getUsername(),
						mCredentials.getPassword().toCharArray());

			}
		};
	}
	
	public BasicAuthenticator(Credentials credentials){
		mCredentials = credentials;
	}

}

/*
 * An immutable username and password, the value that BlowfishAuthenticator's getCredentials and
 * setCredentials exchange.
 */
package it.app3.android.blowfish.auth;

public class Credentials {

	private final String mUsername;
	private final String mPassword;

	public Credentials(String username, String password) {
		mUsername = username;
		mPassword = password;
	}

	public String getUsername() {
		return mUsername;
	}

	public String getPassword() {
		return mPassword;
	}

}

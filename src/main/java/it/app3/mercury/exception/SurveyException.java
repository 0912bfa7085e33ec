package it.app3.mercury.exception;

/**
 * A report that cannot be filled from its appointment's data; message is the text shown to the
 * user.
 */
public class SurveyException extends Exception {
	private static final long serialVersionUID = 1L;

	public final String message;

	public SurveyException(String message) {
		super(message);
		this.message = message;
	}
}

package it.app3.android.ut.widgets.validators;

/**
 * Thrown by a validator for a value it refuses; the message is the one shown on the field.
 */
public class ValidatorException extends Exception {

	private static final long serialVersionUID = 1L;

	public ValidatorException(String message) {
		super(message);
	}
}

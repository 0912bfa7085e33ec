package it.app3.android.ut.widgets.validators;

import android.content.Context;

/**
 * Text must have exactly the given length. ValidatedEditText also caps typing at that length, so
 * only shorter text fails there. Null passes.
 */
public class LengthValidator extends AbstractValidator {

	protected int length;

	public LengthValidator(Context context, String errorMessage, int length) {
		super(context, errorMessage);
		this.length = length;
	}

	public int getLength() {
		return length;
	}

	@Override
	public void validate(String str) throws ValidatorException {
		if (str != null && str.length() != length) {
			throw new ValidatorException(errorMessage);
		}
	}
}

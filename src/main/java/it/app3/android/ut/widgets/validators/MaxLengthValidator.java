package it.app3.android.ut.widgets.validators;

import android.content.Context;

/**
 * Text may be at most the given length. ValidatedEditText also caps typing at that length. Null
 * passes.
 */
public class MaxLengthValidator extends LengthValidator {

	public MaxLengthValidator(Context context, String errorMessage, int maxLength) {
		super(context, errorMessage, maxLength);
	}

	public int getMaxLength() {
		return length;
	}

	@Override
	public void validate(String str) throws ValidatorException {
		if (str != null && str.length() > length) {
			throw new ValidatorException(errorMessage);
		}
	}
}

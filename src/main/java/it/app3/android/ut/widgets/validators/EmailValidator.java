/*
 * Rejects text shorter than four characters or not matching Android's email address pattern,
 * throwing the inherited errorMessage; null text passes.
 */
package it.app3.android.ut.widgets.validators;

import android.content.Context;
import android.util.Patterns;

public class EmailValidator extends AbstractValidator {

	public EmailValidator(Context context) {
		super(context);
	}
	
	@Override
	public void validate(String str) throws ValidatorException {
		if (str==null) return;
		if (str.length()<4) {
			throw new ValidatorException(errorMessage);
		}
		if(!Patterns.EMAIL_ADDRESS.matcher(str).matches()) {
			throw new ValidatorException(errorMessage);
		}
	}

}

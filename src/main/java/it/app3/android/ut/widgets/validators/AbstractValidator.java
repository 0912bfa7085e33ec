package it.app3.android.ut.widgets.validators;

import android.content.Context;

/**
 * A rule for the text of a ValidatedEditText: validate throws a ValidatorException carrying
 * errorMessage when the text breaks it.
 */
public abstract class AbstractValidator {

	protected Context context;
	protected String errorMessage;

	/** Without a message the field is marked invalid but shows no error text. */
	public AbstractValidator(Context context) {
		this(context, null);
	}

	public AbstractValidator(Context context, String errorMessage) {
		this.context = context;
		this.errorMessage = errorMessage;
	}

	public abstract void validate(String str) throws ValidatorException;
}

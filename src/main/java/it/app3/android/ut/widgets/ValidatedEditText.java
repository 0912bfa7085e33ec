/*
 * An EditText that runs its validators over the current text, collects the message of each
 * failure, and shows the first one as the field's error. Validation runs whenever the field loses
 * focus, or when validate() is called directly. Adding a max-length or exact-length validator also
 * caps how many characters can be typed. The valid flag and the message list are rebuilt on every
 * validate() call, so isValid() reflects the latest run.
 */
package it.app3.android.ut.widgets;

import android.content.Context;
import android.graphics.Rect;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.widget.EditText;

import it.app3.android.ut.widgets.validators.AbstractValidator;
import it.app3.android.ut.widgets.validators.LengthValidator;
import it.app3.android.ut.widgets.validators.MaxLengthValidator;
import it.app3.android.ut.widgets.validators.ValidatorException;

import java.util.ArrayList;
import java.util.List;

public class ValidatedEditText extends EditText {

	protected final static String TAG = "ValidatedEditText";
	protected List<AbstractValidator> validators;
	protected boolean valid;
	protected List<String> errorsMessages;

	public ValidatedEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		validators = new ArrayList<>();
		errorsMessages = new ArrayList<>();
	}

	public ValidatedEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		validators = new ArrayList<>();
		errorsMessages = new ArrayList<>();
	}

	public ValidatedEditText(Context context) {
		super(context);
		validators = new ArrayList<>();
		errorsMessages = new ArrayList<>();
	}

	public void addValidator (AbstractValidator validator) {
		validators.add(validator);
		// setFilters replaces the whole filter array, so the last length validator added sets the
		// cap; e.g. MaxLength 10, then Length 8, leaves an 8-character limit.
		if (validator instanceof MaxLengthValidator) {
			setFilters( new InputFilter.LengthFilter[] {
					new InputFilter.LengthFilter(((MaxLengthValidator) validator).getMaxLength())
			});
		} else if (validator instanceof LengthValidator) {
			setFilters( new InputFilter.LengthFilter[] {
					new InputFilter.LengthFilter(((LengthValidator) validator).getLength())
			});
		}
	}

	public boolean validate() {
		// A fresh list keeps old messages from lingering, and valid starts true; every validator
		// runs even after a failure, so all messages are collected.
		errorsMessages = new ArrayList<>();
		setValid(true);
		for (int i=0; i< validators.size(); i++) {
			try {
				validators.get(i).validate(getText().toString());
			} catch (ValidatorException e) {
				errorsMessages.add(e.getMessage());
				setValid(false);
			}
		}
		updateErrorMessage();
		return isValid();
	}

	private void updateErrorMessage() {
		if (isValid()) {
			setError(null);
		} else {
			// Shows only the first message, in the order the validators were added; the list is
			// non-empty here because valid turns false only after a message is added.
			setError(errorsMessages.get(0));
		}
	}

	public boolean isValid() {
		return valid;
	}

	protected void setValid(boolean valid) {
		this.valid = valid;
	}

	@Override
	protected void onFocusChanged(boolean focused, int direction,
			Rect previouslyFocusedRect) {
		super.onFocusChanged(focused, direction, previouslyFocusedRect);
		// Validates only when focus is lost, so the error appears as the user leaves the field.
		if (!focused) {
			validate();
		}
	}

}

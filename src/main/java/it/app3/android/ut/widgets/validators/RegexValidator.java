/*
 * Requires the whole text to match the regex, because matches() is used rather than find(); null
 * text or a null regex passes. The pattern is compiled again on every call.
 */
package it.app3.android.ut.widgets.validators;

import android.content.Context;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegexValidator extends AbstractValidator {
	
	String regex;
	
	public RegexValidator(Context context, String errorMessage, String regex) {
		super(context, errorMessage);
		this.regex = regex;
	}

	@Override
	public void validate(String str) throws ValidatorException {
		if (str==null) return;
		if (regex == null) return;
		Pattern pattern = Pattern.compile(regex);
		Matcher matcher = pattern.matcher(str);
		if (!matcher.matches()) {
			throw new ValidatorException(errorMessage);
		}

	}

}

package it.app3.mercury.widget;

import android.widget.EditText;

import it.app3.mercury.application.SystemConstant;

import java.math.BigInteger;

/**
 * Keeps a whole number in the field grouped by thousands with SystemConstant.INTEGER_DECIMAL_FORMAT
 * (with Italian symbols "12345" becomes "12.345"), so the same format parses it back. Anything
 * but digits is dropped.
 */
public class NumberTextWatcher extends RewritingTextWatcher {

    public NumberTextWatcher(EditText editText) {
        super(editText);
    }

    @Override
    protected String rewrite(String text) {
        String digits = text.replaceAll("\\D", "");
        return digits.isEmpty() ? "" : SystemConstant.INTEGER_DECIMAL_FORMAT.format(new BigInteger(digits));
    }
}

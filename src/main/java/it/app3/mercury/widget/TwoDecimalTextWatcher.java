/*
 * Trims the text to two characters past the decimal separator, and returns text that is shorter or
 * has no separator unchanged.
 */
package it.app3.mercury.widget;

import android.widget.EditText;

/**
 * Allows at most two decimals after the first '.' or ',': "4,567" becomes "4,56".
 */
public class TwoDecimalTextWatcher extends RewritingTextWatcher {

    private static final int DECIMALS = 2;

    public TwoDecimalTextWatcher(EditText editText) {
        super(editText);
    }

    @Override
    protected String rewrite(String text) {
        // A '.' anywhere wins over a ',', so "1,5.678" is cut at the dot and becomes "1,5.67".
        int separator = text.indexOf('.') >= 0 ? text.indexOf('.') : text.indexOf(',');
        if (separator < 0 || text.length() - separator - 1 <= DECIMALS)
            return text;
        return text.substring(0, separator + 1 + DECIMALS);
    }
}

package it.app3.mercury.widget;

import android.widget.EditText;

import java.util.Locale;

/**
 * Keeps a plate or licence number as the registry writes it: upper case, without spaces
 * ("ab 123 cd" becomes "AB123CD").
 */
public class PlateTextWatcher extends RewritingTextWatcher {

    public PlateTextWatcher(EditText editText) {
        super(editText);
    }

    @Override
    protected String rewrite(String text) {
        return text.replaceAll("\\s", "").toUpperCase(Locale.ROOT);
    }
}

package it.app3.mercury.widget;

import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Rewrites the text of its field after every change. The cursor keeps its place in the text: in
 * the part the rewrite left as it was at the end it stays as far from the end, elsewhere at the
 * same index. The rewrite itself does not trigger a second one.
 */
abstract class RewritingTextWatcher implements TextWatcher {

    private final EditText editText;
    private boolean rewriting;

    RewritingTextWatcher(EditText editText) {
        this.editText = editText;
    }

    /**
     * Returns the text as the field must hold it.
     */
    protected abstract String rewrite(String text);

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (rewriting)
            return;
        String text = s.toString();
        String rewritten = rewrite(text);
        if (rewritten.equals(text))
            return;
        int selection = Selection.getSelectionEnd(s);
        if (selection < 0)
            selection = text.length();
        int sameEnd = 0;
        while (sameEnd < text.length() && sameEnd < rewritten.length()
                && text.charAt(text.length() - 1 - sameEnd) == rewritten.charAt(rewritten.length() - 1 - sameEnd))
            sameEnd++;
        int cursor = selection >= text.length() - sameEnd
                ? rewritten.length() - (text.length() - selection)
                : Math.min(selection, rewritten.length());
        rewriting = true;
        s.replace(0, s.length(), rewritten);
        rewriting = false;
        if (editText.getText() == s)
            editText.setSelection(cursor);
    }
}

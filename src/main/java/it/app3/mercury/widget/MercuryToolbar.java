package it.app3.mercury.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.Button;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.Toolbar;

/**
 * The app's toolbar, with a text button on its right for the screen's main action (confirm, save,
 * close). The button stays hidden until the screen gives it a text or shows it.
 */
public class MercuryToolbar extends Toolbar {

    private final Button rightButton;

    public MercuryToolbar(Context context) {
        this(context, null);
    }

    public MercuryToolbar(Context context, AttributeSet attrs) {
        this(context, attrs, androidx.appcompat.R.attr.toolbarStyle);
    }

    public MercuryToolbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        rightButton = new AppCompatButton(getContext(), null, androidx.appcompat.R.attr.borderlessButtonStyle);
        rightButton.setVisibility(GONE);
        addView(rightButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.END | Gravity.CENTER_VERTICAL));
    }

    public void showRightCustomButton(boolean show) {
        rightButton.setVisibility(show ? VISIBLE : GONE);
    }

    /**
     * Also shows the button.
     */
    public void setRightButtonText(String text) {
        rightButton.setText(text);
        rightButton.setVisibility(VISIBLE);
    }

    public void setRightButtonOnClickListener(OnClickListener listener) {
        rightButton.setOnClickListener(listener);
    }
}

/*
 * Shows a non-cancelable alert built from a custom layout with a title, a message, a positive
 * button and an optional negative button. The two short overloads fill in the app name as the
 * title, and the first one also uses the ok string with no negative button. All of them end in the
 * full method. A single optional OnClickListener is told which button was pressed before the
 * dialog closes.
 */
package it.app3.mercury.helper.mercury;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import it.app3.android.ut.helper.UiThread;
import it.app3.mercury.R;

public class MercuryDialogHelper {
	public static void showDialog(Activity ctx, String message, DialogInterface.OnClickListener onClickListener) {
		showDialog(ctx, ctx.getString(R.string.app_name), message, ctx.getString(R.string.ok), null, onClickListener);
	}

    public static void showDialog(Activity ctx, String message, String positiveButtonText, String negativeButtonText, DialogInterface.OnClickListener onClickListener) {
        showDialog(ctx, ctx.getString(R.string.app_name), message, positiveButtonText, negativeButtonText, onClickListener);
    }

	public static void showDialog(final Activity ctx, final String title, final String message, final String positiveButtonText, final String negativeButtonText, final DialogInterface.OnClickListener onClickListener) {
        // Off the main thread, such as in a network callback, the dialog is built and shown on the
        // UI thread: building it needs that thread's looper.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            UiThread.run(ctx, new Runnable() {
                @Override
                public void run() {
                    showDialog(ctx, title, message, positiveButtonText, negativeButtonText, onClickListener);
                }
            });
            return;
        }
        // The layout supplies its own buttons, so the builder's button setters are not used and
        // each button is wired by hand below.
        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
        final View view = ctx.getLayoutInflater().inflate(R.layout.alert_layout, null);
        builder.setView(view);

        TextView titleTextView = view.findViewById(R.id.title_textview);
        titleTextView.setText(title);

        TextView messageTextView = view.findViewById(R.id.message_textview);
        messageTextView.setText(message);

        // Back presses and outside taps do not close it, so the layout's buttons are the only way
        // to dismiss it.
        builder.setCancelable(false);

        final Dialog dialog = builder.create();

        Button positiveButton = view.findViewById(R.id.positive_button);
        positiveButton.setText(positiveButtonText);
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener runs before dismiss and receives the dialog and BUTTON_POSITIVE;
                // with a null listener the button just closes the dialog.
                if (onClickListener != null) {
                    onClickListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                }
                dialog.dismiss();
            }
        });

        Button negativeButton = view.findViewById(R.id.negative_button);

        // A null negative text hides the button with GONE, so it takes no space and the positive
        // button stands alone.
        if (negativeButtonText != null) {
            negativeButton.setVisibility(View.VISIBLE);
            negativeButton.setText(negativeButtonText);
            negativeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (onClickListener != null) {
                        // Reports BUTTON_NEGATIVE so that one listener can tell the two buttons
                        // apart by its which argument.
                        onClickListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                    }
                    dialog.dismiss();
                }
            });
        } else {
            negativeButton.setVisibility(View.GONE);
        }

        UiThread.run(ctx, new Runnable() {
            @Override
            public void run() {
                dialog.show();
            }
        });
	}
}

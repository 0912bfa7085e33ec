/*
 * Dialog that shows a note for viewing or editing and hands the edited text back through
 * OnNoteEditListener. The note arrives in the arguments Bundle and is read into mNote in onCreate.
 * onViewCreated loads the logged user from MercuryStorageManager, and that user's
 * canModifySurveyNotes decides whether the confirm button is shown and whether the other button
 * reads annulla or chiudi.
 */
package it.app3.mercury.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;

import it.app3.mercury.R;
import it.app3.mercury.models.Utente;
import it.app3.mercury.storage.MercuryStorageManager;

public class NoteDialogFragment extends DialogFragment {

    /**
     * getInstance stores the note under this Bundle key, and onCreate reads it back from there.
     */
    public final static String EXTRA_VEHICLE_NOTE = "extra-vehicle-note";

    private String mNote;

    private OnNoteEditListener mListener;

    private MercuryStorageManager mStorageManager;

    private Utente mUser;

    public interface OnNoteEditListener {
        void onNoteEdited(String note);
    }

    /**
     * The note goes into the arguments Bundle, so it survives recreation; the listener is held
     * only in a field, which the host sets again on a recreated dialog.
     */
    public static NoteDialogFragment getInstance(String note, OnNoteEditListener listener) {
        Bundle b = new Bundle();
        b.putString(EXTRA_VEHICLE_NOTE, note);

        NoteDialogFragment dialogFragment = new NoteDialogFragment();
        dialogFragment.setNoteEditListener(listener);
        dialogFragment.setArguments(b);

        return dialogFragment;
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The storage manager is created here so it already exists when onViewCreated asks it for
        // the logged user.
        mStorageManager = new MercuryStorageManager(getActivity());

        setStyle(STYLE_NO_FRAME, R.style.AppThemeTranslucent);

        // A missing key leaves mNote null, and the EditText then keeps its layout text.
        if(getArguments() != null && getArguments().containsKey(EXTRA_VEHICLE_NOTE)) {
            mNote = getArguments().getString(EXTRA_VEHICLE_NOTE);
        }
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.note_dialog_fragment, container, false);
    }

    @Override public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mUser = mStorageManager.getLoggedUser();

        final EditText note = view.findViewById(R.id.note);
        if(mNote != null) {
            note.setText(mNote);
        }
        Button cancelButton = view.findViewById(R.id.cancel);

        // Users who cannot modify notes get a close label and no confirm button, so they have no
        // way to send changes back. Either way, cancel dismisses without calling the listener.
        cancelButton.setText(getString(mUser.canModifySurveyNotes() ? R.string.annulla : R.string.chiudi));
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                dismiss();
            }
        });

        view.findViewById(R.id.confirm).setVisibility(mUser.canModifySurveyNotes() ? View.VISIBLE : View.GONE);
        view.findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                // The trimmed text is sent even when it is empty, so clearing the field passes an
                // empty string to the listener. The dialog closes whether or not a listener is
                // set.
                String noteText = note.getText().toString().trim();
                if(mListener != null) {
                    mListener.onNoteEdited(noteText);
                }

                dismiss();
            }
        });
    }

    public void setNoteEditListener(OnNoteEditListener listener) {
        mListener = listener;
    }
}

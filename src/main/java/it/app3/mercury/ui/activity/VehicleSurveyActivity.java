/*
 * Lets the user open a vehicle's survey and edit its company note, holding every change in a
 * VehicleTempData instead of in the vehicle. The survey reaches PeriziaActivity through the
 * storage manager: showSurvey stores it, and an OK result reads it back, compares the returned
 * survey note with the original and closes the screen at once. Note edits arrive from
 * NoteDialogFragment through noteListener. Confirm returns the temp data as RESULT_OK only when
 * something changed. Back with changes asks before discarding.
 */
package it.app3.mercury.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import it.app3.android.ut.helper.DialogHelper;
import it.app3.mercury.R;
import it.app3.mercury.application.MercuryWithBackButtonActivity;
import it.app3.mercury.models.Utente;
import it.app3.mercury.models.Veicolo;
import it.app3.mercury.models.local.VehicleTempData;
import it.app3.mercury.storage.MercuryStorageManager;
import it.app3.mercury.ui.fragment.NoteDialogFragment;
import it.app3.mercury.widget.MercuryToolbar;

public class VehicleSurveyActivity extends MercuryWithBackButtonActivity {

    /**
     * Also used to launch PeriziaActivity, and onActivityResult matches on it.
     */
    public static final int UPDATE_SURVEY_REQUEST_CODE = 1000;
    public static final String EXTRA_VEHICLE = "extra-vehicle";
    public static final String EXTRA_DATA = "extra-data";

    private MercuryStorageManager mStorageManager;

    private VehicleTempData mVehicleTempData;
    private Veicolo mVehicle;

    /**
     * Set by a note edit, by a returned survey, or by temp data that already has content. Confirm
     * returns data only while this is true.
     */
    private boolean mHasModifiedData;
    private Utente mUser;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.vehicle_survey_activity);

        setToolbarAsActionBar();
        super.setActionBarTitle(getString(R.string.gestione_veicolo));
        mStorageManager = new MercuryStorageManager(this);
        mUser = mStorageManager.getLoggedUser();

        if (getIntent() == null || getIntent().getExtras() == null) {
            finish();
            return;
        }

        Bundle data = getIntent().getExtras();
        mVehicle = (Veicolo) data.getSerializable(EXTRA_VEHICLE);
        // A screen recreated meanwhile (the device turned) takes back the edits made here.
        mVehicleTempData = (VehicleTempData) (savedInstanceState != null ? savedInstanceState : data).getSerializable(EXTRA_DATA);
        // Temp data passed in or kept that already has content counts as unsaved, so back asks
        // before dropping it.
        mHasModifiedData = mVehicleTempData.hasData();

        MercuryToolbar toolbar = findViewById(R.id.toolbar);

        toolbar.setRightButtonText(getString(R.string.confirm));
        toolbar.setRightButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveAndExit();
            }
        });

        findViewById(R.id.open_survey).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Users without the permission open the survey read only.
                showSurvey(!mUser.canModifySurvey());
            }
        });

        findViewById(R.id.modify_note).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The dialog starts from the pending note when there is one, otherwise from the
                // stored company note.
                String notes = (mVehicleTempData.mNote != null) ?
                        mVehicleTempData.mNote :
                        mVehicle.getNotePeriziaAziendali();

                NoteDialogFragment.getInstance(notes, noteListener).show(getSupportFragmentManager(), "note-dialog");
            }
        });
        fillNoteView();

        // A note dialog recreated with this screen reports to it again.
        NoteDialogFragment noteDialog = (NoteDialogFragment) getSupportFragmentManager().findFragmentByTag("note-dialog");
        if (noteDialog != null)
            noteDialog.setNoteEditListener(noteListener);
    }

    /**
     * As a field initializer it is set at construction, before onCreate hands it to the dialog.
     */
    private NoteDialogFragment.OnNoteEditListener noteListener = new NoteDialogFragment.OnNoteEditListener() {
        @Override
        public void onNoteEdited(String note) {

            // An edit equal to the stored note, ignoring case, is not a change: it drops an earlier
            // pending note, so the stored one shows again. When the vehicle has no stored note, any
            // edit counts.
            if ((mVehicle.getNotePeriziaAziendali() != null) && mVehicle.getNotePeriziaAziendali().equalsIgnoreCase(note)) {
                // Null in the temp data means no change, and fillNoteView then falls back to the
                // stored value.
                mVehicleTempData.mNote = null;
                fillNoteView();
                return;
            }

            mHasModifiedData = true;
            mVehicleTempData.mNote = note;
            fillNoteView();
        }
    };

    private void fillNoteView() {
        TextView vehicleNote = findViewById(R.id.vehicle_note);
        TextView surveyNote = findViewById(R.id.survey_note);

        // For each note a pending value overrides the vehicle's stored one; null means unchanged.
        vehicleNote.setText((mVehicleTempData.mNote == null) ? mVehicle.getNotePeriziaAziendali() : mVehicleTempData.mNote);
        surveyNote.setText((mVehicleTempData.mSurveyNote == null) ? mVehicle.getNotePeriziaVeicolo() : mVehicleTempData.mSurveyNote);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putSerializable(EXTRA_DATA, mVehicleTempData);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled survey leaves the temp data as it was.
        if (resultCode != RESULT_OK)
            return;

        switch (requestCode) {
            case UPDATE_SURVEY_REQUEST_CODE:

                // Reads the survey back from the same storage that showSurvey filled before
                // launching.
                mVehicleTempData.mSurvey = mStorageManager.loadPerizia();

                if (data != null) {
                    Veicolo vehicle = (Veicolo) data.getExtras().getSerializable(PeriziaActivity.EXTRA_VEICOLO);

                    if (vehicle != null) {
                        // A missing stored note counts as empty, so an empty returned note is no
                        // change. Example: stored "ok" and returned "ok!" sets the pending survey
                        // note to "ok!".
                        String originalNote = (mVehicle.getNotePeriziaVeicolo() == null) ? "" : mVehicle.getNotePeriziaVeicolo();

                        if (!originalNote.equals(vehicle.getNotePeriziaVeicolo()))
                            mVehicleTempData.mSurveyNote = vehicle.getNotePeriziaVeicolo();
                    }
                }

                // A survey returned with OK counts as a change even when identical, and the screen
                // closes with it at once.
                mHasModifiedData = true;
                saveAndExit();

                break;
        }

    }

    @Override
    public void onBackPressed() {
        if (mHasModifiedData) {
            DialogHelper.showDialog(
                    VehicleSurveyActivity.this,
                    getString(R.string.warn_delete_survey_data),
                    getString(R.string.si),
                    getString(R.string.no),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (which == DialogInterface.BUTTON_POSITIVE) {
                                setResult(RESULT_CANCELED);

                                VehicleSurveyActivity.this.finish();
                            }
                        }
                    });
        } else {
            super.onBackPressed();
        }
    }

    private void saveAndExit() {

        // Without changes no result is set, so the caller receives RESULT_CANCELED, Android's
        // default.
        if (mHasModifiedData) {
            Intent data = new Intent();
            data.putExtra(EXTRA_DATA, mVehicleTempData);
            setResult(RESULT_OK, data);
        }
        finish();
    }

    private void showSurvey(boolean isReadOnly) {

        // The pending survey wins over the vehicle's own, so a second visit continues from the
        // earlier edits.
        mStorageManager.storePerizia((mVehicleTempData.mSurvey != null) ? mVehicleTempData.mSurvey : mVehicle.getPerizia());

        Intent intent = new Intent(VehicleSurveyActivity.this, PeriziaActivity.class);

        // Writes the pending survey note into mVehicle itself so the survey screen shows it. The
        // comparison in onActivityResult then measures against this pending note.
        if (mVehicleTempData.mSurveyNote != null)
            mVehicle.setNotePeriziaVeicolo(mVehicleTempData.mSurveyNote);

        intent.putExtra(PeriziaActivity.EXTRA_VEICOLO, mVehicle);
        intent.putExtra(PeriziaActivity.EXTRA_READ_ONLY, isReadOnly);
        intent.putExtra(PeriziaActivity.EXTRA_IS_SOSTITUTIVO, false);
        // No appointment is linked; the survey is opened for the vehicle alone.
        intent.putExtra(PeriziaActivity.EXTRA_APPUNTAMENTO_ID, PeriziaActivity.EMPTY_APPOINTMENT_ID);

        startActivityForResult(intent, UPDATE_SURVEY_REQUEST_CODE);
    }
}

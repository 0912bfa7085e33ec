/*
 * Lets the user edit two document flags of a vehicle and hands the edited object back to the
 * caller. onCreate takes the details from the intent extra, or starts from an empty object, and
 * copies the flags into two checkboxes. Save reads the checkboxes back into that same object and
 * returns it with RESULT_OK; cancel and back both go through a confirmation dialog that returns
 * RESULT_CANCELED with no data.
 */
package it.app3.mercury.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.widget.AppCompatCheckBox;

import it.app3.android.ut.helper.DialogHelper;
import it.app3.mercury.R;
import it.app3.mercury.application.MercuryWithBackButtonActivity;
import it.app3.mercury.models.DettagliVeicolo;

public class VehicleDetailsActivity extends MercuryWithBackButtonActivity {

    /**
     * Used both as the key of the incoming extra and as the key of the result extra, so the caller
     * reads the edited object under the same name.
     */
    public static String EXTRA_VEHICLE_DETAIL = "extra-vehicle-detail";

    private DettagliVeicolo mVehicleDetails;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.vehicle_detail_activity);

        if (getIntent() != null && getIntent().getExtras() != null) {
            Bundle extras = getIntent().getExtras();
            if (extras.containsKey(EXTRA_VEHICLE_DETAIL)) {
                // If the key maps to null, the check below still replaces it with empty details.
                mVehicleDetails = (DettagliVeicolo) extras.getSerializable(EXTRA_VEHICLE_DETAIL);
            } else {
                mVehicleDetails = new DettagliVeicolo();
            }
        }
        // Started without extras: fall back to empty details
        if (mVehicleDetails == null) {
            mVehicleDetails = new DettagliVeicolo();
        }

        // Routing the cancel text through onBackPressed gives it the same confirmation dialog as
        // the system back action.
        findViewById(R.id.annulla_textview).setOnClickListener(v -> onBackPressed());
        findViewById(R.id.salva_button).setOnClickListener(v -> validateAndSave());

        fillVehicleDetail();
    }

    private void fillVehicleDetail() {
        AppCompatCheckBox originalCirculationBookletCheckbox = findViewById(R.id.circulation_booklet);
        originalCirculationBookletCheckbox.setChecked(mVehicleDetails.hasLibrettoOriginale);
        AppCompatCheckBox uniqueCertifiedDocumentCheckbox = findViewById(R.id.unique_certified_document_copy);
        uniqueCertifiedDocumentCheckbox.setChecked(mVehicleDetails.hasCopiaDocumentoUnicoABordo);
    }

    private void validateAndSave() {
        AppCompatCheckBox originalCirculationBookletCheckbox = findViewById(R.id.circulation_booklet);
        // The edited flags are written into the same object that was received, which is then
        // returned whole.
        mVehicleDetails.hasLibrettoOriginale = originalCirculationBookletCheckbox.isChecked();
        AppCompatCheckBox uniqueCertifiedDocumentCheckbox = findViewById(R.id.unique_certified_document_copy);
        mVehicleDetails.hasCopiaDocumentoUnicoABordo = uniqueCertifiedDocumentCheckbox.isChecked();

        Intent data = new Intent();
        data.putExtra(EXTRA_VEHICLE_DETAIL, mVehicleDetails);
        // The result must be set before finish so that the caller receives the data.
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public void onBackPressed() {
        // The back action never closes the screen directly; only the positive button of this
        // dialog discards the edits.
        DialogHelper.showDialog(
            this,
            getString(R.string.annulla_conferma),
            getString(R.string.annulla),
            getString(R.string.non_annullare),
            (dialog, which) -> {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    discardAndClose();
                }
            }
        );
    }

    private void discardAndClose() {
        // No data intent is attached, so a canceled result carries no details back.
        setResult(RESULT_CANCELED);
        finish();
    }

}

/*
 * Lets the user draw one signature, the operator's or the client's, on a SignatureView and store
 * it. In client mode it also shows the Verbale's survey, which must be completed. The mode comes
 * from EXTRA_IS_OPERATORE. Saving checks the drawing and the survey, asks before overwriting a
 * stored signature, then stores the bitmap and returns the same Verbale with RESULT_OK.
 */
package it.app3.mercury.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import it.app3.android.ut.helper.DialogHelper;
import it.app3.mercury.R;
import it.app3.mercury.application.MercuryWithBackButtonActivity;
import it.app3.mercury.models.local.Verbale;
import it.app3.mercury.storage.MercuryStorageManager;
import it.app3.mercury.widget.SignatureView;
import it.app3.mercury.widget.survey.SurveyWidget;

public class FirmaActivity extends MercuryWithBackButtonActivity {

    public static final String EXTRA_IS_OPERATORE = "is_operatore";

    public static final String EXTRA_VERBALE = "extra_verbale";

    private static final String TAG = "AppuntamentoActivity";

    private String idAppuntamento;

    private boolean isOperatore;

    private MercuryStorageManager storageManager;

    private SurveyWidget surveyWidget;

    private Verbale verbale;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_firma);
        setToolbarAsActionBar();
        storageManager = new MercuryStorageManager(this);
        getIntentData();
        setProperActionBarTitle();
        fillView();
    }

    /**
     * The title depends on whether a signature is already stored: operator globally, client for
     * this appointment.
     */
    private void setProperActionBarTitle() {
        if (isOperatore) {
            if (storageManager.hasFirmaOperatore())
                setActionBarTitle(getString(R.string.inserisci_nuova_firma_operatore));
            else
                setActionBarTitle(getString(R.string.inserisci_firma_operatore));
        } else {
            if (storageManager.hasFirmaCliente(idAppuntamento))
                setActionBarTitle(getString(R.string.inserisci_nuova_firma_cliente));
            else
                setActionBarTitle(getString(R.string.inserisci_firma_cliente));
        }
    }

    private void getIntentData() {
        // Both extras are required. If either is missing the activity finishes.
        if (getIntent() == null || !getIntent().hasExtra(EXTRA_IS_OPERATORE) || !getIntent().hasExtra(EXTRA_VERBALE)) {
            Log.w(TAG, "isOperatore or idAppuntamento missing");
            finish();
            return;
        }
        isOperatore = getIntent().getBooleanExtra(EXTRA_IS_OPERATORE, false);
        verbale = (Verbale) getIntent().getSerializableExtra(EXTRA_VERBALE);
        idAppuntamento = verbale.getAppuntamento().getIdAppuntamento();
        Log.d(TAG, "isOperatore:" + isOperatore);
        Log.d(TAG, "idAppuntamento:" + idAppuntamento);
    }

    private void fillView() {

        surveyWidget = findViewById(R.id.survey_widget);
        // The survey is shown only to the client and only when the questionnaire has entries.
        // setSurvey is still called in every mode.
        boolean visibile = !isOperatore && !verbale.getQuestionario().isEmpty();
        surveyWidget.setVisibility(visibile ? View.VISIBLE : View.GONE);
        surveyWidget.setSurvey(verbale.getQuestionario());

        TextView annullaTextView = findViewById(R.id.annulla_textview);
        annullaTextView.setOnClickListener(view -> {
            DialogHelper.showDialog(FirmaActivity.this,
                    FirmaActivity.this.getString(R.string.conferma_cancella_immagine),
                    FirmaActivity.this.getString(R.string.cancella),
                    FirmaActivity.this.getString(R.string.non_cancellare),
                    (dialog, which) -> {
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            // Only the positive button wipes the drawing. Nothing stored is
                            // touched.
                            resetBitmap();
                        }
                    });
        });
        Button salvaButton = findViewById(R.id.salva_button);
        salvaButton.setOnClickListener(view -> validateAndSave());
    }

    private void validateAndSave() {
        if (isValid()) {
            // If a signature is already stored, saving needs the overwrite confirmation. This
            // branch skips the optional-questions prompt.
            if ((isOperatore && storageManager.hasFirmaOperatore()) ||
                    (!isOperatore && storageManager.hasFirmaCliente(idAppuntamento)))
                DialogHelper.showDialog(
                        FirmaActivity.this,
                        FirmaActivity.this.getString(R.string.conferma_inserimento_firma),
                        FirmaActivity.this.getString(R.string.sovrascrivi),
                        FirmaActivity.this.getString(R.string.non_sovrascrivere),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (which == DialogInterface.BUTTON_POSITIVE) {
                                    FirmaActivity.this.save();
                                }
                            }
                        });
            else {
                // When the client left optional questions unanswered, the user confirms before
                // saving. Otherwise the signature is stored at once.
                if (!isOperatore && surveyWidget.hasOptionalUnansweredQuestions())
                    showSurveyConfirmationDialog();
                else
                    save();
            }
        }
    }

    private void showSurveyConfirmationDialog() {
        DialogHelper.showDialog(
                FirmaActivity.this,
                FirmaActivity.this.getString(R.string.conferma_compilazione_questionario),
                FirmaActivity.this.getString(R.string.si),
                FirmaActivity.this.getString(R.string.no),
                (dialogInterface, which) -> {
                    // Only the negative button saves. The positive button leaves the screen open
                    // so the survey can be filled in.
                    if (which == DialogInterface.BUTTON_NEGATIVE) {
                        save();
                    }
                });
    }

    private boolean isValid() {
        // A null image from the SignatureView counts as a missing signature.
        if (((SignatureView) findViewById(R.id.signature_paintview)).getImage() == null) {
            DialogHelper.showDialog(this,
                    getString(R.string.firma_non_presente),
                    null);
            return false;
        }
        // The survey completion check applies only in client mode.
        if (!isOperatore && !surveyWidget.hasCompletedSurvey()) {
            DialogHelper.showDialog(this,
                    getString(R.string.questionario_non_compilato),
                    null);
            return false;
        }
        return true;
    }

    private void save() {
        // The bitmap is read again from the view at save time, after any confirmation dialogs.
        Bitmap firma = ((SignatureView) findViewById(R.id.signature_paintview)).getImage();
        if (isOperatore)
            storageManager.storeFirmaOperatore(firma);
        else
            storageManager.storeFirmaCliente(firma, idAppuntamento);
        Intent intent = new Intent();
        // The caller takes this Verbale back for the client flow and replaces its own copy with
        // it.
        intent.putExtra(EXTRA_VERBALE, verbale);
        setResult(RESULT_OK, intent);
        finish();
    }

    private void resetBitmap() {
        SignatureView paintView = findViewById(R.id.signature_paintview);
        // Resets the view only when there is a drawing.
        if (paintView.getImage() != null)
            paintView.resetBitmap(null, true);
    }

}

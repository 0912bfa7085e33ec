/*
 * Lets the user collect the operator's and the client's signatures for a Verbale and then turns it
 * into a signed PDF. Each signature panel shows the bitmap from MercuryStorageManager. The
 * operator's signature is stored with no key, while the client's is keyed by the appointment id.
 * Tapping a panel opens FirmaActivity under a request code, and onActivityResult redraws that
 * panel; for the client it also adopts the Verbale sent back. Saving needs both stored signatures,
 * stamps the current date on the Verbale, writes the PDF, copies it to the download folder and
 * returns the Verbale with RESULT_OK. Leaving by back or cancel deletes the client's stored
 * signature.
 */
package it.app3.mercury.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import it.app3.android.ut.helper.DialogHelper;
import it.app3.mercury.R;
import it.app3.mercury.application.MercuryWithBackButtonActivity;
import it.app3.mercury.application.SystemConstant;
import it.app3.mercury.helper.mercury.MercuryDialogHelper;
import it.app3.mercury.helper.mercury.PdfHelper;
import it.app3.mercury.models.local.Verbale;
import it.app3.mercury.storage.MercuryStorageManager;

import java.io.File;
import java.util.Date;

public class ConvalidaVerbaleActivity extends MercuryWithBackButtonActivity {

    /**
     * Key used both for the Verbale received at launch and for the Verbale put in the result on a
     * successful save.
     */
    public static final String EXTRA_VERBALE = "extra_verbale";

    /**
     * Request codes tell onActivityResult which panel launched FirmaActivity, so only that panel
     * is refilled.
     */
    public static final int REQUEST_CODE_OPERATORE = 1;

    public static final int REQUEST_CODE_CLIENTE = 2;

    private static final String TAG = ConvalidaVerbaleActivity.class.getSimpleName();

    /**
     * Taken from the Verbale's appointment; it keys the client signature in storage and the path
     * of the signed PDF.
     */
    private String idAppuntamento;

    /**
     * May be replaced in onActivityResult by the copy that the client signature screen sends back.
     */
    private Verbale verbale;

    private MercuryStorageManager storageManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_convalida_verbale);
        setToolbarAsActionBar();
        setActionBarTitle(getString(R.string.convalida_verbale));
        storageManager = new MercuryStorageManager(this);
        // Must run before fillView, because fillFirmaLayout needs idAppuntamento to load the
        // client signature.
        getIntentData();
        fillView();
    }

    private void getIntentData() {
        // Without the Verbale extra there is nothing to sign, so the activity finishes.
        if (getIntent() == null || !getIntent().hasExtra(EXTRA_VERBALE)) {
            Log.w(TAG, "idAppuntamento is missing");
            finish();
            return;
        }
        verbale = (Verbale) getIntent().getExtras().get(EXTRA_VERBALE);
        idAppuntamento = verbale.getAppuntamento().getIdAppuntamento();
        Log.d(TAG, "verbale:" + verbale.toString());
        Log.d(TAG, "idAppuntamento:" + idAppuntamento);
    }

    private void fillView() {
        fillLayoutOperatore();
        fillLayoutCliente();
        fillLayoutBottoni();
    }

    private void fillLayoutOperatore() {
        LinearLayout layoutOperatore = findViewById(R.id.firma_operatore_linearlayout);
        fillFirmaLayout(layoutOperatore, true);
    }

    private void fillLayoutCliente() {
        LinearLayout layoutCliente = findViewById(R.id.firma_cliente_linearlayout);
        fillFirmaLayout(layoutCliente, false);
    }

    /**
     * Used for both panels, whose layouts hold the same child ids. Each call reloads the bitmap
     * from storage and sets the listeners again, so calling it again after any store or delete
     * brings the panel up to date.
     */
    private void fillFirmaLayout(LinearLayout layout, final boolean isOperatore) {
        TextView messaggioTextView = layout.findViewById(R.id.messaggio_textview);
        ImageView firmaImageView = layout.findViewById(R.id.firma_imageview);
        ImageView eliminaFirmaImageView = layout.findViewById(R.id.elimina_firma_imageview);
        // Only the client panel gets a different message; the operator panel keeps the text from
        // the layout.
        if (!isOperatore)
            messaggioTextView.setText(getString(R.string.firma_cliente));
        // A null bitmap means no signature is stored for that role (or for this appointment, in
        // the client's case).
        Bitmap bitmap = isOperatore ? storageManager.loadFirmaOperatore() : storageManager.loadFirmaCliente(idAppuntamento);
        firmaImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ConvalidaVerbaleActivity.this, FirmaActivity.class);
                intent.putExtra(FirmaActivity.EXTRA_IS_OPERATORE, isOperatore);
                intent.putExtra(FirmaActivity.EXTRA_VERBALE, verbale);
                // The request code follows isOperatore so the result updates the matching panel.
                if (isOperatore)
                    startActivityForResult(intent, ConvalidaVerbaleActivity.REQUEST_CODE_OPERATORE);
                else
                    startActivityForResult(intent, ConvalidaVerbaleActivity.REQUEST_CODE_CLIENTE);
            }
        });
        // The delete icon is shown only when there is a stored signature to delete.
        if (bitmap != null) {
            firmaImageView.setImageBitmap(bitmap);
            eliminaFirmaImageView.setVisibility(View.VISIBLE);
        } else {
            // Clearing the drawable matters on a refill after a delete; without it the old bitmap
            // would stay on screen.
            firmaImageView.setImageDrawable(null);
            eliminaFirmaImageView.setVisibility(View.GONE);
        }
        eliminaFirmaImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogHelper.showDialog(ConvalidaVerbaleActivity.this,
                        ConvalidaVerbaleActivity.this.getString(R.string.conferma_eliminazione_firma),
                        ConvalidaVerbaleActivity.this.getString(R.string.elimina),
                        ConvalidaVerbaleActivity.this.getString(R.string.non_eliminare),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                // Only the positive button deletes. The panel is refilled at once
                                // so the image and the delete icon disappear.
                                if (which == DialogInterface.BUTTON_POSITIVE) {
                                    if (isOperatore) {
                                        storageManager.clearFirmaOperatore();
                                        fillLayoutOperatore();
                                    } else {
                                        storageManager.clearFirmaCliente(idAppuntamento);
                                        fillLayoutCliente();
                                    }

                                }
                            }
                        });
            }
        });
    }

    private void fillLayoutBottoni() {
        TextView annullaTextView = findViewById(R.id.annulla_textview);
        annullaTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogHelper.showDialog(ConvalidaVerbaleActivity.this,
                        ConvalidaVerbaleActivity.this.getString(R.string.conferma_cancella_immagine),
                        ConvalidaVerbaleActivity.this.getString(R.string.annulla),
                        ConvalidaVerbaleActivity.this.getString(R.string.non_annullare),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                if (which == DialogInterface.BUTTON_POSITIVE) {
                                    // Cancel goes through onBackPressed, so it also clears the
                                    // client's stored signature.
                                    ConvalidaVerbaleActivity.this.onBackPressed();
                                }
                            }
                        });
            }
        });
        Button salvaButton = findViewById(R.id.salva_button);
        salvaButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                validateAndSave();
            }
        });
    }

    // se clicco indietro elimino la firma del cliente precedentemente salvata
    @Override
    public void onBackPressed() {
        // The client signature belongs to this appointment only, so it is removed before the
        // activity closes. The operator signature is kept.
        storageManager.clearFirmaCliente(idAppuntamento);
        super.onBackPressed();
    }

    private void validateAndSave() {
        if (isValid()) {
            // Runs only after both signatures have passed the check in isValid.
            boolean firmaSalvata = salvaContrattoFirmato();
            if (firmaSalvata) {
                Intent intent = new Intent();
                Log.d(TAG, "data perizia - nuova data: " + SystemConstant.DATE_TIME_NO_SEC_ITALIAN_FORMATTER.format(verbale.getDataPerizia()));
                intent.putExtra(EXTRA_VERBALE, verbale);
                // The result carries the Verbale, with the data perizia just set by
                // salvaContrattoFirmato.
                setResult(RESULT_OK, intent);
                finish();
            } else {
                // On failure the activity stays open so the user can try again.
                MercuryDialogHelper.showDialog(this,
                        getString(R.string.errore_creazione_verbale_firmato),
                        null);
            }
        }
    }

    /**
     * Reads the signatures from storage, not from the screen. The operator is checked first, so if
     * both are missing only the operator message appears.
     */
    private boolean isValid() {
        if (storageManager.loadFirmaOperatore() == null) {
            DialogHelper.showDialog(this,
                    getString(R.string.firma_operatore_non_presente),
                    null);
            return false;
        }
        if (storageManager.loadFirmaCliente(idAppuntamento) == null) {
            DialogHelper.showDialog(this,
                    getString(R.string.firma_cliente_non_presente),
                    null);
            return false;
        }
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CODE_OPERATORE:
                if (resultCode == RESULT_OK) {
                    fillLayoutOperatore();
                }
                break;
            case REQUEST_CODE_CLIENTE:
                if (resultCode == RESULT_OK) {
                    // Only the client flow adopts the returned Verbale. An operator result just
                    // redraws its panel.
                    if (data != null && data.hasExtra(FirmaActivity.EXTRA_VERBALE))
                        verbale = (Verbale) data.getSerializableExtra(FirmaActivity.EXTRA_VERBALE);
                    fillLayoutCliente();
                }
                break;
            default:
                break;
        }
    }

    /**
     * The date is set before the PDF is built so the PDF shows the new date. The change stays on
     * the Verbale even if a later step throws. Any exception from the PDF or the copy makes this
     * return false.
     */
    private boolean salvaContrattoFirmato() {
        try {
            Log.d(TAG, "vecchia data perizia: " + SystemConstant.DATE_TIME_NO_SEC_ITALIAN_FORMATTER.format(verbale.getDataPerizia()));
            verbale.setDataPerizia(new Date());
            Log.d(TAG, "nuova data perizia: " + SystemConstant.DATE_TIME_NO_SEC_ITALIAN_FORMATTER.format(verbale.getDataPerizia()));
            // The PDF path is keyed by the appointment, so saving again for the same appointment
            // targets the same file.
            File outFile = new File(storageManager.getContrattoFirmatoFilePath(idAppuntamento));
            PdfHelper.createPdf(this, outFile, verbale, false);
            storageManager.copyVerbaleToDownloadDir(outFile, verbale);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

}

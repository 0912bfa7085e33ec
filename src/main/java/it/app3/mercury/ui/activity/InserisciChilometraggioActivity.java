/*
 * Asks for a vehicle's current mileage. It receives a Veicolo and an optional earlier reading,
 * shows the plate, description, last recorded km and its date, and checks the typed value. The
 * value is parsed with the shared integer formatter and must not be below the vehicle's last km. A
 * valid reading goes back in EXTRA_MILEAGE with RESULT_OK. Back and cancel both ask for
 * confirmation and then return RESULT_CANCELED.
 */
package it.app3.mercury.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import it.app3.android.ut.helper.DialogHelper;
import it.app3.mercury.R;
import it.app3.mercury.application.MercuryWithBackButtonActivity;
import it.app3.mercury.application.SystemConstant;
import it.app3.mercury.models.Veicolo;
import it.app3.mercury.widget.NumberTextWatcher;

import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class InserisciChilometraggioActivity extends MercuryWithBackButtonActivity {

    public static String EXTRA_VEHICLE = "extra_vehicle";

    public static String EXTRA_MILEAGE = "extra_mileage";

    private static String TAG = InserisciChilometraggioActivity.class.getSimpleName();

    private Veicolo veicolo;

    /**
     * -1 means no value was passed in, so the field is not pre-filled. It is overwritten by the
     * parsed input during validation.
     */
    private int chilometraggioIniziale = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inserisci_chilometraggio);
        setToolbarAsActionBar();
        super.setActionBarTitle(getString(R.string.inserisci_chilometraggio));
        // With no extras there is no vehicle to show, so the activity finishes.
        if (getIntent() == null || getIntent().getExtras() == null) {
            finish();
            return;
        }
        Bundle bundle = getIntent().getExtras();
        veicolo = (Veicolo) bundle.getSerializable(EXTRA_VEHICLE);
        if (bundle.containsKey(EXTRA_MILEAGE))
            chilometraggioIniziale = bundle.getInt(EXTRA_MILEAGE);
        // The formatter is a shared static, so setting Italian symbols here also changes how every
        // later user of it formats and parses.
        SystemConstant.INTEGER_DECIMAL_FORMAT.setDecimalFormatSymbols(new DecimalFormatSymbols(Locale.ITALIAN));
        prepareView();
        updateView();
    }

    @Override
    public void onBackPressed() {
        // Back asks for confirmation. Only the positive button cancels and finishes; otherwise the
        // screen stays open.
        DialogHelper.showDialog(this,
                getString(R.string.annulla_conferma),
                getString(R.string.annulla),
                getString(R.string.non_annullare),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            setResult(RESULT_CANCELED);
                            finish();
                        }
                    }
                });
    }

    private void prepareView() {
        TextView annullaButton = findViewById(R.id.annulla_textview);
        annullaButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel uses the same confirmation as the back button.
                onBackPressed();
            }
        });
        Button salvaButton = findViewById(R.id.salva_button);
        salvaButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                validateAndSave();
            }
        });
    }

    private void validateAndSave() {
        if (isInputValid()) {
            Intent intent = new Intent();
            // The value put here was set by isInputValid just before.
            intent.putExtra(EXTRA_MILEAGE, chilometraggioIniziale);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    private boolean isInputValid() {
        EditText chilometraggioEditText = findViewById(R.id.chilometraggio_iniziale_edittext);
        // An empty field is rejected before parsing, with its own message.
        if (chilometraggioEditText.getText() == null || chilometraggioEditText.getText().toString().length() == 0) {
            DialogHelper.showDialog(this, getString(R.string.chilometraggio_iniziale_non_presente), null);
            return false;
        }
        try {
            // The text is parsed with the same formatter that displays km, so grouping separators
            // typed by the user follow the Italian symbols. intValue drops any fraction. Text that
            // cannot be parsed from its start throws and is reported as not an integer.
            chilometraggioIniziale = SystemConstant.INTEGER_DECIMAL_FORMAT.parse(chilometraggioEditText.getText().toString()).intValue();
        } catch (Exception e) {
            DialogHelper.showDialog(this, getString(R.string.chilometraggio_iniziale_non_intero), null);
            return false;
        }
        // Equal readings are accepted. For example, with a last km of 15000, entering 14999 is
        // rejected and 15000 passes.
        if (chilometraggioIniziale < veicolo.getUltimoKm()) {
            DialogHelper.showDialog(this, getString(R.string.chilometraggio_inserito_minore_del_precedente), null);
            return false;
        }
        return true;
    }

    private void updateView() {
        LinearLayout risultatoLinearLayout = findViewById(R.id.risultato_linearlayout);
        risultatoLinearLayout.setVisibility(View.VISIBLE);
        TextView targaTextView = findViewById(R.id.targa_textview);
        targaTextView.setText(veicolo.getTarga());
        TextView modelloTextView = findViewById(R.id.modello_textview);
        modelloTextView.setText(veicolo.getDescrizione());
        TextView ultPercorrenzaTextView = findViewById(R.id.ultima_percorrenza_textview);
        ultPercorrenzaTextView.setText(SystemConstant.INTEGER_DECIMAL_FORMAT.format(veicolo.getUltimoKm()) + " km");
        EditText chilometraggioEditText = findViewById(R.id.chilometraggio_iniziale_edittext);
        // The watcher is added before the pre-fill so the pre-filled text goes through it too.
        chilometraggioEditText.addTextChangedListener(new NumberTextWatcher(chilometraggioEditText));
        if (chilometraggioIniziale != -1) {
            chilometraggioEditText.setText(String.format(Locale.getDefault(), "%d", chilometraggioIniziale));
        }
        // The date line is filled only when the vehicle has a date for the last reading; otherwise
        // it keeps its layout content.
        if (veicolo.getDataUltimoKm() != null) {
            TextView dataUltPercorrenzaTextView = findViewById(R.id.data_ultima_percorrenza_textview);
            dataUltPercorrenzaTextView.setText(SystemConstant.DATE_TIME_NO_SEC_ITALIAN_FORMATTER.format(veicolo.getDataUltimoKm()));
        }
    }

}

/*
 * Lets a user record an internal use of a vehicle: a plate is searched on the server, then a form
 * is filled that either opens a new use or closes the one already open. onCreate loads users,
 * yards and plates from local storage and builds the view. cercaVeicolo fetches the vehicle, after
 * which updateActivityData sets the selected user and yard and updateView fills and locks the
 * form. Every save button goes through validateAndSave, which runs isInputValid to read and check
 * the fields into the activity's state, then sends the request and closes the screen on success.
 * The end-date, supplier and save paths read the veicolo field, which stays null until a search
 * succeeds.
 */
package it.app3.mercury.ui.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import it.app3.android.blowfish.OnErrorListener;
import it.app3.android.blowfish.OnFinishListener;
import it.app3.android.blowfish.exception.BlowFishError;
import it.app3.android.blowfish.exception.StatusCodeError;
import it.app3.android.ut.adapter.SimpleDtoAdapter;
import it.app3.mercury.R;
import it.app3.mercury.application.MercuryWithBackButtonActivity;
import it.app3.mercury.application.SystemConstant;
import it.app3.mercury.dto.PiazzaleDto;
import it.app3.mercury.dto.UtenteDto;
import it.app3.mercury.helper.DateTimeDialogHelper;
import it.app3.mercury.helper.KeyboardHelper;
import it.app3.mercury.helper.mercury.MercuryDialogHelper;
import it.app3.mercury.models.Piazzale;
import it.app3.mercury.models.Utente;
import it.app3.mercury.models.Veicolo;
import it.app3.mercury.network.MercuryApiManager;
import it.app3.mercury.network.api.UsoInternoRequest;
import it.app3.mercury.network.api.VeicoloRequest;
import it.app3.mercury.storage.MercuryStorageManager;
import it.app3.mercury.widget.NumberTextWatcher;
import it.app3.mercury.widget.PlateTextWatcher;

import java.net.HttpURLConnection;
import java.text.DecimalFormatSymbols;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.joda.time.DateTimeComparator;

public class UsoInternoActivity extends MercuryWithBackButtonActivity {

    private static String TAG = "UsoInternoActivity";

    /**
     * Vehicle returned by the last successful search; null before that, and replaced by each new
     * search.
     */
    private Veicolo veicolo;
    /**
     * User whose id goes in the request; an empty id is sent when this is null, as when no stored
     * user matches the logged-in username.
     */
    private Utente utenteSelezionato;

    /**
     * Stored users sorted by getDenominazione. A user's index here is also its spinner position,
     * because updateUtente fills the adapter in this order.
     */
    private List<Utente> listaUtenti;

    private SimpleDtoAdapter<Utente, UtenteDto> utentiAdapter;
    private SimpleDtoAdapter<Piazzale, PiazzaleDto> piazzaliAdapter;

    /**
     * -1 means not yet known. The start km comes from the open use in updateUtente and is parsed
     * again from its field on save. The end km stays -1 until isInputValid parses one, and
     * validateAndSave picks the request form by that.
     */
    private int chilometraggioIniziale;
    private int chilometraggioFinale;

    /**
     * Each stays -1.0 until its field parses. isInputValid ignores unparsable fuel and cost text,
     * so a -1.0 can reach the request unchanged.
     */
    private double carburanteIniziale = -1.0;
    private double carburanteFinale = -1.0;
    private double costoCarburante = -1.0;
    private double costoCarburanteDaAddebitare = -1.0;

    /**
     * The start defaults to now and is replaced by the open use's start. A null end leaves the use
     * open, and then the end km and yard are not required.
     */
    private Date dataInizio;
    private Date dataFine;

    /**
     * Stored yards with the placeholder at index 0, in the same order as the yard spinner's rows.
     */
    private List<Piazzale> listaPiazzali;
    private Piazzale piazzaleSelezionato;

    /**
     * Both are read only at the end of a successful isInputValid, just before the request is
     * built.
     */
    private String note;
    private String supplier;

    /**
     * Plates from local storage, offered as suggestions in the search field.
     */
    private ArrayAdapter<String> targheAdapter;
    /** The start date's picker, taken off while an open use fixes the start and given back after. */
    private View.OnClickListener dataInizioClickListener;

    /**
     * Replaced by each request, whether a vehicle search or a save.
     */
    private MercuryApiManager apiManager;

    /**
     * The placeholder's id is this string, which is how selezionaPiazzale tells it from a real
     * yard.
     */
    private static final String FAKE_PIAZZALE_NAME = "-";
    /**
     * One shared instance for the class; loadListaPiazzali puts it at the head of each freshly
     * loaded list.
     */
    private static final Piazzale fakePiazzale = new Piazzale(FAKE_PIAZZALE_NAME, FAKE_PIAZZALE_NAME, "", "");

    private MercuryStorageManager storageManager;
    /**
     * Intent extra holding a plate to search as soon as the screen opens.
     */
    public static final String EXTRA_PLATE = "extra-plate";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_uso_interno);
        setToolbarAsActionBar();
        setActionBarTitle(getString(R.string.uso_interno));

        veicolo = null;
        utentiAdapter = new SimpleDtoAdapter<>(this);
        piazzaliAdapter = new SimpleDtoAdapter<>(this);

        chilometraggioIniziale = -1;
        chilometraggioFinale = -1;

        storageManager = new MercuryStorageManager(this);
        // Sets Italian symbols on the shared integer format that isInputValid uses to parse both
        // km fields.
        SystemConstant.INTEGER_DECIMAL_FORMAT.setDecimalFormatSymbols(new DecimalFormatSymbols(Locale.ITALIAN));

        // Must be set before prepareView, which formats it into the start date text.
        dataInizio = new Date();

        // Users and yards are loaded before any search can finish, since updateActivityData
        // iterates over both lists.
        getListaUtenti();
        loadListaPiazzali();

        List<String> listaTarghe = storageManager.loadListaTarghe();
        targheAdapter = new ArrayAdapter<>(this,
                android.R.layout.simple_dropdown_item_1line, listaTarghe);

        // Runs after the adapters and start date exist, because it wires them into the views.
        prepareView();

        // Recupera la targa
        if (getIntent() != null && getIntent().getExtras() != null) {
            Bundle extras = getIntent().getExtras();
            // A present key with a null value is reported as a vehicle not found, with no request
            // sent. With no key, the screen waits for a manual search.
            if (extras.containsKey(EXTRA_PLATE)) {
                String plate = extras.getString(EXTRA_PLATE);
                if (plate != null) {
                    // se c'e' il plate, cerchiamo il mezzo
                    cercaVeicolo(plate);
                } else {
                    MercuryDialogHelper.showDialog(this,
                            getString(R.string.errore_cerca_veicolo_non_trovato), null);
                }
            }
        }
    }

    /**
     * Reads the yards again from storage and puts the placeholder first, so a vehicle without a
     * yard id gets the placeholder as its default in updatePiazzale.
     */
    private void loadListaPiazzali() {
        listaPiazzali = storageManager.loadListaPiazzali();
        listaPiazzali.add(0, fakePiazzale);
    }

    /**
     * Wires every control once. The result section stays hidden until updateView shows it after a
     * successful search.
     */
    private void prepareView() {
        LinearLayout risultatoLayout = findViewById(R.id.risultato_linearlayout);
        risultatoLayout.setVisibility(View.GONE);

        final AutoCompleteTextView targaDaCercareAutocompleteTextView = findViewById(R.id.targa_da_cercare_autocompletetextview);
        targaDaCercareAutocompleteTextView.setAdapter(targheAdapter);
        targaDaCercareAutocompleteTextView.addTextChangedListener(new PlateTextWatcher(targaDaCercareAutocompleteTextView));

        ImageView resetTargaImageView = findViewById(R.id.reset_targa_imageview);
        resetTargaImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                targaDaCercareAutocompleteTextView.setText("");
            }
        });

        Button cercaVeicoloButton = findViewById(R.id.cerca_veicolo_button);
        cercaVeicoloButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty field shows an error instead of searching; the keyboard is hidden only
                // when a search starts.
                if (targaDaCercareAutocompleteTextView.getText() != null && targaDaCercareAutocompleteTextView.getText().toString().length() != 0) {
                    cercaVeicolo(targaDaCercareAutocompleteTextView.getText().toString());
                    KeyboardHelper.hideKeyboard(UsoInternoActivity.this);
                } else {
                    MercuryDialogHelper.showDialog(UsoInternoActivity.this, getString(R.string.errore_cerca_veicolo_no_targa), null);
                }
            }
        });


        // Has no rows until updateUtente fills the adapter after a search.
        Spinner utentiSpinner = findViewById(R.id.utenti_spinner);
        utentiSpinner.setAdapter(utentiAdapter);
        utentiSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The adapter holds DTOs; the inner getItem gives back the wrapped user.
                Utente utente = utentiAdapter.getItem(position).getItem();
                selezionaUtente(utente);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // The user is chosen by username in updateUtente, not by hand, since the spinner stays
        // disabled.
        utentiSpinner.setEnabled(false);

        final TextView dataInizioTextView = findViewById(R.id.data_inizio_textview);
        dataInizioTextView.setText(SystemConstant.DATE_TIME_ITALIAN_FORMATTER.format(dataInizio));
        // The listener is kept in a field so updateView can put it back after an open use has
        // removed it.
        dataInizioTextView.setOnClickListener(dataInizioClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog opens at the current start, or at now if the start has been cleared.
                DateTimeDialogHelper.showDateTimeDialog(UsoInternoActivity.this, dataInizio != null ? dataInizio : new Date(), new DateTimeDialogHelper.OnDateTimeListener() {
                    @Override
                    public void onDateTime(Date date) {
                        dataInizio = date;
                        // If the dialog reports null, dataInizio is cleared while the old text
                        // stays shown, and isInputValid then stops the save at the start date
                        // check.
                        if (dataInizio != null)
                            dataInizioTextView.setText(SystemConstant.DATE_TIME_ITALIAN_FORMATTER.format(dataInizio));
                    }
                });
            }
        });

        final TextView dataFineTextView = findViewById(R.id.data_fine_textview);
        dataFineTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DateTimeDialogHelper.showDateTimeDialog(UsoInternoActivity.this, dataFine != null ? dataFine : new Date(), new DateTimeDialogHelper.OnDateTimeListener() {
                    @Override
                    public void onDateTime(Date date) {
                        // An end date turns the form into a closing one: isInputValid then
                        // requires the end km and a real yard.
                        dataFine = date;
                        if (dataFine != null) {
                            dataFineTextView.setText(SystemConstant.DATE_TIME_ITALIAN_FORMATTER.format(dataFine));
                            // Enables the initial-fuel field and the agent save button. The
                            // supplier save button is enabled only when supplier text is present.
                            // Neither button is enabled for a vehicle whose getEsclusaRC is true.
                            findViewById(R.id.carburante_iniziale_edittext).setEnabled(true);
                            (findViewById(R.id.save_supplier)).setEnabled(hasSupplier() && !veicolo.getEsclusaRC());
                            (findViewById(R.id.save_agent)).setEnabled(!veicolo.getEsclusaRC());
                        }
                    }
                });
            }
        });
        // Keeps the supplier save button in step with the supplier text.
        EditText internalUseSupplierEditText = findViewById(R.id.internal_use_supplier_edittext);
        internalUseSupplierEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Button btn = findViewById(R.id.save_supplier);
                // This uses the same rule as the end-date listener, so clearing the field turns
                // the button off again.
                btn.setEnabled(!TextUtils.isEmpty(s.toString()) && dataFine != null && !veicolo.getEsclusaRC());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Filled by updatePiazzale after each search. Picking the placeholder row clears the
        // selection in selezionaPiazzale.
        Spinner piazzaliSpinner = findViewById(R.id.piazzali_spinner);
        piazzaliSpinner.setAdapter(piazzaliAdapter);
        piazzaliSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Piazzale piazzale = piazzaliAdapter.getItem(position).getItem();
                selezionaPiazzale(piazzale);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        TextView annullaTextView = findViewById(R.id.annulla_textview);
        annullaTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The activity closes only on the positive button; the other choice keeps the form
                // and its values.
                MercuryDialogHelper.showDialog(UsoInternoActivity.this,
                        getString(R.string.annulla_conferma),
                        getString(R.string.annulla),
                        getString(R.string.non_annullare),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (which == DialogInterface.BUTTON_POSITIVE)
                                    finish();
                            }
                        });
            }
        });

        Button salvaButton = findViewById(R.id.salva_button);
        salvaButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With supplier text present, the user must confirm a warning before the save with
                // 0 goes ahead. With an empty supplier field, the save starts at once.
                if (hasSupplier()) {
                    MercuryDialogHelper.showDialog(UsoInternoActivity.this,
                            getString(R.string.missing_supplier_warning),
                            getString(android.R.string.ok),
                            getString(android.R.string.cancel),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (which == DialogInterface.BUTTON_POSITIVE) {
                                        validateAndSave(0);
                                    }
                                }
                            });
                } else {
                    validateAndSave(0);
                }
            }
        });

        // Same confirmation rule as the main save button, but sends 1.
        Button saveAgent = findViewById(R.id.save_agent);
        saveAgent.setOnClickListener(v -> {
            if (hasSupplier()) {
                MercuryDialogHelper.showDialog(UsoInternoActivity.this,
                        getString(R.string.missing_supplier_warning),
                        getString(android.R.string.ok),
                        getString(android.R.string.cancel),
                        (dialog, which) -> {
                            if (which == DialogInterface.BUTTON_POSITIVE) {
                                validateAndSave(1);
                            }
                        });
            } else {
                validateAndSave(1);
            }
        });

        // Sends 2 with no confirmation. Only the end-date and supplier listeners enable this
        // button, and updateView disables it on each search.
        Button saveSupplier = findViewById(R.id.save_supplier);
        saveSupplier.setOnClickListener(v -> validateAndSave(2));
    }

    /**
     * True when the supplier field holds any text, spaces included, since TextUtils.isEmpty only
     * checks for no characters.
     */
    private boolean hasSupplier() {
        EditText internalUseSupplier = findViewById(R.id.internal_use_supplier_edittext);
        return internalUseSupplier.getText() != null && !TextUtils.isEmpty(internalUseSupplier.getText().toString());
    }

    /**
     * Validates first, which also copies the field values into the activity's fields. When a check
     * fails, nothing is sent and no progress dialog appears. deleteVeicoloDa is passed through to
     * the request unchanged: 0 from the main button, 1 from the agent button, 2 from the supplier
     * button.
     */
    private void validateAndSave(int deleteVeicoloDa) {
        if (isInputValid()) {
            // The same dialog is handed to the api manager and dismissed by both the error and the
            // finish listener.
            final ProgressDialog dialog = ProgressDialog.show(UsoInternoActivity.this, "", getString(R.string.loading));

            // With the placeholder or nothing chosen, the yard id is null. isInputValid has
            // already demanded a real yard when an end date is set.
            String idPiazzale = piazzaleSelezionato != null ? piazzaleSelezionato.getIdPiazzale() : null;

            String idUtenteSelezionato = (utenteSelezionato == null) ? "" : utenteSelezionato.getIdUtente();


            UsoInternoRequest usoInternoRequest = null;
            // An open use is closed by its getIdVeicoloStatoVeicolo, sending only end values.
            // Without one, a new use is created from the vehicle id with start and end values, and
            // the last argument tells whether an end km was parsed. For example, on a first save
            // with the end field empty, chilometraggioFinale is still -1 and false is sent.
            if (veicolo.hasUltimoUso())
                usoInternoRequest = new UsoInternoRequest(UsoInternoActivity.this,
                        deleteVeicoloDa,
                        supplier,
                        veicolo.getUltimoUso().getIdVeicoloStatoVeicolo(),
                        idUtenteSelezionato,
                        chilometraggioFinale,
                        dataFine,
                        idPiazzale,
                        carburanteIniziale,
                        costoCarburante,
                        carburanteFinale,
                        costoCarburanteDaAddebitare,
                        note);
            else if (chilometraggioFinale != -1)
                usoInternoRequest = new UsoInternoRequest(UsoInternoActivity.this,
                        deleteVeicoloDa,
                        supplier,
                        idUtenteSelezionato,
                        veicolo.getIdVeicolo(),
                        chilometraggioIniziale,
                        chilometraggioFinale,
                        dataInizio,
                        dataFine,
                        idPiazzale,
                        carburanteIniziale,
                        costoCarburante,
                        carburanteFinale,
                        costoCarburanteDaAddebitare,
                        note, true);
            else
                usoInternoRequest = new UsoInternoRequest(UsoInternoActivity.this,
                        deleteVeicoloDa,
                        supplier,
                        idUtenteSelezionato,
                        veicolo.getIdVeicolo(),
                        chilometraggioIniziale,
                        chilometraggioFinale,
                        dataInizio,
                        dataFine,
                        idPiazzale,
                        carburanteIniziale,
                        costoCarburante,
                        carburanteFinale,
                        costoCarburanteDaAddebitare,
                        note, false);

            usoInternoRequest.setOnErrorListener(new OnErrorListener() {
                @Override
                public void onError(BlowFishError error) {
                    dialog.dismiss();
                    // Only a StatusCodeError gets a message: 400 is read as an end km below the
                    // one the server holds, and any other code as a network error. Errors of other
                    // types only close the progress dialog.
                    if (error instanceof StatusCodeError) {
                        int errorCode = ((StatusCodeError) error).getErrorCode();
                        if (HttpURLConnection.HTTP_BAD_REQUEST == errorCode) {     // errore chilometraggio minore dell'ultimo
                            MercuryDialogHelper.showDialog(UsoInternoActivity.this,
                                    getString(R.string.chilometraggio_minore_di_server), null);
                        } else {
                            MercuryDialogHelper.showDialog(UsoInternoActivity.this,
                                    getString(R.string.network_error), null);
                        }
                    }
                }
            });

            // The result value is not read; confirming the message closes the activity.
            usoInternoRequest.setOnFinishListener(new OnFinishListener<Boolean>() {
                @Override
                public void onFinish(Boolean result, boolean fromCache) {
                    dialog.dismiss();
                    MercuryDialogHelper.showDialog(UsoInternoActivity.this,
                            getString(R.string.uso_interno_inserito_correttamente),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    finish();
                                }
                            });
                }
            });

            // The request runs only after both listeners are set, so neither outcome is missed.
            apiManager = new MercuryApiManager(this, usoInternoRequest, dialog);
            apiManager.executeRequest();
        }
    }

    /**
     * Reads every field into the activity's state and checks them in a fixed order, showing the
     * first failure's message and returning false. Values parsed before a failing check stay in
     * their fields for the next attempt.
     */
    private boolean isInputValid() {

        // controlliamo il carburante iniziale e il suo costo
        EditText carburanteIniziale_editText = findViewById(R.id.carburante_iniziale_edittext);
        // A comma reads as the decimal point, as the Italian keyboard gives it. A blank or
        // malformed value is swallowed and leaves the field as it was: -1.0 on the first attempt,
        // or the last value that parsed. Only values above 8.0 are rejected below; negative ones
        // pass.
        try {
            carburanteIniziale = Double.parseDouble(carburanteIniziale_editText.getText().toString().replace(',', '.'));
        } catch (Exception e) {
        }

        // The cost is parsed the same silent way but never range-checked.
        EditText costoCarburanteIniziale_editText = findViewById(R.id.costo_carburante_iniziale_edittext);
        try {
            costoCarburante = Double.parseDouble(costoCarburanteIniziale_editText.getText().toString().replace(',', '.'));
        } catch (Exception e) {
        }

        // Checked right after parsing, before the start date; 8.0 itself is accepted.
        if (carburanteIniziale > 8.0) {
            MercuryDialogHelper.showDialog(UsoInternoActivity.this,
                    getString(R.string.carburante_veicolo_parse_error), null);
            return false;
        }

        // controlliamo la data di inizio
        if (dataInizio == null) {
            MercuryDialogHelper.showDialog(UsoInternoActivity.this,
                    getString(R.string.data_inizio_non_presente), null);
            return false;
        }

        // The future-start check applies only to a new use; an open use's start comes from the
        // server. DateTimeComparator.getInstance compares full date and time, so a start even a
        // minute ahead of now is rejected.
        if (!veicolo.hasUltimoUso() && DateTimeComparator.getInstance().compare(new Date(), dataInizio) < 0) {
            MercuryDialogHelper.showDialog(UsoInternoActivity.this,
                    getString(R.string.data_inizio_successiva_ad_oggi), null);
            return false;
        }


        EditText chilometraggioIniziale_editText = findViewById(R.id.chilometraggio_iniziale_edittext);
        // The start km is required in both modes. For an open use, updateView has already filled
        // this field from the server and locked it.
        if (chilometraggioIniziale_editText.getText() != null && chilometraggioIniziale_editText.getText().toString().length() != 0) {
            try {
                // NumberFormat.parse reads from the start of the text and ignores anything after a
                // number, so only text that does not begin with a number fails here. intValue
                // drops any fraction.
                chilometraggioIniziale = SystemConstant.INTEGER_DECIMAL_FORMAT.parse(chilometraggioIniziale_editText.getText().toString()).intValue();
            } catch (Exception e) {
                MercuryDialogHelper.showDialog(UsoInternoActivity.this,
                        getString(R.string.chilometraggio_iniziale_non_intero),
                        null);
                return false;
            }
        } else {
            MercuryDialogHelper.showDialog(UsoInternoActivity.this,
                    getString(R.string.chilometraggio_iniziale_non_presente),
                    null);
            return false;
        }

        // controlliamo la data di fine
        if (veicolo.hasUltimoUso() && dataFine == null) {
            MercuryDialogHelper.showDialog(UsoInternoActivity.this,
                    getString(R.string.data_fine_non_presente), null);
            return false;
        }

        // controlliamo la data di fine
        if (dataFine != null && DateTimeComparator.getInstance().compare(new Date(), dataFine) < 0) {
            MercuryDialogHelper.showDialog(UsoInternoActivity.this,
                    getString(R.string.data_fine_successiva_ad_oggi), null);
            return false;
        }
        EditText chilometraggioFinale_editText = findViewById(R.id.chilometraggio_finale_edittext);
        // The end km is required whenever the use is being closed. The condition amounts to an
        // open use or any end date.
        if (veicolo.hasUltimoUso() || !veicolo.hasUltimoUso() && dataFine != null) {
            if (chilometraggioFinale_editText.getText() == null || chilometraggioFinale_editText.getText().toString().length() == 0) {
                MercuryDialogHelper.showDialog(UsoInternoActivity.this,
                        getString(R.string.chilometraggio_finale_non_presente), null);
                return false;
            }
        }
        // A non-empty end km is parsed even when not required. A parse failure is ignored only for
        // a new use with no end date, and then chilometraggioFinale keeps its earlier value.
        if (chilometraggioFinale_editText.getText() != null && chilometraggioFinale_editText.getText().toString().length() != 0) {
            try {
                chilometraggioFinale = SystemConstant.INTEGER_DECIMAL_FORMAT.parse(chilometraggioFinale_editText.getText().toString()).intValue();
            } catch (Exception e) {
                if (veicolo.hasUltimoUso() || !veicolo.hasUltimoUso() && dataFine != null) {
                    MercuryDialogHelper.showDialog(UsoInternoActivity.this,
                            getString(R.string.chilometraggio_finale_non_intero),
                            null);
                    return false;
                }
            }
        }

        // The end fuel and cost follow the same silent parsing as the start values.
        EditText carburanteFinale_editText = findViewById(R.id.carburante_finale_edittext);
        try {
            carburanteFinale = Double.parseDouble(carburanteFinale_editText.getText().toString().replace(',', '.'));
        } catch (Exception e) {
        }
        EditText costoCarburanteFinale_editText = findViewById(R.id.costo_carburante_finale_edittext);
        try {
            costoCarburanteDaAddebitare = Double.parseDouble(costoCarburanteFinale_editText.getText().toString().replace(',', '.'));
        } catch (Exception e) {
        }

        // Same limit as the start fuel; the two fuel values are not compared with each other.
        if (carburanteFinale > 8.0) {
            MercuryDialogHelper.showDialog(UsoInternoActivity.this,
                    getString(R.string.carburante_veicolo_parse_error), null);
            return false;
        }


        // controlliamo la data di inizio con quella di fine
        if (dataFine != null && dataFine.before(dataInizio)) {
            // An end equal to the start passes, since before is strict.
            MercuryDialogHelper.showDialog(UsoInternoActivity.this,
                    getString(R.string.data_inizio_minore_data_fine),
                    null);
            return false;
        }

        // controlliamo il chilometraggio iniziale e finale
        if (chilometraggioFinale != -1 && chilometraggioFinale < chilometraggioIniziale) {
            // For example, a start of 12000 with an end of 11950 stops here, while 12000 to 12000
            // is accepted. -1 means no end km was parsed.
            MercuryDialogHelper.showDialog(UsoInternoActivity.this,
                    getString(R.string.chilometraggio_finale_minore_di_iniziale),
                    null);
            return false;
        }

        // controlliamo che sia stato selezionato un piazzale, non obbligatorio se uso interno non <<chiuso>>
        if (dataFine != null && piazzaleSelezionato == null) {
            // The placeholder counts as no yard here, since selezionaPiazzale turns it into null.
            MercuryDialogHelper.showDialog(UsoInternoActivity.this,
                    getString(R.string.selezionare_piazzale),
                    null);
            return false;
        }

        EditText note_editText = findViewById(R.id.note_edittext);
        // Read only after every check has passed, so a failed save leaves the previous note and
        // supplier in place.
        note = (note_editText.getText() != null) ? note_editText.getText().toString() : null;

        EditText internalUseSupplier_editText = findViewById(R.id.internal_use_supplier_edittext);
        supplier = (internalUseSupplier_editText.getText() == null) ? "" : internalUseSupplier_editText.getText().toString();

        return true;
    }


    /**
     * Fetches the vehicle for a plate and, on success, rebuilds the form for it; a failed search
     * leaves the previous vehicle and form as they were. 404 means no vehicle has that plate.
     * Other status codes show a network error, and errors of other types only close the progress
     * dialog.
     */
    private void cercaVeicolo(String targa) {
        final ProgressDialog dialog = ProgressDialog.show(UsoInternoActivity.this, "", getString(R.string.loading));

        VeicoloRequest veicoloRequest = new VeicoloRequest(UsoInternoActivity.this,
                targa);

        veicoloRequest.setOnErrorListener(new OnErrorListener() {
            @Override
            public void onError(BlowFishError error) {
                dialog.dismiss();
                if (error instanceof StatusCodeError) {
                    int errorCode = ((StatusCodeError) error).getErrorCode();
                    if (HttpURLConnection.HTTP_NOT_FOUND == errorCode) {
                        MercuryDialogHelper.showDialog(UsoInternoActivity.this,
                                getString(R.string.errore_cerca_veicolo_non_trovato), null);
                    } else
                        MercuryDialogHelper.showDialog(UsoInternoActivity.this,
                                getString(R.string.network_error), null);
                }
            }
        });

        veicoloRequest.setOnFinishListener(new OnFinishListener<Veicolo>() {
            @Override
            public void onFinish(Veicolo result, boolean fromCache) {
                dialog.dismiss();
                // The order matters: updateActivityData sets the selected yard and refills the
                // spinners, and setSpinnerPiazzali in updateView then looks that yard up in the
                // refilled list.
                veicolo = result;
                Log.d(TAG, "VEICOLO: " + veicolo);
                updateActivityData();
                updateView();
            }
        });

        apiManager = new MercuryApiManager(this, veicoloRequest, dialog);
        apiManager.executeRequest();
    }

    /**
     * Sorts with String.compareTo, which is case-sensitive, so every uppercase initial sorts
     * before any lowercase one, as with Zeta before alfa.
     */
    private void getListaUtenti() {
        listaUtenti = storageManager.loadListaUtenti();
        Collections.sort(listaUtenti, new Comparator<Utente>() {
            @Override
            public int compare(Utente lhs, Utente rhs) {
                return lhs.getDenominazione().compareTo(rhs.getDenominazione());
            }
        });
    }

    private void updateActivityData() {

        updateUtente();

        updatePiazzale();
    }

    /**
     * For an open use, the start km and date are taken from it, overriding anything entered. The
     * selected user is always reset to the logged-in one, matched by username ignoring case.
     */
    private void updateUtente() {
        if (veicolo.hasUltimoUso()) {
            chilometraggioIniziale = veicolo.getUltimoUso().getKmInizioUsoInterno();
            dataInizio = veicolo.getUltimoUso().getDataInizio();
        }

        String nomeUtente = getUsername();
        utenteSelezionato = findUtenteByUsername(nomeUtente);

        // The adapter is refilled in listaUtenti order, so setSpinnerUserByUsername can use a list
        // index as the spinner position.
        utentiAdapter.clear();
        for (Utente utente : listaUtenti) {
            UtenteDto utenteDto = new UtenteDto(utente);
            utentiAdapter.add(utenteDto);
        }
        utentiAdapter.notifyDataSetChanged();
        setSpinnerUserByUsername(nomeUtente);
    }

    /**
     * With a yard id on the vehicle, the last yard whose id equals it exactly is selected; if none
     * matches, the previous selection is kept. Without an id, index 0 is taken, which after
     * loadListaPiazzali is the placeholder, and setSpinnerPiazzali later turns it into no
     * selection.
     */
    private void updatePiazzale() {
        if (veicolo.hasIdPiazzale()) {
            for (Piazzale piazzale : listaPiazzali) {
                if (piazzale.getIdPiazzale().equals(veicolo.getIdPiazzale()))
                    piazzaleSelezionato = piazzale;
            }
        } else {
            if (listaPiazzali != null && !listaPiazzali.isEmpty())
                piazzaleSelezionato = listaPiazzali.get(0);            // nel dubbio prendiamo il primo
            else Log.d(TAG, "no id piazzale e lista piazzali vuota");
        }

        // Rows are added in list order, so spinner position i shows listaPiazzali.get(i).
        piazzaliAdapter.clear();
        for (Piazzale piazzale : listaPiazzali) {
            PiazzaleDto piazzaleDto = new PiazzaleDto(piazzale);
            piazzaliAdapter.add(piazzaleDto);
        }
        piazzaliAdapter.notifyDataSetChanged();
    }

    /**
     * Shows the result section and fills it from veicolo. For an open use, it prefills and locks
     * the start fields; otherwise it unlocks them if the previous vehicle locked them.
     */
    private void updateView() {
        findViewById(R.id.custom_save_container).setVisibility(View.VISIBLE);
        findViewById(R.id.risultato_linearlayout).setVisibility(View.VISIBLE);

        TextView targa_TextView = findViewById(R.id.targa_textview);
        targa_TextView.setText(veicolo.getTarga());

        TextView modello_TextView = findViewById(R.id.modello_textview);
        modello_TextView.setText(veicolo.getDescrizione());

        EditText chilometraggioIniziale_edittext = findViewById(R.id.chilometraggio_iniziale_edittext);
        chilometraggioIniziale_edittext.addTextChangedListener(new NumberTextWatcher(chilometraggioIniziale_edittext));

        EditText chilometraggioFinale_edittext = findViewById(R.id.chilometraggio_finale_edittext);
        chilometraggioFinale_edittext.addTextChangedListener(new NumberTextWatcher(chilometraggioFinale_edittext));

        if (veicolo.hasUltimoUso()) {
            // Non-zero values are written with Locale.UK and two decimals, so 3.5 becomes 3.50
            // with a dot that isInputValid parses directly. A zero leaves the field as it was.
            if (veicolo.getUltimoUso().getNrOttaviPienoCarburanteInizio() != 0.0)
                ((EditText) findViewById(R.id.carburante_iniziale_edittext)).setText(String.format(Locale.UK, "%.2f", veicolo.getUltimoUso().getNrOttaviPienoCarburanteInizio()));
            if (veicolo.getUltimoUso().getNrOttaviPienoCarburanteFine() != 0.0)
                ((EditText) findViewById(R.id.carburante_finale_edittext)).setText(String.format(Locale.UK, "%.2f", veicolo.getUltimoUso().getNrOttaviPienoCarburanteFine()));
            if (veicolo.getUltimoUso().getCostoCarburante() != 0.0)
                ((EditText) findViewById(R.id.costo_carburante_iniziale_edittext)).setText(String.format(Locale.UK, "%.2f", veicolo.getUltimoUso().getCostoCarburante()));
            if (veicolo.getUltimoUso().getCostoCarburanteDaAddebitare() != 0.0)
                ((EditText) findViewById(R.id.costo_carburante_finale_edittext)).setText(String.format(Locale.UK, "%.2f", veicolo.getUltimoUso().getCostoCarburanteDaAddebitare()));

            final TextView dataInizioTextView = findViewById(R.id.data_inizio_textview);
            dataInizioTextView.setText(SystemConstant.DATE_TIME_ITALIAN_FORMATTER.format(veicolo.getUltimoUso().getDataInizio()));
            // With the listener and clickability removed, the start date stays fixed to the open
            // use's start.
            dataInizioTextView.setOnClickListener(null);
            dataInizioTextView.setClickable(false);

            chilometraggioIniziale_edittext.setText(Integer.toString(veicolo.getUltimoUso().getKmInizioUsoInterno()));
            chilometraggioIniziale_edittext.setClickable(false);
            // TYPE_NULL blocks typing in the start km. It is also the mark that the else branch
            // below checks on the next search.
            chilometraggioIniziale_edittext.setInputType(InputType.TYPE_NULL);
        } else if (chilometraggioIniziale_edittext.getInputType() == InputType.TYPE_NULL) {
            // The vehicle searched before had an open use: its start and fuel values go, and the
            // start is free again, as when the form opened.
            dataInizio = new Date();
            ((TextView) findViewById(R.id.data_inizio_textview)).setText(SystemConstant.DATE_TIME_ITALIAN_FORMATTER.format(dataInizio));
            findViewById(R.id.data_inizio_textview).setOnClickListener(dataInizioClickListener);
            chilometraggioIniziale_edittext.setText("");
            chilometraggioIniziale_edittext.setClickable(true);
            chilometraggioIniziale_edittext.setInputType(InputType.TYPE_CLASS_NUMBER);
            for (int id : new int[] {R.id.carburante_iniziale_edittext, R.id.carburante_finale_edittext, R.id.costo_carburante_iniziale_edittext, R.id.costo_carburante_finale_edittext})
                ((EditText) findViewById(id)).setText("");
        }

        EditText note_edittext = findViewById(R.id.note_edittext);
        // Prefilled from the open use's getUtilizzatoreUsoInterno, or cleared for a new use.
        note_edittext.setText(veicolo.hasUltimoUso() ? veicolo.getUltimoUso().getUtilizzatoreUsoInterno() : "");

        // The main save is blocked for a vehicle excluded by getEsclusaRC. The agent and supplier
        // saves start disabled on each search until an end date is picked.
        findViewById(R.id.salva_button).setEnabled(!veicolo.getEsclusaRC());
        findViewById(R.id.save_supplier).setEnabled(false);
        findViewById(R.id.save_agent).setEnabled(false);


        LinearLayout errorsLayout = findViewById(R.id.errors_layout);
        // Shown or hidden on every search, so the exclusion message does not linger after
        // switching to another vehicle.
        if (veicolo.getEsclusaRC()) {
            errorsLayout.setVisibility(View.VISIBLE);
            TextView errorsTextView = findViewById(R.id.errors_textview);
            errorsTextView.setText(R.string.esclusa_RC_error);
        } else {
            errorsLayout.setVisibility(View.GONE);
        }

        // Runs last, after updatePiazzale has refilled the yard adapter.
        setSpinnerPiazzali();
    }

    /**
     * Selects the first user whose username matches ignoring case; with no match, the spinner
     * stays where it was.
     */
    private void setSpinnerUserByUsername(String nomeUtente) {
        for (int i = 0; i < listaUtenti.size(); i++) {
            Utente utente = listaUtenti.get(i);
            if (utente.getUsername().equalsIgnoreCase(nomeUtente)) {
                Spinner utentiSpinner = findViewById(R.id.utenti_spinner);
                utentiSpinner.setSelection(i);
                break;
            }
        }
    }

    /**
     * Reloads the users when the list is null or empty, then returns the first case-insensitive
     * username match, or null.
     */
    private Utente findUtenteByUsername(String nomeUtente) {
        if (listaUtenti == null || listaUtenti.isEmpty())
            getListaUtenti();
        for (int i = 0; i < listaUtenti.size(); i++) {
            Utente utente = listaUtenti.get(i);
            if (utente.getUsername().equalsIgnoreCase(nomeUtente)) {
                return utente;
            }
        }
        return null;
    }

    /**
     * Called from the spinner; it replaces the user set by updateUtente.
     */
    private void selezionaUtente(Utente utente) {
        Log.d(TAG, "UTENTE SELEZIONATO: " + utente.getDenominazione());
        utenteSelezionato = utente;
    }

    /**
     * Choosing the placeholder row means no yard, which isInputValid refuses once an end date is
     * set.
     */
    private void selezionaPiazzale(Piazzale piazzale) {
        Log.d(TAG, "PIAZZALE SELEZIONATO: " + piazzale.getNomeCompleto());
        // il piazzale fittizio equivale a nessuna selezione
        if (piazzale.getIdPiazzale().equals(FAKE_PIAZZALE_NAME))
            piazzaleSelezionato = null;
        else piazzaleSelezionato = piazzale;
    }

    /**
     * Reads the logged-in username from stored credentials through a new storage manager on each
     * call.
     */
    private String getUsername() {
        return new MercuryStorageManager(this).loadUserCredentials().getUsername();
    }

    /**
     * Moves the yard spinner to piazzaleSelezionato and does nothing when it is null. When
     * updatePiazzale chose the placeholder, row 0 matches and selezionaPiazzale turns the
     * selection back into null.
     */
    private void setSpinnerPiazzali() {
        for (int i = 0; i < listaPiazzali.size(); i++) {
            Piazzale piazzale = listaPiazzali.get(i);
            // This matches case-insensitively, unlike updatePiazzale. With no break, the last
            // matching row is the one selected. The row's yard is then selected as a pick selects
            // it, since the spinner reports no pick for the row it already shows.
            if (piazzaleSelezionato != null && piazzale.getIdPiazzale().equalsIgnoreCase(piazzaleSelezionato.getIdPiazzale())) {
                Spinner piazzaliSpinner = findViewById(R.id.piazzali_spinner);
                piazzaliSpinner.setSelection(i);
                selezionaPiazzale(piazzale);
            }
        }
    }
}

/*
 * Drives the report screen for one appointment: it reads the report from the starting intent,
 * loads stored yards, damage levels and delegates, builds the form, and keeps the sign button
 * enabled only while validation finds no errors. Subclasses supply the user section, the client
 * vehicle section, fuel, yard and several validation rules through the abstract methods. The first
 * fill runs from onCreate and defers the replacement vehicle section to a one-shot layout
 * listener. Every later fill runs after a return from the survey screen, the signature screen or a
 * sync. Surveys travel to and from PeriziaActivity through the storage manager, and the
 * appointment status decides which buttons show.
 */
package it.app3.mercury.ui.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.Patterns;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import it.app3.android.blowfish.OnErrorListener;
import it.app3.android.blowfish.OnFinishListener;
import it.app3.android.blowfish.exception.BlowFishError;
import it.app3.android.ut.adapter.SimpleDtoAdapter;
import it.app3.android.ut.helper.DialogHelper;
import it.app3.android.ut.helper.UiThread;
import it.app3.mercury.R;
import it.app3.mercury.application.MercuryWithBackButtonActivity;
import it.app3.mercury.application.SystemConstant;
import it.app3.mercury.dto.DelegatoDTO;
import it.app3.mercury.dto.PiazzaleDto;
import it.app3.mercury.exception.SurveyException;
import it.app3.mercury.helper.Connectivity;
import it.app3.mercury.helper.ExternalApplicationsOpener;
import it.app3.mercury.helper.StringHelper;
import it.app3.mercury.helper.mercury.MercuryDialogHelper;
import it.app3.mercury.helper.mercury.UIHelper;
import it.app3.mercury.models.Appuntamento;
import it.app3.mercury.models.Delegato;
import it.app3.mercury.models.ImportanzaDanno;
import it.app3.mercury.models.Perizia;
import it.app3.mercury.models.Piazzale;
import it.app3.mercury.models.Punto;
import it.app3.mercury.models.Veicolo;
import it.app3.mercury.models.local.Cliente;
import it.app3.mercury.models.local.Verbale;
import it.app3.mercury.network.MercuryApiManager;
import it.app3.mercury.network.api.InviaPeriziaRequest;
import it.app3.mercury.storage.MercuryStorageManager;
import it.app3.mercury.widget.NumberTextWatcher;
import it.app3.mercury.widget.PlateTextWatcher;

import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Subclasses fill the sections that differ between report kinds and add their own validation
 * rules; the shared flow of filling, watching fields, validating, signing and syncing stays here
 * and calls them.
 */
public abstract class VerbaleActivity extends MercuryWithBackButtonActivity {

    /**
     * The same key carries the report in the intent that opens this screen, in the intent sent to
     * ConvalidaVerbaleActivity, and in the data that screen sends back.
     */
    public static final String EXTRA_VERBALE = "extra_verbale";
    protected static final int PIENO_ALLA_CONSEGNA_LOWER_BOUND = 0;
    protected static final int PIENO_ALLA_CONSEGNA_UPPER_BOUND = 8;
    protected static final int DEFAULT_ERROR_CONVERSION_VALUE = -1;
    /**
     * The three request codes must stay distinct, because onActivityResult tells the signature
     * result from the two survey results only by this value.
     */
    public static final int REQUEST_CODE_FIRMA = 0;
    public static final int REQUEST_CODE_PERIZIA_SOSTITUTIVA = 1;
    public static final int REQUEST_CODE_PERIZIA_VEICOLO_CLIENTE = 2;
    private static final String TAG = VerbaleActivity.class.getSimpleName();
    /**
     * Inserted at index 0 of the yard list in onCreate, so spinner position 0 means no yard chosen
     * and every real yard keeps its list index as its spinner position.
     */
    protected final static Piazzale fakePiazzale = new Piazzale("-", "-", "", "");
    private static final String FAKE_PIAZZALE_NAME = "-";
    /**
     * The navigator button is enabled only when the address has more than this many characters, so
     * at least 3.
     */
    private static final int MIN_NUMBER_OF_CHARACTERS_FOR_ADDRESS = 2;
    /**
     * Set while syncing when the server returns a non-null result for any report; read once the
     * last queued report is sent, to pick the closing dialog.
     */
    private boolean showWarningMessageForAltriVerbaliDaSincronizzare;
    /**
     * The report being edited. It is replaced by the copy returned from the signature screen, and
     * every fill and validation method reads it, so it must be set before fillView runs.
     */
    protected Verbale verbale;
    /**
     * Null means no yard is chosen; aggiornaDatiVerbale writes its id, or null, into the report.
     */
    protected Piazzale piazzaleSelezionato;
    /**
     * Holds one DTO per entry of piazzali, in the same order, so a spinner built on it has
     * positions that match list indices.
     */
    protected SimpleDtoAdapter<Piazzale, PiazzaleDto> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The content view has to be set before anything below looks up a view by id.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verbale);
        setToolbarAsActionBar();
        setActionBarTitle(getString(R.string.verbale));
        // Created first, because every load below and every later store goes through this manager.
        storageManager = new MercuryStorageManager(this);

        // This changes the shared formatters for every user of
        // SystemConstant.INTEGER_DECIMAL_FORMAT and TWO_DECIMAL_DOUBLE_FORMATTER. Grouping and decimal
        // symbols follow Italian usage: a dot for thousands and a comma for decimals. The fuel shown
        // again in the form is read back with the Italian format, so "4,00" and not "4.00" (400).
        SystemConstant.INTEGER_DECIMAL_FORMAT.setDecimalFormatSymbols(new DecimalFormatSymbols(Locale.ITALIAN));
        SystemConstant.TWO_DECIMAL_DOUBLE_FORMATTER.setDecimalFormatSymbols(new DecimalFormatSymbols(Locale.ITALIAN));
        // Both flags start false, so the survey buttons read "insert" until a survey comes back
        // from PeriziaActivity in this session.
        periziaVeicoloModificata = false;
        periziaVeicoloSostitutivoModificata = false;
        listeImportanzeDanni = storageManager.loadListaImportanzeDanni();
        delegateList = storageManager.loadListaDelegati();

        // Yards are loaded before getIntentData, which searches this list to restore the saved
        // replacement vehicle yard.
        piazzali = storageManager.loadListaPiazzali();
        // The extra entry at index 0 shifts real yards to positions 1 and up, which
        // setPosizionePiazzaliSpinner and setPiazzaleSelezionato rely on.
        piazzali.add(0, fakePiazzale);
        adapter = new SimpleDtoAdapter<>(this);
        fillAdapter();

        // Created here but filled only after getIntentData, because the filter needs the client of
        // the appointment carried by the report.
        delegateAdapter = new SimpleDtoAdapter<>(this);

        // When the extra is missing, this calls finish(), yet onCreate goes on to the steps below.
        getIntentData();

        fillDelegateAdapter();
        // Must follow fillDelegateAdapter, so the spinner gets an adapter whose position 0 is
        // already the entry from createFakeDelegato.
        initDelegateSpinner();

        // True defers the vehicle sections and the validation watchers to layout listeners, since
        // the damage map needs measured sizes.
        fillView(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {

            // Opens the notification screen for the appointment of the current report.
            case R.id.notifica_item:
                UIHelper.openNotificationActivity(this, verbale.getAppuntamento());
                return true;
            case android.R.id.home:
                // Routed through onBackPressed so that the confirmation dialog for a modified
                // report also applies to the toolbar arrow.
                onBackPressed();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }


    private void getIntentData() {

        // The report arrives as a Serializable extra, so this screen works on a deserialized copy,
        // and changes reach storage only through storeVerbale.
        if (getIntent() != null && getIntent().hasExtra(EXTRA_VERBALE)) {
            verbale = (Verbale) getIntent().getExtras().getSerializable(EXTRA_VERBALE);

            // The saved yard of the replacement vehicle is restored only for closed reports with a
            // movement code other than RITIRO_VEICOLO_CLIENTE_PRESSO_CLIENTE. If the id appears
            // more than once, the last match wins.
            if (isVerbaleChiuso() && verbale.getAppuntamento().getCodiceMovimento() != Appuntamento.RITIRO_VEICOLO_CLIENTE_PRESSO_CLIENTE) {
                for (Piazzale piazzale : piazzali) {
                    if (piazzale.getIdPiazzale().equals(verbale.getIdPiazzaleVeicolosostitutivo())) {
                        piazzaleSelezionato = piazzale;
                    }
                }
            }
            // getAppuntamento() is dereferenced here with no null check, so a report without an
            // appointment fails at this point.
            Log.d(TAG, "Appuntamento: " + verbale.getAppuntamento().toString());
        } else {
            Log.w(TAG, "appuntamento is missing");
            finish();
        }
    }


    /***************************************************************************************************************
     VIEW
     ***************************************************************************************************************/
    private void fillView(boolean calledInOnCreate) {
        // Rebuilds the whole form from the report. Watchers are removed first so the setText calls
        // made while filling do not each trigger validation, and so adding them again afterwards
        // does not stack copies on a field.
        try {
            // Counts the one-shot layout fills that have finished; the subclass increments it
            // through incrementObserverCounterAndAddValidatorsAndValidate.
            treeObserverFinished = 0;
            removeTextWatcherForValidation();
            fillLayoutHeader();
            fillLayoutUtilizzatore();
            fillLayoutFirme();
            fillLayoutBottoni();
            // On later calls the layouts are already measured, so the vehicle sections are filled
            // directly and validation is set up right away.
            if (!calledInOnCreate) {
                fillLayoutVeicoloCliente();
                fillLayoutSostitutiva();
                fillLayoutErrori();
                setUpTextWatcherForValidation();
            } else {
                // On the first call the vehicle sections are not measured yet, so they are filled
                // from global layout listeners; the replacement layout is passed on so the
                // subclass can hook its own listener.
                RelativeLayout veicoloSostitutivoLayout = setGlobalListenerToVeicoloSostitutivoLayout();
                setGlobalListenerToVeicoloClienteLayout(veicoloSostitutivoLayout);
            }

        } catch (Exception e) {
            e.printStackTrace();
            String error = getString(R.string.error_dati_verbale);
            MercuryDialogHelper.showDialog(VerbaleActivity.this, e instanceof SurveyException ? ((SurveyException) e).message : error, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
        }


    }

    /**
     * Fills the replacement vehicle section once its layout has been measured, which
     * addPointViewToMap needs to turn percentages into pixels. The listener removes itself after
     * the first run, so later layout passes do not refill the section or add dots again.
     */
    private RelativeLayout setGlobalListenerToVeicoloSostitutivoLayout() {
        final RelativeLayout periziaVeicoloSostitutivoRelativelayout = findViewById(R.id.perizia_veicolo_sostitutivo_relativelayout);
        periziaVeicoloSostitutivoRelativelayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                try {
                    // A failure here shows the error dialog and ends the activity, but the
                    // listener is still removed below because removal sits outside the try.
                    fillLayoutSostitutiva();
                    incrementObserverCounterAndAddValidatorsAndValidate();
                } catch (Exception e) {
                    e.printStackTrace();
                    MercuryDialogHelper.showDialog(VerbaleActivity.this, getString(R.string.error_dati_verbale), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    });
                }

                ViewTreeObserver obs = periziaVeicoloSostitutivoRelativelayout.getViewTreeObserver();
                // Android 16 renamed the remove method; the old name is used on earlier versions.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    obs.removeOnGlobalLayoutListener(this);
                } else {
                    obs.removeGlobalOnLayoutListener(this);
                }
            }
        });
        return periziaVeicoloSostitutivoRelativelayout;
    }

    /**
     * Runs after each one-shot layout fill; the subclass uses treeObserverFinished to decide when
     * every deferred section is ready, then attaches watchers and validates.
     */
    protected abstract void incrementObserverCounterAndAddValidatorsAndValidate();

    /**
     * The subclass attaches its own one-shot listener for the client vehicle section, using the
     * replacement layout passed in.
     */
    protected abstract void setGlobalListenerToVeicoloClienteLayout(RelativeLayout veicoloSostitutivoLayout);


    /**
     * The header shows the appointment start date as the title, plus a subtitle and an icon chosen
     * by UIHelper from the appointment.
     */
    private void fillLayoutHeader() {
        final TextView headerTitoloTextView = findViewById(R.id.header_titolo_textview);
        final TextView headerContenutoTextView = findViewById(R.id.header_contenuto_textview);
        final ImageView headerIconImageView = findViewById(R.id.header_icon_imageview);

        headerTitoloTextView.setText(SystemConstant.HEADER_FORMATTER.format(verbale.getAppuntamento().getStartDate()));
        headerContenutoTextView.setText(UIHelper.getInfoSubTitle(this, verbale.getAppuntamento()));
        UIHelper.setImmagineTipoAppuntamento(this, headerIconImageView, verbale.getAppuntamento());
    }

    protected abstract void fillLayoutUtilizzatore() throws SurveyException;

    /**
     * Fills the shared vehicle section with the replacement vehicle; passing true selects the
     * replacement survey, flag and mileage row in the helpers.
     */
    private void fillLayoutSostitutiva() {
        RelativeLayout periziaVeicoloSostitutivoRelativeLayout = findViewById(R.id.perizia_veicolo_sostitutivo_relativelayout);
        fillLayoutPeriziaVeicolo(periziaVeicoloSostitutivoRelativeLayout, verbale.getAppuntamento().getVeicoloSostitutivo(), true);
    }

    protected abstract void fillLayoutVeicoloCliente();

    /**
     * A closed report hides the validation box. An open one shows it and validates at once, which,
     * when no errors are found, also copies form values into the report.
     */
    protected void fillLayoutErrori() {
        if (isVerbaleChiuso()) {
            showLayoutValidazione(false);
        } else {
            showLayoutValidazione(true);
            validateAndUpdateSubmitButton();
        }
    }


    /**
     * Fills one vehicle section in a fixed order. A null vehicle hides the whole section, shows a
     * toast and skips every later step, so no helper below needs to handle a null vehicle.
     */
    protected void fillLayoutPeriziaVeicolo(final RelativeLayout periziaVeicoloRelativeLayout, final Veicolo veicolo, final boolean isVeicoloSostitutivo) {
        if (showErrorMessageIfVehicleIsNull(periziaVeicoloRelativeLayout, veicolo, isVeicoloSostitutivo)) return;
        setTitoloVeicolo(periziaVeicoloRelativeLayout, isVeicoloSostitutivo);
        setTargaEUltimaPercorrenzaVeicolo(periziaVeicoloRelativeLayout, veicolo);
        setCarburanteVeicolo(periziaVeicoloRelativeLayout, isVeicoloSostitutivo);
        setPercorrenzaVeicolo(periziaVeicoloRelativeLayout, isVeicoloSostitutivo);
        setImmaginePeriziaVeicolo(periziaVeicoloRelativeLayout, isVeicoloSostitutivo);
        setBottoniPeriziaVeicolo(periziaVeicoloRelativeLayout, isVeicoloSostitutivo);
        setNoteVeicolo(periziaVeicoloRelativeLayout, veicolo);
        setLocationVeicolo(periziaVeicoloRelativeLayout);
        setPiazzaleVeicolo(periziaVeicoloRelativeLayout, isVeicoloSostitutivo);
    }

    protected abstract void setPiazzaleVeicolo(RelativeLayout periziaVeicoloRelativeLayout, boolean isVeicoloSostitutivo);


    /**
     * The map opens with the address text as it is at click time, not at fill time; whether the
     * button is enabled is set separately by enableNavigatoreLayout.
     */
    private void setLocationVeicolo(final RelativeLayout periziaVeicoloRelativeLayout) {
        final EditText locationEditText = periziaVeicoloRelativeLayout.findViewById(R.id.location_edittext);
        final View.OnClickListener onNavigatoreButtonListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ExternalApplicationsOpener.openMap(VerbaleActivity.this, getString(R.string.veicolo_cliente), locationEditText.getText().toString(), getString(R.string.no_map_client_error));
            }
        };
        ImageView navigatoreImageView = periziaVeicoloRelativeLayout.findViewById(R.id.navigatore_imageview);
        TextView navigatoreTextView = periziaVeicoloRelativeLayout.findViewById(R.id.navigatore_textview);
        navigatoreImageView.setOnClickListener(onNavigatoreButtonListener);
        navigatoreTextView.setOnClickListener(onNavigatoreButtonListener);
    }


    /**
     * The note row is always shown, with a dash when the vehicle has no note, so the section keeps
     * the same height.
     */
    private void setNoteVeicolo(final RelativeLayout periziaVeicoloRelativeLayout, final Veicolo veicolo) {
        LinearLayout noteLinearLayout = periziaVeicoloRelativeLayout.findViewById(R.id.note_linearlayout);
        TextView noteCompilateTextView = periziaVeicoloRelativeLayout.findViewById(R.id.note_textview);

        noteLinearLayout.setVisibility(View.VISIBLE);
        if (veicolo.hasNote()) {
            noteCompilateTextView.setText(veicolo.getNotePeriziaVeicolo());
        } else {
            noteCompilateTextView.setText("-");
        }
    }

    /**
     * An open report shows the insert button, titled "modify" once a survey for that vehicle has
     * come back in this session. A closed report shows only the view button. INVISIBLE, not GONE,
     * keeps the space the hidden button takes up.
     */
    private void setBottoniPeriziaVeicolo(final RelativeLayout periziaVeicoloRelativeLayout, final boolean isVeicoloSostitutivo) {
        LinearLayout inserisciPeriziaLinearLayout = periziaVeicoloRelativeLayout.findViewById(R.id.inserisci_perizia_linearlayout);
        LinearLayout visualizzaPeriziaLinearlayout = periziaVeicoloRelativeLayout.findViewById(R.id.visualizza_perizia_linearlayout);


        if (isVerbaleChiuso()) {
            inserisciPeriziaLinearLayout.setVisibility(View.INVISIBLE);
        } else {
            TextView inserisciPeriziaTitleTextview = periziaVeicoloRelativeLayout.findViewById(R.id.inserisci_perizia_title_textview);
            if (isVeicoloSostitutivo) {
                if (periziaVeicoloSostitutivoModificata) {
                    inserisciPeriziaTitleTextview.setText(getString(R.string.modifica_perizia));
                } else {
                    inserisciPeriziaTitleTextview.setText(getString(R.string.inserisci_perizia));
                }
            } else {
                if (periziaVeicoloModificata) {
                    inserisciPeriziaTitleTextview.setText(getString(R.string.modifica_perizia));
                } else {
                    inserisciPeriziaTitleTextview.setText(getString(R.string.inserisci_perizia));
                }
            }
            inserisciPeriziaLinearLayout.setVisibility(View.VISIBLE);
            inserisciPeriziaLinearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    inserisciPerizia(isVeicoloSostitutivo);
                }
            });
        }

        if (isVerbaleChiuso()) {
            visualizzaPeriziaLinearlayout.setVisibility(View.VISIBLE);
            visualizzaPeriziaLinearlayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    visualizzaPerizia(isVeicoloSostitutivo);
                }
            });
        } else {
            // The listener is cleared as well, so the hidden view cannot still open a read-only
            // survey.
            visualizzaPeriziaLinearlayout.setVisibility(View.INVISIBLE);
            visualizzaPeriziaLinearlayout.setOnClickListener(null);
        }
    }

    /**
     * Dots are redrawn only when the survey has points; removeAllViews runs first so that repeated
     * fills do not duplicate them. A survey with no points leaves any earlier dots in place. A tap
     * on the map opens the survey read-only or editable depending on the report status.
     */
    private void setImmaginePeriziaVeicolo(final RelativeLayout periziaVeicoloRelativeLayout, final boolean isVeicoloSostitutivo) {
        FrameLayout periziaDanniFrameLayout = periziaVeicoloRelativeLayout.findViewById(R.id.perizia_danni_framelayout);

        Perizia perizia = getPerizia(isVeicoloSostitutivo);

        if (perizia != null && perizia.hasPunti()) {
            periziaDanniFrameLayout.removeAllViews();
            // Points marked as deleted are left out of the map.
            List<Punto> punti = perizia.getPuntiNonEliminati();
            for (Punto punto : punti) {
                addPointViewToMap(periziaDanniFrameLayout, punto);
            }
        }

        periziaDanniFrameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isVerbaleChiuso()) {
                    visualizzaPerizia(isVeicoloSostitutivo);
                } else {
                    inserisciPerizia(isVeicoloSostitutivo);
                }
            }
        });
    }

    /**
     * The mileage row exists only for the replacement vehicle. A closed report shows it as
     * formatted text; an open one uses an editable field, where -1 stands for nothing entered yet
     * and gives an empty field. For example, 12500 is shown with the Italian grouping symbols set
     * in onCreate.
     */
    private void setPercorrenzaVeicolo(final RelativeLayout periziaVeicoloRelativeLayout, final boolean isVeicoloSostitutivo) {
        LinearLayout dettaglio2LinearLayout = periziaVeicoloRelativeLayout.findViewById(R.id.dettaglio_2_linearlayout);
        EditText percorrenzaEditText = periziaVeicoloRelativeLayout.findViewById(R.id.percorrenza_edittext);
        TextView percorrenzaTextView = periziaVeicoloRelativeLayout.findViewById(R.id.percorrenza_textview);

        if (isVeicoloSostitutivo) {
            dettaglio2LinearLayout.setVisibility(View.VISIBLE);
            if (isVerbaleChiuso()) {
                percorrenzaEditText.setVisibility(View.GONE);
                percorrenzaTextView.setVisibility(View.VISIBLE);
                percorrenzaTextView.setText(SystemConstant.INTEGER_DECIMAL_FORMAT.format(verbale.getPercorrenzaVeicoloSostitutivo()));

            } else {
                percorrenzaEditText.setVisibility(View.VISIBLE);
                percorrenzaEditText.setText(verbale.getPercorrenzaVeicoloSostitutivo() == -1 ? null : SystemConstant.INTEGER_DECIMAL_FORMAT.format(verbale.getPercorrenzaVeicoloSostitutivo()));
                percorrenzaTextView.setVisibility(View.GONE);
            }
        } else {
            dettaglio2LinearLayout.setVisibility(View.GONE);
        }
    }

    protected abstract void setCarburanteVeicolo(RelativeLayout periziaVeicoloRelativeLayout, boolean isVeicoloSostitutivo);

    /**
     * The last known mileage uses the same shared integer formatter as the mileage field, so both
     * follow the Italian symbols set in onCreate.
     */
    private void setTargaEUltimaPercorrenzaVeicolo(final RelativeLayout periziaVeicoloRelativeLayout, Veicolo veicolo) {
        TextView targaTextView = periziaVeicoloRelativeLayout.findViewById(R.id.targa_textview);
        TextView ultimaPercorrenzaTextview = periziaVeicoloRelativeLayout.findViewById(R.id.ultima_percorrenza_textview);

        targaTextView.setText(veicolo.getTarga());
        ultimaPercorrenzaTextview.setText(SystemConstant.INTEGER_DECIMAL_FORMAT.format(veicolo.getUltimoKm()));
    }

    protected abstract void setTitoloVeicolo(RelativeLayout periziaVeicoloRelativeLayout, boolean isVeicoloSostitutivo);

    /**
     * Returns true when the section was hidden, which tells fillLayoutPeriziaVeicolo to stop.
     */
    private boolean showErrorMessageIfVehicleIsNull(RelativeLayout periziaVeicoloRelativeLayout, Veicolo veicolo, boolean isVeicoloSostitutivo) {
        if (veicolo == null) {
            periziaVeicoloRelativeLayout.setVisibility(View.GONE);
            Toast.makeText(this, isVeicoloSostitutivo ? getString(R.string.errore_veicolo_sostitutivo_non_presente) : getString(R.string.errore_veicolo_cliente_non_presente), Toast.LENGTH_LONG).show();
            return true;
        }
        return false;
    }

    /**
     * Signatures are shown only for closed reports. The client signature is loaded by appointment
     * id; the operator signature is loaded with no id, so it does not depend on the appointment.
     */
    private void fillLayoutFirme() {
        LinearLayout firmeLinearLayout = findViewById(R.id.firme_linearlayout);
        if (isVerbaleChiuso()) {
            firmeLinearLayout.setVisibility(View.VISIBLE);
            ImageView firmaClienteImageView = findViewById(R.id.firma_cliente_imageview);
            ImageView firmaOperatoreImageView = findViewById(R.id.firma_operatore_imageview);

            Bitmap firmaClienteBitmap = storageManager.loadFirmaCliente(verbale.getAppuntamento().getIdAppuntamento());
            Bitmap firmaOperatoreBitmap = storageManager.loadFirmaOperatore();

            firmaClienteImageView.setImageBitmap(firmaClienteBitmap);
            firmaOperatoreImageView.setImageBitmap(firmaOperatoreBitmap);
        } else {
            firmeLinearLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Maps each status to a button set: both open statuses show the sign button, a reopenable
     * report shows reopen and save, a final but unsynced report shows only sync, and a synced
     * report hides all of them. Any other status leaves the buttons as they are.
     */
    private void fillLayoutBottoni() {
        final Appuntamento.STATUS status = verbale.getAppuntamento().getStatus();
        switch (status) {
            case APERTO_E_NON_MODIFICATO:
                //firma benchè non modificato
                mostraBottoniFirmaVerbale();
                break;
            case MODIFICATO:
                //firma verbale
                mostraBottoniFirmaVerbale();
                break;
            case CHIUSO_E_RIAPRIBILE:
                mostraBottoniPerRiaprireOSincronizzareVerbale();
                break;
            case CHIUSO_DEFINITIVAMENTE_MA_NON_SINCRONIZZATO:
                mostraBottoniPerSincronizzareVerbale();
                break;
            case CHIUSO_E_SINCRONIZZATO:
                nascondiTutteLeLogicheDeiBottoni();
                break;
            default:
                // nothing
                break;

        }
    }

    /**
     * When the report already has a person, the fields are copied from it. Otherwise a delegate id
     * is taken from the contract, or else from the current spinner choice, and the first delegate
     * whose id matches it, ignoring case, is selected in the spinner, which lets the spinner fill
     * the fields.
     */
    protected void fillPersonaDiversaCheRitiraLinearLayout() {
        EditText nomeCognomeEdittext = findViewById(R.id.nome_e_cognome_edittext);
        EditText telefonoEdittext = findViewById(R.id.telefono_edittext);
        EditText numeroPatenteEdittext = findViewById(R.id.numero_patente_edittext);
        EditText cellulareEdittext = findViewById(R.id.cellulare_edittext);
        TextView scadenzaPatenteEdittext = findViewById(R.id.scadenza_patente_edittext);
        if (verbale.hasPersonaDiversaCheRitira()) {
            nomeCognomeEdittext.setText(verbale.hasPersonaDiversaCheRitira() ? verbale.getPersonaDiversaCheRitira().getNomeECognome() : null);
            telefonoEdittext.setText(verbale.hasPersonaDiversaCheRitira() ? verbale.getPersonaDiversaCheRitira().getTelefono() : null);
            numeroPatenteEdittext.setText(verbale.hasPersonaDiversaCheRitira() ? verbale.getPersonaDiversaCheRitira().getNumeroPatente() : null);
            cellulareEdittext.setText(verbale.hasPersonaDiversaCheRitira() ? verbale.getPersonaDiversaCheRitira().getCellulare() : null);
            // A missing expiry date leaves the field empty instead of formatting null.
            scadenzaPatenteEdittext.setText(verbale.hasPersonaDiversaCheRitira() && verbale.getPersonaDiversaCheRitira().getScadenzaPatente() != null ? SystemConstant.DATE_ONLY_ITALIAN_FORMATTER.format(verbale.getPersonaDiversaCheRitira().getScadenzaPatente()) : null);
        } else {
            String delegateKey = getDelegateIdFromContractIfExist();

            // The contract id takes priority; the spinner choice is used only when no contract id
            // was found.
            if (delegateKey == null && mSelectedDelegate != null) delegateKey = mSelectedDelegate.getIdDelegatoConsegnaRitiro();

            if (delegateKey != null) {
                for (Delegato delegato : delegateList) {
                    if (delegato.getIdDelegatoConsegnaRitiro().equalsIgnoreCase(delegateKey)) {
                        updateSpinnerWithDelegate(delegato);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Null when the chosen entry reports isFake(), so later lookups do not try to match that
     * entry's id.
     */
    private Delegato mSelectedDelegate;
    /**
     * Binds the delegate spinner, selects position 0 (the entry from createFakeDelegato), and
     * copies each chosen delegate into the person form. With nothing selected, the form is cleared
     * and the person is removed from the report.
     */
    private void initDelegateSpinner() {
        Spinner delegateSpinner = findViewById(R.id.delegate_spinner);
        delegateSpinner.setAdapter(delegateAdapter);
        if (!delegateAdapter.isEmpty()) {
            delegateSpinner.setSelected(false);
            // Position 0 is selected before the listener is attached below.
            delegateSpinner.setSelection(0, true);
        }
        delegateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                DelegatoDTO delegatoDTO = delegateAdapter.getItem(position);
                Delegato delegato = delegatoDTO.getItem();

                // The form is still filled for the isFake() entry, which clears the name, phone
                // and licence fields.
                mSelectedDelegate = delegato.isFake() ? null : delegato;

                fillPersonaDiversaDaChiRitira(delegato);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                resetPersonaDiversaCheRitiraLinearLayout();
            }
        });
    }

    /**
     * Wraps each yard, including the index-0 entry, in a DTO in list order, so spinner positions
     * stay equal to indices in piazzali.
     */
    private void fillAdapter() {
        Log.d(TAG, "PIAZZALI: " + piazzali.toString());
        adapter.clear();
        for (Piazzale piazzale : piazzali) {
            PiazzaleDto piazzaleDto = new PiazzaleDto(piazzale);
            adapter.add(piazzaleDto);
        }
        adapter.notifyDataSetChanged();
    }

    private SimpleDtoAdapter<Delegato, DelegatoDTO> delegateAdapter;
    /**
     * Position 0 is the entry from createFakeDelegato; after it come only delegates whose client
     * id equals the appointment client's id. A null id on either side skips the delegate, and a
     * null list or null client leaves only the first entry.
     */
    private void fillDelegateAdapter() {
        delegateAdapter.clear();
        Cliente cliente = verbale.getAppuntamento().getCliente();

        final Delegato fakeDelegato = Delegato.createFakeDelegato();
        delegateAdapter.add(new DelegatoDTO(fakeDelegato));

        if (delegateList != null && cliente != null) {
            for (Delegato delegato : delegateList) {
                if (delegato.getIdCliente() != null
                        && cliente.getIdCliente() != null
                        && delegato.getIdCliente().equals(cliente.getIdCliente())) {
                    delegateAdapter.add(new DelegatoDTO(delegato));
                }
            }
        }

        delegateAdapter.notifyDataSetChanged();
    }


    /**
     * Finds the adapter position whose delegate id matches, ignoring case, and selects it, so the
     * spinner listener fills the form. Without a match the selection stays as it was.
     */
    private void updateSpinnerWithDelegate(Delegato delegato) {
        Spinner delegateSpinner = findViewById(R.id.delegate_spinner);

        for (int i = 0; i < delegateAdapter.getCount(); i++) {
            DelegatoDTO delegatoDTO = delegateAdapter.getItem(i);
            Delegato item = delegatoDTO.getItem();
            if (item.getIdDelegatoConsegnaRitiro().equalsIgnoreCase(delegato.getIdDelegatoConsegnaRitiro())) {
                delegateSpinner.setSelection(i);
                break;
            }
        }
    }

    /**
     * Sets the point number and picks a dot colour from the damage level whose id matches the
     * point. The codes "Verde", "Rosso" and "Giallo" map to the green, red and yellow drawables.
     * An unknown code, or no matching level, gives green, and when several levels match, the last
     * one wins.
     */
    private void fillPointView(Punto punto, TextView numeroPuntoTextView) {
        numeroPuntoTextView.setText(Integer.toString(punto.getNumeroRiferimento()));
        boolean isGreen = true;
        for (ImportanzaDanno importanzaDanno : listeImportanzeDanni) {
            if (importanzaDanno.getIdImportanzaDanno().equals(punto.getIdImportanzaDanno())) {

                switch (importanzaDanno.getCodice()) {
                    case "Verde":
                        numeroPuntoTextView.setBackgroundResource(R.drawable.dot_green_small_normal);
                        break;
                    case "Rosso":
                        numeroPuntoTextView.setBackgroundResource(R.drawable.dot_red_small_normal);
                        break;
                    case "Giallo":
                        numeroPuntoTextView.setBackgroundResource(R.drawable.dot_yellow_small_normal);
                        break;
                    default:
                        numeroPuntoTextView.setBackgroundResource(R.drawable.dot_green_small_normal);
                        break;
                }
                isGreen = false;
            }
        }

        if (isGreen) {
            numeroPuntoTextView.setBackgroundResource(R.drawable.dot_green_small_normal);
        }
    }

    /***************************************************************************************************************
     PERIZIA VEICOLO
     ***************************************************************************************************************/
    private void inserisciPerizia(final boolean isVeicoloSostitutivo) {
        // The person typed above the survey is kept, as fillView rebuilds the form from the report on return.
        savePersonaDiversaCheRitiraIfNeeded();
        Intent intent = new Intent(VerbaleActivity.this, PeriziaActivity.class);
        if (isVeicoloSostitutivo) {
            storageManager.storePerizia(verbale.getAppuntamento().getPeriziaVeicoloSostitutivo());
            intent.putExtra(PeriziaActivity.EXTRA_VEICOLO, verbale.getAppuntamento().getVeicoloSostitutivo());
            intent.putExtra(PeriziaActivity.EXTRA_READ_ONLY, false);
            intent.putExtra(PeriziaActivity.EXTRA_IS_SOSTITUTIVO, true);
            intent.putExtra(PeriziaActivity.EXTRA_APPUNTAMENTO_ID, verbale.getAppuntamento().getIdAppuntamento());
            startActivityForResult(intent, REQUEST_CODE_PERIZIA_SOSTITUTIVA);
        } else {
            storageManager.storePerizia(verbale.getAppuntamento().getPerizia());
            intent.putExtra(PeriziaActivity.EXTRA_VEICOLO, verbale.getAppuntamento().getVeicolo());
            intent.putExtra(PeriziaActivity.EXTRA_READ_ONLY, false);
            intent.putExtra(PeriziaActivity.EXTRA_IS_SOSTITUTIVO, false);
            intent.putExtra(PeriziaActivity.EXTRA_APPUNTAMENTO_ID, verbale.getAppuntamento().getIdAppuntamento());
            startActivityForResult(intent, REQUEST_CODE_PERIZIA_VEICOLO_CLIENTE);
        }
    }

    /**
     * Opens the survey read-only with startActivity, so nothing comes back to this screen; a null
     * survey shows a toast instead.
     */
    private void visualizzaPerizia(final boolean isVeicoloSostitutivo) {

        Veicolo veicolo = getVeicolo(isVeicoloSostitutivo);
        Perizia perizia = getPerizia(isVeicoloSostitutivo);

        if (perizia != null) {
            // The survey is stored first because PeriziaActivity reads it from storage, not from
            // the intent.
            storageManager.storePerizia(perizia);
            Intent intent = new Intent(VerbaleActivity.this, PeriziaActivity.class);
            intent.putExtra(PeriziaActivity.EXTRA_VEICOLO, veicolo);
            intent.putExtra(PeriziaActivity.EXTRA_READ_ONLY, true);
            intent.putExtra(PeriziaActivity.EXTRA_IS_SOSTITUTIVO, isVeicoloSostitutivo);
            intent.putExtra(PeriziaActivity.EXTRA_APPUNTAMENTO_ID, verbale.getAppuntamento().getIdAppuntamento());
            startActivity(intent);
        } else {
            Toast.makeText(VerbaleActivity.this, getString(R.string.veicolo_senza_perizia), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Picks the replacement or client survey from the appointment; either may be null.
     */
    private Perizia getPerizia(boolean isVeicoloSostitutivo) {
        return isVeicoloSostitutivo ? verbale.getAppuntamento().getPeriziaVeicoloSostitutivo() : verbale.getAppuntamento().getPerizia();
    }

    private Veicolo getVeicolo(boolean isVeicoloSostitutivo) {
        return isVeicoloSostitutivo ? verbale.getAppuntamento().getVeicoloSostitutivo() : verbale.getAppuntamento().getVeicolo();
    }


    /***************************************************************************************************************
     DIVERSO AVENTE DIRITTO
     ***************************************************************************************************************/
    protected void setPersonaDiversaCheRitiraView() {
        LinearLayout utilizzatoreLinearLayout = findViewById(R.id.utilizzatore_linearlayout);
        LinearLayout personaDiversaCheRitiraInserimentoLinearLayout = utilizzatoreLinearLayout.findViewById(R.id.persona_diversa_che_ritira_form_linearlayout);
        LinearLayout personaDiversaCheRitiraDettaglioLayout = utilizzatoreLinearLayout.findViewById(R.id.persona_diversa_che_ritira_dettaglio_linearlayout);
        LinearLayout switchLayout = utilizzatoreLinearLayout.findViewById(R.id.switch_linearlayout);
        TextView personaDiversaCheRitiraNomeTextView = utilizzatoreLinearLayout.findViewById(R.id.diverso_nome_textview);
        TextView personaDiversaCheRitiraTelefonoTextView = utilizzatoreLinearLayout.findViewById(R.id.diverso_telefono_textview);
        TextView personaDiversaCheRitiraNumeroPatenteTextView = utilizzatoreLinearLayout.findViewById(R.id.diverso_numero_patente_textview);
        TextView personaDiversaCheRitiraCellulareTextView = utilizzatoreLinearLayout.findViewById(R.id.diverso_cellulare_textview);
        TextView personaDiversaCheRitiraScadenzaPatenteTextView = utilizzatoreLinearLayout.findViewById(R.id.diverso_data_scadenza_patente_textview);

        personaDiversaCheRitiraInserimentoLinearLayout.setVisibility(View.GONE);
        switchLayout.setVisibility(View.GONE);

        if (verbale.hasPersonaDiversaCheRitira()) {
            personaDiversaCheRitiraDettaglioLayout.setVisibility(View.VISIBLE);
            personaDiversaCheRitiraNomeTextView.setText(verbale.getPersonaDiversaCheRitira().getNomeECognome());
            personaDiversaCheRitiraTelefonoTextView.setText(verbale.getPersonaDiversaCheRitira().getTelefono());
            personaDiversaCheRitiraNumeroPatenteTextView.setText(verbale.getPersonaDiversaCheRitira().getNumeroPatente());
            personaDiversaCheRitiraCellulareTextView.setText(verbale.getPersonaDiversaCheRitira().getCellulare());
            Date scadenzaPatente = verbale.getPersonaDiversaCheRitira().getScadenzaPatente();
            personaDiversaCheRitiraScadenzaPatenteTextView.setText(scadenzaPatente != null ? SystemConstant.DATE_ONLY_ITALIAN_FORMATTER.format(scadenzaPatente) : "");
        } else {
            personaDiversaCheRitiraDettaglioLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Editable mode. With forceOn the switch is hidden and forced on, so the form stays open.
     * Otherwise the switch starts on when the report already has a person, or when the delegate id
     * from the contract or the spinner matches a known delegate.
     */
    protected void enablePersonaDiversaCheRitiraSwitch(boolean forceOn) {
        LinearLayout utilizzatoreLinearLayout = findViewById(R.id.utilizzatore_linearlayout);
        LinearLayout personaDiversaCheRitiraInserimentoLinearLayout = utilizzatoreLinearLayout.findViewById(R.id.persona_diversa_che_ritira_form_linearlayout);
        final TextView personaDiversaCheRitiraScadenzaPatenteTextView = findViewById(R.id.scadenza_patente_edittext);
        LinearLayout personaDiversaCheRitiraDettaglioLayout = utilizzatoreLinearLayout.findViewById(R.id.persona_diversa_che_ritira_dettaglio_linearlayout);
        LinearLayout switchLayout = utilizzatoreLinearLayout.findViewById(R.id.switch_linearlayout);

        personaDiversaCheRitiraDettaglioLayout.setVisibility(View.GONE);

        if (forceOn) {
            switchLayout.setVisibility(View.GONE);
        } else {
            switchLayout.setVisibility(View.VISIBLE);
        }

        personaDiversaCheRitiraScadenzaPatenteTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When no date is set, today is stored first so the picker opens on today. The
                // click needs a person object in the report.
                if (verbale.getPersonaDiversaCheRitira().getScadenzaPatente() == null)
                    verbale.getPersonaDiversaCheRitira().setScadenzaPatente(new Date());
                DialogHelper.showDateDialog(VerbaleActivity.this, verbale.getPersonaDiversaCheRitira().getScadenzaPatente(), new DialogHelper.OnDateListener() {
                    @Override
                    public void onDate(Date date) {
                        // The picked date is written straight into the report and the form is
                        // validated again, since no text watcher covers this field.
                        verbale.getPersonaDiversaCheRitira().setScadenzaPatente(date);
                        personaDiversaCheRitiraScadenzaPatenteTextView.setText(SystemConstant.DATE_ONLY_ITALIAN_FORMATTER.format(verbale.getPersonaDiversaCheRitira().getScadenzaPatente()));

                        validateAndUpdateSubmitButton();
                    }
                });
            }
        });

        final Switch personaDiversaCheRitiraSwitch = utilizzatoreLinearLayout.findViewById(R.id.persona_diversa_che_ritira_switch);

        String delegateKey = getDelegateIdFromContractIfExist();

        if (delegateKey == null && mSelectedDelegate != null) delegateKey = mSelectedDelegate.getIdDelegatoConsegnaRitiro();

        boolean foundDelegate = false;
        if (delegateKey != null) {
            for (Delegato delegato : delegateList) {
                if (delegato.getIdDelegatoConsegnaRitiro().equalsIgnoreCase(delegateKey)) {
                    foundDelegate = true;
                    break;
                }
            }
        }

        // If the switch listener is attached at this point, setChecked runs it as well.
        personaDiversaCheRitiraSwitch.setChecked(forceOn || verbale.hasPersonaDiversaCheRitira() || foundDelegate);

        if (personaDiversaCheRitiraSwitch.isChecked()) {
            personaDiversaCheRitiraInserimentoLinearLayout.setVisibility(View.VISIBLE);
        } else {
            personaDiversaCheRitiraInserimentoLinearLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Shows or hides the person form as the switch changes, then validates again; validation
     * clears the person whenever the switch is off.
     */
    private void setUpSwitchListener() {
        final LinearLayout personaDiversaCheRitiraInserimentoLinearLayout = findViewById(R.id.persona_diversa_che_ritira_form_linearlayout);
        final Switch personaDiversaCheRitiraSwitch = findViewById(R.id.persona_diversa_che_ritira_switch);
        personaDiversaCheRitiraSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    personaDiversaCheRitiraInserimentoLinearLayout.setVisibility(View.VISIBLE);
                } else {
                    personaDiversaCheRitiraInserimentoLinearLayout.setVisibility(View.GONE);
                }

                validateAndUpdateSubmitButton();
            }
        });
    }

    /**
     * Detached at the start of fillView, so setChecked calls made while filling do not validate or
     * reset the person mid-fill.
     */
    private void removeSwitchListener() {
        Switch personaDiversaCheRitiraSwitch = findViewById(R.id.persona_diversa_che_ritira_switch);
        personaDiversaCheRitiraSwitch.setOnCheckedChangeListener(null);

    }

    /**
     * Copies a delegate into the person form. Watchers are detached while the text is set, so the
     * five setText calls do not each trigger validation. For the isFake() entry the name, phone
     * and licence fields are cleared, but the expiry date is still filled from the delegate's date
     * when present.
     */
    private void fillPersonaDiversaDaChiRitira(Delegato delegato) {
        EditText nomeCognomeEdittext = findViewById(R.id.nome_e_cognome_edittext);
        EditText telefonoEdittext = findViewById(R.id.telefono_edittext);
        EditText numeroPatenteEdittext = findViewById(R.id.numero_patente_edittext);
        EditText cellulareEdittext = findViewById(R.id.cellulare_edittext);
        TextView scadenzaPatenteEdittext = findViewById(R.id.scadenza_patente_edittext);

        nomeCognomeEdittext.removeTextChangedListener(textWatcher);
        telefonoEdittext.removeTextChangedListener(textWatcher);
        numeroPatenteEdittext.removeTextChangedListener(numeroPatenteTextWatcher);
        cellulareEdittext.removeTextChangedListener(textWatcher);
        scadenzaPatenteEdittext.removeTextChangedListener(textWatcher);

        nomeCognomeEdittext.setText(delegato.getDenominazione() != null && !delegato.isFake() ? delegato.getDenominazione() : "");
        telefonoEdittext.setText(delegato.getTelFisso() != null && !delegato.isFake() ? delegato.getTelFisso() : "");
        numeroPatenteEdittext.setText(delegato.getPatente() != null && !delegato.isFake() ? delegato.getPatente() : "");
        cellulareEdittext.setText(delegato.getTelCellulare() != null && !delegato.isFake() ? delegato.getTelCellulare() : "");
        scadenzaPatenteEdittext.setText(delegato.getDtScadenzaPatente() != null ? SystemConstant.DATE_ONLY_ITALIAN_FORMATTER.format(delegato.getDtScadenzaPatente()) : "");

        // Only these four fields get a watcher again; the expiry date field is left without one.
        addVerbaleValidationListener(nomeCognomeEdittext);
        addVerbaleValidationListener(telefonoEdittext);
        addNumeroPatenteListener();
        addVerbaleValidationListener(cellulareEdittext);
    }

    /**
     * Clears the form and removes the person from the report. Watchers are detached first because
     * validateAndUpdateSubmitButton calls this method, and a watcher firing on these setText calls
     * would call validation again and recurse.
     */
    private void resetPersonaDiversaCheRitiraLinearLayout() {
        EditText nomeCognomeEdittext = findViewById(R.id.nome_e_cognome_edittext);
        EditText telefonoEdittext = findViewById(R.id.telefono_edittext);
        EditText numeroPatenteEdittext = findViewById(R.id.numero_patente_edittext);
        EditText cellulareEdittext = findViewById(R.id.cellulare_edittext);
        TextView scadenzaPatenteEdittext = findViewById(R.id.scadenza_patente_edittext);

        nomeCognomeEdittext.removeTextChangedListener(textWatcher);
        telefonoEdittext.removeTextChangedListener(textWatcher);
        numeroPatenteEdittext.removeTextChangedListener(numeroPatenteTextWatcher);
        cellulareEdittext.removeTextChangedListener(textWatcher);
        scadenzaPatenteEdittext.removeTextChangedListener(textWatcher);

        nomeCognomeEdittext.setText(null);
        telefonoEdittext.setText(null);
        numeroPatenteEdittext.setText(null);
        cellulareEdittext.setText(null);
        scadenzaPatenteEdittext.setText(null);

        verbale.setPersonaDiversaCheRitira(null);

        addVerbaleValidationListener(nomeCognomeEdittext);
        addVerbaleValidationListener(telefonoEdittext);
        addNumeroPatenteListener();
        addVerbaleValidationListener(cellulareEdittext);
    }


    /***************************************************************************************************************
     FIRMA E SALVA
     ***************************************************************************************************************/
    protected void validateAndUpdateSubmitButton() {
        //resetta la persona diversa che ritira qualora disabilitata
        Switch personaDiversaCheRitiraSwitch = findViewById(R.id.persona_diversa_che_ritira_switch);
        if (!personaDiversaCheRitiraSwitch.isChecked()) {
            resetPersonaDiversaCheRitiraLinearLayout();
        }

        List<String> erroriValidazione = getListaErroriValidazione();

        if (erroriValidazione.size() == 0) {
            //abilita tasto perizia
            //nasconde tutti i messaggi di errore
            //aggiorna veicolo sostitutivo se esiste nel verbale
            aggiornaDatiVerbale();
            LinearLayout firmaVerbaleLinearLayout = findViewById(R.id.firma_verbale_linearlayout);
            firmaVerbaleLinearLayout.setEnabled(true);
            LinearLayout validazioneLinearLayout = findViewById(R.id.validazione_linearlayout);
            validazioneLinearLayout.setVisibility(View.GONE);

        } else {
            //disabilita bottone
            //abilita tutti i messaggi di errore
            LinearLayout firmaVerbaleLinearLayout = findViewById(R.id.firma_verbale_linearlayout);
            firmaVerbaleLinearLayout.setEnabled(false);
            LinearLayout validazioneLinearLayout = findViewById(R.id.validazione_linearlayout);
            validazioneLinearLayout.setVisibility(View.VISIBLE);
            String validationMessage = StringHelper.stringListToString(erroriValidazione, "\n");
            TextView messaggioValidazioneTextView = findViewById(R.id.messaggio_validazione_textview);
            messaggioValidazioneTextView.setText(validationMessage);
        }
    }

    /**
     * Errors are collected in a fixed order, and the messages are shown in that order.
     */
    private List<String> getListaErroriValidazione() {
        RelativeLayout periziaVeicoloSostitutivoLayout = findViewById(R.id.perizia_veicolo_sostitutivo_relativelayout);
        RelativeLayout periziaVeicoloClienteLayout = findViewById(R.id.perizia_veicolo_cliente_relativelayout);
        List<String> erroriDiValidazione = new ArrayList<>();

        validaPercorrenzaVeicoloSostitutivo(periziaVeicoloSostitutivoLayout, erroriDiValidazione);
        validaCarburanteVeicoloSostitutivo(periziaVeicoloSostitutivoLayout, erroriDiValidazione);
        validaPeriziaVeicoloSostitutivo(erroriDiValidazione);
        validaPeriziaVeicoloCliente(erroriDiValidazione);
        validaLuogoVeicoloCliente(periziaVeicoloSostitutivoLayout, periziaVeicoloClienteLayout, erroriDiValidazione);
        validaPersonaDiversaCheRitira(erroriDiValidazione);
        // Looks up the fuel layout at activity level, not inside one vehicle section.
        validaNumeroOttaviCarburante(findViewById(R.id.carburante_linearlayout), erroriDiValidazione);
        return erroriDiValidazione;
    }

    protected abstract void validaPercorrenzaVeicoloSostitutivo(RelativeLayout periziaVeicoloSostitutivoLayout, List<String> erroriDiValidazione);

    protected abstract void validaCarburanteVeicoloSostitutivo(RelativeLayout periziaVeicoloSostitutivoLayout, List<String> erroriDiValidazione);

    protected abstract void validaPeriziaVeicoloCliente(List<String> erroriDiValidazione);

    protected abstract void validaLuogoVeicoloCliente(RelativeLayout periziaVeicoloSostitutivoLayout, RelativeLayout periziaVeicoloClienteLayout, List<String> erroriDiValidazione);

    /**
     * Runs only when the switch is on. The name is required; the mobile number is checked with
     * Android's Patterns.PHONE only when the name is filled and the number is not blank. For
     * example, "+39 333 1234567" passes, while "abc" adds the format error.
     */
    private void validaPersonaDiversaCheRitira(List<String> erroriDiValidazione) {
        Switch personaDiversaCheRitiraSwitch = findViewById(R.id.persona_diversa_che_ritira_switch);
        EditText nomeCognomeEdittext = findViewById(R.id.nome_e_cognome_edittext);
        EditText telefonoEdittext = findViewById(R.id.telefono_edittext);
        EditText cellulareEdittext = findViewById(R.id.cellulare_edittext);

        if (personaDiversaCheRitiraSwitch.isChecked()) {
            if (nomeCognomeEdittext.getText().toString().isEmpty()) {
                erroriDiValidazione.add(getString(R.string.compilare_nome_e_cognome_persona_che_ritira));
            } else {
                if (!cellulareEdittext.getText().toString().isEmpty()) {
                    String phone = cellulareEdittext.getText().toString();
                    if (isVerbaleChiuso()) {
                        if (!Patterns.PHONE.matcher(phone).matches()) {
                            erroriDiValidazione.add(getString(R.string.telefono_mal_formattato));
                        }
                    } else if (!Patterns.PHONE.matcher(phone).matches()) {
                        erroriDiValidazione.add(getString(R.string.telefono_mal_formattato));
                    }
                }
            }
        }
    }

    protected abstract void validaNumeroOttaviCarburante(View carburanteLinearLayout, List<String> erroriDiValidazione);

    /**
     * Copies the four text fields into the person already held by the report, only while the
     * switch is on; blank fields are stored as null. The expiry date is not copied here, because
     * the date picker writes it directly. A person object must already exist in the report.
     */
    private void savePersonaDiversaCheRitiraIfNeeded() {
        Switch personaDiversaCheRitiraSwitch = findViewById(R.id.persona_diversa_che_ritira_switch);
        EditText nomeCognomeEdittext = findViewById(R.id.nome_e_cognome_edittext);
        EditText telefonoEdittext = findViewById(R.id.telefono_edittext);
        EditText numeroPatenteEdittext = findViewById(R.id.numero_patente_edittext);
        EditText cellulareEdittext = findViewById(R.id.cellulare_edittext);

        if (personaDiversaCheRitiraSwitch.isChecked()) {
            verbale.getPersonaDiversaCheRitira().setNomeECognome(getStringValue(nomeCognomeEdittext));
            verbale.getPersonaDiversaCheRitira().setTelefono(getStringValue(telefonoEdittext));
            verbale.getPersonaDiversaCheRitira().setNumeroPatente(getStringValue(numeroPatenteEdittext));
            verbale.getPersonaDiversaCheRitira().setCellulare(getStringValue(cellulareEdittext));
        }
    }


    /**
     * Adds an error when the replacement survey is missing or not marked as updated locally; the
     * subclass supplies the message or decides to add none.
     */
    protected void validaPeriziaVeicoloSostitutivo(List<String> erroriDiValidazione) {
        if (verbale.getAppuntamento().getPeriziaVeicoloSostitutivo() == null
                || !verbale.getAppuntamento().getPeriziaVeicoloSostitutivo().isUpdatedLocally()) {
            addErroreDiValidazionePeriziaVeicoloSostitutivo(erroriDiValidazione);

        }
    }

    protected abstract void addErroreDiValidazionePeriziaVeicoloSostitutivo(List<String> erroriDiValidazione);

    /**
     * Used for synced reports, which offer no further action.
     */
    private void nascondiTutteLeLogicheDeiBottoni() {
        LinearLayout firmaVerbaleLinearLayout = findViewById(R.id.firma_verbale_linearlayout);
        LinearLayout azioniVerbaleCompilatoLinearLayout = findViewById(R.id.azioni_verbale_compilato_linearLayout);
        LinearLayout sincronizzaVerbaleLinearLayout = findViewById(R.id.sincronizza_verbale_linearlayout);

        azioniVerbaleCompilatoLinearLayout.setVisibility(View.GONE);
        firmaVerbaleLinearLayout.setVisibility(View.GONE);
        sincronizzaVerbaleLinearLayout.setVisibility(View.GONE);
    }

    /**
     * A final but unsynced report can only be sent; the sign and reopen actions stay hidden.
     */
    private void mostraBottoniPerSincronizzareVerbale() {
        LinearLayout firmaVerbaleLinearLayout = findViewById(R.id.firma_verbale_linearlayout);
        LinearLayout azioniVerbaleCompilatoLinearLayout = findViewById(R.id.azioni_verbale_compilato_linearLayout);
        LinearLayout sincronizzaVerbaleLinearLayout = findViewById(R.id.sincronizza_verbale_linearlayout);

        azioniVerbaleCompilatoLinearLayout.setVisibility(View.GONE);
        firmaVerbaleLinearLayout.setVisibility(View.GONE);
        sincronizzaVerbaleLinearLayout.setVisibility(View.VISIBLE);
        sincronizzaVerbaleLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sincronizzaAppuntamenti();
            }
        });
    }

    /**
     * A signed report that can still be changed offers reopen, which needs confirmation, and save,
     * which sends it or marks it final and unsynced.
     */
    private void mostraBottoniPerRiaprireOSincronizzareVerbale() {
        LinearLayout firmaVerbaleLinearLayout = findViewById(R.id.firma_verbale_linearlayout);
        LinearLayout azioniVerbaleCompilatoLinearLayout = findViewById(R.id.azioni_verbale_compilato_linearLayout);
        LinearLayout sincronizzaVerbaleLinearLayout = findViewById(R.id.sincronizza_verbale_linearlayout);

        firmaVerbaleLinearLayout.setVisibility(View.GONE);
        azioniVerbaleCompilatoLinearLayout.setVisibility(View.VISIBLE);
        sincronizzaVerbaleLinearLayout.setVisibility(View.GONE);

        final LinearLayout riapriVerbaleLinearLayout = findViewById(R.id.riapri_verbale_linearlayout);
        riapriVerbaleLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MercuryDialogHelper.showDialog(VerbaleActivity.this, getString(R.string.riapri_verbale_consegna), getString(R.string.riapri), getString(R.string.non_riaprire), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            // Reopening stores the report as modified and deletes the client
                            // signature, so a new signature is needed. canExitWithoutSaving set to
                            // false makes the back button use the reopened-report prompt.
                            verbale.getAppuntamento().setStatus(Appuntamento.STATUS.MODIFICATO);
                            storageManager.storeVerbale(verbale);
                            storageManager.clearFirmaCliente(verbale.getAppuntamento().getIdAppuntamento());
                            canExitWithoutSaving = false;
                            fillView(false);
                        }
                    }
                });
            }
        });

        final LinearLayout salvaVerbaleLinearLayout = findViewById(R.id.salva_verbale_linearlayout);
        salvaVerbaleLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                salvarePerizia();
            }
        });
    }

    /**
     * The sign button is visible but disabled; validateAndUpdateSubmitButton enables it once the
     * form has no errors.
     */
    private void mostraBottoniFirmaVerbale() {
        LinearLayout firmaVerbaleLinearLayout = findViewById(R.id.firma_verbale_linearlayout);
        LinearLayout azioniVerbaleCompilatoLinearLayout = findViewById(R.id.azioni_verbale_compilato_linearLayout);
        LinearLayout sincronizzaVerbaleLinearLayout = findViewById(R.id.sincronizza_verbale_linearlayout);

        firmaVerbaleLinearLayout.setVisibility(View.VISIBLE);
        azioniVerbaleCompilatoLinearLayout.setVisibility(View.GONE);
        sincronizzaVerbaleLinearLayout.setVisibility(View.GONE);
        firmaVerbaleLinearLayout.setEnabled(false);
        firmaVerbaleLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSignSurveyButtonPressed();
            }
        });

    }

    /**
     * The survey time is set just before signing and travels with the report to
     * ConvalidaVerbaleActivity, whose result comes back as REQUEST_CODE_FIRMA.
     */
    protected void onSignSurveyButtonPressed() {
        verbale.setDataPerizia(new Date());
        Intent intent = new Intent(this, ConvalidaVerbaleActivity.class);
        intent.putExtra(VerbaleActivity.EXTRA_VERBALE, verbale);
        Log.d(TAG, "data perizia - iniziale: " + SystemConstant.DATE_TIME_NO_SEC_ITALIAN_FORMATTER.format(verbale.getDataPerizia()));
        startActivityForResult(intent, REQUEST_CODE_FIRMA);
    }


    /**
     * With a fast connection the report is sent now. Otherwise it is stored as final but unsynced,
     * the form is refreshed to show only the sync button, the user is told, and the result is set
     * to OK.
     */
    private void salvarePerizia() {
        if (Connectivity.isConnectedFast(this)) {
            sincronizzaAppuntamenti();
        } else {
            verbale.getAppuntamento().setStatus(Appuntamento.STATUS.CHIUSO_DEFINITIVAMENTE_MA_NON_SINCRONIZZATO);
            storageManager.storeVerbale(verbale);
            fillView(false);
            MercuryDialogHelper.showDialog(this, getString(R.string.errore_impossibile_sincronizzare), null);
            setResult(RESULT_OK);
        }
    }


    /**
     * The yard is chosen in priority order: the yard already selected or restored from the report,
     * then the replacement vehicle's own yard, and then position 0 with no yard.
     */
    protected void setPiazzaleSelezionato() {
        if (piazzaleSelezionato != null) {
            setPosizionePiazzaliSpinner(piazzaleSelezionato.getIdPiazzale());
        } else if (verbale.getAppuntamento().getVeicoloSostitutivo().hasPiazzale()) {
            setPosizionePiazzaliSpinner(verbale.getAppuntamento().getVeicoloSostitutivo().getIdPiazzale());
        } else {
            getPiazzaliSpinner().setSelection(0);  // seleziono il piazzale fake se non esiste un piazzale di default per questo veicolo
            piazzaleSelezionato = null;
        }
    }

    /**
     * Scans every yard, so with duplicate ids the last match sets both the spinner and
     * piazzaleSelezionato. When nothing matches, both stay unchanged.
     */
    private void setPosizionePiazzaliSpinner(final String idPiazzaleSostitutivoDaSelezionare) {

        Log.d(TAG, "piazzale da selezionare: " + idPiazzaleSostitutivoDaSelezionare);
        for (int i = 0; i < piazzali.size(); i++) {
            Piazzale piazzale = piazzali.get(i);
            if (piazzale.getIdPiazzale().equals(idPiazzaleSostitutivoDaSelezionare)) {
                getPiazzaliSpinner().setSelection(i);
                piazzaleSelezionato = piazzale;
            }
        }
    }

    /**
     * The yard spinner is looked up inside the replacement vehicle section, because the client
     * section contains views with the same ids.
     */
    private Spinner getPiazzaliSpinner() {
        final RelativeLayout periziaVeicoloSostitutivoRelativeLayout = findViewById(R.id.perizia_veicolo_sostitutivo_relativelayout);
        final LinearLayout piazzaleLinearLayout = periziaVeicoloSostitutivoRelativeLayout.findViewById(R.id.piazzale_linearlayout);
        return piazzaleLinearLayout.findViewById(R.id.piazzali_spinner);
    }


    /***************************************************************************************************************
     UTILITY
     ***************************************************************************************************************/
    protected String getStringValue(EditText editText) {
        if (editText.getText() == null) {
            return null;
        }

        if (editText.getText().toString().trim().length() == 0) {
            return null;
        }

        return editText.getText().toString();
    }

    /**
     * The number typed in a fuel field, with a dot or a comma as the decimal separator (the fuel
     * field takes both); NaN while the text holds no number yet, as with a separator typed first.
     */
    protected double getDoubleValue(String text) {
        try {
            return Double.parseDouble(text.replace(',', '.'));
        } catch (NumberFormatException e) {
            return Double.NaN;
        }
    }

    /**
     * Compares calendar dates and ignores the time, in the default time zone. For example, 10
     * March at 23:00 against 11 March at 01:00 gives true, while two times on the same day give
     * false.
     */
    private boolean dateBeforeDateWithoutTime(Date date1, Date date2) {
        Calendar calendarDate1 = Calendar.getInstance();
        calendarDate1.setTime(date1);

        Calendar calendarDate2 = Calendar.getInstance();
        calendarDate2.setTime(date2);

        return calendarDate1.get(Calendar.YEAR) < calendarDate2.get(Calendar.YEAR)
                || (calendarDate1.get(Calendar.YEAR) <= calendarDate2.get(Calendar.YEAR) && (calendarDate1.get(Calendar.MONTH) < calendarDate2.get(Calendar.MONTH)
                || (calendarDate1.get(Calendar.MONTH) <= calendarDate2.get(Calendar.MONTH) && (calendarDate1.get(Calendar.DAY_OF_MONTH) < calendarDate2.get(Calendar.DAY_OF_MONTH)))));
    }


    /***************************************************************************************************************
     ACTIVITY CALLBACK
     ***************************************************************************************************************/
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results that are not OK are ignored, so a cancelled sub-screen leaves the report as it
        // was.
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CODE_FIRMA:
                if (resultCode == RESULT_OK) {
                    if (data != null && data.hasExtra(EXTRA_VERBALE)) {
                        // The returned report replaces the local one only when present; otherwise
                        // the signature time set in onSignSurveyButtonPressed stays in place.
                        verbale = (Verbale) data.getExtras().getSerializable(VerbaleActivity.EXTRA_VERBALE);
                    }
                    Log.d(TAG, "data perizia - finale: " + SystemConstant.DATE_TIME_NO_SEC_ITALIAN_FORMATTER.format(verbale.getDataPerizia()));
                    // The closed status is set only in memory here; onBackPressed stores reports
                    // in this status when leaving.
                    verbale.getAppuntamento().setStatus(Appuntamento.STATUS.CHIUSO_E_RIAPRIBILE);
                    setResult(RESULT_OK);
                    fillView(false);
                }
                break;
            case REQUEST_CODE_PERIZIA_SOSTITUTIVA:
                if (resultCode == RESULT_OK) {

                    if (data != null) {
                        // The assessment screen returns the vehicle in EXTRA_VEICOLO, but the
                        // assessment itself travels through storage. It is read back with
                        // loadPerizia, matching the storePerizia call made before the screen was
                        // started.
                        Veicolo veicoloSostitutivo = (Veicolo) data.getExtras().getSerializable(PeriziaActivity.EXTRA_VEICOLO);
                        verbale.getAppuntamento().setVeicoloSostitutivo(veicoloSostitutivo);
                    }

                    // Read back from the storage slot that inserisciPerizia filled before starting
                    // the survey screen.
                    Perizia periziaSostitutiva = storageManager.loadPerizia();
                    verbale.getAppuntamento().setPeriziaVeicoloSostitutivo(periziaSostitutiva);
                    // Sets the insert button title to "modify", and the MODIFICATO status makes
                    // the back button ask before leaving.
                    periziaVeicoloSostitutivoModificata = true;
                    verbale.getAppuntamento().setStatus(Appuntamento.STATUS.MODIFICATO);
                    fillView(false);
                }
                break;
            case REQUEST_CODE_PERIZIA_VEICOLO_CLIENTE:
                if (resultCode == RESULT_OK) {

                    if (data != null) {
                        Veicolo veicoloCliente = (Veicolo) data.getExtras().getSerializable(PeriziaActivity.EXTRA_VEICOLO);
                        verbale.getAppuntamento().setVeicolo(veicoloCliente);
                    }

                    Perizia periziaCliente = storageManager.loadPerizia();
                    verbale.getAppuntamento().setPerizia(periziaCliente);
                    periziaVeicoloModificata = true;
                    verbale.getAppuntamento().setStatus(Appuntamento.STATUS.MODIFICATO);
                    fillView(false);
                }
            break;
        }
    }


    /**
     * Record that a survey came back from PeriziaActivity in this session;
     * setBottoniPeriziaVeicolo reads them for the button titles.
     */
    private boolean periziaVeicoloModificata;
    private boolean periziaVeicoloSostitutivoModificata;

    /***************************************************************************************************************
     SYSTEM MEMBERS
     ***************************************************************************************************************/
    protected int treeObserverFinished = 0;
    /**
     * Replaced on each send, so it refers to the request most recently started.
     */
    private MercuryApiManager apiManager;
    private MercuryStorageManager storageManager;
    private List<Piazzale> piazzali;
    private List<ImportanzaDanno> listeImportanzeDanni;
    private List<Delegato> delegateList;
    /**
     * The three closed statuses count as closed; both open statuses and any other value count as
     * open.
     */
    protected boolean isVerbaleChiuso() {
        return verbale.getAppuntamento().getStatus() == Appuntamento.STATUS.CHIUSO_E_RIAPRIBILE
                || verbale.getAppuntamento().getStatus() == Appuntamento.STATUS.CHIUSO_DEFINITIVAMENTE_MA_NON_SINCRONIZZATO
                || verbale.getAppuntamento().getStatus() == Appuntamento.STATUS.CHIUSO_E_SINCRONIZZATO;
    }

    /***************************************************************************************************************
     POINT MANAGEMENT
     ***************************************************************************************************************/
    private void addPointViewToMap(final FrameLayout periziaDanniFrameLayout, Punto punto) {
        Log.d(TAG, "Punto:" + punto.toString());
        View pointView = getLayoutInflater().inflate(R.layout.view_punto, null);
        TextView numeroPuntoTextView = pointView.findViewById(R.id.numero_punto_textview);
        fillPointView(punto, numeroPuntoTextView);

        // getDimension converts the dp resource to pixels, and the int cast drops the fraction.
        final int pointViewSizeInPixel = (int) getResources().getDimension(R.dimen.point_view_size_in_dp);
        int x = (int) (periziaDanniFrameLayout.getWidth() * punto.getPercX() / 100.0d) - pointViewSizeInPixel / 2;
        int y = (int) (periziaDanniFrameLayout.getHeight() * punto.getPercY() / 100.0d) - pointViewSizeInPixel / 2;
        LinearLayout.LayoutParams pointViewLayoutParams = (LinearLayout.LayoutParams) numeroPuntoTextView.getLayoutParams();
        pointViewLayoutParams.setMargins(x, y, 0, 0);
        numeroPuntoTextView.setLayoutParams(pointViewLayoutParams);
        periziaDanniFrameLayout.addView(pointView);
    }

    /***************************************************************************************************************
     REST
     ***************************************************************************************************************/
    private void aggiornaDatiVerbale() {
        final String idPiazzaleSostitutivoSelezionato = piazzaleSelezionato != null ? piazzaleSelezionato.getIdPiazzale() : null;

        verbale.setAppuntamento(verbale.getAppuntamento());
        verbale.setIdPiazzaleVeicolosostitutivo(idPiazzaleSostitutivoSelezionato);

        savePersonaDiversaCheRitiraIfNeeded();
        salvaDatiCarburanteIfNbt();
    }


    /**
     * When other reports are still waiting to be sent, the user picks between sending all of them
     * or only this one. In every case the current report is sent first.
     */
    private void sincronizzaAppuntamenti() {
        if (storageManager.hasAltriAppuntamentiDaSincronizzare(verbale, new Date())) {
            DialogHelper.showDialog(this,
                    getString(R.string.conferma_sincronizzazione_tutti_gli_appuntamenti_non_sincronizzati),
                    getString(R.string.sincronizza_tutti_gli_appuntamenti_non_sincronizzati),
                    getString(R.string.sincronizza_solo_appuntamento_corrente), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (which == DialogInterface.BUTTON_POSITIVE) {
                                sincronizzaAppuntamentoCorrente(true);
                            } else {
                                sincronizzaAppuntamentoCorrente(false);
                            }
                        }
                    });
        } else {
            sincronizzaAppuntamentoCorrente(false);
        }
    }

    /**
     * Starts the chained send over the reports that storage lists as unsynced.
     */
    private void sincronizzaTuttiGliAppuntamentiNonSincronizzati() {
        sincronizzaAppuntamento(storageManager.loadListaVerbaliDaSincronizzare());
    }

    /**
     * The status before sending is kept so that error handling can tell whether the caller must be
     * told of a change. On success the report is stored as synced; on failure it is stored as
     * final but unsynced.
     */
    private void sincronizzaAppuntamentoCorrente(final boolean sincronizzaTuttiGliAppuntamenti) {
        final Appuntamento.STATUS previousStatus = verbale.getAppuntamento().getStatus();

        try {
            final InviaPeriziaRequest invioPeriziaRequest = new InviaPeriziaRequest(this, verbale);
            final ProgressDialog progressDialog = ProgressDialog.show(this, "", getString(R.string.loading));
            invioPeriziaRequest.setOnErrorListener(new OnErrorListener() {
                @Override
                public void onError(BlowFishError error) {
                    progressDialog.dismiss();
                    operationBeforeAlertingUserOnError(previousStatus);
                    MercuryDialogHelper.showDialog(VerbaleActivity.this, getString(R.string.errore_sincronizzazione_appuntamento), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            fillView(false);
                        }
                    });
                }
            });

            invioPeriziaRequest.setOnFinishListener(new OnFinishListener<String>() {
                @Override
                public void onFinish(String result, boolean fromCache) {
                    progressDialog.dismiss();
                    verbale.getAppuntamento().setStatus(Appuntamento.STATUS.CHIUSO_E_SINCRONIZZATO);
                    storageManager.storeVerbale(verbale);
                    if (sincronizzaTuttiGliAppuntamenti) {
                        // In batch mode, a server message is not shown now; it only sets the flag
                        // for the final warning dialog.
                        showWarningMessageForAltriVerbaliDaSincronizzare = result != null;
                        sincronizzaTuttiGliAppuntamentiNonSincronizzati();
                    } else {
                        String message = "" + getString(R.string.verbale_sincronizzato_correttamente);
                        if (result != null) {
                            // A non-null server result is appended under the success message.
                            message += " \n" + result;
                        }

                        MercuryDialogHelper.showDialog(VerbaleActivity.this, message, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                setResult(RESULT_OK);
                                fillView(false);
                            }
                        });
                    }
                }
            });

            apiManager = new MercuryApiManager(this, invioPeriziaRequest, progressDialog);
            apiManager.executeRequest();

        } catch (Exception e) {
            e.printStackTrace();
            operationBeforeAlertingUserOnError(previousStatus);
            MercuryDialogHelper.showDialog(VerbaleActivity.this, getString(R.string.errore_generico_chiamata), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    fillView(false);
                }
            });

        }
    }

    /**
     * The OK result is set only when the status really changes, since a report that already was
     * final and unsynced gives the caller nothing new. The status is then set and stored.
     */
    private void operationBeforeAlertingUserOnError(Appuntamento.STATUS previousStatus) {
        if (previousStatus != Appuntamento.STATUS.CHIUSO_DEFINITIVAMENTE_MA_NON_SINCRONIZZATO)
            setResult(RESULT_OK);
        verbale.getAppuntamento().setStatus(Appuntamento.STATUS.CHIUSO_DEFINITIVAMENTE_MA_NON_SINCRONIZZATO);
        storageManager.storeVerbale(verbale);
    }

    /**
     * Sends the first report in the list and, on success, marks it synced, stores it, removes it
     * from the list and calls itself with the rest. Three queued reports therefore mean three
     * requests in a row. The list is modified in place, and an error stops the chain, leaving the
     * remaining reports unsynced.
     */
    private void sincronizzaAppuntamento(final List<Verbale> verbaliDaSincronizzare) {
        final Verbale verbaleDaSincronizzare = verbaliDaSincronizzare.get(0);
        try {
            final InviaPeriziaRequest invioPeriziaRequest = new InviaPeriziaRequest(this, verbaleDaSincronizzare);
            final ProgressDialog progressDialog = ProgressDialog.show(this, "", getString(R.string.loading));
            invioPeriziaRequest.setOnErrorListener(new OnErrorListener() {
                @Override
                public void onError(BlowFishError error) {
                    progressDialog.dismiss();
                    MercuryDialogHelper.showDialog(VerbaleActivity.this, getString(R.string.errore_sincronizzazione_lista_appuntamenti), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            setResult(RESULT_OK);
                            fillView(false);
                        }
                    });
                }
            });

            invioPeriziaRequest.setOnFinishListener(new OnFinishListener<String>() {
                @Override
                public void onFinish(String result, boolean fromCache) {
                    progressDialog.dismiss();
                    if (result != null) showWarningMessageForAltriVerbaliDaSincronizzare = true;
                    verbaleDaSincronizzare.getAppuntamento().setStatus(Appuntamento.STATUS.CHIUSO_E_SINCRONIZZATO);
                    storageManager.storeVerbale(verbaleDaSincronizzare);
                    verbaliDaSincronizzare.remove(verbaleDaSincronizzare);
                    if (verbaliDaSincronizzare.isEmpty()) {
                        // The warning appears once at the end, if any report in the chain got a
                        // non-null server result.
                        if (showWarningMessageForAltriVerbaliDaSincronizzare) {
                            MercuryDialogHelper.showDialog(VerbaleActivity.this, getString(R.string.error_in_sending_emails), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    setResult(RESULT_OK);
                                    fillView(false);
                                }
                            });
                        } else {
                            setResult(RESULT_OK);
                            fillView(false);
                        }
                    } else {
                        sincronizzaAppuntamento(verbaliDaSincronizzare);
                    }
                }
            });

            apiManager = new MercuryApiManager(this, invioPeriziaRequest, progressDialog);
            apiManager.executeRequest();

        } catch (Exception e) {
            e.printStackTrace();
            setResult(RESULT_OK);
            MercuryDialogHelper.showDialog(VerbaleActivity.this, getString(R.string.errore_generico_chiamata), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    setResult(RESULT_OK);
                    fillView(false);
                }
            });

        }
    }

    /***************************************************************************************************************
     ON BACK PRESSED (CON POPUP)
     ***************************************************************************************************************/
    private boolean canExitWithoutSaving = true;

    @Override
    public void onBackPressed() {
        if (verbale != null && verbale.getAppuntamento() != null && verbale.getAppuntamento().getStatus() == Appuntamento.STATUS.MODIFICATO) {
            if (canExitWithoutSaving) {
                MercuryDialogHelper.showDialog(VerbaleActivity.this, getString(R.string.conferma_uscita_verbale_modificato), getString(R.string.si), getString(R.string.no), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (which == DialogInterface.BUTTON_POSITIVE) {
                                    finish();
                                }
                            }
                        }
                );
            } else {
                MercuryDialogHelper.showDialog(VerbaleActivity.this, getString(R.string.conferma_uscita_verbale_riaperto), getString(R.string.si), getString(R.string.no), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (which == DialogInterface.BUTTON_POSITIVE) {
                                    eliminaFotoDiPuntiEliminatiAndFinish();
                                }
                            }
                        }
                );
            }
        } else if (verbale != null && verbale.getAppuntamento() != null && verbale.getAppuntamento().getStatus() == Appuntamento.STATUS.CHIUSO_E_RIAPRIBILE) {
            storageManager.storeVerbale(verbale);
            setResult(RESULT_OK);
            super.onBackPressed();
        } else {
            super.onBackPressed();
        }
    }


    /***************************************************************************************************************
     VALIDATION MANAGEMENT
     ***************************************************************************************************************/
    private void showLayoutValidazione(boolean checkSubmit) {
        LinearLayout validazioneLinearLayout = findViewById(R.id.validazione_linearlayout);
        if (checkSubmit) {
            validazioneLinearLayout.setVisibility(View.VISIBLE);
        } else {
            validazioneLinearLayout.setVisibility(View.GONE);
        }
    }

    /**
     * One shared watcher instance for several fields, so removeTextChangedListener with this same
     * object detaches it from each field.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            validateAndUpdateSubmitButton();
        }
    };

    /**
     * Created lazily and then reused, so that the remove calls in removeTextWatcherForValidation
     * get the same instance that was added.
     */
    private PlateTextWatcher numeroPatenteTextWatcher;
    private NumberTextWatcher percorrenzaSostitutivoTextWatcher;
    private TextWatcher locationTextWatcher;

    /**
     * Detaches every validation watcher and the switch listener before a fill, so the fill does
     * not run validation and a later setup leaves one watcher per field.
     */
    private void removeTextWatcherForValidation() {
        final EditText nomeCognomeEdittext = findViewById(R.id.nome_e_cognome_edittext);
        final EditText telefonoEdittext = findViewById(R.id.telefono_edittext);
        final EditText numeroPatenteEdittext = findViewById(R.id.numero_patente_edittext);
        final EditText cellulareEdittext = findViewById(R.id.cellulare_edittext);

        final RelativeLayout periziaSostitutivaRelativeLayout = findViewById(R.id.perizia_veicolo_sostitutivo_relativelayout);
        final RelativeLayout periziaClienteRelativeLayout = findViewById(R.id.perizia_veicolo_cliente_relativelayout);
        final EditText percorrenzaEdittext = periziaSostitutivaRelativeLayout.findViewById(R.id.percorrenza_edittext);
        final EditText carburanteSostitutivoEdittext = periziaSostitutivaRelativeLayout.findViewById(R.id.carburante_edittext);
        final EditText carburanteClienteEdittext = periziaClienteRelativeLayout.findViewById(R.id.carburante_edittext);
        final EditText percorrenzaClienteEdittext = periziaClienteRelativeLayout.findViewById(R.id.percorrenza_edittext);
        final EditText locationEditText = getLocationFatherLayout().findViewById(R.id.location_edittext);

        carburanteSostitutivoEdittext.removeTextChangedListener(textWatcher);
        percorrenzaEdittext.removeTextChangedListener(percorrenzaSostitutivoTextWatcher);
        carburanteClienteEdittext.removeTextChangedListener(textWatcher);
        carburanteClienteEdittext.removeTextChangedListener(textWatcher);
        percorrenzaClienteEdittext.removeTextChangedListener(percorrenzaSostitutivoTextWatcher);
        locationEditText.removeTextChangedListener(locationTextWatcher);

        removeSwitchListener();

        nomeCognomeEdittext.removeTextChangedListener(textWatcher);
        telefonoEdittext.removeTextChangedListener(textWatcher);
        numeroPatenteEdittext.removeTextChangedListener(numeroPatenteTextWatcher);
        cellulareEdittext.removeTextChangedListener(textWatcher);
    }

    /**
     * The subclass returns the section that holds the location field used for the navigator and
     * its watcher.
     */
    protected abstract RelativeLayout getLocationFatherLayout();

    /**
     * Attaches the validation watchers after the fields hold their values, so only user edits
     * trigger validation from here on.
     */
    protected void setUpTextWatcherForValidation() {

        final EditText nomeCognomeEdittext = findViewById(R.id.nome_e_cognome_edittext);
        final EditText telefonoEdittext = findViewById(R.id.telefono_edittext);
        final EditText cellulareEdittext = findViewById(R.id.cellulare_edittext);

        final RelativeLayout periziaSostitutivaRelativeLayout = findViewById(R.id.perizia_veicolo_sostitutivo_relativelayout);
        final EditText carburanteSostitutivoEdittext = periziaSostitutivaRelativeLayout.findViewById(R.id.carburante_edittext);
        final EditText percorrenzaEdittext = periziaSostitutivaRelativeLayout.findViewById(R.id.percorrenza_edittext);

        addVerbaleValidationListener(carburanteSostitutivoEdittext);
        setPercorrenzaSostitutivoTextWatcher(percorrenzaEdittext);
        setLocationEditTextTextWatcher();

        setUpSwitchListener();

        addVerbaleValidationListener(nomeCognomeEdittext);
        addVerbaleValidationListener(telefonoEdittext);
        addNumeroPatenteListener();
        addVerbaleValidationListener(cellulareEdittext);
    }

    /**
     * Enables the navigator while the address has more than 2 characters, so "Via" enables it and
     * "Vi" does not, then validates after each change.
     */
    private void setLocationEditTextTextWatcher() {
        final RelativeLayout father = getLocationFatherLayout();
        final EditText locationEditText = father.findViewById(R.id.location_edittext);

        if (locationTextWatcher == null) {
            locationTextWatcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    Log.d(TAG, "SIZE: " + s.length());
                    if (s.length() > MIN_NUMBER_OF_CHARACTERS_FOR_ADDRESS) {
                        enableNavigatoreLayout(father, true);
                    } else {
                        enableNavigatoreLayout(father, false);
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {
                    validateAndUpdateSubmitButton();
                }
            };
        }
        locationEditText.addTextChangedListener(locationTextWatcher);
    }

    private void addVerbaleValidationListener(final EditText editText) {
        editText.addTextChangedListener(textWatcher);
    }

    /**
     * The licence watcher keeps its own formatting step through super, then validates. It is bound
     * to the field found when it is first created.
     */
    private void addNumeroPatenteListener() {
        final EditText editText = findViewById(R.id.numero_patente_edittext);
        if (numeroPatenteTextWatcher == null) {
            numeroPatenteTextWatcher = new PlateTextWatcher(editText) {
                @Override
                public void afterTextChanged(Editable s) {
                    super.afterTextChanged(s);
                    validateAndUpdateSubmitButton();
                }
            };
        }
        editText.addTextChangedListener(numeroPatenteTextWatcher);
    }

    /**
     * Debounces validation of the mileage field: each change cancels the pending run and posts a
     * new one for 200 ms later, so typing "12500" quickly validates once, 200 ms after the last
     * key.
     */
    private Handler percorrenzaHandler = new Handler();
    private Runnable validateHandlerRunnable = new Runnable() {
        @Override
        public void run() {
            validateAndUpdateSubmitButton();
        }
    };

    /**
     * The NumberTextWatcher handles the number formatting, and validation is only scheduled
     * through percorrenzaHandler.
     */
    private void setPercorrenzaSostitutivoTextWatcher(final EditText percorrenzaSostitutivoEditText) {
        if (percorrenzaSostitutivoTextWatcher == null) {
            percorrenzaSostitutivoTextWatcher = new NumberTextWatcher(percorrenzaSostitutivoEditText) {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    Log.d(TAG, s.toString());
                    super.onTextChanged(s, start, before, count);
                    percorrenzaHandler.removeCallbacks(validateHandlerRunnable);
                    percorrenzaHandler.postDelayed(validateHandlerRunnable, 200);
                }
            };
        }
        percorrenzaSostitutivoEditText.addTextChangedListener(percorrenzaSostitutivoTextWatcher);
    }

    /**
     * The removal is posted, not run directly, so the progress dialog can appear before the work
     * starts. Photos of points whose sync status is NEW are removed, then the screen finishes with
     * OK.
     */
    private void eliminaFotoDiPuntiEliminatiAndFinish() {
        final ProgressDialog progressDialog = ProgressDialog.show(this, "", getString(R.string.loading));
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                verbale.getAppuntamento().rimuoviFotoDiPunti(VerbaleActivity.this, Punto.SYNC_STATUS.NEW);
                progressDialog.dismiss();
                UiThread.run(VerbaleActivity.this, new Runnable() {
                    @Override
                    public void run() {
                        setResult(RESULT_OK);
                        finish();
                    }
                });
            }
        });
    }

    /**
     * A closed report shows the location as plain text with the navigator disabled. An open one
     * shows an editable field prefilled from the report, with the navigator enabled only above the
     * minimum length.
     */
    protected void enableLuogoLinearLayout(final RelativeLayout periziaVeicoloRelativeLayout) {
        RelativeLayout luogoLinearLayout = periziaVeicoloRelativeLayout.findViewById(R.id.luogo_linearlayout);
        EditText locationEditText = periziaVeicoloRelativeLayout.findViewById(R.id.location_edittext);
        TextView locationTextView = periziaVeicoloRelativeLayout.findViewById(R.id.location_textview);
        luogoLinearLayout.setVisibility(View.VISIBLE);

        if (isVerbaleChiuso()) {
            locationEditText.setVisibility(View.GONE);
            locationTextView.setVisibility(View.VISIBLE);
            locationTextView.setText(verbale.getLuogoVeicoloCliente());
            enableNavigatoreLayout(periziaVeicoloRelativeLayout, false);
        } else {
            locationEditText.setVisibility(View.VISIBLE);
            locationEditText.setText(verbale.getLuogoVeicoloCliente());
            if (locationEditText.getText() != null && locationEditText.getText().toString().length() > MIN_NUMBER_OF_CHARACTERS_FOR_ADDRESS) {
                enableNavigatoreLayout(periziaVeicoloRelativeLayout, true);
            } else {
                enableNavigatoreLayout(periziaVeicoloRelativeLayout, false);
            }
            locationTextView.setVisibility(View.GONE);

        }
    }

    /**
     * Enables or disables the container, icon and label together, so they always share one state.
     */
    private void enableNavigatoreLayout(RelativeLayout periziaVeicoloRelativeLayout, boolean enabled) {
        LinearLayout navigatoreLinearLayout = periziaVeicoloRelativeLayout.findViewById(R.id.navigatore_linearlayout);
        ImageView navigatoreIcon = navigatoreLinearLayout.findViewById(R.id.navigatore_imageview);
        TextView navigatoreTextView = navigatoreLinearLayout.findViewById(R.id.navigatore_textview);
        navigatoreLinearLayout.setEnabled(enabled);
        navigatoreIcon.setEnabled(enabled);
        navigatoreTextView.setEnabled(enabled);

    }


    /**
     * Returns the delegate id of the first contract that exists, checking the client delivery,
     * replacement delivery, client pickup and replacement pickup in that order. The id itself may
     * be null, and callers then fall back to the spinner choice.
     */
    private String getDelegateIdFromContractIfExist() {

        Appuntamento appuntamento = verbale.getAppuntamento();

        if (appuntamento.hasConsegnaVeicoloContratto())
            return appuntamento.getConsegnaVeicoloContratto().getIdDelegatoConsegnaRitiro();

        if (appuntamento.hasConsegnaVeicoloSostitutivo())
            return appuntamento.getConsegnaVeicoloSostitutivo().getIdDelegatoConsegnaRitiro();

        if (appuntamento.hasRitiroVeicoloContratto())
            return appuntamento.getRitiroVeicoloContratto().getIdDelegatoConsegnaRitiro();

        if (appuntamento.hasRitiroVeicoloSostitutivo())
            return appuntamento.getRitiroVeicoloSostitutivo().getIdDelegatoConsegnaRitiro();

        return null;
    }

    /**
     * Writes the fuel fields into the delivery contract when it is NBT, or else into the pickup
     * contract when that is NBT; the delivery contract wins when both are. Blank fields leave the
     * stored values unchanged.
     */
    private void salvaDatiCarburanteIfNbt() {
        EditText costoCarburanteEdittext = findViewById(R.id.costo_carburante_edittext);
        EditText costoCarburanteDaAddebitareEdittext = findViewById(R.id.costo_carburante_da_addebitare_edittext);
        EditText numeroOttaviCarburantiEdittext = findViewById(R.id.carburante_edittext);

        if (verbale.getAppuntamento().getConsegnaVeicoloContratto() != null && verbale.getAppuntamento().getConsegnaVeicoloContratto().isContrattoNBT()) {

            if (getStringValue(costoCarburanteEdittext) != null) {
                // getDoubleValue reads "7,5" as 7.5, and text with no number yet, such as ".", as
                // NaN.
                verbale.getAppuntamento().getConsegnaVeicoloContratto().setCostoCarburante(getDoubleValue(getStringValue(costoCarburanteEdittext)));
            }
            if (getStringValue(costoCarburanteDaAddebitareEdittext) != null) {
                verbale.getAppuntamento().getConsegnaVeicoloContratto().setCostoCarburanteDaAddebitare(getDoubleValue(getStringValue(costoCarburanteDaAddebitareEdittext)));
            }
            if (getStringValue(numeroOttaviCarburantiEdittext) != null) {
                verbale.getAppuntamento().getConsegnaVeicoloContratto().setNumeroOttaviCarburante(getDoubleValue(getStringValue(numeroOttaviCarburantiEdittext)));
            }

        } else if (verbale.getAppuntamento().getRitiroVeicoloContratto() != null && verbale.getAppuntamento().getRitiroVeicoloContratto().isContrattoNBT()) {

            if (getStringValue(costoCarburanteEdittext) != null) {
                verbale.getAppuntamento().getRitiroVeicoloContratto().setCostoCarburante(getDoubleValue(getStringValue(costoCarburanteEdittext)));
            }
            if (getStringValue(costoCarburanteDaAddebitareEdittext) != null) {
                verbale.getAppuntamento().getRitiroVeicoloContratto().setCostoCarburanteDaAddebitare(getDoubleValue(getStringValue(costoCarburanteDaAddebitareEdittext)));
            }
            if (getStringValue(numeroOttaviCarburantiEdittext) != null) {
                verbale.getAppuntamento().getRitiroVeicoloContratto().setNumeroOttaviCarburante(getDoubleValue(getStringValue(numeroOttaviCarburantiEdittext)));
            }

        }

    }

}

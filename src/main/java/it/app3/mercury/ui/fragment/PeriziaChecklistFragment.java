/*
 * Runs one page of the perizia flow: for a sostitutivo vehicle it shows a yes/no checklist of
 * seven rows and four numeric counters, and for every vehicle a free-text note. The fragment reads
 * the vehicle, the appointment id and the readOnly and isSostitutivo flags from its arguments, and
 * keeps a Perizia loaded through MercuryStorageManager as shared state that the radio-button and
 * text listeners write into as the user edits. On each onResumeFragment the perizia is reloaded
 * and pushed into the views, and on onPauseFragment it is stored back. The toolbar's right button
 * either closes the activity or validates, stores and returns the vehicle as the activity result.
 */
package it.app3.mercury.ui.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import it.app3.mercury.R;
import it.app3.mercury.helper.mercury.MercuryDialogHelper;
import it.app3.mercury.interfaces.FragmentLifecycle;
import it.app3.mercury.models.Perizia;
import it.app3.mercury.models.Punto;
import it.app3.mercury.models.Veicolo;
import it.app3.mercury.storage.MercuryStorageManager;
import it.app3.mercury.ui.activity.PeriziaActivity;
import it.app3.mercury.widget.MercuryToolbar;

/**
 * Row fields are looked up only when isSostitutivo is true; otherwise they stay null, and every
 * path that touches them is guarded by the same flag.
 */
public class PeriziaChecklistFragment extends Fragment implements FragmentLifecycle {

    private static final String PARAM_VEICOLO = "parametro_veicolo";
    private static final String PARAM_ID_APPUNTAMENTO = "parametro_id_appuntamento";
    private static final String PARAM_READ_ONLY = "parametro_read_only";
    private static final String PARAM_IS_SOSTITUTIVO = "parametro_is_sostitutivo";
    /**
     * Sentinel for a counter with no number: getIntegerValue returns it for empty or unparsable
     * text, getValueFromModel turns it back into an empty field, and isValid rejects a perizia
     * whose counters still hold it.
     */
    public static final int DEFAULT_EMPTY_VALUE = -1;
    /**
     * When true, counters and note show as plain text, the subtitle gives the read-only hint, the
     * right button only closes the activity, and onPauseFragment never stores the perizia.
     */
    private boolean readOnly;
    private String idAppuntamento;

    /**
     * Shared model that all listeners edit. It is replaced on each resume by loadPerizia and may
     * be null when storage holds none, in which case saving and storing are skipped.
     */
    private Perizia perizia;
    /**
     * The note listener writes into this object rather than into perizia.
     */
    private Veicolo veicolo;
    private MercuryStorageManager storageManager;

    /**
     * Chooses between the full checklist and a note-only page. It decides the title, whether the
     * scroll view is shown, and whether the rows are looked up, listened to and validated.
     */
    private boolean isSostitutivo;

    /**
     * Each row is a layout that reuses the same child ids (si/no radio buttons, or contenuto edit
     * and text views, plus nome_textview), so the helpers below find children relative to the row
     * they are given.
     */
    private LinearLayout documentiVeicoloItem;
    private LinearLayout vehicleDirtyItem;
    private LinearLayout navigatorItem;
    private LinearLayout docComplaintItem;
    private LinearLayout tendalinoBagagliaioItem;
    private LinearLayout dotazioniItem;
    private LinearLayout librettoOriginaleItem;
    private LinearLayout chiaviADistanzaItem;
    private LinearLayout chiaviNonADistanzaItem;
    private LinearLayout carteRicaricaItem;
    private LinearLayout caviRicaricaItem;

    public PeriziaChecklistFragment() {

    }

    /**
     * Packs the arguments that onCreate reads back; readOnly and isSostitutivo are set only there
     * and keep their values for the fragment's life.
     */
    public static PeriziaChecklistFragment newInstance(Veicolo veicolo, String idAppuntamento, boolean readOnly, boolean isSostitutivo) {
        PeriziaChecklistFragment fragment = new PeriziaChecklistFragment();
        Bundle args = new Bundle();
        args.putSerializable(PARAM_VEICOLO, veicolo);
        args.putSerializable(PARAM_ID_APPUNTAMENTO, idAppuntamento);
        args.putBoolean(PARAM_READ_ONLY, readOnly);
        args.putBoolean(PARAM_IS_SOSTITUTIVO, isSostitutivo);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets this fragment join the options menu, so onPrepareOptionsMenu and
        // onOptionsItemSelected are called for it.
        setHasOptionsMenu(true);
        storageManager = new MercuryStorageManager(getActivity());
        if (getArguments() != null) {
            veicolo = (Veicolo) getArguments().getSerializable(PARAM_VEICOLO);
            idAppuntamento = getArguments().getString(PARAM_ID_APPUNTAMENTO);
            readOnly = getArguments().getBoolean(PARAM_READ_ONLY);
            isSostitutivo = getArguments().getBoolean(PARAM_IS_SOSTITUTIVO);
        }
        // First load of the perizia. onResumeFragment loads it again and handles the missing case,
        // so this copy serves only until then.
        perizia = storageManager.loadPerizia();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_perizia_checklist, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Order matters: rows must be found before their labels are set and before setUpListeners
        // attaches to them. All of this runs after inflation, so getView is non-null.
        setProperTitleAndSubtitle();
        if (isSostitutivo) {
            getItemsLayout();
            setUpLayoutTexts();
        }
        toggleScrollView();
        setUpListeners();
        // Highlights the page indicator image tied to this page.
        ImageView currentPageIndicator = view.findViewById(R.id.view_pager_indicator_5_imageview);
        currentPageIndicator.setSelected(true);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Drops the avanti item from the menu so this page offers no forward action.
        menu.removeItem(R.id.avanti_item);
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Only the home button is handled, by the activity's own method; every item, handled or
        // not, is reported as consumed.
        if (id == android.R.id.home) {
            ((PeriziaActivity) getActivity()).onLeftActionBarButtonPressed();
        }
        return true;
    }

    private void toggleScrollView() {
        if (getView() != null) {
            ScrollView scrollView = getView().findViewById(R.id.checklist_scrollview);
            if (isSostitutivo) {
                scrollView.setVisibility(View.VISIBLE);
            } else {
                scrollView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Sostitutivo pages are titled checklist with a hint subtitle that differs in read-only mode;
     * other pages are titled note and hide the subtitle.
     */
    private void setProperTitleAndSubtitle() {
        View view = getView();
        if (view != null) {
            TextView titolo = view.findViewById(R.id.titolo_textview);
            TextView subtitolo = view.findViewById(R.id.sottotitolo_textview);
            if (isSostitutivo) {
                subtitolo.setVisibility(View.VISIBLE);
                titolo.setText(getString(R.string.checklist));
                if (readOnly) {
                    subtitolo.setText(R.string.checklist_hint_read_only);
                } else {
                    subtitolo.setText(R.string.checklist_hint);
                }
            } else {
                titolo.setText(getString(R.string.note));
                subtitolo.setVisibility(View.GONE);
            }
        }
    }

    private void getItemsLayout() {
        View view = getView();
        if (view != null) {
            documentiVeicoloItem = view.findViewById(R.id.documenti_veicolo_item);
            vehicleDirtyItem = view.findViewById(R.id.vehicle_dirty_item);
            navigatorItem = view.findViewById(R.id.navigator_item);
            docComplaintItem = view.findViewById(R.id.doc_complaint_item);
            tendalinoBagagliaioItem = view.findViewById(R.id.tendalino_bagagliaio_item);
            dotazioniItem = view.findViewById(R.id.dotazioni_item);
            librettoOriginaleItem = view.findViewById(R.id.libretto_originale_item);
            chiaviADistanzaItem = view.findViewById(R.id.chiavi_a_distanza_item);
            chiaviNonADistanzaItem = view.findViewById(R.id.chiavi_non_a_distanza_item);
            carteRicaricaItem = view.findViewById(R.id.carte_ricarica_item);
            caviRicaricaItem = view.findViewById(R.id.cavi_ricarica_item);
        }
    }

    /**
     * All rows share one layout, so only the label text set here tells them apart on screen.
     */
    private void setUpLayoutTexts() {
        setCheckListProperText(documentiVeicoloItem, getString(R.string.checklist_presenza_documenti));
        setCheckListProperText(vehicleDirtyItem, getString(R.string.checklist_vehicle_dirty));
        setCheckListProperText(navigatorItem, getString(R.string.checklist_navigator));
        setCheckListProperText(docComplaintItem, getString(R.string.checklist_doc_complaint));
        setCheckListProperText(tendalinoBagagliaioItem, getString(R.string.checklist_presenza_tendalino_bagagliaio));
        setCheckListProperText(dotazioniItem, getString(R.string.checklist_presenza_dotazioni));
        setCheckListProperText(librettoOriginaleItem, getString(R.string.checklist_presenza_libretto_originale));
        setCheckListProperText(chiaviADistanzaItem, getString(R.string.checklist_numero_chiavi_a_distanza));
        setCheckListProperText(chiaviNonADistanzaItem, getString(R.string.checklist_numero_chiavi_non_a_distanza));
        setCheckListProperText(carteRicaricaItem, getString(R.string.checklist_numero_carte_ricarica));
        setCheckListProperText(caviRicaricaItem, getString(R.string.checklist_numero_cavi_ricarica));
    }

    /**
     * The note listener is attached for every vehicle, the row listeners only when the rows were
     * looked up.
     */
    private void setUpListeners() {
        if (isSostitutivo) {
            setYesNoListener(documentiVeicoloItem);
            setYesNoListener(vehicleDirtyItem);
            setYesNoListener(navigatorItem);
            setYesNoListener(docComplaintItem);
            setYesNoListener(tendalinoBagagliaioItem);
            setYesNoListener(dotazioniItem);
            setYesNoListener(librettoOriginaleItem);
            setCounterListener(chiaviADistanzaItem);
            setCounterListener(chiaviNonADistanzaItem);
            setCounterListener(carteRicaricaItem);
            setCounterListener(caviRicaricaItem);
        }
        setNoteListener();
    }

    /**
     * Only the button that becomes checked reports, so switching from si to no writes UNSELECTED
     * once and unchecking calls nothing. The setChecked calls in updateYesNoLayout also pass
     * through here, writing the same status back into perizia.
     */
    private void setYesNoListener(final LinearLayout container) {
        RadioButton siRadioButton = container.findViewById(R.id.si_radiobutton);
        RadioButton noRadioButton = container.findViewById(R.id.no_radiobutton);

        siRadioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    containerCheckboxPressed(container, true);
                }
            }
        });

        noRadioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    containerCheckboxPressed(container, false);
                }
            }
        });
    }

    private void setCounterListener(final LinearLayout container) {
        EditText contenutoEditText = container.findViewById(R.id.contenuto_edittext);
        // Every change, including the setText done by updateCounterLayout, is parsed and stored in
        // the matching perizia counter.
        contenutoEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                containerEditTextChanged(container, s);
            }
        });
    }

    private void setNoteListener() {
        if (getView() != null) {
            EditText noteEditText = getView().findViewById(R.id.note_edittext);
            noteEditText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // The note is kept on the vehicle; a null Editable stores null.
                    veicolo.setNotePeriziaVeicolo(s == null ? null : s.toString());
                }
            });
        }
    }

    /**
     * Identity comparison against the row fields picks the counter. For example, typing 2 in the
     * cavi row sets the cavi counter to 2, and clearing it sets DEFAULT_EMPTY_VALUE, so isValid
     * will then block the save.
     */
    private void containerEditTextChanged(LinearLayout container, Editable s) {
        int value = getIntegerValue(s);
        if (container == chiaviADistanzaItem) {
            perizia.setNumeroChiaviDistanza(value);
        } else if (container == chiaviNonADistanzaItem) {
            perizia.setNumeroChiaviNonADistanza(value);
        } else if (container == carteRicaricaItem) {
            perizia.setNumeroCarteRicaricaElettrica(value);
        } else if (container == caviRicaricaItem) {
            perizia.setNumeroCaviRicarica(value);
        }
    }

    /**
     * Blank text, spaces only included, gives DEFAULT_EMPTY_VALUE. Otherwise Integer.parseInt is
     * used, and a failure such as "abc", a value with surrounding spaces or a number too large for
     * an int is printed and also leaves DEFAULT_EMPTY_VALUE.
     */
    private int getIntegerValue(Editable s) {
        int result = DEFAULT_EMPTY_VALUE;
        try {
            result = (s == null || s.toString().trim().length() == 0) ? DEFAULT_EMPTY_VALUE : Integer.parseInt(s.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Maps a checked button to the perizia status of its row; counter rows match none of the
     * branches and are ignored.
     */
    private void containerCheckboxPressed(LinearLayout container, boolean selected) {
        Perizia.Status status = getStatus(selected);
        if (container == documentiVeicoloItem) {
            perizia.setPresenzaDocumentiVeicolo(status);
        } else if (container == vehicleDirtyItem) {
            perizia.setIsVehicleDirty(status);
        } else if (container == navigatorItem) {
            perizia.setHasNavigator(status);
        } else if (container == docComplaintItem) {
            perizia.setIsDocCompliant(status);
        } else if (container == tendalinoBagagliaioItem) {
            perizia.setPresenzaTendalinoBagagliaio(status);
        } else if (container == dotazioniItem) {
            perizia.setPresenzaDotazioni(status);
        } else if (container == librettoOriginaleItem) {
            perizia.setPresenzaLibrettoOriginale(status);
        }
    }

    /**
     * NOT_SELECTED_NOR_UNSELECTED is never produced here, so once answered a row cannot return to
     * unanswered from this page.
     */
    private Perizia.Status getStatus(boolean selected) {
        return selected ? Perizia.Status.SELECTED : Perizia.Status.UNSELECTED;
    }

    private void setCheckListProperText(LinearLayout container, String text) {
        TextView nomeTextView = container.findViewById(R.id.nome_textview);
        nomeTextView.setText(text);
    }

    /**
     * Called on each resume because the toolbar belongs to the activity rather than to this
     * fragment's view; it shows the right button and points it at this fragment.
     */
    private void setUpActionBar() {
        MercuryToolbar toolbar = getActivity().findViewById(R.id.toolbar);
        toolbar.showRightCustomButton(true);
        toolbar.setRightButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read-only pages just close, without storing or setting a result.
                if (readOnly) {
                    getActivity().finish();
                } else {
                    validateAndSave();
                }
            }
        });
        if (readOnly) {
            toolbar.setRightButtonText(getString(R.string.chiudi));
        } else {
            // The right button says confirm only when the appointment id equals
            // EMPTY_APPOINTMENT_ID; any other id shows salva. idAppuntamento must be non-null when
            // the fragment is editable.
            int stringId = idAppuntamento.equals(PeriziaActivity.EMPTY_APPOINTMENT_ID) ? R.string.confirm : R.string.salva;
            toolbar.setRightButtonText(getString(stringId));
        }
    }

    /**
     * After a successful save the confirmation dialog must be dismissed before RESULT_OK is set
     * and the activity finishes.
     */
    private void validateAndSave() {
        // Without a stored perizia there is nothing to save: loadPerizia has said so.
        if (perizia != null && isValid()) {
            // Promotion runs before storePerizia so the stored copy carries the NEW status.
            promuoviTuttiIPuntiJustAddedANew();
            storePerizia();
            MercuryDialogHelper.showDialog(getActivity(), getString(R.string.perizia_veicolo_salvata_correttamente), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent();
                    // The caller gets back the vehicle, which carries the note typed on this page,
                    // under PeriziaActivity.EXTRA_VEICOLO.
                    intent.putExtra(PeriziaActivity.EXTRA_VEICOLO, veicolo);
                    getActivity().setResult(Activity.RESULT_OK, intent);
                    getActivity().finish();
                }
            });
        }
    }

    /**
     * Non-sostitutivo pages have no required fields. Otherwise yes/no rows are checked before
     * counters, so one dialog is shown at a time: with every row answered but the cavi counter
     * empty, the campi non compilati message appears and the save is blocked.
     */
    private boolean isValid() {
        if (!isSostitutivo) {
            return true;
        }
        if (perizia.getHasNavigator() == Perizia.Status.NOT_SELECTED_NOR_UNSELECTED
                || perizia.getIsVehicleDirty() == Perizia.Status.NOT_SELECTED_NOR_UNSELECTED
                || perizia.getIsDocCompliant() == Perizia.Status.NOT_SELECTED_NOR_UNSELECTED
                || perizia.getPresenzaDocumentiVeicolo() == Perizia.Status.NOT_SELECTED_NOR_UNSELECTED
                || perizia.getPresenzaDotazioni() == Perizia.Status.NOT_SELECTED_NOR_UNSELECTED
                || perizia.getPresenzaTendalinoBagagliaio() == Perizia.Status.NOT_SELECTED_NOR_UNSELECTED
                || perizia.getPresenzaLibrettoOriginale() == Perizia.Status.NOT_SELECTED_NOR_UNSELECTED) {
            MercuryDialogHelper.showDialog(getActivity(), getString(R.string.checklist_tutti_campi_devono_essere_compilati), null);
            return false;
        } else if (perizia.getNumeroChiaviDistanza() == DEFAULT_EMPTY_VALUE
                || perizia.getNumeroChiaviNonADistanza() == DEFAULT_EMPTY_VALUE
                || perizia.getNumeroCarteRicaricaElettrica() == DEFAULT_EMPTY_VALUE
                || perizia.getNumeroCaviRicarica() == DEFAULT_EMPTY_VALUE) {
            MercuryDialogHelper.showDialog(getActivity(), getString(R.string.checklist_presenza_campi_non_compilati), null);
            return false;
        }
        return true;
    }

    /**
     * For a missing perizia, the dialog's button removes this fragment from the activity; perizia
     * stays null, which the null checks in saving, onPauseFragment and onResumeFragment rely on.
     */
    private void loadPerizia() {
        perizia = storageManager.loadPerizia();
        if (perizia == null) {
            MercuryDialogHelper.showDialog(getActivity(), getString(R.string.errore_veicolo_non_presente), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    getActivity().getSupportFragmentManager().beginTransaction().remove(PeriziaChecklistFragment.this).commit();
                }
            });
        }
    }

    @Override
    public void onPauseFragment() {
        // Edits are stored whenever the page is left, unless the page is read-only or no perizia
        // was found, so work survives paging without an explicit save.
        if (!readOnly && perizia != null) {
            storePerizia();
        }
    }

    /**
     * Turns every JUST_ADDED point into NEW and leaves other statuses as they are. Runs only on an
     * explicit save, never from onPauseFragment.
     */
    private void promuoviTuttiIPuntiJustAddedANew() {
        for (Punto punto : perizia.getPunti()) {
            if (punto.getSyncStatus() == Punto.SYNC_STATUS.JUST_ADDED) {
                punto.setSyncStatus(Punto.SYNC_STATUS.NEW);
            }
        }
    }

    /**
     * Every store path flags the perizia as changed locally before writing it.
     */
    private void storePerizia() {
        perizia.setUpdatedLocally(true);
        storageManager.storePerizia(perizia);
    }

    @Override
    public void onResumeFragment() {
        setUpActionBar();
        // The perizia is read again from storage on every resume, replacing the copy loaded in
        // onCreate with what other pages may have stored. Without one, loadPerizia's dialog is
        // all the page shows.
        loadPerizia();
        if (perizia != null)
            updateView();
    }

    /**
     * Pushing values into the views fires the listeners set in onViewCreated, which write the same
     * values back, so this must run only with a non-null perizia.
     */
    private void updateView() {
        if (isSostitutivo) {
            updateYesNoLayout(documentiVeicoloItem, perizia.getPresenzaDocumentiVeicolo());
            updateYesNoLayout(vehicleDirtyItem, perizia.getIsVehicleDirty());
            updateYesNoLayout(navigatorItem, perizia.getHasNavigator());
            updateYesNoLayout(docComplaintItem, perizia.getIsDocCompliant());
            updateYesNoLayout(tendalinoBagagliaioItem, perizia.getPresenzaTendalinoBagagliaio());
            updateYesNoLayout(dotazioniItem, perizia.getPresenzaDotazioni());
            updateYesNoLayout(librettoOriginaleItem, perizia.getPresenzaLibrettoOriginale());
            updateCounterLayout(chiaviADistanzaItem, perizia.getNumeroChiaviDistanza());
            updateCounterLayout(chiaviNonADistanzaItem, perizia.getNumeroChiaviNonADistanza());
            updateCounterLayout(carteRicaricaItem, perizia.getNumeroCarteRicaricaElettrica());
            updateCounterLayout(caviRicaricaItem, perizia.getNumeroCaviRicarica());
        }
        updateNote();
    }

    /**
     * An unanswered status clears both buttons; unchecking triggers no write, so the perizia keeps
     * NOT_SELECTED_NOR_UNSELECTED.
     */
    private void updateYesNoLayout(LinearLayout container, Perizia.Status status) {
        RadioButton siRadioButton = container.findViewById(R.id.si_radiobutton);
        RadioButton noRadioButton = container.findViewById(R.id.no_radiobutton);
        switch (status) {
            case SELECTED:
                siRadioButton.setChecked(true);
                noRadioButton.setChecked(false);
                break;
            case UNSELECTED:
                siRadioButton.setChecked(false);
                noRadioButton.setChecked(true);
                break;
            case NOT_SELECTED_NOR_UNSELECTED:
                siRadioButton.setChecked(false);
                noRadioButton.setChecked(false);
                break;
        }
    }

    /**
     * Both the edit text and the text view get the value, and readOnly decides which one is
     * visible.
     */
    private void updateCounterLayout(LinearLayout container, int number) {
        String numberAsString = getValueFromModel(number);
        EditText contentEditText = container.findViewById(R.id.contenuto_edittext);
        contentEditText.setText(numberAsString);
        TextView contentTextView = container.findViewById(R.id.contenuto_textview);
        contentTextView.setText(numberAsString);
        if (readOnly) {
            contentEditText.setVisibility(View.GONE);
            contentTextView.setVisibility(View.VISIBLE);
        } else {
            contentEditText.setVisibility(View.VISIBLE);
            contentTextView.setVisibility(View.GONE);
        }
    }

    /**
     * The text comes from the vehicle, not the perizia, and setting the editable field fires the
     * note listener, which stores the same text back.
     */
    private void updateNote() {
        if (getView() != null) {
            TextView noteTextView = getView().findViewById(R.id.note_textview);
            noteTextView.setText(veicolo.getNotePeriziaVeicolo());
            EditText noteEditText = getView().findViewById(R.id.note_edittext);
            noteEditText.setText(veicolo.getNotePeriziaVeicolo());
            if (readOnly) {
                noteTextView.setVisibility(View.VISIBLE);
                noteEditText.setVisibility(View.GONE);
            } else {
                noteTextView.setVisibility(View.GONE);
                noteEditText.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * For example 3 becomes "3", while DEFAULT_EMPTY_VALUE becomes null, which setText shows as an
     * empty field.
     */
    private String getValueFromModel(int number) {
        String result = null;
        if (number != DEFAULT_EMPTY_VALUE) {
            try {
                result = Integer.toString(number);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }
}

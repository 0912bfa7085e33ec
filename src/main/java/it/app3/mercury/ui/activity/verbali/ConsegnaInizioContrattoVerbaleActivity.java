/*
 * Specialises the contract verbale screen for handing over a vehicle at contract start, and binds
 * its fields to the appointment's consegna contract. The overridden setup hooks fill three parts
 * of the screen: the piazzale picker, the driver section and the fuel fields. Each editable field
 * gets a watcher that writes every edit straight back into the contract object, and an emptied
 * field is stored as NaN. The spinner listener and the validation hooks share piazzaleSelezionato.
 * Picking the placeholder entry clears it, and an open verbale with no piazzale fails validation.
 * Signing asks for confirmation first when the chosen piazzale has the same name as the substitute
 * vehicle's current one.
 */
package it.app3.mercury.ui.activity.verbali;

import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import it.app3.android.ut.helper.DialogHelper;
import it.app3.mercury.R;
import it.app3.mercury.application.SystemConstant;
import it.app3.mercury.dto.PiazzaleDto;

import java.util.Date;
import java.util.List;

import org.joda.time.DateTimeComparator;

public class ConsegnaInizioContrattoVerbaleActivity extends VerbaleContrattiActivity {
    /**
     * Tag for the debug log written on each piazzale selection.
     */
    protected static final String TAG = ConsegnaInizioContrattoVerbaleActivity.class.getSimpleName();

    /**
     * {@inheritDoc}
     */
    @Override
    protected void setPiazzaleVeicoloSostitutivo(RelativeLayout periziaVeicoloRelativeLayout, LinearLayout piazzaleLayout) {
        FrameLayout piazzaleSpinnerLayout = periziaVeicoloRelativeLayout.findViewById(R.id.piazzale_spinner_framelayout);
        TextView piazzaleTextView = periziaVeicoloRelativeLayout.findViewById(R.id.piazzale_textview);

        enableLuogoLinearLayout(periziaVeicoloRelativeLayout);

        piazzaleLayout.setVisibility(View.VISIBLE);
        // A closed verbale shows the chosen piazzale as read-only text, so piazzaleSelezionato
        // must already be non-null here. An open one hides that text and shows the spinner
        // instead.
        if (isVerbaleChiuso()) {
            piazzaleTextView.setText(piazzaleSelezionato.getNomeCompleto());
            piazzaleTextView.setVisibility(View.VISIBLE);
            piazzaleSpinnerLayout.setVisibility(View.GONE);
        } else {
            Spinner piazzaliSpinner = piazzaleLayout.findViewById(R.id.piazzali_spinner);

            piazzaleTextView.setVisibility(View.GONE);
            piazzaleSpinnerLayout.setVisibility(View.VISIBLE);

            piazzaliSpinner.setAdapter(adapter);
            piazzaliSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    PiazzaleDto piazzaleDto = adapter.getItem(position);

                    // The placeholder entry is recognised by its id matching fakePiazzale's.
                    // Picking it stores null, so validaLuogoVeicoloCliente reports the piazzale as
                    // missing. Any other entry stores its own piazzale.
                    piazzaleSelezionato = piazzaleDto.getItem().getIdPiazzale().equals(fakePiazzale.getIdPiazzale()) ? null : piazzaleDto.getItem();
                    Log.d(TAG, "piazzale selezionato: " + piazzaleSelezionato);
                    validateAndUpdateSubmitButton();
                }

                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
        }

        // Runs for both closed and open verbali. In the open case it runs after the spinner
        // already has its adapter and listener.
        setPiazzaleSelezionato();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void setContentUtilizzatore(LinearLayout utilizzatoreLayout) {
        TextView numeroPatenteTextView = utilizzatoreLayout.findViewById(R.id.numero_patente_textview);
        TextView dataScadenzaPatenteTextView = utilizzatoreLayout.findViewById(R.id.data_scadenza_patente_textview);
        LinearLayout personaDiversaCheRitiraLayout = utilizzatoreLayout.findViewById(R.id.persona_diversa_che_ritira_form_linearlayout);
        LinearLayout nomeUtilizzatoreLayout = utilizzatoreLayout.findViewById(R.id.nome_utilizzatore_linearlayout);
        LinearLayout numeroPatenteLayout = utilizzatoreLayout.findViewById(R.id.patente_linearlayout);
        LinearLayout patenteScadutaLayout = utilizzatoreLayout.findViewById(R.id.patente_scaduta_layout);
        TextView nomeUtilizzatoreTextView = utilizzatoreLayout.findViewById(R.id.nome_utilizzatore_textview);

        // Driver details appear only when the appointment has a consegna contract that has a
        // utilizzatore. The name, licence number and expiry shown are still read from the
        // appointment's own utilizzatore, not the contract's.
        if (verbale.getAppuntamento().hasConsegnaVeicoloContratto()
                && verbale.getAppuntamento().getConsegnaVeicoloContratto().hasUtilizzatore()) {
            nomeUtilizzatoreLayout.setVisibility(View.VISIBLE);
            numeroPatenteLayout.setVisibility(View.VISIBLE);

            nomeUtilizzatoreTextView.setText(verbale.getAppuntamento().getUtilizzatore().getNome());
            numeroPatenteTextView.setText(verbale.getAppuntamento().getUtilizzatore().getNumeroPatente());
            dataScadenzaPatenteTextView.setText(SystemConstant.DATE_ONLY_ITALIAN_FORMATTER.format(verbale.getAppuntamento().getUtilizzatore().getDataScadenzaPatente()));

            // The date-only comparison ignores the time of day. A licence expiring today compares
            // as 0 and shows no warning, while one that expired yesterday compares below 0 and
            // shows the expired banner.
            if (DateTimeComparator.getDateOnlyInstance().compare(verbale.getAppuntamento().getUtilizzatore().getDataScadenzaPatente(), new Date()) < 0) {
                patenteScadutaLayout.setVisibility(View.VISIBLE);
            } else {
                patenteScadutaLayout.setVisibility(View.GONE);
            }

            // With a known driver, the other-person form stays visible but its switch is disabled.
            // Without one, the else branch enables it.
            if (isVerbaleChiuso()) {
                setPersonaDiversaCheRitiraView();
            } else {
                personaDiversaCheRitiraLayout.setVisibility(View.VISIBLE);
                fillPersonaDiversaCheRitiraLinearLayout();
                enablePersonaDiversaCheRitiraSwitch(false);
            }

            // This layout is looked up across the whole activity, not inside utilizzatoreLayout.
            // It is filled even when hidden for a non-NBT contract. The else branch leaves its
            // visibility untouched.
            LinearLayout carburanteNBTLayout = findViewById(R.id.carburante_nbt_linearlayout);
            carburanteNBTLayout.setVisibility(verbale.getAppuntamento().getConsegnaVeicoloContratto().isContrattoNBT() ? View.VISIBLE : View.GONE);
            fillCarburanteNBTLayout(carburanteNBTLayout);
        } else {
            nomeUtilizzatoreLayout.setVisibility(View.GONE);
            numeroPatenteLayout.setVisibility(View.GONE);
            patenteScadutaLayout.setVisibility(View.GONE);

            if (isVerbaleChiuso()) {
                setPersonaDiversaCheRitiraView();
            } else {
                personaDiversaCheRitiraLayout.setVisibility(View.VISIBLE);
                fillPersonaDiversaCheRitiraLinearLayout();
                enablePersonaDiversaCheRitiraSwitch(true);
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void validaLuogoVeicoloCliente(RelativeLayout periziaVeicoloSostitutivoLayout, RelativeLayout periziaVeicoloClienteLayout, List<String> errorMessages) {
        // The base checks run first, then the missing-piazzale error is appended. A closed verbale
        // skips this check, since it only displays the piazzale and has no spinner to fill.
        super.validaLuogoVeicoloCliente(periziaVeicoloSostitutivoLayout, periziaVeicoloClienteLayout, errorMessages);

        if (!isVerbaleChiuso() && piazzaleSelezionato == null) {
            errorMessages.add(getString(R.string.compilare_piazzale));
        }
    }

    @Override
    protected void validaNumeroOttaviCarburante(View carburanteLinearLayout, List<String> errorMessages) {

        // The field is found through the activity's findViewById rather than inside
        // carburanteLinearLayout.
        EditText ottaviCarburanteEditText = findViewById(R.id.carburante_edittext);

        // An empty field, or one with no number yet such as ".", passes. A parsed value is
        // rejected only when it lies outside 0 to 8 inclusive, the verbale is open and the
        // contract is NBT. For example, 8 passes and 8.5 fails.
        if (getStringValue(ottaviCarburanteEditText) != null) {
            double ottavi = getDoubleValue(getStringValue(ottaviCarburanteEditText));

            if (!isVerbaleChiuso()) {
                if ((PIENO_ALLA_CONSEGNA_LOWER_BOUND > ottavi || ottavi > PIENO_ALLA_CONSEGNA_UPPER_BOUND) && verbale.getAppuntamento().getConsegnaVeicoloContratto().isContrattoNBT()) {
                    errorMessages.add(getString(R.string.fuel_eighths_not_valid_error));
                }
            }
        }
    }

    @Override
    protected void onSignSurveyButtonPressed() {
        // Confirmation is needed only when the substitute vehicle already has a piazzale and the
        // selected one has the same name, compared ignoring case. For example, "Roma" against
        // "ROMA" asks first, while any other pair signs directly.
        if (verbale.getAppuntamento().getVeicoloSostitutivo().hasPiazzale()) {
            if (piazzaleSelezionato.getPiazzale().equalsIgnoreCase(verbale.getAppuntamento().getVeicoloSostitutivo().getPiazzale())) {
                // Yes continues with the base signing flow. No does nothing, so the verbale stays
                // unsigned and the form stays as it is.
                final DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                ConsegnaInizioContrattoVerbaleActivity.super.onSignSurveyButtonPressed();
                                break;
                            case DialogInterface.BUTTON_NEGATIVE:
                                break;
                        }
                    }
                };

                DialogHelper.showDialog(this, getString(R.string.warning_piazzale_non_modificato_consegna_veicolo), getString(R.string.si), getString(R.string.no), listener);
            } else {
                super.onSignSurveyButtonPressed();
            }
        } else {
            super.onSignSurveyButtonPressed();
        }
    }

    /**
     * Fills both NBT fuel cost fields from the consegna contract and binds them back to it. A
     * stored NaN, or any value of 0 or less, shows as an empty field: 12.5 shows as "12.5" and 0.0
     * as "". Both fields are read-only on a closed verbale.
     */
    private void fillCarburanteNBTLayout(View carburanteNBTLayout) {
        double importoSetfi = verbale.getAppuntamento().getConsegnaVeicoloContratto().getCostoCarburante();

        EditText importoEditText = carburanteNBTLayout.findViewById(R.id.costo_carburante_edittext);
        importoEditText.setText(!Double.isNaN(importoSetfi) && importoSetfi > 0.0 ? Double.toString(importoSetfi) : "");
        importoEditText.setEnabled(!isVerbaleChiuso());
        importoEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each edit overwrites the contract's cost. Clearing the field stores NaN, which
                // the display rule above turns back into an empty field the next time the layout
                // is filled.
                if (!TextUtils.isEmpty(s.toString())) {
                    verbale.getAppuntamento().getConsegnaVeicoloContratto().setCostoCarburante(getDoubleValue(s.toString()));
                } else {
                    verbale.getAppuntamento().getConsegnaVeicoloContratto().setCostoCarburante(Double.NaN);
                }
            }
        });

        // The amount to charge follows the same display, enable and write-back rules as the fuel
        // cost above, but on its own contract property.
        double importoDaAddebitareCarburante = verbale.getAppuntamento().getConsegnaVeicoloContratto().getCostoCarburanteDaAddebitare();

        EditText importoEditTextDaAddebitare = carburanteNBTLayout.findViewById(R.id.costo_carburante_da_addebitare_edittext);
        importoEditTextDaAddebitare.setText(!Double.isNaN(importoDaAddebitareCarburante) && importoDaAddebitareCarburante > 0.0 ? Double.toString(importoDaAddebitareCarburante) : "");
        importoEditTextDaAddebitare.setEnabled(!isVerbaleChiuso());
        importoEditTextDaAddebitare.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!TextUtils.isEmpty(s.toString())) {
                    verbale.getAppuntamento().getConsegnaVeicoloContratto().setCostoCarburanteDaAddebitare(getDoubleValue(s.toString()));
                } else {
                    verbale.getAppuntamento().getConsegnaVeicoloContratto().setCostoCarburanteDaAddebitare(Double.NaN);
                }
            }
        });

    }

    @Override
    protected void setCarburanteVeicolo(RelativeLayout veicoloLayout, boolean isVeicoloSostitutivo) {
        LinearLayout carburanteLayout = veicoloLayout.findViewById(R.id.carburante_linearlayout);
        // The eighths section is visible only for NBT contracts, the same condition under which
        // validaNumeroOttaviCarburante checks the range.
        carburanteLayout.setVisibility(verbale.getAppuntamento().getConsegnaVeicoloContratto().isContrattoNBT() ? View.VISIBLE : View.GONE);

        double ottaviCarburante = verbale.getAppuntamento().getConsegnaVeicoloContratto().getNumeroOttaviCarburante();

        EditText ottaviCarburanteEditText = findViewById(R.id.carburante_edittext);
        // NaN and values of 0 or less show as empty, so a stored 0 eighths reopens as an empty
        // field, while 4.0 shows as "4.0".
        ottaviCarburanteEditText.setText(!Double.isNaN(ottaviCarburante) && ottaviCarburante > 0.0 ? Double.toString(ottaviCarburante) : "");
        ottaviCarburanteEditText.setEnabled(!isVerbaleChiuso());
        ottaviCarburanteEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Stores every edit in the contract as typed, and an empty field as NaN. The 0 to
                // 8 range is enforced only later, by validaNumeroOttaviCarburante.
                if (!TextUtils.isEmpty(s.toString())) {
                    verbale.getAppuntamento().getConsegnaVeicoloContratto().setNumeroOttaviCarburante(getDoubleValue(s.toString()));
                } else {
                    verbale.getAppuntamento().getConsegnaVeicoloContratto().setNumeroOttaviCarburante(Double.NaN);
                }
            }
        });
    }

}

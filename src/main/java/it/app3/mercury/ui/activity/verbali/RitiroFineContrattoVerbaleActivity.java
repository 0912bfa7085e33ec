/*
 * Specialises the contract verbale screen for taking a vehicle back at contract end, and reads and
 * writes the appointment's ritiro contract. The overridden hooks build the piazzale picker, the
 * driver section and the fuel fields. Watchers on the editable fields copy each edit into the
 * ritiro contract, storing NaN when a field is emptied. The spinner listener sets the shared
 * piazzaleSelezionato, which the place validation then requires while the verbale is open. Signing
 * uses the base behaviour unchanged, with no extra confirmation step.
 */
package it.app3.mercury.ui.activity.verbali;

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

import it.app3.mercury.R;
import it.app3.mercury.application.SystemConstant;
import it.app3.mercury.dto.PiazzaleDto;

import java.util.Date;
import java.util.List;

import org.joda.time.DateTimeComparator;

public class RitiroFineContrattoVerbaleActivity extends VerbaleContrattiActivity {
    /**
     * Tag for the debug log written whenever the spinner selection changes.
     */
    protected static final String TAG = RitiroFineContrattoVerbaleActivity.class.getSimpleName();

    /**
     * {@inheritDoc}
     */
    @Override
    protected void setPiazzaleVeicoloSostitutivo(RelativeLayout periziaVeicoloRelativeLayout, LinearLayout piazzaleLayout) {
        enableLuogoLinearLayout(periziaVeicoloRelativeLayout);
        piazzaleLayout.setVisibility(View.VISIBLE);

        final FrameLayout piazzaleSpinnerLayout = periziaVeicoloRelativeLayout.findViewById(R.id.piazzale_spinner_framelayout);
        final TextView piazzaleTextView = periziaVeicoloRelativeLayout.findViewById(R.id.piazzale_textview);

        // On a closed verbale the piazzale is shown only as text, which requires
        // piazzaleSelezionato to be non-null by this point. An open verbale gets the spinner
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

                    // An entry whose id equals fakePiazzale's is the placeholder and maps to null,
                    // so validation later asks for a piazzale. Any real entry becomes the
                    // selection.
                    piazzaleSelezionato = piazzaleDto.getItem().getIdPiazzale().equals(fakePiazzale.getIdPiazzale()) ? null : piazzaleDto.getItem();
                    Log.d(TAG, "piazzale selezionato: " + piazzaleSelezionato);
                    validateAndUpdateSubmitButton();
                }

                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
        }
        // Called on both paths, and in the open case only once the spinner's adapter and listener
        // are in place.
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

        // The driver block shows only if the appointment has a ritiro contract carrying a
        // utilizzatore. The values displayed come from the appointment's utilizzatore rather than
        // the contract's.
        if (verbale.getAppuntamento().hasRitiroVeicoloContratto()
                && verbale.getAppuntamento().getRitiroVeicoloContratto().hasUtilizzatore()) {
            nomeUtilizzatoreLayout.setVisibility(View.VISIBLE);
            numeroPatenteLayout.setVisibility(View.VISIBLE);

            nomeUtilizzatoreTextView.setText(verbale.getAppuntamento().getUtilizzatore().getNome());
            numeroPatenteTextView.setText(verbale.getAppuntamento().getUtilizzatore().getNumeroPatente());
            dataScadenzaPatenteTextView.setText(SystemConstant.DATE_ONLY_ITALIAN_FORMATTER.format(verbale.getAppuntamento().getUtilizzatore().getDataScadenzaPatente()));

            // Only calendar dates are compared: expiry today gives 0 and no warning, expiry
            // yesterday gives a negative result and shows the expired banner.
            if (DateTimeComparator.getDateOnlyInstance().compare(verbale.getAppuntamento().getUtilizzatore().getDataScadenzaPatente(), new Date()) < 0) {
                patenteScadutaLayout.setVisibility(View.VISIBLE);
            } else {
                patenteScadutaLayout.setVisibility(View.GONE);
            }

            // When the driver is known, the other-person switch is disabled on an open verbale.
            // When the driver is missing, the else branch enables it.
            if (isVerbaleChiuso()) {
                setPersonaDiversaCheRitiraView();
            } else {
                personaDiversaCheRitiraLayout.setVisibility(View.VISIBLE);
                fillPersonaDiversaCheRitiraLinearLayout();
                enablePersonaDiversaCheRitiraSwitch(false);
            }

            // Found across the whole activity rather than within utilizzatoreLayout. Its fields
            // are filled even when it is hidden for a non-NBT contract, and it is untouched when
            // there is no driver.
            LinearLayout carburanteNBTLayout = findViewById(R.id.carburante_nbt_linearlayout);
            carburanteNBTLayout.setVisibility(verbale.getAppuntamento().getRitiroVeicoloContratto().isContrattoNBT() ? View.VISIBLE : View.GONE);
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
        // The parent's checks run before the piazzale check. An open verbale whose spinner is left
        // on the placeholder adds the compilare_piazzale message.
        super.validaLuogoVeicoloCliente(periziaVeicoloSostitutivoLayout, periziaVeicoloClienteLayout, errorMessages);

        if (!isVerbaleChiuso() && piazzaleSelezionato == null) {
            errorMessages.add(getString(R.string.compilare_piazzale));
        }
    }

    @Override
    protected void validaNumeroOttaviCarburante(View carburanteLinearLayout, List<String> errorMessages) {
        // Looked up through the activity, not through carburanteLinearLayout.
        EditText ottaviCarburanteEditText = findViewById(R.id.carburante_edittext);

        // An empty field, or one with no number yet such as ".", passes. A value is rejected only
        // outside 0 to 8 inclusive, with the verbale open and the contract NBT. For example, 0 and
        // 8 pass and 9 fails.
        if (getStringValue(ottaviCarburanteEditText) != null) {
            double ottavi = getDoubleValue(getStringValue(ottaviCarburanteEditText));

            if (!isVerbaleChiuso()) {
                if ((PIENO_ALLA_CONSEGNA_LOWER_BOUND > ottavi || ottavi > PIENO_ALLA_CONSEGNA_UPPER_BOUND) && verbale.getAppuntamento().getRitiroVeicoloContratto().isContrattoNBT())
                    errorMessages.add(getString(R.string.fuel_eighths_not_valid_error));
            }
        }
    }

    /**
     * Loads the ritiro contract's fuel cost and amount to charge into their fields, and keeps both
     * in sync with edits. A NaN or non-positive value shows as blank, so 20.0 displays as "20.0"
     * and 0.0 as blank. Both fields are locked on a closed verbale.
     */
    private void fillCarburanteNBTLayout(View carburanteNBTLayout) {
        double importoSetfi = verbale.getAppuntamento().getRitiroVeicoloContratto().getCostoCarburante();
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
                // A non-empty field stores the parsed cost. The else branch is reached only for an
                // empty field, which stores NaN.
                if (!TextUtils.isEmpty(s.toString())) {
                    verbale.getAppuntamento().getRitiroVeicoloContratto().setCostoCarburante(getDoubleValue(s.toString()));
                } else if (s.toString().isEmpty()) {
                    verbale.getAppuntamento().getRitiroVeicoloContratto().setCostoCarburante(Double.NaN);
                }
            }
        });

        // The amount to charge uses the same blank-for-NaN-or-non-positive display and the same
        // locking as the cost field above.
        double importoDaAddebitareCarburante = verbale.getAppuntamento().getRitiroVeicoloContratto().getCostoCarburanteDaAddebitare();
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
                // Each change rewrites the amount to charge, and an emptied field becomes NaN,
                // which reopens as blank.
                if (!TextUtils.isEmpty(s.toString())) {
                    verbale.getAppuntamento().getRitiroVeicoloContratto().setCostoCarburanteDaAddebitare(getDoubleValue(s.toString()));
                } else if (s.toString().isEmpty()) {
                    verbale.getAppuntamento().getRitiroVeicoloContratto().setCostoCarburanteDaAddebitare(Double.NaN);
                }

            }
        });
    }

    @Override
    protected void setCarburanteVeicolo(RelativeLayout veicoloLayout, boolean isVeicoloSostitutivo) {
        LinearLayout carburanteLayout = veicoloLayout.findViewById(R.id.carburante_linearlayout);
        // The eighths section is shown only for NBT ritiro contracts, the same case in which the
        // range check applies.
        carburanteLayout.setVisibility(verbale.getAppuntamento().getRitiroVeicoloContratto().isContrattoNBT() ? View.VISIBLE : View.GONE);
        double ottaviCarburante = verbale.getAppuntamento().getRitiroVeicoloContratto().getNumeroOttaviCarburante();
        EditText ottaviCarburanteEditText = findViewById(R.id.carburante_edittext);
        // A stored 0 eighths reopens as a blank field, just like NaN, while 6.0 displays as "6.0".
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
                // Every keystroke is written to the contract without range checking. Values
                // outside 0 to 8 are caught only by validaNumeroOttaviCarburante.
                if (!TextUtils.isEmpty(s.toString())) {
                    verbale.getAppuntamento().getRitiroVeicoloContratto().setNumeroOttaviCarburante(getDoubleValue(s.toString()));
                } else if (s.toString().isEmpty()) {
                    verbale.getAppuntamento().getRitiroVeicoloContratto().setNumeroOttaviCarburante(Double.NaN);
                }
            }
        });
    }
}

/*
 * Shows the extra details of one appointment that arrives as a Serializable intent extra: the
 * substitute and customer vehicles, the user and customer addresses, the suppliers and the ordered
 * articles. onCreate reads the extra into the appointment field, then fillView runs five fill
 * steps in a fixed order, each reading that shared field and writing into views of the activity
 * layout. Address and supplier rows get click listeners, which open a map or place a call, only
 * when their data is complete; otherwise their icon and label are disabled. Any exception while
 * filling shows an error dialog whose button closes the activity.
 */
package it.app3.mercury.ui.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import it.app3.mercury.R;
import it.app3.mercury.application.MercuryWithBackButtonActivity;
import it.app3.mercury.application.SystemConstant;
import it.app3.mercury.helper.ExternalApplicationsOpener;
import it.app3.mercury.helper.mercury.MercuryDialogHelper;
import it.app3.mercury.models.Appuntamento;
import it.app3.mercury.models.Articolo;
import it.app3.mercury.models.Fornitore;
import it.app3.mercury.models.Veicolo;

import java.util.List;

public class UlterioriDettagliActivity extends MercuryWithBackButtonActivity {

    /**
     * Set once by getIntentData and read by every fill step; it stays null when the intent lacks
     * the extra.
     */
    private Appuntamento appuntamento;

    /**
     * Key under which the caller must put a Serializable Appuntamento; getIntentData casts
     * whatever is stored there to that type.
     */
    public static final String EXTRA_APPUNTAMENTO = "extra_appuntamento";

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ulteriori_dettagli);


        setToolbarAsActionBar();

        setActionBarTitle(getString(R.string.ulteriori_dettagli));

        // Must run before fillView, because every fill step dereferences the appointment field.
        getIntentData();

        fillView();
    }

    private void getIntentData() {
        // Without this extra the field stays null, so the first fill step throws and control lands
        // in fillView's catch, which shows the error dialog.
        if (getIntent().hasExtra(EXTRA_APPUNTAMENTO)) {
            this.appuntamento = (Appuntamento) getIntent().getExtras().getSerializable(EXTRA_APPUNTAMENTO);
        }
    }

    private void fillView() {
        // The steps run in sequence, so an exception in one stops the later ones while sections
        // already filled stay on screen behind the error dialog.
        try {
            fillLayoutSostitutiva();

            fillLayoutIndirizziLayout();

            fillLayoutVeicoloCliente();

            fillLayoutFornitori();

            fillLayoutArticoliOrdinati();
        } catch (Exception e) {
            e.printStackTrace();
            MercuryDialogHelper.showDialog(this, getString(R.string.error_dati_appuntamento), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
        }
    }

    private void fillLayoutSostitutiva() {
        // Passing true makes fillLayoutVeicolo pick the substitute or contract title instead of
        // the customer title.
        fillLayoutVeicolo(findViewById(R.id.veicolo_sostitutivo_relativelayout), appuntamento.getVeicoloSostitutivo(), true);
    }

    private void fillLayoutIndirizziLayout() {

        // The returned container is the only one of the two address sets left visible, and the
        // lookups below search inside it, so both sets must contain the same utilizzatore and
        // cliente ids.
        View indirizziLayout = setVisibleProperIndirizziLinearLayoutAndGetInstance();

        LinearLayout indirizzoUtilizzatoreLayout = indirizziLayout.findViewById(R.id.indirizzo_utilizzatore_linearlayout);

        LinearLayout indirizzoClienteLayout = indirizziLayout.findViewById(R.id.indirizzo_cliente_linearlayout);

        // A listener is attached only when the user has an address and a municipality;
        // navigateToAddress checks the same three conditions again when clicked.
        if (appuntamento.hasUtilizzatore() && appuntamento.getUtilizzatore().hasIndirizzo() && appuntamento.getUtilizzatore().hasComune()) {
            indirizzoUtilizzatoreLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    navigateToAddress(false);
                }
            });
        } else {
            disableIndirizzoUtilizzatore(indirizziLayout);
        }

        // Same rule as for the user: without a customer address and municipality the row keeps no
        // listener and is shown disabled.
        if (appuntamento.hasCliente() && appuntamento.getCliente().hasIndirizzo() && appuntamento.getCliente().hasComune()) {
            indirizzoClienteLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    navigateToAddress(true);
                }
            });
        } else {
            disableIndirizzoCliente(indirizziLayout);
        }

    }

    private void fillLayoutVeicoloCliente() {
        // Passing false always gives the customer vehicle title, whatever the appointment type.
        fillLayoutVeicolo(findViewById(R.id.veicolo_cliente_relativelayout), appuntamento.getVeicolo(), false);
    }

    private void fillLayoutVeicolo(View viewContainer, Veicolo veicolo, boolean isVeicoloSostitutivo) {
        // A null vehicle hides the whole container, so the substitute and customer sections can
        // each be absent independently.
        if (veicolo != null) {
            viewContainer.setVisibility(View.VISIBLE);

            TextView veicoloTitolo = viewContainer.findViewById(R.id.veicolo_titolo_textview);

            TextView veicoloTarga = viewContainer.findViewById(R.id.targa_textview);
            TextView dettaglioVeicolo = viewContainer.findViewById(R.id.dettaglio_textview);
            TextView ultimoKmVeicolo = viewContainer.findViewById(R.id.ultimo_km_textview);
            TextView dataUltimoKmVeicolo = viewContainer.findViewById(R.id.data_ultimo_km_textview);
            TextView telaioVeicolo = viewContainer.findViewById(R.id.numero_telaio_textview);
            TextView postiVeicolo = viewContainer.findViewById(R.id.numero_posti_textview);
            TextView porteVeicolo = viewContainer.findViewById(R.id.numero_porte_textview);
            TextView combustibileVeicolo = viewContainer.findViewById(R.id.tipo_combustibile_textview);
            TextView trazioneVeicolo = viewContainer.findViewById(R.id.tipo_trazione_textview);
            TextView cambioVeicolo = viewContainer.findViewById(R.id.tipo_cambio_textview);
            TextView marceVeicolo = viewContainer.findViewById(R.id.marce_textview);
            TextView localizzatoreVeicolo = viewContainer.findViewById(R.id.localizzatore_textview);

            // Title choice: substitute slot on a contract appointment shows the plain vehicle
            // title, substitute slot otherwise shows the substitute title, and the customer slot
            // shows the customer title.
            if (isVeicoloSostitutivo) {
                if (appuntamento.isForContratto()) {
                    veicoloTitolo.setText(getString(R.string.veicolo));
                } else {
                    veicoloTitolo.setText(getString(R.string.veicolo_sostitutivo));
                }
            } else {
                veicoloTitolo.setText(getString(R.string.veicolo_cliente));
            }

            veicoloTarga.setText(veicolo.getTarga());
            dettaglioVeicolo.setText(veicolo.getDescrizione());

            ultimoKmVeicolo.setText(Integer.toString(veicolo.getUltimoKm()));
            // A missing date leaves the field blank instead of passing null to the formatter.
            dataUltimoKmVeicolo.setText(veicolo.getDataUltimoKm() != null ? SystemConstant.DATE_ONLY_ITALIAN_FORMATTER.format(veicolo.getDataUltimoKm()) : "");
            telaioVeicolo.setText(veicolo.getNumeroTelaio());
            postiVeicolo.setText(Integer.toString(veicolo.getNumeroPosti()));
            porteVeicolo.setText(Integer.toString(veicolo.getNumeroPorte()));
            combustibileVeicolo.setText(veicolo.getTipoCombustibile());
            trazioneVeicolo.setText(veicolo.getTipoTrazione());
            cambioVeicolo.setText(veicolo.getTipoCambio());
            marceVeicolo.setText(Integer.toString(veicolo.getMarce()));
            // The boolean is shown as the localized yes or no string rather than as true or false.
            localizzatoreVeicolo.setText(getString(veicolo.hasLocalizzatore()?R.string.si:R.string.no));
        } else {
            viewContainer.setVisibility(View.GONE);
        }
    }

    private void fillLayoutFornitori() {
        LinearLayout fornitoriLinearLayout = findViewById(R.id.fornitori_linearlayout);

        // Contract appointments show no suppliers, so the else branch hides the section together
        // with its separator.
        if (!appuntamento.isForContratto()) {
            TextView noFornitoriTextView = findViewById(R.id.no_fornitori_textview);
            if (appuntamento.hasFornitori()) {

                noFornitoriTextView.setVisibility((View.GONE));

                for (Fornitore fornitore : appuntamento.getFornitori()) {
                    // Each supplier gets its own row inflated with no parent, filled, then
                    // appended after any children the container already holds.
                    View fornitoreView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dto_fornitore, null);

                    fillFornitoreView(fornitoreView, fornitore);

                    fornitoriLinearLayout.addView(fornitoreView);
                }
            } else {
                noFornitoriTextView.setVisibility(View.VISIBLE);
            }
        } else {
            fornitoriLinearLayout.setVisibility(View.GONE);
            findViewById(R.id.separatore_1_framelayout).setVisibility(View.GONE);
        }
    }

    private void fillFornitoreView(View fornitoreView, final Fornitore fornitore) {

        TextView nomeTextView = fornitoreView.findViewById(R.id.nome_textview);
        TextView indirizzoTextView = fornitoreView.findViewById(R.id.indirizzo_textview);
        LinearLayout chiamaLayout = fornitoreView.findViewById(R.id.chiama_linearlayout);
        LinearLayout fornitoreNavigaLayout = fornitoreView.findViewById(R.id.fornitore_naviga_linearlayout);
        TextView indirizzoFornitoreTextView = fornitoreView.findViewById(R.id.indirizzo_fornitore_textview);
        ImageView indirizzoFornitoreImageView = fornitoreView.findViewById(R.id.indirizzo_fornitore_imageview);

        nomeTextView.setText(fornitore.getDenominazione());
        indirizzoTextView.setText(fornitore.getIndirizzoLegale());

        // With no legal address no navigation listener is set, and the row's label and icon are
        // disabled instead.
        if (fornitore.getIndirizzoLegale() != null) {

            fornitoreNavigaLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {


                    String address = fornitore.getIndirizzoLegale();

                    // The municipality is appended only when present, for example "Via Roma 1" and
                    // "Milano" give "Via Roma 1 Milano"; otherwise the legal address alone is
                    // used.
                    if (fornitore.getComune() != null) {
                        address += " " + fornitore.getComune();
                    }

                    ExternalApplicationsOpener.openMap(UlterioriDettagliActivity.this, "", address, getString(R.string.no_map_client_error));
                }
            });
        } else {
            indirizzoFornitoreTextView.setEnabled(false);
            indirizzoFornitoreImageView.setEnabled(false);
        }

        // The call row is made visible only here; without a phone number it keeps the visibility
        // from the row layout and its icon and label are disabled.
        if (fornitore.hasTelefonoLegale()) {
            chiamaLayout.setVisibility(View.VISIBLE);

            chiamaLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openTelephoneApplication(Uri.parse("tel:" + fornitore.getTelefonoLegale()));
                }
            });
        } else {
            disableChiamataFornitore(chiamaLayout);
        }
    }

    private void fillLayoutArticoliOrdinati() {
        LinearLayout interventiPrevistiLinearLayout = findViewById(R.id.interventi_previsti_linearlayout);

        if (!appuntamento.isForContratto()) {
            TextView noArticoliTextView = findViewById(R.id.no_articoli_ordinati_textview);

            List<Articolo> articoli = null;

            // Ordered articles take priority: requested articles are shown only when there are no
            // ordered ones, and never both lists.
            if (appuntamento.hasArticoliOrdinati()) {
                articoli = appuntamento.getArticoliOrdinati();
            } else if (appuntamento.hasArticoliRichiesti()) {
                articoli = appuntamento.getArticoliRichiesti();
            }

            // A null list means neither source had articles, which shows the placeholder text
            // instead of rows.
            if (articoli != null) {
                noArticoliTextView.setVisibility(View.GONE);

                for (Articolo articolo : articoli) {
                    View articoloView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dto_articolo_ordinato, null);

                    fillArticoloView(articoloView, articolo);

                    interventiPrevistiLinearLayout.addView(articoloView);
                }
            } else {
                noArticoliTextView.setVisibility(View.VISIBLE);
            }
        } else {
            // Mirrors the supplier section: contract appointments hide the article list and its
            // separator.
            interventiPrevistiLinearLayout.setVisibility(View.GONE);
            findViewById(R.id.separatore_2_framelayout).setVisibility(View.GONE);
        }
    }

    private void fillArticoloView(View articoloView, Articolo articolo) {
        TextView articoloTextView = articoloView.findViewById(R.id.nome_textview);
        TextView quantitaTextView = articoloView.findViewById(R.id.quantita_textview);

        articoloTextView.setText(articolo.getArticolo());
        quantitaTextView.setText(articolo.getQuantita());
    }

    private void openTelephoneApplication(Uri telephone) {
        try {
            // ACTION_CALL dials immediately; without the CALL_PHONE permission startActivity
            // throws a SecurityException, and with no handling app an ActivityNotFoundException,
            // both caught below.
            Intent intent = new Intent(Intent.ACTION_CALL, telephone);
            startActivity(intent);
        } catch (Exception e) {
            // The dialog appends the URI it tried, so the user can still see the number.
            MercuryDialogHelper.showDialog(this, getString(R.string.no_telephone_client_error) + "\n\ntel " + telephone, null);
        }
    }

    private void disableChiamataFornitore(LinearLayout chiamaLayout) {
        ImageView chiamaImageView = chiamaLayout.findViewById(R.id.chiama_imageview);
        TextView chiamaTextView = chiamaLayout.findViewById(R.id.chiama_textview);

        chiamaImageView.setEnabled(false);
        chiamaTextView.setEnabled(false);
    }

    private LinearLayout setVisibleProperIndirizziLinearLayoutAndGetInstance() {
        LinearLayout indirizziPrimoSetLayout = findViewById(R.id.indirizzi_primo_linearlayout);
        LinearLayout indirizziSecondoSetLayout = findViewById(R.id.indirizzi_secondo_linearlayout);

        // The second address set is used only for a pickup at the customer or a delivery to the
        // customer with no substitute vehicle; every other combination uses the first set.
        if ((appuntamento.getCodiceMovimento() == Appuntamento.RITIRO_VEICOLO_CLIENTE_PRESSO_CLIENTE || appuntamento.getCodiceMovimento() == Appuntamento.CONSEGNA_VEICOLO_CLIENTE_A_CLIENTE) && !appuntamento.hasVeicoloSostitutivo()) {
            indirizziPrimoSetLayout.setVisibility(View.GONE);
            indirizziSecondoSetLayout.setVisibility(View.VISIBLE);
            return indirizziSecondoSetLayout;
        } else {
            indirizziPrimoSetLayout.setVisibility(View.VISIBLE);
            indirizziSecondoSetLayout.setVisibility(View.GONE);
            return indirizziPrimoSetLayout;
        }

    }

    /**
     * The flag selects the customer address when true and the user address when false; the map
     * label differs accordingly.
     */
    private void navigateToAddress(boolean cliente) {
        if (cliente) {
            if (appuntamento.hasCliente() && appuntamento.getCliente().hasIndirizzo() && appuntamento.getCliente().hasComune()) {
                // The query is the address and municipality joined by a space.
                ExternalApplicationsOpener.openMap(this, getString(R.string.indirizzo_cliente), appuntamento.getCliente().getIndirizzo() + " " + appuntamento.getCliente().getComune(), getString(R.string.no_map_client_error));
            } else {
                // Reached only if the data changed after the listener was attached, since
                // listeners are set only when these conditions held.
                MercuryDialogHelper.showDialog(this, getString(R.string.indirizzo_non_trovato_error), null);
            }
        } else {
            if (appuntamento.hasUtilizzatore() && appuntamento.getUtilizzatore().hasIndirizzo() && appuntamento.getUtilizzatore().hasComune()) {
                ExternalApplicationsOpener.openMap(this, getString(R.string.indirizzo_utilizzatore), appuntamento.getUtilizzatore().getIndirizzo() + " " + appuntamento.getUtilizzatore().getComune(), getString(R.string.no_map_client_error));
            } else {
                MercuryDialogHelper.showDialog(this, getString(R.string.indirizzo_non_trovato_error), null);
            }
        }
    }

    /**
     * Disables the icon and label inside the given container without touching its click listener,
     * which is never attached in this case.
     */
    private void disableIndirizzoUtilizzatore(View indirizziUtilizzatoreLayout) {
        ImageView indirizzoUtilizzatoreImageView = indirizziUtilizzatoreLayout.findViewById(R.id.indirizzo_utilizzatore_imageview);
        TextView indirizzoUtilizzatoreTextView = indirizziUtilizzatoreLayout.findViewById(R.id.indirizzo_utilizzatore_textview);

        indirizzoUtilizzatoreImageView.setEnabled(false);
        indirizzoUtilizzatoreTextView.setEnabled(false);
    }

    private void disableIndirizzoCliente(View indirizziClienteLayout) {
        ImageView indirizzoClienteImageView = indirizziClienteLayout.findViewById(R.id.indirizzo_cliente_imageview);
        TextView indirizzoClienteTextView = indirizziClienteLayout.findViewById(R.id.indirizzo_cliente_textview);

        indirizzoClienteImageView.setEnabled(false);
        indirizzoClienteTextView.setEnabled(false);
    }


}

/*
 * Lets the user send a notice about one ticket. The ticket id comes from the intent, and the three
 * receiver spinners are filled from the user list in storage. The send button checks the form and
 * then runs a NotificaRequest through MercuryApiManager while a progress dialog is shown. utenti
 * is shared by onCreate and getIdDestinatari: spinner position p stands for utenti index p - 1, so
 * the list must keep its order once the adapters are set.
 */
package it.app3.mercury.ui.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import it.app3.android.blowfish.OnErrorListener;
import it.app3.android.blowfish.OnFinishListener;
import it.app3.android.blowfish.exception.BlowFishError;
import it.app3.mercury.R;
import it.app3.mercury.adapter.SimpleTextCellAdapter;
import it.app3.mercury.application.MercuryWithBackButtonActivity;
import it.app3.mercury.helper.mercury.MercuryDialogHelper;
import it.app3.mercury.models.Utente;
import it.app3.mercury.network.MercuryApiManager;
import it.app3.mercury.network.api.NotificaRequest;
import it.app3.mercury.storage.MercuryStorageManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Sends a notification about a ticket (opened by UIHelper.openNotificationActivity with
 * "extra_ticket_id") to up to three of the stored users, with a title and a message.
 */
public class NotificaActivity extends MercuryWithBackButtonActivity {

    public static final String EXTRA_TICKET_ID = "extra_ticket_id";

    /** One spinner per receiver; position 0 of each is the "----" placeholder (no receiver). */
    private static final int[] DESTINATARI_SPINNER_IDS = {R.id.destinatario_1_spinner, R.id.destinatario_2_spinner, R.id.destinatario_3_spinner};

    private String idTicket;
    private List<Utente> utenti;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notifica);
        setToolbarAsActionBar();
        setActionBarTitle(getString(R.string.notifica));

        idTicket = getIntent().getStringExtra(EXTRA_TICKET_ID);
        // Without a ticket id there is nothing to notify about, so the screen closes before any
        // view is filled.
        if (idTicket == null) {
            finish();
            return;
        }

        utenti = new MercuryStorageManager(this).loadListaUtenti();
        // With no stored list, each spinner holds only "----", so every send attempt fails the
        // empty-receivers check.
        if (utenti == null)
            utenti = new ArrayList<>();
        List<String> itemsList = new ArrayList<>();
        itemsList.add("----");
        for (Utente utente : utenti)
            itemsList.add(utente.getDenominazione());
        for (int id : DESTINATARI_SPINNER_IDS)
            ((Spinner) findViewById(id)).setAdapter(new SimpleTextCellAdapter(itemsList));

        findViewById(R.id.invia_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                inviaNotifica();
            }
        });
    }

    /**
     * The chosen receivers in spinner order, each once; placeholders are skipped.
     */
    private List<String> getIdDestinatari() {
        List<String> ids = new ArrayList<>();
        for (int id : DESTINATARI_SPINNER_IDS) {
            int position = ((Spinner) findViewById(id)).getSelectedItemPosition();
            // Position minus one skips the placeholder; for example, position 2 reads utenti index
            // 1. If the same user is picked in spinners 1 and 3, their id is added once, so the
            // result holds one id.
            if (position > 0 && !ids.contains(utenti.get(position - 1).getIdUtente()))
                ids.add(utenti.get(position - 1).getIdUtente());
        }
        return ids;
    }

    private void inviaNotifica() {
        List<String> destinatari = getIdDestinatari();
        String titolo = ((EditText) findViewById(R.id.titolo_edittext)).getText().toString().trim();
        String messaggio = ((EditText) findViewById(R.id.messaggio_edittext)).getText().toString().trim();
        // The fields were trimmed first, so a title or message made only of spaces counts as
        // empty.
        if (destinatari.isEmpty() || TextUtils.isEmpty(titolo) || TextUtils.isEmpty(messaggio)) {
            MercuryDialogHelper.showDialog(this, getString(R.string.errore_notifica_campi_vuoti), null);
            return;
        }

        // Whichever listener fires first dismisses this dialog before showing its own.
        final ProgressDialog dialog = ProgressDialog.show(this, "", getString(R.string.loading));
        // The first receiver always exists here, since the list was checked as not empty. The
        // second and third are passed as null when fewer were chosen; with two receivers, only the
        // third is null.
        NotificaRequest request = new NotificaRequest(this, destinatari.get(0), idTicket, titolo, messaggio,
                destinatari.size() > 1 ? destinatari.get(1) : null, destinatari.size() > 2 ? destinatari.get(2) : null);
        request.setOnErrorListener(new OnErrorListener() {
            @Override
            public void onError(BlowFishError error) {
                dialog.dismiss();
                MercuryDialogHelper.showDialog(NotificaActivity.this, getString(R.string.network_error), null);
            }
        });
        request.setOnFinishListener(new OnFinishListener<Boolean>() {
            @Override
            public void onFinish(Boolean result, boolean isCached) {
                dialog.dismiss();
                MercuryDialogHelper.showDialog(NotificaActivity.this, getString(R.string.notifica_inviata), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        // The screen closes only after the user acknowledges the confirmation, not
                        // when the request finishes.
                        finish();
                    }
                });
            }
        });
        new MercuryApiManager(this, request, dialog).executeRequest();
    }
}

/*
 * Appointment helpers for the UI: opening the notification screen after a series of checks, and
 * picking a subtitle text and a type icon from the appointment's movement code. The subtitle and
 * icon methods switch on getCodiceMovimento. For a code they do not list, the subtitle is null and
 * the icon is left as it was.
 */
package it.app3.mercury.helper.mercury;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.Toast;

import it.app3.mercury.R;
import it.app3.mercury.models.Appuntamento;
import it.app3.mercury.ui.activity.NotificaActivity;

public class UIHelper {
	/**
	 * Checks run in order, and the first that fails shows a long toast and returns. The activity
	 * opens only for an appointment that exists, is not one of the three blocked movement kinds,
	 * and has a ticket.
	 */
	public static void openNotificationActivity(Activity fromActivity, Appuntamento appuntamento) {
		if (appuntamento == null) {
			Toast.makeText(fromActivity, fromActivity.getString(R.string.errore_appuntamento_non_trovato), Toast.LENGTH_LONG).show();
			return;
		}
		
		// impegno personale
		if (appuntamento.getCodiceMovimento() == Appuntamento.IMPEGNO_PERSONALE) {
			Toast.makeText(fromActivity, fromActivity.getString(R.string.errore_impegno_personale_non_permette_di_inviare_notifiche), Toast.LENGTH_LONG).show();
			return;
		}
		
		// consegna per inizio contratto
		if (appuntamento.getCodiceMovimento() == Appuntamento.CONSEGNA_PER_INIZIO_CONTRATTO) {
			Toast.makeText(fromActivity, fromActivity.getString(R.string.errore_consegna_per_inizio_contratta_non_permetta_di_inviare_notifiche), Toast.LENGTH_LONG).show();
			return;
		}
		
		// ritiro per fine contratto
		if (appuntamento.getCodiceMovimento() == Appuntamento.RITIRO_PER_FINE_CONTRATTO) {
			Toast.makeText(fromActivity, fromActivity.getString(R.string.errore_ritiro_per_fine_contratta_non_permetta_di_inviare_notifiche), Toast.LENGTH_LONG).show();
			return;
		}
		
		if (!appuntamento.hasTicket()) {
			Toast.makeText(fromActivity, fromActivity.getString(R.string.errore_ticket_non_trovato), Toast.LENGTH_LONG).show();
			return;
		}
				
		// NotificaActivity receives only the ticket id, not the appointment itself.
		Intent intent = new Intent(fromActivity, NotificaActivity.class);
		intent.putExtra(NotificaActivity.EXTRA_TICKET_ID, appuntamento.getTicket().getIdTicket());
		fromActivity.startActivity(intent);
	}
	
	/**
	 * Builds the fornitore string, then ": ", then the first supplier's denominazione for supplier
	 * moves, or the cliente string and the client's name for client and contract moves. With no
	 * supplier or client, only the label and colon remain. The appointment must not be null here,
	 * since it is read without a check.
	 */
	public static String getInfoSubTitle(Context ctx, Appuntamento appuntamento) {
		switch (appuntamento.getCodiceMovimento()) {
			// ritiro / consegna presso fornitore
			case Appuntamento.RITIRO_VEICOLO_CLIENTE_PRESSO_FORNITORE:
			case Appuntamento.CONSEGNA_VEICOLO_CLIENTE_A_FORNITORE:
				String fornitoriText = "";
				fornitoriText += ctx.getString(R.string.fornitore);
				fornitoriText += ": ";
				
				if (appuntamento.hasFornitori()) {
					// Only the first supplier is shown, even when the appointment has several.
					fornitoriText += appuntamento.getFornitori().get(0).getDenominazione();
				}
				
				return fornitoriText;
			
			// impegno personale
			case Appuntamento.IMPEGNO_PERSONALE:
				// Personal commitments show a fixed text that names no client or supplier.
				return ctx.getString(R.string.impegno_personale);
				
			// movimenti presso il cliente
			case Appuntamento.RITIRO_VEICOLO_CLIENTE_PRESSO_CLIENTE:
			case Appuntamento.CONSEGNA_VEICOLO_CLIENTE_A_CLIENTE:
			case Appuntamento.RITIRO_PER_FINE_CONTRATTO:
			case Appuntamento.CONSEGNA_PER_INIZIO_CONTRATTO:
				String clienteText = "";
				clienteText += ctx.getString(R.string.cliente);
				clienteText += ": ";
				
				if (appuntamento.getCliente() != null) {
					clienteText += appuntamento.getCliente().getNome();
				}
				
				
				return clienteText;
			
		}
		return null;
	}
	
	/**
	 * Each listed code sets its own drawable; for any other code the ImageView keeps whatever
	 * image it already had.
	 */
	public static void setImmagineTipoAppuntamento(Context ctx, ImageView immagineTipoAppuntamento, Appuntamento appuntamento) {
		switch (appuntamento.getCodiceMovimento()) {
			case Appuntamento.RITIRO_VEICOLO_CLIENTE_PRESSO_FORNITORE:
				immagineTipoAppuntamento.setImageDrawable(ctx.getResources().getDrawable(R.drawable.tipo_movimento_ritiro_veicolo_cliente_presso_fornitore));
				break;
				
			case Appuntamento.CONSEGNA_VEICOLO_CLIENTE_A_FORNITORE:
				immagineTipoAppuntamento.setImageDrawable(ctx.getResources().getDrawable(R.drawable.tipo_movimento_consegna_veicolo_cliente_a_fornitore));
				break;
				
			case Appuntamento.RITIRO_VEICOLO_CLIENTE_PRESSO_CLIENTE:
				immagineTipoAppuntamento.setImageDrawable(ctx.getResources().getDrawable(R.drawable.tipo_movimento_ritiro_veicolo_cliente_presso_cliente_2));
				break;
				
			case Appuntamento.CONSEGNA_VEICOLO_CLIENTE_A_CLIENTE:
				immagineTipoAppuntamento.setImageDrawable(ctx.getResources().getDrawable(R.drawable.tipo_movimento_consegna_veicolo_cliente_a_cliente));
				break;

			case Appuntamento.RITIRO_PER_FINE_CONTRATTO:
				immagineTipoAppuntamento.setImageDrawable(ctx.getResources().getDrawable(R.drawable.tipo_movimento_ritiro_per_fine_contratto));
				break;

			case Appuntamento.CONSEGNA_PER_INIZIO_CONTRATTO:
				immagineTipoAppuntamento.setImageDrawable(ctx.getResources().getDrawable(R.drawable.tipo_movimento_consegna_per_inizio_contratto));
				break;

			case Appuntamento.IMPEGNO_PERSONALE:
				immagineTipoAppuntamento.setImageDrawable(ctx.getResources().getDrawable(R.drawable.tipo_movimento_impegno_personale));
				break;				
		}
	}
}

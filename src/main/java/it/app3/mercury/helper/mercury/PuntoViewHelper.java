/*
 * Fills a damage point row. The gravita view gets a coloured dot chosen by the point's importance
 * code and shows the point's reference number. The description view gets the position, type and
 * optional description joined into one line.
 */
package it.app3.mercury.helper.mercury;

import android.view.View;
import android.widget.TextView;

import it.app3.mercury.R;
import it.app3.mercury.models.Punto;

public class PuntoViewHelper {
	
	public static void fillView(View puntoView, Punto punto) {
		setGravitaTextView(puntoView, punto);
		setDescrizionePunto(puntoView, punto);
	}

	private static void setGravitaTextView(View puntoView, Punto punto) {
		TextView gravitaTextView = puntoView.findViewById(R.id.gravita_textview);
		
		// Codes are matched exactly and case-sensitively; any other value, including a lowercase
		// "verde", falls back to the grey dot.
		if (punto.getCodiceImportanzaDanno().equals("Verde")) {
			gravitaTextView.setBackgroundResource(R.drawable.dot_green_small);
		} else if (punto.getCodiceImportanzaDanno().equals("Giallo")) {
			gravitaTextView.setBackgroundResource(R.drawable.dot_yellow_small);
		} else if (punto.getCodiceImportanzaDanno().equals("Rosso")) {
			gravitaTextView.setBackgroundResource(R.drawable.dot_red_small);
		} else {
			gravitaTextView.setBackgroundResource(R.drawable.dot_grey_small_normal);
		}
		
		gravitaTextView.setText(Integer.toString(punto.getNumeroRiferimento()));
	}
	
	private static void setDescrizionePunto(View puntoView, Punto punto) {
		String descrizionePunto = getDescrizionePunto(punto);
		
		TextView descrizioneTextView = puntoView.findViewById(R.id.descrizione_textview);
		descrizioneTextView.setText(descrizionePunto);
	}
	
	/**
	 * For position "Paraurti", type "Graffio" and description "lieve" this builds "Paraurti -
	 * Graffio (lieve)"; without a description it stops at "Paraurti - Graffio".
	 */
	private static String getDescrizionePunto(Punto punto) {
		String descrizioneCompleta = "";
		
		descrizioneCompleta += punto.getPosizioneDanno();
		descrizioneCompleta += " - ";
		descrizioneCompleta += punto.getTipologiaDanno();
		
		if (punto.hasDescrizione()) {
			descrizioneCompleta += " (";
			descrizioneCompleta += punto.getDescrizione();
			descrizioneCompleta += ")";
		}
		
		return descrizioneCompleta;
	}
}

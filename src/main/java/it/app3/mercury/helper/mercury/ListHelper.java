/*
 * Finds a stored damage-importance entry by its codice. The low, medium and high lookups pass
 * Verde, Giallo and Rosso, and the first entry whose code equals that string is returned.
 */
package it.app3.mercury.helper.mercury;

import android.app.Activity;

import it.app3.mercury.models.ImportanzaDanno;
import it.app3.mercury.storage.MercuryStorageManager;

public class ListHelper {
	
	public static ImportanzaDanno getTemplateDannoBassaImportanzaInLista(Activity activity) {
		return getTemplateDannoByCodice(activity, "Verde");
	}
	
	public static ImportanzaDanno getTemplateDannoMediaImportanzaInLista(Activity activity) {
		return getTemplateDannoByCodice(activity, "Giallo");
	}
	
	public static ImportanzaDanno getTemplateDannoAltaImportanzaInLista(Activity activity) {
		return getTemplateDannoByCodice(activity, "Rosso");
	}
	
	private static ImportanzaDanno getTemplateDannoByCodice(Activity activity, String codice) {
		MercuryStorageManager storageManager = new MercuryStorageManager(activity);
		// Returns null when no importance list has been stored yet, or, after the loop, when no
		// entry has that exact, case-sensitive code.
		if (storageManager.loadListaImportanzeDanni() == null) {
			return null;
		}

		for (ImportanzaDanno importanzaDanno : storageManager.loadListaImportanzeDanni()) {
			if (importanzaDanno.getCodice().equals(codice)) {
				return importanzaDanno;
			}
		}
		
		return null;
	}
}
